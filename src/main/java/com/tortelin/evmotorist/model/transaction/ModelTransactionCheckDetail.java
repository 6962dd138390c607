/*
 * Carries six values for one detail and renders them as one comma-separated line through dump,
 * which ModelTransactionCheck calls for each element of its details list.
 */
package com.tortelin.evmotorist.model.transaction;

import com.tortelin.evmotorist.model.ModelBase;

import java.sql.Timestamp;

public class ModelTransactionCheckDetail implements ModelBase {

    @Override
    public String dump() {

        // The timestamps go through %s and so print in Timestamp.toString form; unlike in
        // ModelTransaction, a null start or end prints as null, not as an empty slot.
        String ret = String
                .format( "%s, %s, %s, %s, %s, %s", this.csgName, this.csodPrice, this.csodCount,
                         this.csodStart, this.csodEnd, this.csodTotalReal );

        return ret;

    }

    public String getCsgName() { return this.csgName; }
    public void setCsgName( String csgName ) { this.csgName = csgName; }
    public String getCsodPrice() { return this.csodPrice; }
    public void setCsodPrice( String csodPrice ) { this.csodPrice = csodPrice; }
    public String getCsodCount() { return this.csodCount; }
    public void setCsodCount( String csodCount ) { this.csodCount = csodCount; }
    public Timestamp getCsodStart() { return this.csodStart; }
    public void setCsodStart( Timestamp csodStart ) { this.csodStart = csodStart; }
    public Timestamp getCsodEnd() { return this.csodEnd; }
    public void setCsodEnd( Timestamp csodEnd ) { this.csodEnd = csodEnd; }
    public String getCsodTotalReal() { return this.csodTotalReal; }
    public void setCsodTotalReal( String csodTotalReal ) { this.csodTotalReal = csodTotalReal; }

    /**
     * The only constructor takes all six values, so every instance starts fully assigned; there is
     * no empty constructor.
     */
    public ModelTransactionCheckDetail(String csgName, String csodPrice,
            String csodCount, Timestamp csodStart, Timestamp csodEnd,
            String csodTotalReal) {
        super();
        this.csgName = csgName;
        this.csodPrice = csodPrice;
        this.csodCount = csodCount;
        this.csodStart = csodStart;
        this.csodEnd = csodEnd;
        this.csodTotalReal = csodTotalReal;
    }

    /**
     * Package-private fields, reachable within this package without the setters.
     */
    String                      csgName;
    String                      csodPrice;
    String                      csodCount;
    Timestamp                   csodStart;
    Timestamp                   csodEnd;
    String                      csodTotalReal;

}

/*
 * Carries eleven values for one line of a transaction and renders them as a comma-separated line
 * through dump. ModelTransaction.dumpDetails calls dump once per element of its details array and
 * wraps each result in "[Detail ...]". Apart from amountType, every value is held as text,
 * including the start and end. No parsing or arithmetic happens here.
 */
package com.tortelin.evmotorist.model.transaction;

import com.tortelin.evmotorist.model.ModelBase;

public class ModelTransactionDetail implements ModelBase {

    @Override
    public String dump() {

        // The arguments follow the field order; amountType is the only %d and must stay an int,
        // while any null string prints as null. For example, a goodsName "g" with all other
        // strings "x" and amountType 2 gives "g, x, x, x, x, 2, x, x, x, x, x".
        String ret = String
                .format( "%s, %s, %s, %s, %s, %d, %s, %s, %s, %s, %s",
                         this.goodsName, this.csodStart, this.csodEnd,
                         this.csodPrice, this.csodRealPrice, this.amountType, this.amount,
                         this.csodRemark, this.medText, this.csodCountReal, this.csodTotalReal );

        return ret;

    }

    public String getGoodsName() { return this.goodsName; }
    public String getCsodStart() { return this.csodStart; }
    public String getCsodEnd() { return this.csodEnd; }
    public String getCsodPrice() { return this.csodPrice; }
    public String getCsodRealPrice() { return this.csodRealPrice; }
    public int getAmountType() { return this.amountType; }
    public String getAmount() { return this.amount; }
    public String getCsodRemark() { return this.csodRemark; }
    public String getMedText() { return this.medText; }
    public String getCsodCountReal() { return this.csodCountReal; }
    public String getCsodTotalReal() { return this.csodTotalReal; }

    public void setGoodsName( String goodsName ) { this.goodsName = goodsName; }
    public void setCsodStart( String csodStart ) { this.csodStart = csodStart; }
    public void setCsodEnd( String csodEnd ) { this.csodEnd = csodEnd; }
    public void setCsodPrice( String csodPrice ) { this.csodPrice = csodPrice; }
    public void setCsodRealPrice( String csodRealPrice ) { this.csodRealPrice = csodRealPrice; }
    public void setAmountType( int amountType ) { this.amountType = amountType; }
    public void setAmount( String amount ) { this.amount = amount; }
    public void setCsodRemark( String csodRemark ) { this.csodRemark = csodRemark; }
    public void setMedText( String medText ) { this.medText = medText; }
    public void setCsodCountReal( String csodCountReal ) { this.csodCountReal = csodCountReal; }
    public void setCsodTotalReal( String csodTotalReal ) { this.csodTotalReal = csodTotalReal; }

    /**
     * The sole constructor takes the eleven values in the same order as the fields and dump. There
     * is no empty constructor, so callers must pass every value, and null is accepted for the
     * strings.
     */
    public ModelTransactionDetail(String goodsName, String csodStart,
            String csodEnd, String csodPrice, String csodRealPrice,
            int amountType, String amount, String csodRemark, String medText,
            String csodCountReal, String csodTotalReal) {
        super();
        this.goodsName = goodsName;
        this.csodStart = csodStart;
        this.csodEnd = csodEnd;
        this.csodPrice = csodPrice;
        this.csodRealPrice = csodRealPrice;
        this.amountType = amountType;
        this.amount = amount;
        this.csodRemark = csodRemark;
        this.medText = medText;
        this.csodCountReal = csodCountReal;
        this.csodTotalReal = csodTotalReal;
    }

    /**
     * Package-private fields; classes in this package can set them without the setters.
     */
    String                      goodsName;
    String                      csodStart;
    String                      csodEnd;
    String                      csodPrice;
    String                      csodRealPrice;
    int                         amountType;
    String                      amount;
    String                      csodRemark;
    String                      medText;
    String                      csodCountReal;
    String                      csodTotalReal;

}

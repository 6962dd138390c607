/*
 * Groups five text values and a list of ModelTransactionCheckDetail. dump renders them as one
 * comma-separated line with the detail dumps appended at the end.
 */
package com.tortelin.evmotorist.model.transaction;

import com.tortelin.evmotorist.model.ModelBase;

import java.util.List;

public class ModelTransactionCheck implements ModelBase {

    @Override
    public String dump() {

        String ret;
        // dumpDetails returns null for no list and an empty string for an empty list, and both
        // leave the line ending at margin. With maxHours "5", memberHours "2", money "30", price
        // "6", margin "1" and one detail d, the result is "5, 2, 30, 6, 1, [Detail d]".
        String detailDump = dumpDetails();
        // The detail text starts with ", " itself, so it follows the margin directly.
        ret = String.format( "%s, %s, %s, %s, %s%s", this.maxHours, this.memberHours,
                             this.money, this.price, this.margin, ( null != detailDump ) ? detailDump : "" );

        return ret;

    }

    /**
     * Each detail adds ", [Detail ...]" to the text built so far; a null element in the list makes
     * item.dump() throw.
     */
    private String dumpDetails() {
        String ret = null;
        if ( null != details ) {
            ret = "";
            for ( ModelTransactionCheckDetail item : details ) { ret = String.format( "%s, [Detail %s]", ret, item.dump() ); }
        }
        return ret;
    }

    public String getMaxHours() { return this.maxHours; }
    public void setMaxHours( String maxHours ) { this.maxHours = maxHours; }
    public String getMemberHours() { return this.memberHours; }
    public void setMemberHours( String memberHours ) { this.memberHours = memberHours; }
    public String getMoney() { return this.money; }
    public void setMoney( String money ) { this.money = money; }
    public String getPrice() { return this.price; }
    public void setPrice( String price ) { this.price = price; }
    public String getMargin() { return this.margin; }
    public void setMargin( String margin ) { this.margin = margin; }
    public List<ModelTransactionCheckDetail> getDetails() { return this.details; }
    public void setDetails( List<ModelTransactionCheckDetail> details ) { this.details = details; }

    /**
     * The fields are public as well as having setters, so any class can change them directly; a
     * null one prints as null in dump.
     */
    public String                               maxHours;
    public String                               memberHours;
    public String                               money;
    public String                               price;
    public String                               margin;
    public List<ModelTransactionCheckDetail>    details;
    
    public ModelTransactionCheck() {
    }

    
    public ModelTransactionCheck( String maxHours, String memberHours, String money, String price, String margin,
        List<ModelTransactionCheckDetail> details ) {
        super();
        this.maxHours = maxHours;
        this.memberHours = memberHours;
        this.money = money;
        this.price = price;
        this.margin = margin;
        this.details = details;
    }


}

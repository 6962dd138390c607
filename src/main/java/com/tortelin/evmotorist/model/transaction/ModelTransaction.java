/*
 * Holds one transaction record as plain fields reached through getters and setters, and turns it
 * into a single comma-separated line through dump. Nested objects supply their own dump text,
 * which is pasted in place, so this output depends on theirs. These nested objects are the two
 * homebases, the car and each ModelTransactionDetail. No setter checks its input and no field is
 * derived from another. The caller fills the object either field by field after the empty
 * constructor or all at once through the full one.
 */
package com.tortelin.evmotorist.model.transaction;

import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.model.ModelBase;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;

import java.sql.Timestamp;

public class ModelTransaction implements ModelBase {

    @Override
    public String dump() {

        // Computed first because it may be null: null means no details array was set, while an
        // empty array gives an empty string, and both end up as an empty slot below.
        String detailDump = dumpDetails();

        // Each of the four timestamps is turned into text by hand so that a missing time prints as
        // an empty slot instead of the word null, which String.format writes for a null %s
        // argument.
        String beginTimeStr;
        if ( null != this.beginTime ) { beginTimeStr = this.beginTime.toString(); }
        else                          { beginTimeStr = ""; }
        String endTimeStr;
        if ( null != this.endTime ) { endTimeStr = this.endTime.toString(); }
        else                        { endTimeStr = ""; }
        String takeCarTimeStr;
        if ( null != this.takeCarTime ) { takeCarTimeStr = this.takeCarTime.toString(); }
        else                            { takeCarTimeStr = ""; }
        String returnCarTimeStr;
        if ( null != this.returnCarTime ) { returnCarTimeStr = this.returnCarTime.toString(); }
        else                              { returnCarTimeStr = ""; }

        // Nineteen placeholders in a fixed order: the five numbers, the two homebases and the car,
        // the four times, freeChargeHour, discount, authenCode, note, mobile, the details and the
        // status. carNo, carModel and evcardNumber are not part of this text. discount goes
        // through %f, so 0.5f prints as 0.500000. authenCode, note and mobile are passed as they
        // are, so a null one prints as null rather than empty. A missing argument or a wrong type
        // for a placeholder makes format throw, so the pattern and the argument list must change
        // together.
        String ret = String.format( "%d, %d, %d, %d, %d, %s, %s, %s, %s, %s, %s, %s, %d, %f, %s, %s, %s, %s, %s",
                                    this.id, this.payMember, this.useMember, this.group, this.feeType, 
                                    ( null != this.fromHomebase ) ? this.fromHomebase.dump() : "", ( null != this.toHomebase ) ? this.toHomebase.dump() : "", ( null != this.car ) ? this.car.dump()
                                    : "", 
                                    beginTimeStr,
                                    endTimeStr, takeCarTimeStr, returnCarTimeStr, this.freeChargeHour, this.discount, this.authenCode, this.note, this.mobile,
                                    ( null != detailDump ) ? detailDump : "",
                                    ( null != this.status ) ? this.status.toString() : "" );

        return ret;

    }

    /**
     * Joins the dumps of all details, each as ", [Detail ...]": with details a and b the text goes
     * from "" to ", [Detail a]" to ", [Detail a], [Detail b]". Returns null, not an empty string,
     * when no array is set.
     */
    private String dumpDetails() {
        String ret = null;
        if ( null != details ) {
            ret = "";
            // A null element in the array makes item.dump() throw a NullPointerException.
            for ( ModelTransactionDetail item : details ) { ret = String.format( "%s, [Detail %s]", ret, item.dump() ); }
        }
        return ret;
    }

    public void setId( int value ) { this.id = value; }
    public int getId() { return this.id; }
    public void setPayMember( long value ) { this.payMember = value; }
    public long getPayMember() { return this.payMember; }
    public void setUseMember( long value ) { this.useMember = value; }
    public long getUseMember() { return this.useMember; }
    public void setGroup( int value ) { this.group = value; }
    public int getGroup() { return this.group; }
    public void setFeeType( int value ) { this.feeType = value; }
    public int getFeeType() { return this.feeType; }
    public void setFromHomebase( ModelHomebase homebase ) { this.fromHomebase = homebase; }
    public ModelHomebase getFromHomebase() { return this.fromHomebase; }
    public void setToHomebase( ModelHomebase homebase ) { this.toHomebase = homebase; }
    public ModelHomebase getToHomebase() { return this.toHomebase; }
    public void setCar( ModelCar car ) { this.car = car; }
    public ModelCar getCar() { return this.car; }
    public void setBeginTime( Timestamp value ) { this.beginTime = value; }
    public Timestamp getBeginTime() { return this.beginTime; }
    public void setEndTime( Timestamp value ) { this.endTime = value; }
    public Timestamp getEndTime() { return this.endTime; }
    public void setTakeCarTime( Timestamp value ) { this.takeCarTime = value; }
    public Timestamp getTakeCarTime() { return this.takeCarTime; }
    public void setReturnCarTime( Timestamp value ) { this.returnCarTime = value; }
    public Timestamp getReturnCarTime() { return this.returnCarTime; }
    public void setFreeChargeHour( int value ) { this.freeChargeHour = value; }
    public int getFreeChargeHour() { return this.freeChargeHour; }
    public void setDiscount( float discount ) { this.discount = discount; }
    public float getDiscount() { return this.discount; }
    public void setAuthenCode( String value ) { this.authenCode = value; }
    public String getAuthenCode() { return this.authenCode; }
    public void setNote( String value ) { this.note = value; }
    public String getNote() { return this.note; }
    public void setStatus( TransactionStatus value ) { this.status = value; }
    public TransactionStatus getStatus() { return this.status; }
    public void setMobile( String value ) { this.mobile = value; }
    public String getMobile() { return this.mobile; }
    /**
     * setDetail and setDetails, and likewise getDetail and getDetails, use the same field; the
     * array is stored as given, not copied, so later changes by the caller show through.
     */
    public void setDetail( ModelTransactionDetail[] details ) { this.details = details; }
    public ModelTransactionDetail[] getDetail() { return this.details; }
    /**
     * @return the carModel
     */
    public ModelCarModel getCarModel() {
        return this.carModel;
    }
    /**
     * @param carModel the carModel to set
     */
    public void setCarModel( ModelCarModel carModel ) {
        this.carModel = carModel;
    }
    /**
     * @return the carNo
     */
    public String getCarNo() {
        return this.carNo;
    }
    /**
     * @param carNumber the carNo to set
     */
    public void setCarNo( String carNumber ) {
        this.carNo = carNumber;
    }
    
    /**
     * Leaves every field at its Java default: 0 for the numbers, 0.0 for discount and null for the
     * objects and strings.
     */
    public ModelTransaction() {
    }

    /**
     * Takes all twenty-two fields in declaration order, which differs from the order dump writes
     * them; each is assigned as given, with no checks or copies.
     */
    public ModelTransaction( int id, long payMember, long useMember, int group, int feeType, ModelHomebase fromHomebase, ModelHomebase toHomebase, ModelCar car,
        String carNo, ModelCarModel carModel, Timestamp beginTime, Timestamp endTime, Timestamp takeCarTime, Timestamp returnCarTime, int freeChargeHour,
        float discount, String authenCode, String note, String mobile, ModelTransactionDetail[] details, TransactionStatus status, String evcardNumber ) {
        super();
        this.id = id;
        this.payMember = payMember;
        this.useMember = useMember;
        this.group = group;
        this.feeType = feeType;
        this.fromHomebase = fromHomebase;
        this.toHomebase = toHomebase;
        this.car = car;
        this.carNo = carNo;
        this.carModel = carModel;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.takeCarTime = takeCarTime;
        this.returnCarTime = returnCarTime;
        this.freeChargeHour = freeChargeHour;
        this.discount = discount;
        this.authenCode = authenCode;
        this.note = note;
        this.mobile = mobile;
        this.details = details;
        this.status = status;
        this.evcardNumber = evcardNumber;
    }

    public String getEvcardNumber() {
        return this.evcardNumber;
    }

    public void setEvcardNumber( String evcardNumber ) {
        this.evcardNumber = evcardNumber;
    }

    public ModelTransactionDetail[] getDetails() {
        return this.details;
    }

    public void setDetails( ModelTransactionDetail[] details ) {
        this.details = details;
    }

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the setters.
     */
    int                         id;
    long                        payMember;
    long                        useMember;
    int                         group;
    int                         feeType;
    ModelHomebase               fromHomebase;
    ModelHomebase               toHomebase;
    ModelCar                    car;
    String                      carNo;
    ModelCarModel               carModel;
    Timestamp                   beginTime;
    Timestamp                   endTime;
    Timestamp                   takeCarTime;
    Timestamp                   returnCarTime;
    int                         freeChargeHour;
    float                       discount;
    String                      authenCode;
    String                      note;
    String                      mobile;
    ModelTransactionDetail[]    details;
    TransactionStatus           status;
    String                      evcardNumber;
}

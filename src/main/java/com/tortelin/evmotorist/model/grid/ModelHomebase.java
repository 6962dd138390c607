/*
 * Holds the data of one homebase: its district, location and address, descriptive texts, booking
 * flags, priority and status, and a ModelHomebaseDescribe with charger, parking and car counts. An
 * object is filled either by the full constructor or by the no-arg constructor followed by
 * setters. The fields are package-private, so code in the same package can also set them directly.
 * The distance to the user is kept apart: neither constructor sets it, and only setDistance writes
 * it. dump() builds one debug line that nests the dump() output of the district and the describe
 * object.
 */
package com.tortelin.evmotorist.model.grid;

import android.location.Location;

import com.tortelin.evmotorist.model.ModelBase;
import com.tortelin.evmotorist.model.ModelDistrict;

/**
 * Data format for homebase
 */
public class ModelHomebase implements ModelBase {
    int id;

    ModelDistrict district;

    String name; // Name of homebase

    Location location;
    String address;

    String space;
    String details;
    String businessHr;

    boolean canReg; // Whether registration is allowed
    boolean canOrder; // Whether scheduling order is allowed

    int priority; // Priority
    int status; // Status of homebase

    boolean canReturn2AtDiffPlace; // Whether vehicle can be returned at some other homebase

    ModelHomebaseDescribe describe; // What kind of vehicle, charger and parking space is available in homebase

    /**
     * Neither constructor sets this, so it stays 0.0f until setDistance is called, and dump() does
     * not print it.
     */
    private float distance = 0.0f; // distance from current geolocation

    /**
     * Leaves numbers at 0, flags false and all references null, so district, location and describe
     * must be set before dump() is called or it throws a NullPointerException.
     */
    public ModelHomebase() {
    }

    /**
     * Assigns every field except distance; the Location, district and describe objects are stored
     * as given, so later changes the caller makes to them show through this homebase.
     */
    public ModelHomebase(int id, ModelDistrict district, String name, Location location, String address, String space, String details,
                         String businessHr, boolean canReg, boolean canOrder, int priority, int status, boolean canReturn2AtDiffPlace,
                         ModelHomebaseDescribe describe) {
        this.id = id;
        this.district = district;
        this.name = name;
        this.location = location;
        this.address = address;
        this.space = space;
        this.details = details;
        this.businessHr = businessHr;
        this.canReg = canReg;
        this.canOrder = canOrder;
        this.priority = priority;
        this.status = status;
        this.canReturn2AtDiffPlace = canReturn2AtDiffPlace;
        this.describe = describe;
    }

    @Override
    public String dump() {
        // Longitude is printed before latitude inside the angle brackets. District, location and
        // describe are dereferenced without null checks, while %s prints a null string as the text
        // null.
        String debugStr = String.format("[ModelHomeBase: %d, %s, %s, <%f, %f>, %s, %s, %s, %s, %b, %b %d, %d, %b, %s]",
                id,
                district.dump(),
                name,
                location.getLongitude(),
                location.getLatitude(),
                address,
                space,
                details,
                businessHr,
                canReg,
                canOrder,
                priority,
                status,
                canReturn2AtDiffPlace,
                describe.dump());
        return debugStr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDistrict(ModelDistrict district) {
        this.district = district;
    }

    public ModelDistrict getDistrict() {
        return district;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getSpace() {
        return space;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public void setBusinessHr(String businessHr) {
        this.businessHr = businessHr;
    }

    public String getBusinessHr() {
        return businessHr;
    }

    public void setCanReg(boolean canReg) {
        this.canReg = canReg;
    }

    public boolean getCanReg() {
        return canReg;
    }

    public void setCanOrder(boolean canOrder) {
        this.canOrder = canOrder;
    }

    public boolean getCanOrder() {
        return canOrder;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCanReturn2AtDiffPlace(boolean canReturn2AtDiffPlace) {
        this.canReturn2AtDiffPlace = canReturn2AtDiffPlace;
    }

    public boolean getCanReturn2AtDiffPlace() {
        return canReturn2AtDiffPlace;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Returns 0.0f when setDistance has never been called.
     */
    public float getDistance() { return distance; }

    public ModelHomebaseDescribe getDescribe() { return describe; }

    public void setDescribe(ModelHomebaseDescribe describe) { this.describe = describe; }
}

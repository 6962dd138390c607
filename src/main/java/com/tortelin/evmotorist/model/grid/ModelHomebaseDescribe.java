/*
 * Holds the facilities of one homebase: the charger type and maker, and how many slow chargers,
 * fast chargers, parking spaces and shared cars it has. ModelHomebase keeps one of these and calls
 * its dump() from its own dump(), so one must be set there before that runs.
 */
package com.tortelin.evmotorist.model.grid;

import com.tortelin.evmotorist.model.ModelBase;

/**
 * Homebase description
 */
public class ModelHomebaseDescribe implements ModelBase {
    int chargerType; // Charger type
    String chargerFactory; // Charger factory
    int chargerSlowAmount; // Amount of slow chargers
    int chargerFastAmount; // Amount of fast chargers
    int parkingAmount; // Amount of available parkings
    int carAmount; // Amount of sharing vehicles

    /**
     * Leaves every count at 0 and chargerFactory null; dump() still works in that state and prints
     * null for the maker.
     */
    public ModelHomebaseDescribe() {}

    public ModelHomebaseDescribe(int chargerType, String chargerFactory, int chargerSlowAmount, int chargerFastAmount, int parkingAmount, int carAmount) {
        this.chargerType = chargerType;
        this.chargerFactory = chargerFactory;
        this.chargerSlowAmount = chargerSlowAmount;
        this.chargerFastAmount = chargerFastAmount;
        this.parkingAmount = parkingAmount;
        this.carAmount = carAmount;
    }

    @Override
    public String dump() {
        // Fields print in declaration order, e.g. type 2, maker null, 4 slow, 2 fast, 10 parkings
        // and 3 cars give [ModelHomebaseDescribe: 2, null, 4, 2, 10, 3].
        String debugStr = String.format("[ModelHomebaseDescribe: %d, %s, %d, %d, %d, %d]",
                chargerType,
                chargerFactory,
                chargerSlowAmount,
                chargerFastAmount,
                parkingAmount,
                carAmount);
        return debugStr;
    }

    public int getChargerType() { return chargerType; }

    public void setChargerType(int chargerType) { this.chargerType = chargerType; }

    public String getChargerFactory() { return chargerFactory; }

    public void setChargerFactory(String chargerFactory) { this.chargerFactory = chargerFactory; }

    public int getChargerSlowAmount() { return chargerSlowAmount; }

    public void setChargerSlowAmount(int chargerSlowAmount) { this.chargerSlowAmount = chargerSlowAmount; }

    public int getChargerFastAmount() { return chargerFastAmount; }

    public void setChargerFastAmount(int chargerFastAmount) { this.chargerFastAmount = chargerFastAmount; }

    public int getParkingAmount() { return parkingAmount; }

    public void setParkingAmount(int parkingAmount) { this.parkingAmount = parkingAmount; }

    public int getCarAmount() { return carAmount; }

    public void setCarAmount(int carAmount) { this.carAmount = carAmount; }
}

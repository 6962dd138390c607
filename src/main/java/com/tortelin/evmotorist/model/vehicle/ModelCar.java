package com.tortelin.evmotorist.model.vehicle;

import android.location.Location;

import com.tortelin.evmotorist.model.ModelBase;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import java.util.Iterator;
import java.util.List;

/**
 * Plain data holder for one rentable vehicle; every field may be null or zero, and dump()
 * tolerates nulls in the nested objects and lists.
 */
public class ModelCar implements ModelBase {
	int id;
	ModelDistrict city;
	String licensePlateNo;
	String vin;
	ModelCarModel model;
	ModelHomebase homebase;
	float discount;
	boolean isAd;
	float dayPrice;
	float hourPrice;
	String oilMileageFee;
	String elecMileageFee;
	Location location;
	int color;
	int status;
	List<ModelCarOrders> orders;
	List<ModelCarRestrs> restrs;
	String endurance;
	String speed;
	String power;
	String ischarging;
	String evBattery;

	/**
	 * Defaults to 0 so a car built with the no-arg constructor reports zero distance until
	 * setDistance is called.
	 */
	float distance = 0.0f;
	
	public ModelCar() {
		super();
	}
	
	public ModelCar(int id, ModelDistrict city, String licensePlateNo, String vin, ModelCarModel model, ModelHomebase homebase, float discount, boolean isAd, float dayPrice,
			float hourPrice, String oilMileageFee, String elecMileageFee, Location location, int color, int status, List<ModelCarOrders> orders, List<ModelCarRestrs> restrs, String endurance,
			String speed, String power, String ischarging, String evBattery,float distance) {
		super();
		this.id = id;
		this.city = city;
		this.licensePlateNo = licensePlateNo;
		this.vin = vin;
		this.model = model;
		this.homebase = homebase;
		this.discount = discount;
		this.isAd = isAd;
		this.dayPrice = dayPrice;
		this.hourPrice = hourPrice;
		this.oilMileageFee = oilMileageFee;
		this.elecMileageFee = elecMileageFee;
		this.location = location;
		this.color = color;
		this.status = status;
		this.orders = orders;
		this.restrs = restrs;
		this.endurance = endurance;
		this.speed = speed;
		this.power = power;
		this.ischarging = ischarging;
		this.evBattery = evBattery;

		this.distance = distance;
	}

	@Override
	public String dump() {
		String modelCarOrdersDump = dumpModelCarOrders();
		String modelCarRestrsDump = dumpModelCarRestrs();

		// Null nested objects print as empty text, and a missing location prints both coordinates
		// as 0, longitude first. The null String fields print as "null" through %s.
		String ret = String.format("[ModelCar %d, %s, %s, %s, %s, %s, %f, %b, %f, %f, %s, %s, <%f, %f>, %d, %d, %s, %s, %s, %s, %s, %s, %s,%f]", id, city != null ? city.dump() : "", licensePlateNo, vin, model != null ? model.dump() : "",
				homebase != null ? homebase.dump() : "", discount, isAd, dayPrice, hourPrice, oilMileageFee, elecMileageFee, location != null ? location.getLongitude() : 0,
				location != null ? location.getLatitude() : 0, color, status, modelCarOrdersDump != null ? modelCarOrdersDump : "",
						modelCarRestrsDump != null ? modelCarRestrsDump : "",endurance,speed,power,ischarging, evBattery ,distance);
		return ret;
	}

	/**
	 * Returns null, not "", when orders is null, so dump() can tell "no list" from "empty list",
	 * although both end up printed as "".
	 */
	private String dumpModelCarOrders() {
		String ret;
		if (orders == null) {
			ret = null;
		} else {
			ret = "";
			Iterator<ModelCarOrders> iter = orders.iterator();
			ModelCarOrders item = null;
			while (iter.hasNext()) {
				item = iter.next();
				// Each entry is appended with a leading ", ", so two orders give ",
				// [ModelCarOrders a], [ModelCarOrders b]" and the result starts with a separator.
				// A null element in the list throws here.
				ret = String.format("%s, [ModelCarOrders %s]", ret, item.dump());
			}
		}
		return ret;
	}
	
	
	
	/**
	 * Same contract as dumpModelCarOrders: null for a null list, "" for an empty one, and a
	 * leading ", " before each restriction.
	 */
	private String dumpModelCarRestrs() {
		String ret;
		if (restrs == null) {
			ret = null;
		} else {
			ret = "";
			Iterator<ModelCarRestrs> iter = restrs.iterator();
			ModelCarRestrs item = null;
			while (iter.hasNext()) {
				item = iter.next();
				ret = String.format("%s, [ModelCarRestrs %s]", ret, item.dump());
			}
		}
		return ret;
	}
	
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ModelDistrict getCity() {
		return city;
	}

	/**
	 * Despite the name, this is the only setter for city.
	 */
	public void setCarHost(ModelDistrict city) {
		this.city = city;
	}

	public String getLicensePlateNo() {
		return licensePlateNo;
	}

	public void setLicensePlateNo(String licensePlateNo) {
		this.licensePlateNo = licensePlateNo;
	}
	
	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public ModelCarModel getModel() {
		return model;
	}

	public void setModel(ModelCarModel model) {
		this.model = model;
	}

	public ModelHomebase getHomebase() {
		return homebase;
	}

	/**
	 * Despite the name, this is the only setter for homebase.
	 */
	public void setOutlets(ModelHomebase homebase) {
		this.homebase = homebase;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public float getDayPrice() {
		return dayPrice;
	}

	public void setDayPrice(float dayPrice) {
		this.dayPrice = dayPrice;
	}

	public float getHourPrice() {
		return hourPrice;
	}

	public void setHourPrice(float hourPrice) {
		this.hourPrice = hourPrice;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public float getDistance() {
		return distance;
	}

	public String getEndurance() {
		return endurance;
	}

	public void setEndurance(String endurance) {
		this.endurance = endurance;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getIscharging() {
		return ischarging;
	}

	public void setIscharging(String ischarging) {
		this.ischarging = ischarging;
	}
    
	public List<ModelCarOrders> getOrders() {
		return orders;
	}
	
	public void setOrders(List<ModelCarOrders> orders) {
		this.orders = orders;
	}
	
	public List<ModelCarRestrs> getRestrs() {
		return restrs;
	} 
	
	public void setRestrs(List<ModelCarRestrs> restrs) {
		this.restrs = restrs;
	}

	public String getElecMileageFee() {
		return elecMileageFee;
	}

	public void setElecMileageFee(String elecMileageFee) {
		this.elecMileageFee = elecMileageFee;
	}

	public String getOilMileageFee() {
		return oilMileageFee;
	}

	public void setOilMileageFee(String oilMileageFee) {
		this.oilMileageFee = oilMileageFee;
	}

	public String getEvBattery() {
		return evBattery;
	}

	public void setEvBattery(String evBattery) {
		this.evBattery = evBattery;
	}

}

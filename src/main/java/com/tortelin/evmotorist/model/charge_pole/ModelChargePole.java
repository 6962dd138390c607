/*
 * Describes a charge pole: id, city district, device number, the homebase it belongs to, a map
 * location and a status code. The constructor does not take a distance; it starts at 0.0 and
 * changes only through setDistance.
 */
package com.tortelin.evmotorist.model.charge_pole;

import android.location.Location;

import com.tortelin.evmotorist.model.ModelBase;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

public class ModelChargePole implements ModelBase {
	
	int id;
	ModelDistrict city;
	String deviceNumber;
	ModelHomebase homebase;
	Location location;
	int status;
	float distance = 0.0f;
	
	public ModelChargePole () {}
	
	public ModelChargePole (int id, ModelDistrict city, String deviceNumber, ModelHomebase homebase, Location location, int status) {
		this.id = id;
		this.city = city;
		this.deviceNumber = deviceNumber;
		this.homebase = homebase;
		this.location = location;
		this.status = status;
	}
	
	/**
	 * city and homebase may be null and print as empty text, but location must be set, as its
	 * longitude and latitude are read directly; longitude is printed before latitude.
	 */
	public String dump () {
		String ret = String.format("[ModelChargePole: %d, %s, %s, %s, <%f, %f>, %d]", 
				id,
				city == null ? "":city.dump(),
						deviceNumber,
						homebase == null ? "":homebase.dump(),
								location.getLongitude(),
								location.getLatitude(),
								status
				);
		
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

	public void setCity(ModelDistrict city) {
		this.city = city;
	}

	/**
	 * These device_number accessors read and write the deviceNumber field.
	 */
	public String getDevice_number() {
		return deviceNumber;
	}

	public void setDevice_number(String device_number) {
		this.deviceNumber = device_number;
	}

	public ModelHomebase getHomebase() {
		return homebase;
	}

	public void setHomebase(ModelHomebase homebase) {
		this.homebase = homebase;
	}

	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setDistance (float distance) {
		this.distance = distance;
	}
	
	public float getDistance () {
		return distance;
	}
}

package com.tortelin.evmotorist.model.vehicle;

import com.tortelin.evmotorist.model.ModelBase;

/**
 * Plain data holder for a car model. The cruise and capacity descriptions are stored in the fields
 * volume and capacity.
 */
public class ModelCarModel implements ModelBase {
	 int id;
	 String name;
	 int type;
	 float dayPrice;
	 int file;
	 int seatS;
	 String trunk;
	 String volume;
	 String capacity;
	 String image;
	 int status;
	 
	 /**
	  * cruiseDescr is stored in volume and capacityDescr in capacity, so the parameter names
	  * differ from the field names.
	  */
	 public ModelCarModel(int id, String name, int type, float dayPrice,
			int file, int seatS, String trunk, String cruiseDescr,
			String capacityDescr, String image, int status) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.dayPrice = dayPrice;
		this.file = file;
		this.seatS = seatS;
		this.trunk = trunk;
		this.volume = cruiseDescr;
		this.capacity = capacityDescr;
		this.image = image;
		this.status = status;
	}


	@Override
	public String dump() {
		// The field order here must match the format specifiers: %f for dayPrice and %d for the
		// int fields, or String.format throws.
		String ret = String.format("[ModelCarModel %d, %s, %d, %f, %d, %d, %s, %s, %s, %s, %d]",
				id, name, type, dayPrice, file, seatS, trunk, volume, capacity, image, status);
		return ret;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getId() {
		return id;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public void setType(int type) {
		this.type = type;
	}
	

	public int getType() {
		return type;
	}


	public void setDayPrice(float dayPrice) {
		this.dayPrice = dayPrice;
	}


	public float getDayPrice() {
		return dayPrice;
	}


	public void setFile(int file) {
		this.file = file;
	}


	public int getFile() {
		return file;
	}


	public void setSeatS(int seatS) {
		this.seatS = seatS;
	}


	public int getSeatS() {
		return seatS;
	}


	public void setTrunk(String trunk) {
		this.trunk = trunk;
	}


	public String getTrunk() {
		return trunk;
	}


	/**
	 * Writes the volume field; getCruiseDescr reads the same field.
	 */
	public void setCruiseDescr(String cruiseDescr) {
		this.volume = cruiseDescr;
	}


	public String getCruiseDescr() {
		return volume;
	}


	public void setCapacityDescr(String capacityDescr) {
		this.capacity = capacityDescr;
	}


	public String getCapacityDescr() {
		return capacity;
	}


	/**
	 * Writes the image field, which getimgUrl returns.
	 */
	public void setImgUrl(String imgUrl) {
		this.image = imgUrl;
	}


	public String getimgUrl() {
		return image;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}
	 
}

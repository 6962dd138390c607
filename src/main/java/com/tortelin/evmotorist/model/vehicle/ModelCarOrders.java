package com.tortelin.evmotorist.model.vehicle;

import com.tortelin.evmotorist.model.ModelBase;

import java.sql.Timestamp;

/**
 * One time span on a car's order list. Either end may be null.
 */
public class ModelCarOrders implements ModelBase {
	 Timestamp ordersTimeStart;
	 Timestamp ordersTimeFinish;
	 
	 
	 public ModelCarOrders() {
		super();
	}


	public ModelCarOrders(Timestamp ordersTimeStart,
			Timestamp ordersTimeFinish) {
		super();
		this.ordersTimeStart = ordersTimeStart;
		this.ordersTimeFinish = ordersTimeFinish;
	}
	
	
    @Override
	public String dump() {
        String ordersTimeStartStr;
        if (ordersTimeStart != null) {
            ordersTimeStartStr = ordersTimeStart.toString();
        } else {
            ordersTimeStartStr = "";
        }

        String ret;
        ret = String.format("%s, %s", ordersTimeStartStr, ordersTimeFinish != null ? ordersTimeFinish.toString() : "");
        return ret;
	}

	

	public Timestamp getOrdersTimeStart() {
		return ordersTimeStart;
	}

	public void setOrdersTimeStart(Timestamp ordersTimeStart) {
		this.ordersTimeStart = ordersTimeStart;
	}
	
	
	public Timestamp getOrdersTimeFinish() {
		return ordersTimeFinish;
	}

	public void setOrdersTimeFinish(Timestamp ordersTimeFinish) {
		this.ordersTimeFinish = ordersTimeFinish;
	}
	
}

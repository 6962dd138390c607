package com.tortelin.evmotorist.model.vehicle;

import com.tortelin.evmotorist.model.ModelBase;

import java.sql.Timestamp;

/**
 * One time span on a car's restriction list. Either end may be null, as in ModelCarOrders.
 */
public class ModelCarRestrs implements ModelBase {
	 Timestamp restrsTimeStart;
	 Timestamp restrsTimeFinish;
	 
	 
	 public ModelCarRestrs() {
		super();
	}


	public ModelCarRestrs(Timestamp restrsTimeStart,
			Timestamp restrsTimeFinish) {
		super();
		this.restrsTimeStart = restrsTimeStart;
		this.restrsTimeFinish = restrsTimeFinish;
	}
	
	
	@Override
	public String dump() {
        String restrsTimeStartStr;
        if (restrsTimeStart != null) {
            restrsTimeStartStr = restrsTimeStart.toString();
        } else {
            restrsTimeStartStr = "";
        }

        String ret;
        ret = String.format("%s, %s", restrsTimeStartStr, restrsTimeFinish != null ? restrsTimeFinish.toString() : "");
        return ret;
	}


	public Timestamp getRestrsTimeStart() {
		return restrsTimeStart;
	}
	
	
	public void setRestrsTimeStart(Timestamp restrsTimeStart) {
		this.restrsTimeStart = restrsTimeStart;
	}


	public Timestamp getRestrsTimeFinish() {
		return restrsTimeFinish;
	}


	public void setRestrsTimeFinish(Timestamp restrsTimeFinish) {
		this.restrsTimeFinish = restrsTimeFinish;
	}
	
}

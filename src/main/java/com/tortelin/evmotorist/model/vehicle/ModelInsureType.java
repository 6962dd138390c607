package com.tortelin.evmotorist.model.vehicle;

import com.tortelin.evmotorist.model.ModelBase;

/**
 * Holds an insurance type as an id and name pair.
 */
public class ModelInsureType implements ModelBase{
	int cspId;
    String cspName;
    
    public ModelInsureType(){
    	super();
    }
    
    public ModelInsureType(int _cspId,String _cspName){
    	super();
    	cspId = _cspId;
    	cspName=_cspName;
    }

	@Override
	public String dump() {
		 // %s on the int cspId prints its decimal text. A null cspName prints as "null".
		 String ret = String.format("%s, %s", 
				 cspId,cspName);
		return ret;
	}

	public int getCspId() {
		return cspId;
	}

	public void setCspId(int cspId) {
		this.cspId = cspId;
	}

	public String getCspName() {
		return cspName;
	}

	public void setCspName(String cspName) {
		this.cspName = cspName;
	}
	
	

}

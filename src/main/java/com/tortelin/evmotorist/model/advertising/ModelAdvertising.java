/*
 * Holds an advertising set: a version string and a list of picture models, both passed in or set
 * later. dump reports only the version, not the pictures.
 */
package com.tortelin.evmotorist.model.advertising;

import com.tortelin.evmotorist.model.ModelBase;

import java.util.List;

public class ModelAdvertising implements ModelBase {

    List<ModelAdvertisingPic> modelAdvertisingPicList;
    String version;

    public ModelAdvertising() {
    }

    /**
     * Keeps a reference to the given list, so later changes by the caller show here.
     */
    public ModelAdvertising(String version, List<ModelAdvertisingPic> modelAdvertisingPicList) {
        this.version = version;
        this.modelAdvertisingPicList = modelAdvertisingPicList;
    }

    @Override
    public String dump() {
        String ret = String.format("[ModelAdvertising: %s", version);
        return ret;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ModelAdvertisingPic> getModelAdvertisingPicList() {
        return modelAdvertisingPicList;
    }

    public void setModelAdvertisingPicList(List<ModelAdvertisingPic> modelAdvertisingPicList) {
        this.modelAdvertisingPicList = modelAdvertisingPicList;
    }

}

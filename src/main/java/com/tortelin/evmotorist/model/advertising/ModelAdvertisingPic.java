/*
 * Plain data holder for one advertising picture, filled through its no-argument constructor and
 * setters; dump() formats the three values into one line.
 */
package com.tortelin.evmotorist.model.advertising;

import com.tortelin.evmotorist.model.ModelBase;

/**
 * One advertising picture: its id, alternative text and image URL.
 */
public class ModelAdvertisingPic implements ModelBase {

    String PicID;
    String PicAlt;
    String PicUrl;

    public ModelAdvertisingPic() {
    }

    @Override
    public String dump() {
        // A field that was never set prints as the text null.
        return String.format("[ModelAdvertisingPic: %s, %s, %s]", PicID, PicAlt, PicUrl);
    }

    public String getPicID() {
        return PicID;
    }

    public void setPicID(String picID) {
        PicID = picID;
    }

    public String getPicAlt() {
        return PicAlt;
    }

    public void setPicAlt(String picAlt) {
        PicAlt = picAlt;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

}

/*
 * Stand-in for the AMap location SDK's error of a fix (AMapLocation.getAMapException): only its
 * code, where 0 means the fix is good.
 */
package com.amap.api.location;

public class AMapException {
    private final int errorCode;

    public AMapException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

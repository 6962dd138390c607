/*
 * Stand-in for the AMap location SDK's AMapLocation: an Android Location (a copy of the fix that
 * Android's LocationManager gave LocationManagerProxy) with an error code, which is 0 for every fix.
 * It carries no address or other AMap data.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapException exception;

    public AMapLocation(Location location) {
        super(location);
        exception = new AMapException(0);
    }

    public AMapException getAMapException() {
        return exception;
    }
}

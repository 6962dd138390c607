/*
 * Stand-in for the AMap location SDK's listener: an Android LocationListener that also takes the
 * fixes LocationManagerProxy hands on as AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}

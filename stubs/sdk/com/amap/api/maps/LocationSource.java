/*
 * Stand-in for the AMap map SDK's LocationSource: what the map activates when its my-location layer
 * is enabled (AMap.setMyLocationEnabled), handing it a listener for the fixes.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

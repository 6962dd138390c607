/*
 * Stand-in for the AMap location SDK's LocationManagerProxy. It does the real work by handing on
 * to Android's own LocationManager: the AMap network provider (LocationProviderProxy.AMapNetwork)
 * becomes Android's network provider, any other name is passed as it is, and every fix reaches the
 * listener on the main looper as an AMapLocation with error code 0 (provider enabled / disabled
 * are handed on too). There is no AMap positioning service behind it: no Wi-Fi or cell lookup, no
 * address. Each getInstance call gives a proxy of its own, so destroying one proxy stops only the
 * updates it requested.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    /** The listener registered with Android for each AMap listener. */
    private final Map<AMapLocationListener, LocationListener> handOns = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** Fixes from the provider, at most every minTime ms or after minDistance m of movement. */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener handOn = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        handOns.put(listener, handOn);
        String androidProvider = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, handOn, Looper.getMainLooper());
    }

    /** The same as requestLocationUpdates. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener handOn = handOns.remove(listener);
        if (handOn != null) {
            locationManager.removeUpdates(handOn);
        }
    }

    /** Stops every update this proxy requested. */
    public void destroy() {
        for (LocationListener handOn : handOns.values()) {
            locationManager.removeUpdates(handOn);
        }
        handOns.clear();
    }

    /** The misspelt name of destroy, which callers use too. */
    public void destory() {
        destroy();
    }
}

/*
 * Stand-in for the AMap location SDK's provider names: AMapNetwork is the network provider that
 * LocationManagerProxy maps to Android's own network provider.
 */
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}

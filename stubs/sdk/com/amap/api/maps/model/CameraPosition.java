/*
 * Stand-in for the AMap map SDK's CameraPosition: where the stand-in map's camera points (the
 * centre of the bounds it was fitted to, or the followed fix) and its zoom level.
 */
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

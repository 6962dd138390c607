/*
 * Stand-in for the AMap map SDK's camera move: either bounds to show (with a padding in pixels) or
 * a zoom level. AMap.moveCamera applies it to the camera it keeps.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;
    final Float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, Float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.zoom = zoom;
    }
}

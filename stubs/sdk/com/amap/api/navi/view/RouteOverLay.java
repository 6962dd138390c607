/*
 * Stand-in for the AMap navigation SDK's RouteOverLay: it keeps the route path and end point image
 * it is given for its map and whether it is on the map. It draws nothing.
 */
package com.amap.api.navi.view;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private Bitmap endPointBitmap;
    private boolean onMap;

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        this.path = path;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPointBitmap = bitmap;
    }

    public void addToMap() {
        onMap = true;
    }
}

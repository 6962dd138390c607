/*
 * Stand-in for the AMap navigation SDK's AMapNavi, a plain stand-in for the routing service. One
 * instance is shared. calculateWalkRoute accepts the request (returns true) and answers later on
 * the main looper: with both points given, the path is the straight walk from start to end
 * (getNaviPath) and the listeners get onCalculateRouteSuccess; with a point missing, the path is
 * null and they get onCalculateRouteFailure(ERROR_NO_POINT). It looks up no roads and gives no
 * guidance.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /** Failure code of a route request without a start or an end point. */
    public static final int ERROR_NO_POINT = 1;

    private static AMapNavi instance;
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private AMapNaviPath naviPath;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateWalkRoute(final NaviLatLng from, final NaviLatLng to) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (from == null || to == null) {
                    naviPath = null;
                    for (AMapNaviListener listener : listeners) {
                        listener.onCalculateRouteFailure(ERROR_NO_POINT);
                    }
                } else {
                    naviPath = new AMapNaviPath(from, to);
                    for (AMapNaviListener listener : listeners) {
                        listener.onCalculateRouteSuccess();
                    }
                }
            }
        });
        return true;
    }

    /** The path of the last route calculated, or null. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }
}

/*
 * Stand-in for the AMap map SDK's Marker: a marker that AMap keeps, drawn nowhere. Its info window
 * is the view the map's InfoWindowAdapter builds, shown as a child of the MapView (one window at a
 * time) until it is hidden.
 */
package com.amap.api.maps.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** The marker's image (none when the options gave none). */
    public ArrayList<BitmapDescriptor> getIcons() {
        ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
        if (options.icon != null) {
            icons.add(options.icon);
        }
        return icons;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public void showInfoWindow() {
        hideInfoWindow();
        infoWindow = map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            infoWindow = null;
        }
    }
}

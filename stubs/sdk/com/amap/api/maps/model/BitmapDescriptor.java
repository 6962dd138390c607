/*
 * Stand-in for the AMap map SDK's BitmapDescriptor: the image of a marker. The stand-in map keeps
 * it and draws nothing.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }
}

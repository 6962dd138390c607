/*
 * Stand-in for the AMap map SDK's MapView. It is a renderer stand-in: a plain view (declared in XML)
 * that draws no map. It holds the AMap of getMap(), shows a marker's info window as its child view
 * (so the window's buttons are real views), hands touches to the map's touch listener, and passes
 * the lifecycle on to the map: the my-location layer locates between onResume and onPause.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** There is no saved map state to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        map.resume();
    }

    public void onPause() {
        map.pause();
    }

    /** There is no map state to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.pause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}

package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Browsing the available cars of the city near the user, page after page (page 32). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarListTest {

    @Test
    public void carsOfTheSavedCityNearestFirstAndTheNextPageAtTheEnd() {
        MotoristActivity2 activity = AppHost.launch().get();
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4, 30);
        GlobalVars.setHost(2);
        AppHost.locate(activity, 39.9380, 116.4551);
        AppHost.menu(activity, 0);
        AppHost.waitFor(() -> cars(activity).getAdapter() != null && cars(activity).getAdapter().getCount() == 12, 30);
        AppHost.idle();

        // nearest first: a car of 三里屯站, about 111 m away
        List<String> first = CarPages.texts(cars(activity).getChildAt(1));
        assertTrue(first.toString(), first.contains("三里屯站") && first.contains("111 m") && first.get(1).startsWith("京A"));
        // its bar of today's hours is drawn
        assertTrue(cars(activity).getChildAt(1).findViewById(R.id.fl_time_bar).getHeight() > 0);

        // scrolling to the end loads the second page; at its end the server has no more
        Map<String, List<String>> seen = new HashMap<>();
        AppHost.waitFor(() -> {
            for (int row = 0; row < cars(activity).getChildCount(); row++) {
                List<String> texts = CarPages.texts(cars(activity).getChildAt(row));
                if (texts.size() > 1 && texts.get(1).startsWith("京A")) {
                    seen.put(texts.get(1), texts);
                }
            }
            drag(cars(activity));
            return activity.findViewById(R.id.xlistview_footer_content).getVisibility() != View.VISIBLE;
        }, 90);
        assertEquals(14, cars(activity).getAdapter().getCount());
        assertEquals(seen.keySet().toString(), 12, seen.size());
        for (List<String> row : seen.values()) {
            // an electric car (京A0E...) shows its range and battery, a fuel car does not
            assertEquals(row.toString(), row.get(1).startsWith("京A0E"),
                    row.stream().anyMatch(t -> t.matches("Range: \\d+km \\[\\d+%]")));
            assertTrue(row.toString(), row.stream().anyMatch(t -> t.matches("[\\d.]+ k?m")));
            assertFalse(row.toString(), row.contains("Traffic restriction today"));
        }

        // a new search with two pages again offers its next page
        activity.findViewById(R.id.filter_btn).performClick();
        AppHost.idle();
        Filter.popupWindow.getContentView().findViewById(R.id.btn_filter).performClick();
        AppHost.waitFor(() -> activity.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE, 30);
    }

    private static ListView cars(MotoristActivity2 activity) {
        return (ListView) activity.findViewById(R.id.lv_car);
    }

    /** A finger drags the list up by its height, slowly enough not to fling. */
    private static void drag(ListView list) {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            AppHost.idle();
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y - i * (y - 10) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 10, 0));
        AppHost.idle();
    }
}

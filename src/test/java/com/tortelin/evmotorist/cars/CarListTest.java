package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.PickCarAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.model.vehicle.ModelCarOrders;
import com.tortelin.evmotorist.model.vehicle.ModelCarRestrs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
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
        // Homebases and car models must be loaded before the list is asked for.
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4, 30);
        // Saves 北京 (host 2) as the city, so the list is of 北京 cars.
        GlobalVars.setHost(2);
        // A point about 111 m from 三里屯站, which makes its car the nearest.
        AppHost.locate(activity, 39.9380, 116.4551);
        AppHost.menu(activity, 0);
        // The first page gives an adapter count of 12.
        AppHost.waitFor(() -> cars(activity).getAdapter() != null && cars(activity).getAdapter().getCount() == 12, 30);
        AppHost.idle();

        // nearest first: a car of 三里屯站, about 111 m away
        List<String> first = CarPages.texts(cars(activity).getChildAt(1));
        assertTrue(first.toString(), first.contains("三里屯站") && first.contains("111 m") && first.get(1).startsWith("京A"));
        // its bar of today's hours is drawn
        assertTrue(cars(activity).getChildAt(1).findViewById(R.id.fl_time_bar).getHeight() > 0);

        // scrolling to the end loads the second page; at its end the server has no more
        Map<String, List<String>> seen = new HashMap<>();
        // Plates key the map, so a row seen again after a drag counts once. Every round drags
        // again, hence the longer wait.
        AppHost.waitFor(() -> {
            for (int row = 0; row < cars(activity).getChildCount(); row++) {
                List<String> texts = CarPages.texts(cars(activity).getChildAt(row));
                if (texts.size() > 1 && texts.get(1).startsWith("京A")) {
                    seen.put(texts.get(1), texts);
                }
            }
            drag(cars(activity));
            // The footer's content is hidden once the server has no further page.
            return activity.findViewById(R.id.xlistview_footer_content).getVisibility() != View.VISIBLE;
        }, 90);
        // Two more than the 12 distinct 京A plates seen, so two adapter entries are not such cars.
        assertEquals(14, cars(activity).getAdapter().getCount());
        assertEquals(seen.keySet().toString(), 12, seen.size());
        for (List<String> row : seen.values()) {
            // an electric car (京A0E...) shows its range and battery, a fuel car does not
            assertEquals(row.toString(), row.get(1).startsWith("京A0E"),
                    row.stream().anyMatch(t -> t.matches("Range: \\d+km \\[\\d+%]")));
            // A distance in metres or kilometres, e.g. "111 m" or "2.04 km".
            assertTrue(row.toString(), row.stream().anyMatch(t -> t.matches("[\\d.]+ k?m")));
            assertFalse(row.toString(), row.contains("Traffic restriction today"));
        }

        // a new search with two pages again offers its next page
        activity.findViewById(R.id.filter_btn).performClick();
        AppHost.idle();
        // A new search starts paging afresh, so the footer shows again.
        Filter.popupWindow.getContentView().findViewById(R.id.btn_filter).performClick();
        AppHost.waitFor(() -> activity.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE, 30);
    }

    /** One car row bound in turn to cars made here, as the list recycles it: label and today's bars. */
    @Test
    public void aRecycledRowShowsItsNewCarsLabelAndHoursOfToday() {
        // Only the app is started. A bare Activity is enough context for the adapter.
        AppHost.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PickCarAdapter adapter = new PickCarAdapter(activity, null);
        ModelCarModel electric = new ModelCarModel(1, "EV", 1, 0, 0, 5, null, null, null, null, 1);
        long now = System.currentTimeMillis();
        // An order from an hour ago to an hour ahead, so the car is booked now.
        View row = bind(adapter, null, car(electric, List.of(order(now - 3600000, now + 3600000)), null));
        // booked now, then no orders: the renting label gives way to the charging state
        bind(adapter, row, car(electric, List.of(), null));
        // The car from car() has ischarging "0", hence the "not charging" text.
        assertEquals(activity.getString(R.string.car_uncharging).trim(), text(row, R.id.tv_is_charging));
        // without a model; orders of other days are not drawn, one within an hour fills only its
        // slot, restrictions over midnight fill their hours of today
        bind(adapter, row, car(null, List.of(order(at(-1, 10, 0), at(-1, 12, 0)), order(at(1, 10, 0), at(1, 12, 0)),
                order(at(0, 9, 20), at(0, 9, 40))), List.of(restr(at(-1, 22, 0), at(0, 2, 0)), restr(at(0, 22, 0), at(1, 2, 0)))));
        assertEquals("", text(row, R.id.tv_car_model_name));
        // Yesterday's and tomorrow's orders draw nothing, and 9:20–9:40 fills no whole hour.
        assertEquals(List.of(), cells(row, 0, R.drawable.red_border));
        // 22:00 yesterday to 2:00 today fills hours 0 and 1; 22:00 today to 2:00 tomorrow fills 22
        // and 23.
        assertEquals(List.of(0, 1, 22, 23), cells(row, 0, R.drawable.blue_bg_grey_border));
        // On the 20-minute bar, 9:20 is minute 560 of the day; 560 / 20 gives cell 28.
        assertEquals(List.of(28), cells(row, 1, R.drawable.red_border));
    }

    private static View bind(PickCarAdapter adapter, View row, ModelCar car) {
        adapter.setCars(List.of(car));
        // Passing the previous row makes getView rebind that same view, as the list does when
        // recycling.
        return adapter.getView(0, row, null);
    }

    private static ModelCar car(ModelCarModel model, List<ModelCarOrders> orders, List<ModelCarRestrs> restrs) {
        ModelCar car = new ModelCar();
        car.setModel(model);
        // Battery, range and charging state are the same for every car here. Only model, orders
        // and restrictions vary.
        car.setEvBattery("50");
        car.setEndurance("100");
        car.setIscharging("0");
        car.setOrders(orders);
        car.setRestrs(restrs);
        return car;
    }

    private static ModelCarOrders order(long start, long finish) {
        return new ModelCarOrders(new Timestamp(start), new Timestamp(finish));
    }

    private static ModelCarRestrs restr(long start, long finish) {
        return new ModelCarRestrs(new Timestamp(start), new Timestamp(finish));
    }

    /** The time that many days from today at the given clock time. */
    private static long at(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // Adding the days first lets Calendar roll over month and year ends.
        day.add(Calendar.DATE, days);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute, 0);
        // Zero milliseconds puts the times exactly on cell boundaries.
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The cells of the hour bar (0) or the 20-minute bar (1) that show the drawable. */
    private static List<Integer> cells(View row, int bar, int drawable) {
        ViewGroup cells = (ViewGroup) ((ViewGroup) row.findViewById(R.id.fl_time_bar)).getChildAt(bar);
        List<Integer> found = new ArrayList<>();
        List<ImageView> all = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            // Only ImageViews are cells, so other children do not shift the indexes.
            if (cells.getChildAt(i) instanceof ImageView) {
                all.add((ImageView) cells.getChildAt(i));
            }
        }
        for (int cell = 0; cell < all.size(); cell++) {
            // Robolectric's shadow records the resource the drawable was created from.
            if (shadowOf(all.get(cell).getDrawable()).getCreatedFromResId() == drawable) {
                found.add(cell);
            }
        }
        return found;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static ListView cars(MotoristActivity2 activity) {
        return (ListView) activity.findViewById(R.id.lv_car);
    }

    /** A finger drags the list up by its height, slowly enough not to fling. */
    private static void drag(ListView list) {
        long down = SystemClock.uptimeMillis();
        // Starts 10 px above the bottom. The last move and the lift are 10 px from the top.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            AppHost.idle();
            // Each of the ten steps moves (y - 10) / 10. With y = 990 that is 98 px, ending at y =
            // 10.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y - i * (y - 10) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 10, 0));
        AppHost.idle();
    }
}

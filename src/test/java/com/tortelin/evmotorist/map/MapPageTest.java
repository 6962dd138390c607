/*
 * Opens the route map page from three callers: the map icon in the homebase list, the path button
 * of the remote-control page for a booked order, and the homebase banner of a car detail page.
 * Each test works out the homebase it expects and hands it to assertWalkTo. That helper checks the
 * page and banner title, a single marker at the target, then fakes a location fix and checks the
 * planned walk and the camera. Launch waits for all seven homebases, since targets are looked up
 * among them.
 */
package com.tortelin.evmotorist.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentAMap;
import com.tortelin.evmotorist.fragment.FragmentRemoteControlCar;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The map page (160) from each of its callers: the target's marker and a walk from the user's fix. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MapPageTest {

    /** The page state a fresh process starts with (test methods share the app's statics). */
    @Before
    public void freshProcess() {
        AppHost.newProcess();
    }

    private static MotoristActivity2 launch() {
        MotoristActivity2 activity = AppHost.launch().get();
        // Waits for all seven homebases, because the expected target is found in this loaded list.
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7, 30);
        return activity;
    }

    private static Fragment page(MotoristActivity2 activity) {
        return activity.getFragmentManager().findFragmentById(R.id.holder);
    }

    /** The map shows the homebase's marker; the user's first fix plans a walk there. */
    private static void assertWalkTo(MotoristActivity2 activity, ModelHomebase target) {
        AppHost.idle();
        assertTrue(page(activity) instanceof FragmentAMap);
        assertEquals("Route", ((TextView) activity.findViewById(R.id.tv_banner_title)).getText().toString());
        AMap map = ((MapView) activity.findViewById(R.id.amap)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        // The page shows only the target's marker, not every homebase.
        assertEquals(1, markers.size());
        assertEquals(target.getName(), markers.get(0).getTitle());
        assertEquals(target.getLocation().getLatitude(), markers.get(0).getPosition().latitude, 1e-6);

        // The walk is planned on the user's first fix, not when the page opens, so the route is
        // read only after locating.
        AppHost.locate(activity, 39.95, 116.40);
        assertEquals("Route planned", ShadowToast.getTextOfLatestToast());
        AMapNaviPath path = AMapNavi.getInstance(activity).getNaviPath();
        assertEquals(39.95, path.getStartPoint().getLatitude(), 1e-6);
        assertEquals(116.40, path.getStartPoint().getLongitude(), 1e-6);
        assertEquals(target.getLocation().getLatitude(), path.getEndPoint().getLatitude(), 1e-6);
        assertEquals(target.getLocation().getLongitude(), path.getEndPoint().getLongitude(), 1e-6);
        // The camera centres on the midpoint of start and target latitudes, e.g. (39.95 + 39.99) /
        // 2 = 39.97 for a target at 39.99.
        assertEquals((39.95 + target.getLocation().getLatitude()) / 2, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void homebaseFromTheHomebaseList() {
        MotoristActivity2 activity = launch();
        // Menu index 2 opens the homebase list.
        AppHost.menu(activity, 2);
        ListView homebases = (ListView) activity.findViewById(R.id.listViewResult);
        AppHost.waitFor(() -> homebases.getChildCount() > 0, 30);
        // Uses the last visible row; its displayed name is matched against the loaded homebases to
        // get the expected target.
        View row = homebases.getChildAt(homebases.getChildCount() - 1);
        String name = ((TextView) row.findViewById(R.id.textViewName)).getText().toString();
        row.findViewById(R.id.ImageViewMap).performClick();
        ModelHomebase target = null;
        for (ModelHomebase homebase : GlobalVars.getHomebases()) {
            // The loop keeps the last homebase whose name matches, and target stays null if none
            // does.
            target = homebase.getName().equals(name) ? homebase : target;
        }
        assertWalkTo(activity, target);
    }

    @Test
    public void pickUpHomebaseOfABookedOrder() throws Exception {
        MotoristActivity2 activity = launch();
        // Transactions belong to a member, so the test logs in before looking for or booking an
        // order.
        AppHost.logIn(activity, "13800000016", "123456");
        // Books only when the member has no transaction yet, so a run that finds an earlier order
        // uses it as it is.
        if (Utils.getTransactions(1).isEmpty()) {
            // Car 1011 of 王府井站 (105), booked as the car detail page does: check, then submit.
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.HOUR_OF_DAY, 10);
            // The pattern drops minutes and seconds, giving a two-hour window from 10:00 to 12:00
            // tomorrow.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            String from = format.format(start.getTime());
            start.add(Calendar.HOUR_OF_DAY, 2);
            // The check must return a non-null result before the submit, which must report
            // SUCCESS.
            assertTrue(Utils.getTransactionCheck(activity, 1011, from, format.format(start.getTime()), -1, 0, 105) != null);
            assertEquals("SUCCESS", Utils.transactionSubmit(activity, -1, 0).name());
        }
        AppHost.menu(activity, 1);
        // The remote-control page appears only once the order is loaded, so the test waits for it
        // before tapping the path button.
        AppHost.waitFor(() -> page(activity) instanceof FragmentRemoteControlCar, 30);
        activity.findViewById(R.id.iv_show_path).performClick();
        // The expected target is homebase 105, where the car was booked.
        assertWalkTo(activity, GlobalVars.getHomebaseById(105));
    }

    @Test
    public void carFromItsDetailPage() {
        MotoristActivity2 activity = launch();
        ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        // More than one child is needed so a car row exists besides the header.
        AppHost.waitFor(() -> cars.getChildCount() > 1, 30);
        // Header rows come first in ListView positions, so the header count is the position of the
        // first car.
        int first = cars.getHeaderViewsCount();
        cars.performItemClick(cars.getChildAt(first), first, first);
        AppHost.idle();
        activity.findViewById(R.id.ll_banner_homebase).performClick();
        // The expected target is the clicked car's own homebase.
        assertWalkTo(activity, ((ModelCar) cars.getItemAtPosition(first)).getHomebase());
    }
}

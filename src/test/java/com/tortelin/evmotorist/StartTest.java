/*
 * Tests the app's start under Robolectric, with the application created lazily so that AppHost can
 * set up the service binding first. The first test launches through the launcher and opening
 * screen, polls until the downloaded base data fills the global lists, checks how the records link
 * to each other, and reads the first plate in the car list. The second test only starts the app
 * and the activity, feeds the location manager a network fix, and checks that GlobalVars holds the
 * same coordinates.
 */
package com.tortelin.evmotorist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLocationManager;

/** The start: launcher, opening screen, base data download and the first page's car list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {

    @Test
    public void startDownloadsTheBaseDataAndShowsTheCarList() {
        MotoristActivity2 activity = AppHost.launch().get();
        // Polls the looper and background work every 50 ms until all three list sizes match, or
        // fails with an AssertionError after 30 seconds.
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4
                && GlobalVars.getChargePoles().size() == 5, 30);

        ModelHomebase wangjing = GlobalVars.getHomebaseById(101);
        assertEquals("朝阳区", wangjing.getDistrict().getName());
        assertEquals("北京", wangjing.getDistrict().getParent().getName());
        // The pole's homebase must be the same instance that the id lookup returns, not just an
        // equal one.
        assertSame(wangjing, GlobalVars.getChargePoleById(501).getHomebase());

        ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        // More than one child is required because the first row is read at index
        // getHeaderViewsCount(), after any header views.
        AppHost.waitFor(() -> cars.getChildCount() > 1, 30);
        TextView plate = (TextView) cars.getChildAt(cars.getHeaderViewsCount()).findViewById(R.id.tv_license_plate);
        assertTrue(plate.getText().toString().startsWith("京A0E"));
    }

    @Test
    public void deviceLocationReachesGlobalVars() {
        // Only startApp is used, so the launcher and opening-screen flow of launch() does not run
        // here.
        LocationManager locationManager = (LocationManager) AppHost.startApp().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(locationManager);
        // The provider is enabled before the activity is set up, so it is already on when the
        // activity starts.
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        org.robolectric.Robolectric.buildActivity(MotoristActivity2.class).setup();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.99);
        fix.setLongitude(116.48);
        fix.setTime(System.currentTimeMillis());
        shadow.simulateLocation(fix);
        // The simulated fix is handled on the main looper, so it reaches GlobalVars only after
        // this idle.
        AppHost.idle();

        // A tolerance of 1e-9 requires the coordinates to arrive unchanged.
        assertEquals(39.99, GlobalVars.getCurrentLocation().getLatitude(), 1e-9);
        assertEquals(116.48, GlobalVars.getCurrentLocation().getLongitude(), 1e-9);
    }
}

/*
 * Exercises three rules of the car filter popup through the CarPages helpers, which launch the
 * app, open the popup, set its spinners and pick a homebase on page 64. Choosing another city
 * after a homebase resets every field of the popup. Cancelling closes the popup without saving a
 * city or reloading the list. A search that matches no car hides the list behind a placeholder
 * reading "No cars available".
 */
package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

/** The filter popup's rules: another city drops the homebase, cancel changes nothing, no match. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarFilterChecksTest extends CarPages {

    @Test
    public void otherCityDropsTheHomebaseCancelKeepsTheListAndNoMatchSaysSo() {
        launch();
        // a saved car model that the server no longer lists
        GlobalVars.setCarModel(99);
        // Idling runs the posted work, so Filter.popupWindow is showing before choose reads its
        // spinners.
        activity.findViewById(R.id.filter_btn).performClick();
        AppHost.idle();
        choose(R.id.sp_city_select, 1);
        choose(R.id.sp_district_select, 1);
        pickHomebase(1);
        // The popup texts alternate label and value, so index 7 is the value under "Pick-up
        // station".
        assertEquals("西湖文化广场站", popup().get(7));
        // Back at position 0 (北京), the district, model and station fall back to their defaults,
        // and the saved model id 99 also shows as "Any model".
        choose(R.id.sp_city_select, 0);
        assertEquals("[City, 北京, District, All districts, Car model, Any model, Pick-up station, Any station, Search]",
                popup().toString());

        activity.findViewById(R.id.tv_filter_cancel).performClick();
        AppHost.idle();
        assertFalse(Filter.popupWindow.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_btn).getVisibility());
        // The host stays at -1, so the cancelled choice of 杭州 was not saved.
        assertEquals(-1, GlobalVars.getHost());
        assertTrue(firstPlate().startsWith("京A"));

        // no Jeep in 杭州
        activity.findViewById(R.id.filter_btn).performClick();
        AppHost.idle();
        choose(R.id.sp_city_select, 1);
        choose(R.id.sp_car_model_select, 4);
        Filter.popupWindow.getContentView().findViewById(R.id.btn_filter).performClick();
        // The search answers asynchronously, so the test polls until the placeholder rl_dummy
        // shows, with a limit of 30.
        AppHost.waitFor(() -> activity.findViewById(R.id.rl_dummy).getVisibility() == View.VISIBLE, 30);
        assertEquals(View.GONE, cars().getVisibility());
        assertEquals(List.of("No cars available"), texts(activity.findViewById(R.id.rl_dummy)));
    }
}

/*
 * Drives the filter popup through a full search: city and district spinners, a homebase picked on
 * page 64, a car model, then Search. The popup's texts are checked after each step. The reloaded
 * list must show 浙A plates with three adapter entries. Reopening the car list through another menu
 * page must apply the same saved filter again.
 */
package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;
import com.tortelin.evmotorist.manager.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

/** Filtering the car list by city, district, car model and a homebase chosen on page 64. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarFilterTest extends CarPages {

    @Test
    public void filterByCityDistrictHomebaseAndModelIsAppliedAndRemembered() {
        launch();
        activity.findViewById(R.id.filter_btn).performClick();
        AppHost.idle();
        assertEquals("[City, 北京, District, All districts, Car model, Any model, Pick-up station, Any station, Search]",
                popup().toString());
        choose(R.id.sp_city_select, 1);
        // Spinner item ids are not positions: position 2 of the districts carries id 12.
        choose(R.id.sp_district_select, 2);
        assertEquals("[City, 杭州, District, 滨江区, Car model, Any model, Pick-up station, Any station, Search]",
                popup().toString());
        // the city and district spinners give the ids of 杭州 and 滨江区
        assertEquals(List.of(1L, 12L), List.of(chosenId(R.id.sp_city_select), chosenId(R.id.sp_district_select)));
        // Row 0 of page 64 is "Any station", so row 1 is the first homebase. pickHomebase returns
        // to the pick-car page with the popup still showing.
        pickHomebase(1);
        assertEquals(PageManager.PAGE_PICK_CAR, PageManager.getInstance().getPageId());
        choose(R.id.sp_car_model_select, 2);
        assertEquals("[City, 杭州, District, 滨江区, Car model, 荣威e50, Pick-up station, 滨江站, Search]", popup().toString());

        Filter.popupWindow.getContentView().findViewById(R.id.btn_filter).performClick();
        // Search closes the popup at once, before the new list arrives.
        assertFalse(Filter.popupWindow.isShowing());
        AppHost.waitFor(() -> firstPlate().startsWith("浙A"), 30);
        AppHost.idle();
        // 浙A0E203, restricted from 7:00 to 20:00 today
        List<String> row = texts(cars().getChildAt(1));
        assertEquals(List.of("荣威e50", "浙A0E203", "Per hour", "¥ 18.0"), row.subList(0, 4));
        assertTrue(row.toString(), row.contains("滨江站") && row.contains("Traffic restriction today"));
        assertEquals(3, cars().getAdapter().getCount());

        // the car list opened again takes the saved filter
        reopenCarList(activity);
        // The adapter is null until the reopened page loads, which is why it is checked before the
        // plate.
        AppHost.waitFor(() -> cars().getAdapter() != null && firstPlate().startsWith("浙A"), 30);
        assertEquals(3, cars().getAdapter().getCount());
    }
}

/*
 * Walks the homebase grid of page 64 from a fixed location: the city and district spinners, the
 * rows of one district sorted by distance, the map icon of a row and a tap on a row. The map icon
 * must switch to the map page with that homebase as its marker. The tap must open the car list
 * holding only that homebase's cars. openGrid and grid reach the grid through the menu, and names
 * reads a spinner's drop-down rows.
 */
package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

/** Browsing the homebases by city and district (page 64), then their cars or the map. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomebaseGridTest {

    @Test
    public void homebasesOfADistrictNearestFirstLeadToTheirCarsAndTheMap() {
        MotoristActivity2 activity = AppHost.launch().get();
        // The spinners and rows come from these server lists, so both must be loaded before the
        // grid opens.
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4, 30);
        // This point lies 111 m from 中关村站, as the row texts below show.
        AppHost.locate(activity, 39.9844, 116.3162);
        openGrid(activity);
        assertEquals("[北京, 杭州]", names((Spinner) activity.findViewById(R.id.spinnerProvince)));
        Spinner county = (Spinner) activity.findViewById(R.id.spinnerCounty);
        // Position 0 is "All districts", so position 2 selects 海淀区.
        assertEquals("[All districts, 朝阳区, 海淀区, 东城区]", names(county));
        county.setSelection(2);
        // The looper is idled twice, as CarPages.choose does, before the grid's rows are read.
        AppHost.idle();
        AppHost.idle();
        // After the leading "Any station" row, each homebase row gives name, address and distance,
        // and 111 m comes before 2.04 km.
        assertEquals(List.of("Any station", "中关村站", "北京市海淀区中关村大街27号", "111 m", "五道口站", "北京市海淀区成府路28号", "2.04 km"),
                CarPages.texts(activity.findViewById(R.id.listViewResult)));

        // the map icon of 中关村站 shows it on the map
        grid(activity).getChildAt(1).findViewById(R.id.ImageViewMap).performClick();
        AppHost.idle();
        assertEquals(PageManager.PAGE_MAP, PageManager.getInstance().getPageId());
        MapView map = (MapView) activity.findViewById(R.id.amap);
        // The first marker on the map screen carries the homebase's name as its title.
        assertEquals("中关村站", map.getMap().getMapScreenMarkers().get(0).getTitle());

        // tapping 中关村站 (nearest, under "any station") lists its cars
        openGrid(activity);
        // Position 1 skips the "Any station" row.
        grid(activity).performItemClick(grid(activity).getChildAt(1), 1, 1);
        AppHost.waitFor(() -> activity.findViewById(R.id.lv_car) != null
                && ((ListView) activity.findViewById(R.id.lv_car)).getAdapter() != null, 30);
        AppHost.idle();
        ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        assertTrue(cars.getAdapter().getCount() > 2);
        // Children with fewer than two texts are skipped; every other row must name 中关村站.
        for (int row = 0; row < cars.getChildCount(); row++) {
            List<String> texts = CarPages.texts(cars.getChildAt(row));
            assertTrue(texts.toString(), texts.size() < 2 || texts.contains("中关村站"));
        }
    }

    private static void openGrid(MotoristActivity2 activity) {
        AppHost.menu(activity, 2);
        // More than one child means at least one homebase row beyond "Any station".
        AppHost.waitFor(() -> activity.findViewById(R.id.listViewResult) != null && grid(activity).getChildCount() > 1, 10);
    }

    private static ListView grid(MotoristActivity2 activity) {
        return (ListView) activity.findViewById(R.id.listViewResult);
    }

    /** The rows that the spinner's drop-down shows. */
    private static String names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Asking the adapter for a fresh view at each position, with no recycled view, gives
            // the row whose tv_title is read.
            View row = spinner.getAdapter().getView(i, null, spinner);
            names.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return names.toString();
    }
}

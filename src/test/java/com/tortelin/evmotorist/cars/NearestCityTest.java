/*
 * Checks the offer to switch the car list to the city nearest the user. The saved city is 北京 while
 * the location is placed in 杭州, and each openCarList reopens the list and returns the last
 * question dialog shown. Declining keeps the 京A cars and holds the question back until the stored
 * answer time is more than a day old. Accepting reloads the list with 浙A cars and saves the new
 * city and homebase.
 */
package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Far from the saved city, the car list offers the nearest one (FragmentPickCar.setNearBy). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NearestCityTest {

    @Test
    public void declinedTheListStaysInTheSavedCityForADayAcceptedItMovesToTheNearest() {
        MotoristActivity2 activity = AppHost.launch().get();
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4, 30);
        // Host 2 is the saved city that the question names as 北京.
        GlobalVars.setHost(2);
        AppHost.locate(activity, 30.2776, 120.1700);

        AlertDialog offer = openCarList(activity);
        assertEquals("You are near 『杭州』, your city is set to 『北京』. Switch to 『杭州』？", shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        firstRow(activity, "京A");

        // asked again only a day after the answer
        assertSame(offer, openCarList(activity));
        assertFalse(offer.isShowing());
        firstRow(activity, "京A");

        // Backdating the stored answer time by 25 hours (25 × 3600 × 1000 = 90,000,000 ms) puts it
        // past one day, so the next opening asks again.
        GlobalVars.setDateSelectStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L)));
        offer = openCarList(activity);
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<String> row = firstRow(activity, "浙A");
        // The second-to-last text of the row is its homebase.
        assertEquals(row.toString(), "西湖文化广场站", row.get(row.size() - 2));
        assertEquals(1, GlobalVars.getHost());
        assertEquals(111, GlobalVars.getHomebase());
    }

    /** The car list opened from the menu, and the last dialog shown when its cars were asked for. */
    private static AlertDialog openCarList(MotoristActivity2 activity) {
        CarPages.reopenCarList(activity);
        // && binds tighter than ||, so the wait ends when a question is showing or when a car row
        // is present.
        AppHost.waitFor(() -> offer() != null && offer().isShowing() || rowNow(activity).size() > 1, 30);
        return offer();
    }

    /** The last question shown (the loading indicator aside). */
    private static AlertDialog offer() {
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded by name. The last match wins,
            // and null comes back when no question was shown.
            last = dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : last;
        }
        return last;
    }

    /** The texts of the first car row once it shows a car whose plate starts so. */
    private static List<String> firstRow(MotoristActivity2 activity, String plate) {
        AppHost.waitFor(() -> rowNow(activity).size() > 1 && rowNow(activity).get(1).startsWith(plate), 30);
        return rowNow(activity);
    }

    private static List<String> rowNow(MotoristActivity2 activity) {
        ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        // Fewer than two children means no car row yet; child 1 is the first car row.
        return cars == null || cars.getChildCount() < 2 ? List.of() : CarPages.texts(cars.getChildAt(1));
    }
}

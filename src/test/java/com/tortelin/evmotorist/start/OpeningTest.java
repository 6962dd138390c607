/*
 * Drives the opening screen and the advertising dialog under Robolectric. The version tests check
 * how the screen reacts to the version the app reports as installed, and the last test checks how
 * the advertising pager fills and then reuses cached pictures. Each version test sets the
 * installed version through the shadow package manager and starts the launcher, which asks for the
 * opening screen. The screen is then built from that recorded intent. waitHoldingTheClock runs
 * only tasks that are already due, so delayed posts such as the screen's fallback close stay
 * pending unless a test moves the clock itself.
 */
package com.tortelin.evmotorist.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.OpeningActivity;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;
import com.tortelin.evmotorist.view_components.AdvViewpagerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The start's own screens: the opening screen's version check and the advertising pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OpeningTest {

    @Test
    public void aNewerPublishedVersionOffersItsDownloadInTheBrowser() throws Exception {
        // Installed 0.9.5 is older than the 1.0.0 the check reports, so an update dialog is
        // expected. The wait gives the check's answer time to arrive while the looper clock stays
        // still.
        OpeningActivity opening = startOpening(installedVersion("0.9.5"));
        waitHoldingTheClock(() -> updateDialog() != null);

        AlertDialog dialog = updateDialog();
        assertEquals("New version 1.0.0 is available. Update now?", shadowOf(dialog).getMessage().toString());
        // the dialog waits for the user past the screen's 3 s fallback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(opening.isFinishing());
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's browser start be recorded before getNextStartedActivity reads
        // it.
        AppHost.idle();
        Intent browser = shadowOf(opening).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.evportal.example/app/evmotorist.apk", browser.getDataString());
    }

    /** The parts of a version count as numbers: minor 10 is newer than minor 9. */
    @Test
    public void aTwoDigitPartIsNewerThanASingleDigitOne() {
        OpeningActivity opening = startOpening(installedVersion("1.0.0"));
        assertTrue(newer(opening, "1.10.0", "1.9.0"));
        assertFalse(newer(opening, "1.9.0", "1.10.0"));
        // A shorter version whose parts all match is not reported newer than the same version with
        // a trailing zero part.
        assertFalse(newer(opening, "1.3", "1.3.0"));
    }

    private static boolean newer(OpeningActivity opening, String latest, String installed) {
        // compareVersion is private, so it is reached by reflection. The latest version goes first
        // and the installed one second, and the asserts expect true only when the first is newer.
        return ReflectionHelpers.callInstanceMethod(opening, "compareVersion",
                ClassParameter.from(String.class, latest), ClassParameter.from(String.class, installed));
    }

    /** The same version, or no answer (a test build asks the test service, which isn't here). */
    @Test
    public void theSameVersionOrNoAnswerClosesTheOpeningScreenByItself() throws Exception {
        for (String version : new String[] {"1.0.0", "1.0.0T"}) {
            App app = installedVersion(version);
            // A stored provinceId is planted so the final assert can show that this way of closing
            // removes it.
            GlobalVars.getSharedPreferences(app).edit().putInt("provinceId", 3).commit();
            OpeningActivity opening = startOpening(app);
            // the clock stays put, so it's the check's own close, not the 3 s fallback
            waitHoldingTheClock(opening::isFinishing);
            assertNull(updateDialog());
            assertFalse(GlobalVars.getSharedPreferences(opening).contains("provinceId"));
        }
    }

    @Test
    public void theAdvertisingPagesShowThePicturesAndTheNextStartUsesTheCachedOnes() throws Exception {
        // The first start fetches the advertising from the server. The asserts below expect two
        // pages whose pictures are each 160 px wide.
        AppHost.launch();
        // With no previous dialog given, any advertising dialog that shows ends the wait.
        AdvViewpagerDialog first = waitForAdvertising(null);
        ViewPager pager = (ViewPager) first.findViewById(R.id.vp_advertising);
        LinearLayout dots = (LinearLayout) first.findViewById(R.id.ll_selected_point);
        View enter = first.findViewById(R.id.btn_enter_pick_car_list);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(160, picture(pager, 0).getWidth());
        assertEquals(160, picture(pager, 1).getWidth());
        // Level 1 marks the selected dot, and the first page is selected when the dialog opens.
        assertEquals(1, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());
        // The enter button stays hidden on the first page. After moving to the last page, a click
        // on it closes the dialog.
        assertEquals(View.GONE, enter.getVisibility());

        // Moving to the second page moves the level-1 mark from the first dot to the second.
        pager.setCurrentItem(1);
        assertEquals(0, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());
        assertEquals(1, ((ImageView) dots.getChildAt(1)).getDrawable().getLevel());
        enter.performClick();
        assertFalse(first.isShowing());

        // the next start finds the same version: the pages come from the cache, not the server
        String url = GlobalVars.getAdvImageUrlList(GlobalVars.getAdvVersion()).get(0);
        // The first URL's cached picture is replaced by a 7×5 bitmap. A 7 px wide first page can
        // then only come from the cache, while the second page keeps its 160 px picture.
        GlobalVars.setAdvPicStr(url, Utils.bmp2Base64String(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)));
        Robolectric.buildActivity(MotoristActivity2.class).setup();
        // Passing the first dialog makes the wait skip it, since it may still be the latest dialog
        // recorded.
        AdvViewpagerDialog next = waitForAdvertising(first);
        ViewPager nextPager = (ViewPager) next.findViewById(R.id.vp_advertising);
        assertEquals(2, nextPager.getAdapter().getCount());
        assertEquals(7, picture(nextPager, 0).getWidth());
        assertEquals(160, picture(nextPager, 1).getWidth());
    }

    /** Starts the app as installed with the given version. */
    private static App installedVersion(String versionName) {
        App app = AppHost.startApp();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return app;
    }

    /** Starts the launcher and the opening screen that it asks for, as AppHost does. */
    private static OpeningActivity startOpening(App app) {
        Robolectric.buildActivity(MotoristActivity2.class).setup();
        AppHost.idle();
        return Robolectric.buildActivity(OpeningActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void waitHoldingTheClock(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s of wall time, polled every 50 ms. Background threads make progress
        // during the sleep, and idle() runs whatever they have posted that is already due.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The version dialog, if one was shown (the car list's loading dialog is an AlertDialog too). */
    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded to skip the loading dialog.
            // The first remaining match in shown order is returned.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static AdvViewpagerDialog waitForAdvertising(AdvViewpagerDialog previous) {
        // The latest dialog is read twice; both reads must see an advertising dialog that is not
        // the previous one.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdvViewpagerDialog
                && ShadowDialog.getLatestDialog() != previous, 30);
        return (AdvViewpagerDialog) ShadowDialog.getLatestDialog();
    }

    /** The picture a page shows (the pager holds its pages in order while on the first). */
    private static Bitmap picture(ViewPager pager, int page) {
        // getChildAt(page) relies on the child order matching the page order, which holds only
        // while the first page is current.
        ImageView view = (ImageView) pager.getChildAt(page).findViewById(R.id.iv_advertising_view);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}

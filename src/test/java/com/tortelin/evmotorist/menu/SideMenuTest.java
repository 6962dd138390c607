/*
 * Robolectric tests of the side menu of MotoristActivity2: opening and closing it by its button
 * and by a drag, which entries open their pages and which ask a visitor to log in, the order in
 * which Back closes the menu, the filter and pages, the hidden settings entry, and the call
 * centre. Each test starts in a new process through AppHost and launches the activity itself. pick
 * opens an entry through AppHost.menu and reports the page shown as its banner title plus the
 * simple name of the fragment in R.id.holder, so one string checks both. The slide is read as the
 * translationX of the content root found from the banner.
 */
package com.tortelin.evmotorist.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The side menu: opening it, its header, its entries (settings and the call centre among them) and Back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SideMenuTest {

    @Before
    public void startLikeAFreshProcess() {
        // Runs before each test, so every test launches into a new process.
        AppHost.newProcess();
    }

    @Test
    public void theMenuOpensByItsButtonAndADragAndItsEntriesOpenTheirPages() {
        MotoristActivity2 activity = AppHost.launch().get();
        View content = content(activity);
        // The open menu shifts the content by 80% of the screen width, truncated to a whole pixel:
        // a width of 1080 gives 864.
        float opened = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.idle();
        assertEquals(opened, content.getTranslationX(), 0);
        // With no member the header shows the login hint.
        assertEquals("Tap to log in", text(activity, R.id.tv_username));

        // Dragging left from x 230 to x 100 closes the menu; closed, the content rests at -15.
        drag(content, 230, 100);
        assertEquals(-15, content.getTranslationX(), 0);

        // Picking an entry leaves the menu closed.
        assertEquals("Stations FragmentGrid", pick(activity, 2));
        assertEquals(-15, content.getTranslationX(), 0);
        assertEquals("Charging FragmentChargePole", pick(activity, 3));
        assertEquals("Rent a car FragmentPickCar", pick(activity, 0));
        // Entries 1 and 4 need a member; each pick shows a new dialog instead of a new page.
        AlertDialog asked = askedToLogIn(activity, 1);
        shadowOf(asked).clickOnItem(2);
        AlertDialog askedAgain = askedToLogIn(activity, 4);
        assertNotSame(asked, askedAgain);
        // Item 0 of the login dialog opens the login page.
        shadowOf(askedAgain).clickOnItem(0);
        AppHost.idle();
        assertEquals("Log in FragmentLogin", page(activity));
    }

    @Test
    public void backOnlyClosesTheMenuOrTheFilterElsePopsAPageAndLeavesOnASecondBackWithinTwoSeconds() {
        MotoristActivity2 activity = AppHost.launch().get();
        pick(activity, 3);
        pick(activity, 2);
        // Counted before the menu is opened, to show that the Back that only closes it pops no
        // page.
        int pages = activity.getFragmentManager().getBackStackEntryCount();
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.idle();
        activity.onBackPressed();
        AppHost.idle();
        // The first Back only closes the menu.
        assertEquals(-15, content(activity).getTranslationX(), 0);
        assertEquals("Stations FragmentGrid", page(activity));
        assertEquals(pages, activity.getFragmentManager().getBackStackEntryCount());
        // Further Backs pop pages in reverse order: Stations, then Charging, then back to Rent a
        // car.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("Charging FragmentChargePole", page(activity));
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("Rent a car FragmentPickCar", page(activity));

        ShadowToast.reset();
        activity.findViewById(R.id.filter_btn).performClick();
        AppHost.idle();
        assertTrue(Filter.popupWindow.isShowing());
        // Back with the filter popup showing closes it, with no exit toast.
        activity.onBackPressed();
        assertFalse(Filter.popupWindow.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        // On the first page one Back only warns and the activity keeps running; a second Back
        // finishes it.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The launcher follows the pages once however often it resumes, and no more once destroyed. */
    @Test
    public void theLauncherFollowsThePagesOnceAndNotAfterItIsDestroyed() {
        ActivityController<MotoristActivity2> main = AppHost.launch();
        // A pause and resume must not register the launcher a second time.
        main.pause().resume();
        // The private listener list of PageManager, read by reflection.
        List<?> listeners = ReflectionHelpers.getField(PageManager.getInstance(), "onPageChangeListeners");
        assertEquals(1, listeners.size());
        main.pause().stop().destroy();
        // A new activity changes page after the old one was destroyed; the old one's banner must
        // keep "Rent a car".
        MotoristActivity2 next = Robolectric.buildActivity(MotoristActivity2.class).setup().get();
        assertEquals("Stations FragmentGrid", pick(next, 2));
        assertEquals("Rent a car", text(main.get(), R.id.tv_banner_title));
    }

    @Test
    public void aMemberSeesThemselvesInTheHeaderAndReachesTheirPages() throws Exception {
        MotoristActivity2 activity = AppHost.launch().get();
        AppHost.logIn(activity, "13800000000", "123456");
        // The header shows the member's name once the login has been processed.
        AppHost.waitFor(() -> "小明".equals(text(activity, R.id.tv_username)), 30);
        // Mobile masked, keeping its first four and last two digits.
        assertEquals("1380*****00", text(activity, R.id.tv_mobile));
        assertEquals(GlobalVars.getMember().wallet.availableCredit, text(activity, R.id.tv_credit));

        assertEquals("My rental FragmentUseCar", pick(activity, 1));
        assertEquals("Me FragmentMine", pick(activity, 4));
    }

    @Test
    public void sevenQuickTapsOnTheMenuShowSettingsWhichSwitchesTheApi() throws Exception {
        MotoristActivity2 activity = AppHost.launch().get();
        // Waits for home bases, car models and charge poles to load before tapping the menu.
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() > 0 && GlobalVars.getCarModels().size() > 0
                && GlobalVars.getChargePoles().size() > 0, 30);
        ListView menu = (ListView) activity.findViewById(R.id.lv_menu);
        View menuLayout = (View) menu.getParent();
        // Six taps, then a pause of over three seconds, then one tap do not count as seven in a
        // row: the menu keeps 6 entries.
        tap(menuLayout, 6);
        Thread.sleep(3300);
        tap(menuLayout, 1);
        assertEquals(6, menu.getCount());
        // Six more taps right after that one make seven in a row, and a seventh entry, settings,
        // appears.
        tap(menuLayout, 6);
        assertEquals(7, menu.getCount());

        assertEquals("Settings FragmentSettings", pick(activity, 6));
        View settings = activity.getFragmentManager().findFragmentById(R.id.holder).getView();
        assertEquals("Version 1.0.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        RadioButton formal = (RadioButton) settings.findViewById(R.id.rb1);
        // The formal API is the one chosen at first.
        assertTrue(formal.isChecked());
        // no idling while the test API is chosen, so nothing calls its fixed addresses
        settings.findViewById(R.id.rb2).performClick();
        // With the test API chosen, the system and auth URLs start with its fixed address.
        assertTrue(Utils.getSysAPIurl("x.y.car.page", "{}", null).startsWith("http://203.0.113.10:7006/invoke.do?"));
        assertTrue(Utils.getAuthAPIurl().startsWith("http://203.0.113.10:7006/oauth.do?"));
        // Choosing the formal API again switches both URL builders back.
        formal.performClick();
        assertTrue(Utils.getSysAPIurl("x.y.car.page", "{}", null).startsWith("http://api.carshare.example/invoke.do?"));
        assertTrue(Utils.getAuthRegsterAPIurl().startsWith("http://api.carshare.example/oauth.register.do?"));
    }

    @Test
    public void theCallCentreIsCalledFromTheMenuAndFromTheEmptyOrderRow() throws Exception {
        MotoristActivity2 activity = AppHost.launch().get();
        // Entry 5 is the call centre, reachable without a member.
        pick(activity, 5);
        assertCallsTheCentre(activity);

        AppHost.logIn(activity, "13800000000", "123456");
        // A member with no order sees the call centre row on "My rental".
        pick(activity, 1);
        activity.findViewById(R.id.rl_contact_callcenter).performClick();
        assertCallsTheCentre(activity);
    }

    private static void assertCallsTheCentre(MotoristActivity2 activity) {
        AlertDialog confirm = latestAlert();
        assertEquals("Call the service center?", shadowOf(confirm).getMessage().toString());
        // Confirming starts an ACTION_CALL intent to the centre's number.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    /** Picks an entry that needs a member: the page stays, a dialog asks to log in. */
    private static AlertDialog askedToLogIn(MotoristActivity2 activity, int position) {
        // The page must still be the first one; the entry only raised a dialog.
        assertEquals("Rent a car FragmentPickCar", pick(activity, position));
        AlertDialog asked = latestAlert();
        assertEquals("Not logged in", shadowOf(asked).getTitle().toString());
        return asked;
    }

    /** Opens the menu if it is closed and taps an entry; returns the page then shown. */
    private static String pick(MotoristActivity2 activity, int position) {
        AppHost.menu(activity, position);
        // The page's text is read once AppHost.menu has returned.
        return page(activity);
    }

    /** The page shown: its title and the fragment showing it. */
    private static String page(MotoristActivity2 activity) {
        // For example "Stations FragmentGrid".
        return text(activity, R.id.tv_banner_title) + " "
                + activity.getFragmentManager().findFragmentById(R.id.holder).getClass().getSimpleName();
    }

    /** A finger drag on the content's title bar (the pages take their own touches) from one x to another. */
    private static void drag(View content, float fromX, float toX) {
        // Down at fromX, moves to the midpoint and to toX, then up, all at y 10 and 10 ms apart;
        // 230 to 100 passes through 165.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 10, 0));
        // Lets the slide settle before translationX is read.
        AppHost.idle();
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            // Each performClick counts as one tap toward the seven.
            view.performClick();
        }
    }

    /** The view that slides: the content's root, holding the title bar and the pages. */
    private static View content(MotoristActivity2 activity) {
        // Two levels up from the banner is the root holding title bar and pages.
        return (View) activity.findViewById(R.id.rl_banner).getParent().getParent();
    }

    private static String text(MotoristActivity2 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest dialog asking something (the pages' loading dialog is an AlertDialog too). */
    private static AlertDialog latestAlert() {
        // Searched newest first; null if no such dialog has been shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // A ProgressDialog is an AlertDialog subclass, so it is skipped by name.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }
}

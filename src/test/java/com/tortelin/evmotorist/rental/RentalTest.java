/*
 * Robolectric tests of renting a car against the seed server: the "My rental" and "My orders"
 * lists, an order's detail and the remote control of a booked car. Before each test the activity
 * is launched, the app waits for the seed's home bases and car models, member 13800000002 logs in
 * and any order left open is cancelled or returned. book creates an order through the app's own
 * Utils check and submit calls; the tests then drive pages identified by the numeric tag of the
 * fragment in R.id.holder, and confirm what the server did by reading the order again with order.
 * texts collects the page's visible texts for containment checks.
 */
package com.tortelin.evmotorist.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.TransactionAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.TransactionResultCode;
import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMemberWallet;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * My rental (page 48), my orders (48 from Mine), an order's detail (102) and the remote control of
 * the booked car (161), for seed member 13800000002 with cars 京A0E109 and 京A0E110.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RentalTest {

    /**
     * Bookings start on 20-minute steps: 20 * 60000 = 1,200,000 ms.
     */
    static final long SLOT = 20 * 60000L;
    /**
     * Set in launchAndLogIn before each test.
     */
    MotoristActivity2 activity;

    @Before
    public void launchAndLogIn() throws Exception {
        activity = AppHost.launch().get();
        // The seed holds 7 home bases and 4 car models; logging in before they load is not
        // attempted.
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4, 60);
        AppHost.logIn(activity, "13800000002", "123456");
        // Orders a failed run may have left open: the member starts with no rental.
        for (ModelTransaction t : Utils.getTransactions(1)) {
            // A booked order can only be cancelled; any other open one is returned.
            if (t.getStatus() == TransactionStatus.BOOKED) {
                Utils.rcCancelOrder(t.getId());
            } else {
                Utils.rcReturnCar(t.getId());
            }
        }
    }

    @Test
    public void useCarOpensMyOneBookingWhoseCarIsUnlockedLockedHonkedAndReturned() {
        // Zero steps ahead makes the booking start at once, so the car can be unlocked.
        ModelTransaction booked = book("京A0E109", 0);
        AppHost.menu(activity, 1);
        // With one booking, entry 1 opens its remote control, page 161, rather than the list.
        page(161);
        List<String> shown = texts();
        // The page shows the plate, the order's code, its booked status, its home base and a
        // cancel button.
        assertTrue(shown.toString(), shown.containsAll(List.of("京A0E109", booked.getAuthenCode(),
                string(R.string.transaction_status_booked), booked.getFromHomebase().getName(), string(R.string.cancel_transaction))));

        // Unlocking succeeds and turns the order to ACTIVATED, and the button becomes "return
        // car".
        assertEquals(string(R.string.vehicle_rc_result_success), tapForToast(R.id.iv_unlock));
        assertEquals(TransactionStatus.ACTIVATED, order(booked.getId()).getStatus());
        assertTrue(texts().containsAll(List.of(string(R.string.transaction_status_activated), string(R.string.return_car))));
        assertEquals(string(R.string.vehicle_rc_result_success), tapForToast(R.id.iv_lock));
        assertEquals(string(R.string.vehicle_rc_result_success), tapForToast(R.id.iv_horn));

        // Returning asks to confirm, then shows a second dialog, the charging hint, once the first
        // one is gone.
        AlertDialog asked = confirm(R.id.btn_return_car, R.string.title_confirm_return_car);
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != asked, 30);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.return_car_charging_hint), shadowOf(hint).getMessage().toString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the hint leads to the car list, page 32, and the order is FINISHED.
        page(32);
        assertEquals(TransactionStatus.FINISHED, order(booked.getId()).getStatus());
    }

    @Test
    public void refusalsShowTheServersMessageAndCancellingUnfreezesTheMoney() {
        ModelMemberWallet before = Utils.getMemberWallet();
        // Three steps ahead puts the start 60 minutes later, so the car cannot be used yet.
        ModelTransaction booked = book("京A0E110", 3);
        AppHost.menu(activity, 1);
        page(161);
        // Locking a car not yet taken and unlocking before the start are both refused, each with
        // its own message, and the order stays booked.
        assertEquals(string(R.string.vehicle_rc_result_invalid_transaction_state), tapForToast(R.id.iv_lock));
        assertEquals(string(R.string.vehicle_rc_result_booked_time_has_not_been_activated), tapForToast(R.id.iv_unlock));
        assertTrue(texts().contains(string(R.string.transaction_status_booked)));

        activity.findViewById(R.id.iv_show_path).performClick();
        // The path page, 160, marks the home base on its map.
        page(160);
        MapView map = (MapView) activity.findViewById(R.id.amap);
        assertEquals(booked.getFromHomebase().getName(), map.getMap().getMapScreenMarkers().get(0).getTitle());
        activity.onBackPressed();
        page(161);

        // While the order is booked the same button cancels it, with its own confirm title.
        confirm(R.id.btn_return_car, R.string.title_confirm_cancel_order);
        page(32);
        assertEquals(TransactionStatus.CANCELLED, order(booked.getId()).getStatus());
        ModelMemberWallet after = Utils.getMemberWallet();
        // Cancelling gives back the money: available credit and frozen funds equal what they were
        // before booking, within 0.001.
        assertEquals(Double.parseDouble(before.availableCredit), Double.parseDouble(after.availableCredit), 0.001);
        assertEquals(Double.parseDouble(before.frozenFunds), Double.parseDouble(after.frozenFunds), 0.001);
    }

    @Test
    public void withNoBookingUseCarLeadsToTheCarListAndTheCallCentre() {
        useCarShowsTheEmptyPrompt();
        // The empty prompt's order row leads to the car list, page 32.
        activity.findViewById(R.id.rl_order_now).performClick();
        page(32);

        useCarShowsTheEmptyPrompt();
        activity.findViewById(R.id.rl_contact_callcenter).performClick();
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void mySettledOrderShowsItsChargesAndOrdersTheCarAgain() throws Exception {
        ModelTransaction booked = book("京A0E110", 0);
        // Unlocked and returned straight through Utils, so the order is settled before the pages
        // are opened.
        Utils.rcUnlockDoor(booked.getId());
        Utils.rcReturnCar(booked.getId());
        ModelTransaction settled = order(booked.getId());

        AppHost.menu(activity, 4);
        page(96);
        ListView mine = (ListView) activity.findViewById(R.id.listMenu);
        // Row 1 of "Me" opens the same page 48, titled "my order".
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        page(48);
        assertEquals(string(R.string.my_order), title());
        openOrder(booked.getId(), R.string.transaction_status_finished);
        page(102);
        ModelCar car = Utils.getCars("京A0E110").get(0);
        // The total shown is the hour's rent plus the mileage fee: 15.0 + 5.0 = 20.0.
        AppHost.waitFor(() -> texts().contains("¥ 20.0 元"), 30);
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.containsAll(List.of(settled.getTakeCarTime().toString(),
                settled.getReturnCarTime().toString(), settled.getEvcardNumber(),
                "小时租金 [1.00 h]", "¥ 15.0 元", "里程费(公里) [10.0 km]", "¥ 5.0 元",
                "Range: " + car.getEndurance() + "km [" + car.getEvBattery() + "%]", string(R.string.car_uncharging))));
        // the refresh that the page's timer thread runs each minute; the thread ends with the page
        Fragment detail = activity.getFragmentManager().findFragmentById(R.id.holder);
        // The detail page's private timer executor and its current load task, read by reflection.
        ScheduledExecutorService timer = ReflectionHelpers.getField(detail, "scheduledExecutorService");
        Object loadOfResume = ReflectionHelpers.getField(detail, "taskLoadTransactionDetail");
        // Runs the timer's task on the page's own executor and waits for it, without waiting a
        // minute.
        timer.submit(ReflectionHelpers.<Runnable>getField(detail, "timerTask")).get();
        // the timer thread starts no task (it touches views), the UI thread does
        assertSame(loadOfResume, ReflectionHelpers.getField(detail, "taskLoadTransactionDetail"));
        AppHost.idle();
        // The load the UI thread starts ends with the total shown again.
        AppHost.waitFor(() -> !loading() && texts().contains("¥ 20.0 元"), 30);

        // Back hands the list back to my orders; leaving forward does not, so "my rental" is fresh.
        activity.onBackPressed();
        page(48);
        // Back shuts the detail page's timer down.
        assertTrue(timer.isShutdown());
        assertEquals(string(R.string.my_order), title());
        openOrder(booked.getId(), R.string.transaction_status_finished);
        page(102);
        // "Order again" opens the car's page, 33, titled with its plate.
        activity.findViewById(R.id.btn_order_again).performClick();
        page(33);
        assertEquals("京A0E110", title());
        assertTrue(texts().containsAll(List.of(car.getHomebase().getName(), string(R.string.order_now))));
        // The finished order leaves "My rental" empty.
        useCarShowsTheEmptyPrompt();

        // the detail page opened without an order loads nothing
        PageManager.getInstance().switchPage(102);
        page(102);
        // The page must stop showing its loading dialog even with no order given.
        AppHost.waitFor(() -> !loading(), 30);
    }

    static boolean loading() {
        // True while any ProgressDialog is showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** An order row, bound again to an order without a car model while its car's icon still loads. */
    @Test
    public void aRecycledOrderRowWithoutACarModelShowsNoneOfThePreviousCar() {
        TransactionAdapter adapter = new TransactionAdapter(activity, List.of(transaction(GlobalVars.getCarModels().get(0))));
        // Binding a row with a car model starts the loading of its icon, kept in the row's tag.
        View row = adapter.getView(0, null, null);
        AsyncTask<?, ?, ?> icon = ReflectionHelpers.getField(row.getTag(), "taskLoadModelImage");
        adapter.setTransactions(List.of(transaction(null)));
        // The same row bound again to an order without a car model.
        adapter.getView(0, row, null);
        // Only once the first icon load is finished can it be shown not to have painted the
        // previous car.
        AppHost.waitFor(() -> icon.getStatus() == AsyncTask.Status.FINISHED, 30);
        // The row shows the default car picture, no car type icon and an empty model name.
        assertEquals(R.drawable.demo_car, shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) row.findViewById(R.id.iv_car_type)).getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_model_name)).getText().toString());
    }

    static ModelTransaction transaction(ModelCarModel model) {
        // Sets only the model passed in, a booked status and begin and end times at the epoch.
        ModelTransaction t = new ModelTransaction();
        t.setCarModel(model);
        t.setStatus(TransactionStatus.BOOKED);
        t.setBeginTime(new Timestamp(0));
        t.setEndTime(new Timestamp(0));
        return t;
    }

    /** Opens "my rental" from the menu and checks, once the orders are loaded, that it shows the empty prompt. */
    void useCarShowsTheEmptyPrompt() {
        AppHost.menu(activity, 1);
        page(48);
        // The page is read only after its loading dialog has closed.
        AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 30);
        assertEquals(string(R.string.use_car), title());
        // The prompt is shown and the order list hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty_prompt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_transaction).getVisibility());
    }

    /** Taps the order's row in the list of page 48, checking its status first. */
    void openOrder(int id, int status) {
        ListView orders = (ListView) activity.findViewById(R.id.lv_transaction);
        // Rows are laid out only once the orders have loaded.
        AppHost.waitFor(() -> orders.getChildCount() > 0, 30);
        TransactionAdapter adapter = (TransactionAdapter) orders.getAdapter();
        int row = 0;
        // Searches the adapter's items, not the rows laid out, for the order's index.
        while (adapter.getItem(row).getId() != id) {
            row++;
        }
        // Scrolls the row into view; its child index is its position minus the first visible one.
        orders.setSelection(row);
        AppHost.idle();
        View item = orders.getChildAt(row - orders.getFirstVisiblePosition());
        assertEquals(string(status), ((TextView) item.findViewById(R.id.tv_status)).getText().toString());
        // Position and id are passed the same.
        orders.performItemClick(item, row, row);
    }

    /**
     * Books the car for an hour through the app's own calls, from the 20-minute step of a minute
     * from now (never more than 19 minutes past, so the server takes it) plus some steps.
     */
    ModelTransaction book(String plate, int stepsAhead) {
        ModelCar car = Utils.getCars(plate).get(0);
        // Rounds one minute from now down to a step: at 10:18:00 UTC that gives 10:00, 18 minutes
        // past, and at 10:19:30 UTC it gives 10:20.
        long start = ((System.currentTimeMillis() + 60000) / SLOT + stepsAhead) * SLOT;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The order lasts three steps, one hour; on failure the message is the server's reason in
        // Utils.codeStr.
        assertNotNull(Utils.codeStr, Utils.getTransactionCheck(activity, car.getId(), format.format(new Date(start)),
                format.format(new Date(start + 3 * SLOT)), -1, 0, car.getHomebase().getId()));
        assertEquals(Utils.codeStr, TransactionResultCode.SUCCESS, Utils.transactionSubmit(activity, -1, 0));
        // The member's newest open order is taken to be the one just made.
        return Utils.getTransactions(1).get(0);
    }

    static ModelTransaction order(int id) {
        // Searches every order the member has; the error names a missing id.
        for (ModelTransaction t : Utils.getTransactions(-1)) {
            if (t.getId() == id) {
                return t;
            }
        }
        throw new AssertionError("no order " + id);
    }

    void page(int id) {
        try {
            AppHost.waitFor(() -> {
                Fragment shown = activity.getFragmentManager().findFragmentById(R.id.holder);
                // A page counts as reached only when its fragment is resumed and tagged with its
                // number.
                return shown != null && shown.isResumed() && String.valueOf(id).equals(shown.getTag());
            }, 30);
        } catch (AssertionError e) {
            // On timeout the error shows the page's title and texts instead.
            throw new AssertionError("not on page " + id + ": " + title() + texts());
        }
        AppHost.idle();
    }

    String tapForToast(int viewId) {
        // Toasts counted before the tap, so any toast already shown cannot pass for the answer.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(viewId).performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts, 30);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button, checks the confirm dialog's title, confirms and returns the dialog. */
    AlertDialog confirm(int buttonId, int titleId) {
        activity.findViewById(buttonId).performClick();
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(titleId), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is returned so a caller can wait for the next one.
        return dialog;
    }

    List<String> texts() {
        List<String> shown = new ArrayList<>();
        // Only texts visible within the page holder, collected by AppHost.
        AppHost.visibleTexts(activity.findViewById(R.id.holder), shown);
        return shown;
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.tv_banner_title)).getText().toString();
    }

    String string(int id) {
        return activity.getString(id);
    }
}

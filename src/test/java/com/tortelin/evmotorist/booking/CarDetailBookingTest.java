/*
 * Drives the car detail and booking screens of the launched activity as a user would, by clicking
 * views, filling fields and answering dialogs, and then reads back the result. The result can be
 * visible texts, toasts, alert messages, page changes or the transactions that Utils returns. Each
 * test starts from a fresh launch with the app's static state cleared, and logs in first where it
 * needs a member. Helpers wrap the steps that repeat: openCar waits for a car in the list and taps
 * it, orderNow opens the order form, pickTime drives the time dialog, and calculate taps the price
 * check. bookAhead books an hour directly through Utils, so the detail page has a busy hour to
 * show and the server has one to refuse.
 */
package com.tortelin.evmotorist.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.TransactionResultCode;
import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.fragment.FragmentPickCarDetail;
import com.tortelin.evmotorist.manager.OnPageChangeListener;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.util.Utils;
import com.tortelin.slidingnavigator.SlidingNavigator2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A car's detail page (33) and booking it: times, insurance, free hours, the return station
 * (page 34), the quote and the order, with the input checks and the server's refusals.
 * Cars 1003 and 1005 and member 13800000001 are this class's own; 1004 is only looked at.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarDetailBookingTest {

    /**
     * Reassigned before every test, and used by all the helpers below.
     */
    private MotoristActivity2 activity;

    @Before
    public void launchLoggedOut() {
        // Clears the static state left by an earlier test before launching, so each test begins
        // logged out with a new PageManager.
        AppHost.newProcess();
        activity = AppHost.launch().get();
    }

    /** What the account page's logout does. */
    private static void logOut() {
        // With the member null, a later wait on getMember succeeds only once the next login has
        // finished.
        GlobalVars.setToken(null);
        GlobalVars.setMember(null);
    }

    @Test
    public void detailShowsTheCarAndTheHoursItIsBooked() throws Exception {
        logIn("13800000001");
        // Books 10:00-11:00 three days ahead, which is the day on the fourth day tab.
        bookAhead(3);
        openCar(1005);

        List<String> texts = texts();
        // Each entry must match one whole visible line, because texts() trims each TextView's text
        // and turns its newlines into spaces.
        for (String shown : new String[] {"荣威e50", "三里屯站", "北京市朝阳区三里屯路19号", "¥ 18.0", "¥ 168.0", "¥ 0.6",
                "4" + string(R.string.seat_count_title), string(R.string.car_type_electric), string(R.string.file_auto)}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The title is read from a static field of the fragment, not from a view.
        assertEquals("京A0E105", FragmentPickCarDetail.title);

        // The fourth tab is today plus three days, formatted as month.day.
        Calendar day4 = Calendar.getInstance();
        day4.add(Calendar.DATE, 3);
        assertEquals(new SimpleDateFormat("MM.dd").format(day4.getTime()), text(R.id.tv_eng_day4_title));
        activity.findViewById(R.id.ll_day4).performClick();
        List<ImageView> hours = hourCells();
        // Cell 10 is the 10:00 hour, which bookAhead(3) occupied; getCreatedFromResId tells which
        // drawable the cell was set from.
        assertEquals(R.drawable.red_border, shadowOf(hours.get(10).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.grey_border, shadowOf(hours.get(9).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.grey_border, shadowOf(hours.get(11).getDrawable()).getCreatedFromResId());
        // the day before is free all day
        activity.findViewById(R.id.ll_day3).performClick();
        // The day before the booking must show hour 10 as free.
        assertEquals(R.drawable.grey_border, shadowOf(hourCells().get(10).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w384dp-h640dp-xhdpi")
    public void onA768PixelWideScreenTheHoursAreDrawn() {
        openCar(1004);
        // A positive width shows that the cells were laid out at this screen size.
        assertTrue(hourCells().get(0).getWidth() > 0);
    }

    @Test
    public void bookingWithAnotherReturnStationEndsOnTheOrderList() throws Exception {
        logIn("13800000001");
        openCar(1003);
        orderNow();
        // the insurance chosen first, 不计免赔, gives its id
        assertEquals(1, ((Spinner) activity.findViewById(R.id.sp_response)).getSelectedItemId());
        // Chooses two hours, which the quote below shows as the hourly rent for 2 hours.
        activity.findViewById(R.id.tv_order_two_hour).performClick();
        ((EditText) activity.findViewById(R.id.et_free_hour_use)).setText("1");

        // Opens the return-station page, which loads its list asynchronously; the wait requires
        // all 5 stations to be listed.
        activity.findViewById(R.id.ll_return_car_homebase).performClick();
        AppHost.waitFor(() -> activity.findViewById(R.id.listViewResult) != null
                && ((ListView) activity.findViewById(R.id.listViewResult)).getCount() == 5, 30);
        ListView stations = (ListView) activity.findViewById(R.id.listViewResult);
        // The tap passes a null view and id 0, so only the position found for homebase 102
        // identifies the station.
        stations.performItemClick(null, position(stations, o -> ((ModelHomebase) o).getId() == 102), 0);
        // Waits until the detail page is back with the order section showing.
        AppHost.waitFor(() -> activity.findViewById(R.id.tv_return_car_homebase) != null
                && activity.findViewById(R.id.ll_order_car_info).getVisibility() == View.VISIBLE, 30);
        assertEquals("三里屯站", text(R.id.tv_return_car_homebase));

        // A null result means that no toast was shown, so the quote section appeared.
        assertNull(calculate());
        List<String> quote = texts();
        assertTrue(quote.toString(), quote.contains("小时租金 [2" + string(R.string.car_hour_title) + "]"));
        assertTrue(quote.toString(), quote.contains("不计免赔"));
        assertTrue(quote.toString(), quote.contains("¥ 500.0 元"));
        assertEquals("¥ 550.0 元", text(R.id.tv_order_frozen_amount));

        List<Integer> pages = new ArrayList<>();
        // Records every page id that is switched to, so the test can tell when the order list
        // page, 48, is reached after paying.
        OnPageChangeListener listener = pages::add;
        PageManager.getInstance().addOnPageChangeListener(listener);
        activity.findViewById(R.id.btn_order_pay).performClick();
        AppHost.waitFor(() -> pages.contains(48), 30);
        // Removed before the checks so that later page switches are not recorded.
        PageManager.getInstance().removeOnPageChangeListener(listener);

        ModelTransaction booked = null;
        // Keeps the last transaction with this plate; if none matches, booked stays null and the
        // next line throws, which fails the test.
        for (ModelTransaction t : Utils.getTransactions(-1)) {
            booked = "京A0E103".equals(t.getCarNo()) ? t : booked;
        }
        assertEquals(TransactionStatus.BOOKED, booked.getStatus());
        assertEquals(102, booked.getToHomebase().getId());
        assertEquals(1, booked.getFreeChargeHour());
    }

    @Test
    public void pickUpAndReturnTimesAreChecked() throws Exception {
        logIn("13800000001");
        openCar(1005);
        orderNow();
        // Checking the price before any time is chosen asks for the pick-up time first.
        assertEquals(string(R.string.car_get_time_select_first), calculate());
        // A return time chosen before any pick-up time is refused with its own prompt.
        assertEquals(string(R.string.car_time_select_get_car_time_first_title), pickTime(R.id.ll_return_car_time, 0, 90));
        assertEquals(string(R.string.car_time_select_less_than_now_title), pickTime(R.id.ll_get_car_time, -1, 0));
        // For this car, a pick-up 180 minutes ahead is refused, while one 30 minutes ahead is
        // accepted on the next line.
        assertEquals(string(R.string.car_time_select_more_than_two_hours_title), pickTime(R.id.ll_get_car_time, 0, 180));
        assertNull(pickTime(R.id.ll_get_car_time, 0, 30));
        assertEquals(string(R.string.car_return_time_select_first), calculate());
        // A return 60 minutes from now, with pick-up at now plus 30, is a 30-minute booking and is
        // refused; now plus 120 gives 90 minutes and is accepted.
        assertEquals(string(R.string.car_time_select_booking_more_than_one_hour_title), pickTime(R.id.ll_return_car_time, 0, 60));
        assertNull(pickTime(R.id.ll_return_car_time, 0, 120));
        ((EditText) activity.findViewById(R.id.et_free_hour_use)).setText("9");
        // Nine free hours on that booking are refused by the price check.
        assertEquals(string(R.string.car_freehour_use_error), calculate());

        // an oil car (model type 0) may be picked up up to 7 days ahead
        activity.onBackPressed();
        // After going back to the list, car 1004 is opened: a pick-up 8 days ahead is refused, and
        // 6 days ahead is accepted.
        openCar(1004);
        orderNow();
        assertEquals(string(R.string.car_time_select_more_than_seven_days_title), pickTime(R.id.ll_get_car_time, 8, 0));
        assertNull(pickTime(R.id.ll_get_car_time, 6, 0));
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        // Still logged out, so ordering shows the login alert, and its first item opens the login
        // page.
        openCar(1005);
        activity.findViewById(R.id.btn_order_now).performClick();
        AlertDialog askToLogIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.not_yet_login), shadowOf(askToLogIn).getTitle());
        shadowOf(askToLogIn).clickOnItem(0);
        AppHost.idle();
        // The form is posted directly, because Robolectric's WebView loads no page.
        AppHost.submitWebForm(activity, "mobile", "13800000001", "password", "123456");
        AppHost.waitFor(() -> GlobalVars.getMember() != null && GlobalVars.getMember().wallet != null, 30);
        closeMenu();

        // Books 10:00-11:00 five days ahead, which the attempt below collides with.
        bookAhead(5);
        // a pick-up time that has passed
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The direct check returns null for a past time and leaves its message in Utils.codeStr.
        assertNull(Utils.getTransactionCheck(activity, 1005, yesterday + " 10:00:00", yesterday + " 11:00:00", -1, 0, 102));
        assertEquals(string(R.string.car_time_select_less_than_now_title), Utils.codeStr);
        openCar(1005);
        orderNow();
        activity.findViewById(R.id.tv_order_one_hour).performClick();
        // Days 5 and minutes 640 minus the minutes elapsed today give 10:40 five days ahead; at
        // 14:05 that is 640 - 845 = -205 minutes, moving 14:05 back to 10:40, inside the booked
        // hour.
        assertNull(pickTime(R.id.ll_return_car_time, 5, 10 * 60 + 40 - minutesOfDay()));
        assertEquals(string(R.string.transaction_result_the_time_period_has_been_booked), calculate());

        // The same one-hour request made by two other members returns each member's own refusal
        // message.
        assertEquals(string(R.string.transaction_result_member_do_not_upload_driver_license), refusalOfOneHour("13800000019"));
        assertEquals(string(R.string.transaction_result_not_enough_remain), refusalOfOneHour("13900000000"));
    }

    /** Logs in; the login opens the menu, which the user closes. */
    private void logIn(String mobile) throws Exception {
        // The members in these tests share the password 123456.
        AppHost.logIn(activity, mobile, "123456");
        closeMenu();
    }

    private void closeMenu() {
        // The private navigator is read by reflection so the test can poll its state.
        SlidingNavigator2 menu = ReflectionHelpers.getField(activity, "slidingNavigator");
        // Tapping the menu button while the menu is open closes it; the wait allows 10 seconds.
        activity.findViewById(R.id.menu_btn).performClick();
        AppHost.waitFor(menu::isMenuClosed, 10);
    }

    /** Logs out (as the account page does) and in as another member, and asks for car 1005 for an hour. */
    private String refusalOfOneHour(String mobile) throws Exception {
        logOut();
        logIn(mobile);
        openCar(1005);
        orderNow();
        activity.findViewById(R.id.tv_order_one_hour).performClick();
        return calculate();
    }

    /** Books car 1005 for 10:00-11:00 some days ahead through the app's own calls. */
    private void bookAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The check's return value is ignored; only the submit's result is asserted, so a refused
        // booking fails the test here.
        Utils.getTransactionCheck(activity, 1005, date + " 10:00:00", date + " 11:00:00", -1, 0, 102);
        assertEquals(TransactionResultCode.SUCCESS, Utils.transactionSubmit(activity, -1, 0));
    }

    private void openCar(int carId) {
        // The list fills asynchronously, so the wait requires both the view and the car's entry to
        // be present.
        AppHost.waitFor(() -> activity.findViewById(R.id.lv_car) != null
                && position((ListView) activity.findViewById(R.id.lv_car), o -> ((ModelCar) o).getId() == carId) >= 0, 30);
        ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        cars.performItemClick(null, position(cars, o -> ((ModelCar) o).getId() == carId), 0);
        // A non-empty seventh day title signals that the detail page is filled in.
        AppHost.waitFor(() -> activity.findViewById(R.id.tv_eng_day7_title) != null
                && text(R.id.tv_eng_day7_title).length() > 0, 30);
    }

    private void orderNow() {
        activity.findViewById(R.id.btn_order_now).performClick();
        // The order form is ready once the free-hour text and the insurance spinner's adapter are
        // set.
        AppHost.waitFor(() -> text(R.id.tv_free_hour_use).length() > 0
                && ((Spinner) activity.findViewById(R.id.sp_response)).getAdapter() != null, 30);
    }

    /** Taps "check price"; returns the toast it shows, or null when the quote is shown. */
    private String calculate() {
        // Resetting first makes the toast count and the latest toast reflect only this tap; with
        // no toast, the latest text is null.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_order_cal).performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > 0
                || activity.findViewById(R.id.ll_order_cal_info).getVisibility() == View.VISIBLE, 30);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the pick-up or return dialog, sets its pickers to now plus the given days and
     * minutes, and confirms; returns the prompt that refuses the time, or null.
     */
    private String pickTime(int rowId, int days, int minutes) {
        activity.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar when = Calendar.getInstance();
        // Days are added before minutes, and Calendar carries any overflow: 90 minutes from 23:00
        // lands at 00:30 the next day.
        when.add(Calendar.DATE, days);
        when.add(Calendar.MINUTE, minutes);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // If the latest dialog is still the time dialog, no refusal prompt opened, so the time was
        // accepted.
        if (prompt == dialog) {
            return null;
        }
        // Dismissed so that it does not stay open behind the next dialog.
        prompt.dismiss();
        return shadowOf(prompt).getMessage().toString();
    }

    private static int minutesOfDay() {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight: 14:05 gives 14 * 60 + 5 = 845.
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /** The 24 hour cells of the day shown in the availability bar. */
    private List<ImageView> hourCells() {
        FrameLayout bar = (FrameLayout) activity.findViewById(R.id.fl_time_bar);
        List<ImageView> cells = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup layer = (ViewGroup) bar.getChildAt(i);
            // Only layers that are visible contribute, and among them only those with fewer than
            // 72 children; the cells are collected in child order.
            for (int j = 0; layer.getVisibility() == View.VISIBLE && j < layer.getChildCount(); j++) {
                if (layer.getChildAt(j) instanceof ImageView && layer.getChildCount() < 72) {
                    cells.add((ImageView) layer.getChildAt(j));
                }
            }
        }
        return cells;
    }

    private interface Match {
        boolean test(Object item);
    }

    private static int position(ListView list, Match match) {
        // Returns -1 when there is no adapter or nothing matches; null items are skipped before
        // the test is called.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && match.test(item)) {
                return i;
            }
        }
        return -1;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Collects from the root view R.id.holder, keeping only views that are visible and have a
        // height.
        AppHost.visibleTexts(activity.findViewById(R.id.holder), texts);
        return texts;
    }
}

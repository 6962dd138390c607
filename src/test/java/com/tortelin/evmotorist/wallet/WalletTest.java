/*
 * Checks the wallet page against the wallet returned by Utils.getMemberWallet after a booking, a
 * car return and recharges. Each test logs a member in through AppHost and opens the wallet from
 * the Mine menu. It then reads the shown amounts as doubles and compares them with a 0.001
 * tolerance. Before each pay, the recharge tests set PayTask's status for the next answer. pay
 * waits for a toast, so every payment outcome, paid or not, ends in a message that the test
 * compares with a string resource.
 */
package com.tortelin.evmotorist.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.TransactionResultCode;
import com.tortelin.evmotorist.enums.VehicleRCResultCode;
import com.tortelin.evmotorist.model.member.ModelMemberWallet;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheck;
import com.tortelin.evmotorist.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The wallet (Mine → my wallet, page 103) and recharging it through Alipay (page 104). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WalletTest {
    /**
     * One 20-minute booking slot in milliseconds, 1,200,000.
     */
    private static final long SLOT = 20 * 60 * 1000;

    @Test
    public void walletShowsTheMoneyABookingFreezesAndAReturnDebits() {
        MotoristActivity2 activity = logIn();
        ModelMemberWallet before = Utils.getMemberWallet();
        // the booking page's own calls: the check, then the order, for car 1012 from this 20-minute slot
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        // Integer division floors the current time to a multiple of SLOT since the epoch. For
        // example, 2,500,000 ms becomes 2,400,000.
        long start = System.currentTimeMillis() / SLOT * SLOT;
        // The booking runs from the slot start to six slots later, two hours in all.
        ModelTransactionCheck check = Utils.getTransactionCheck(activity, 1012, time.format(new Date(start)),
                time.format(new Date(start + 6 * SLOT)), -1, 0, 101);
        assertEquals(TransactionResultCode.SUCCESS, Utils.transactionSubmit(activity, -1, 0));
        // The amount frozen is the margin plus the price. For example, a margin of 200 and a price
        // of 30 freeze 230.
        double frozen = Double.parseDouble(check.getMargin()) + Double.parseDouble(check.getPrice());

        openWallet(activity);
        // Frozen funds rise by exactly what available credit loses, and free hours do not change.
        assertEquals(number(before.frozenFunds) + frozen, shown(activity, R.id.tvFrozenFunds), 0.001);
        assertEquals(number(before.availableCredit) - frozen, shown(activity, R.id.tvAvailableCredit), 0.001);
        assertEquals(number(before.freeHours), shown(activity, R.id.tvFreeHours), 0.001);
        // These counts are expected as fixed values for this member and are untouched by the
        // booking.
        assertEquals(30, shown(activity, R.id.tvCashTickets), 0.001);
        assertEquals(75, shown(activity, R.id.tvCurrentScore), 0.001);
        assertEquals(12, shown(activity, R.id.tvBJGreengoToken), 0.001);
        assertEquals(5, shown(activity, R.id.tvHZGreengoToken), 0.001);
        assertEquals(3, shown(activity, R.id.tvCZGreengoToken), 0.001);
        assertEquals(8, shown(activity, R.id.tvGYGreengoToken), 0.001);

        // the remote-control page's own calls: unlock, then return the car
        int orderId = Utils.getTransactions(1).get(0).getId();
        assertEquals(VehicleRCResultCode.SUCCESS, Utils.rcUnlockDoor(orderId));
        assertEquals(VehicleRCResultCode.SUCCESS, Utils.rcReturnCar(orderId));

        openWallet(activity);
        // After the return, frozen funds go back to their starting level. The credit shown must
        // match a fresh wallet read, which the next assert expects to be below the starting
        // credit.
        ModelMemberWallet after = Utils.getMemberWallet();
        assertEquals(number(before.frozenFunds), shown(activity, R.id.tvFrozenFunds), 0.001);
        assertEquals(number(after.availableCredit), shown(activity, R.id.tvAvailableCredit), 0.001);
        assertTrue(number(after.availableCredit) < number(before.availableCredit));
    }

    @Test
    public void aPaidRechargeIsCreditedOnceAndShownBackInTheWallet() {
        MotoristActivity2 activity = logIn();
        openWallet(activity);
        // Both amounts are read from the screen before recharging, so the +100 checks compare
        // against what the page showed.
        double available = shown(activity, R.id.tvAvailableCredit), recharged = shown(activity, R.id.tvRechargeCredit);
        activity.findViewById(R.id.btnRecharge).performClick();
        AppHost.idle();

        // "9000" is the paid status, and it applies to the next answer only.
        PayTask.setNextResultStatus("9000");
        pay(activity, "100");
        assertEquals(activity.getString(R.string.mw_recharge_pay_success), ShadowToast.getTextOfLatestToast());
        // The credit reaches GlobalVars' member in the background, so the test waits for it before
        // going back to the wallet.
        AppHost.waitFor(() -> number(GlobalVars.getMember().wallet.availableCredit) == available + 100, 30);
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(available + 100, shown(activity, R.id.tvAvailableCredit), 0.001);
        assertEquals(recharged + 100, shown(activity, R.id.tvRechargeCredit), 0.001);
        // The server's own wallet shows the 100 credited exactly once.
        assertEquals(available + 100, number(Utils.getMemberWallet().availableCredit), 0.001);
    }

    @Test
    public void anEmptyAmountOrAnUnpaidRechargeShowsItsMessageAndCreditsNothing() {
        MotoristActivity2 activity = logIn();
        openWallet(activity);
        activity.findViewById(R.id.btnRecharge).performClick();
        AppHost.idle();
        String available = Utils.getMemberWallet().availableCredit;

        // An empty amount and a lone "." both get the zero-amount message.
        for (String amount : new String[] {"", "."}) {
            pay(activity, amount);
            assertEquals(activity.getString(R.string.mw_recharge_amount_not_allow_zero), ShadowToast.getTextOfLatestToast());
        }
        // statuses and messages are parallel arrays: each status is expected to produce the
        // message at the same index, and null leaves PayTask on its default answer.
        String[] statuses = {null, "8000", "4000", "6002"};
        int[] messages = {R.string.mw_recharge_pay_user_canceled, R.string.mw_recharge_pay_confirming,
                R.string.mw_recharge_pay_busy, R.string.mw_recharge_pay_failed};
        for (int i = 0; i < statuses.length; i++) {
            PayTask.setNextResultStatus(statuses[i]);
            pay(activity, "50");
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // The credit string is compared exactly, so any credit from these attempts would fail the
        // test.
        assertEquals(available, Utils.getMemberWallet().availableCredit);
    }

    private static MotoristActivity2 logIn() {
        MotoristActivity2 activity = AppHost.launch().get();
        try {
            AppHost.logIn(activity, "13800000004", "123456");
        } catch (java.io.IOException e) {
            // The IOException is rethrown as an AssertionError, so the test methods need no throws
            // clause.
            throw new AssertionError(e);
        }
        return activity;
    }

    /** Menu → Mine, once it shows the member it reloads, → my wallet. */
    private static void openWallet(MotoristActivity2 activity) {
        AppHost.menu(activity, 4);
        // The credit is fetched before waiting, so the Mine page's text is matched against the
        // server's current value.
        String credit = Utils.getMemberWallet().availableCredit;
        AppHost.waitFor(() -> credit.equals(((TextView) activity.findViewById(R.id.tvCredit)).getText().toString()), 30);
        ListView mine = (ListView) activity.findViewById(R.id.listMenu);
        // Position 2 is my wallet. getChildAt(2) assumes the first three rows are already laid
        // out.
        mine.performItemClick(mine.getChildAt(2), 2, 2);
        AppHost.idle();
    }

    /** Types the amount and taps Pay, until the payment's message shows. */
    private static void pay(MotoristActivity2 activity, String amount) {
        // Clearing the toasts first keeps an earlier message from ending the wait straight away.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etRechargeAmount)).setText(amount);
        activity.findViewById(R.id.btnSubmit).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30);
    }

    private static double shown(MotoristActivity2 activity, int id) {
        return number(((TextView) activity.findViewById(id)).getText().toString());
    }

    private static double number(String text) {
        // parseDouble throws NumberFormatException on empty or non-numeric text, which fails the
        // test.
        return Double.parseDouble(text);
    }
}

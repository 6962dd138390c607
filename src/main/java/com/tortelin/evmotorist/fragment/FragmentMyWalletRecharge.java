/*
 * Lets the member top up the wallet through the Alipay SDK in three chained background tasks.
 * SubmitRechargeAmountTask sends the typed amount and gets back payment info. PayAliTask hands
 * that info to PayTask and reads the status it returns. On success,
 * RequestCCClubsAlipayCallbackTask reports the result and reloads the member into GlobalVars. Each
 * task starts from the previous one's onPostExecute on the main thread, and the loading indicator
 * and submit button are toggled around the work.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.AliPayResult;
import com.tortelin.evmotorist.util.Utils;

public class FragmentMyWalletRecharge extends BaseFragment {
    private static final String TAG = FragmentMyWalletRecharge.class.getSimpleName();

    /**
     * Set in initVars; PayAliTask builds its PayTask from it, so initVars must have run before any
     * payment starts.
     */
    Activity act;
    EditText etRechargeAmount;
    Button btnSubmit;

    @Override
    public void initVars(Activity activity) {
        act = activity;
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_my_wallet_recharge, container, false);

        etRechargeAmount = (EditText) v.findViewById(R.id.etRechargeAmount);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindEvents();
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindEvents() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input such as " 50 " parses as 50.0.
                String amountString = etRechargeAmount.getText().toString().trim();
                // An empty amount is rejected
                if ("".equals(amountString)) {
                    Toast.makeText(ctx, R.string.mw_recharge_amount_not_allow_zero, Toast.LENGTH_SHORT).show();
                } else {
                    // Input that the field lets through but is no number, such as ".", is
                    // rejected as an empty one is.
                    Double amount;
                    try {
                        // parseDouble also accepts forms such as "1e2", which becomes 100.0.
                        amount = Double.parseDouble(amountString);
                    } catch (NumberFormatException e) {
                        Toast.makeText(ctx, R.string.mw_recharge_amount_not_allow_zero, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // execute runs onPreExecute synchronously, so the button is already disabled
                    // when the last page id is recorded; the network result arrives later.
                    new SubmitRechargeAmountTask(amount).execute();
                    // Recording PAGE_MY_WALLET_RECHARGE as the last page marks recharge as the page
                    // to come back to.
                    GlobalVars.setLastPageId(PageManager.PAGE_MY_WALLET_RECHARGE);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Raw AsyncTask: the Object result of doInBackground is cast to String in onPostExecute.
     */
    private class SubmitRechargeAmountTask extends AsyncTask {
        Double amount;

        public SubmitRechargeAmountTask(Double amount) {
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button stops a second tap from starting another submission while this
            // one is in flight; onPostExecute re-enables it whatever the result.
            App.showLoading(true);
            btnSubmit.setEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the main thread. The returned value is the payment info string, and null
            // ends the chain.
            return Utils.submitRechargeAmount(amount);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            App.showLoading(false);
            btnSubmit.setEnabled(true);
            // A null result stops here with the loading indicator already hidden, so the user can
            // tap submit again.
            String payInfo = (String) o;
            if (payInfo != null) {
                PayAliTask task = new PayAliTask(payInfo);
                // Started here, on the main thread, as AsyncTask expects.
                task.execute();
            }
        }
    }

    /**
     * Pay Task is to pay for the amount on Alipay
     */
    private class PayAliTask extends AsyncTask {
        String payInfo;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute on the
         * main thread only after doInBackground returns, so the read sees the value.
         */
        AliPayResult payResult;

        public PayAliTask(String payInfo) {
            Log.d(TAG, "PayAliTask:");
            this.payInfo = payInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            App.showLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // PayTask.pay blocks until the payment screen finishes, which is why it runs in
            // doInBackground and not on the main thread.
            PayTask alipay = new PayTask(act);
            String result = alipay.pay(payInfo);
            payResult = new AliPayResult(result);
            Log.d(TAG, "=> payResult:"+payResult);
            // The result travels in payResult rather than as the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            App.showLoading(false);

            // resultInfo is used only on the success branch, where it is passed to the callback
            // task.
            String resultInfo = payResult.getResult();

            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(act, R.string.mw_recharge_pay_success, Toast.LENGTH_SHORT).show();
                // Only the "9000" status reports back and reloads the member; "8000" shows a toast
                // but starts no follow-up task.
                new RequestCCClubsAlipayCallbackTask(resultInfo).execute();
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000", 支付结果确认中
                // "6001", 用户中途取消
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(act, R.string.mw_recharge_pay_confirming, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    // "4000" maps to the mw_recharge_pay_busy message.
                    Toast.makeText(act, R.string.mw_recharge_pay_busy, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(act, R.string.mw_recharge_pay_user_canceled, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other status, including a null one, shows the generic failure message,
                    // because TextUtils.equals treats null as not equal.
                    Toast.makeText(act, R.string.mw_recharge_pay_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Get alipay Callback
      */
    private class RequestCCClubsAlipayCallbackTask extends AsyncTask {
        String result;
        /**
         * Filled in doInBackground and read in onPostExecute.
         */
        ModelMember member;

        public RequestCCClubsAlipayCallbackTask(String result) {
            this.result = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            App.showLoading(true);
            // The button is disabled again while the callback and the member reload run.
            btnSubmit.setEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // A null result skips the callback but still reloads the member.
            if (result != null) {
                Utils.requestCCClubsAlipayCallback(result);
            }

            // Fetches the member again so the new balance is picked up.
            member = Utils.getMemberInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            App.showLoading(false);

            // If the reload returns null, the member already in GlobalVars is kept; otherwise the
            // wallet and account pages show the new data on their next resume.
            if (member != null) {
                GlobalVars.setMember(member);
            }
            btnSubmit.setEnabled(true);
        }
    }
}

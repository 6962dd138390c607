/*
 * Shows one car rental transaction and sends remote commands to its car: unlock, lock, honk,
 * return and cancel. bindViews reads the page parameters into the shared transaction and starts
 * TaskLoadCar, then builds the ViewHolder, which draws the transaction and wires its buttons.
 * onResume starts a status refresh that redraws the views, and it leaves the page when no image
 * bytes or transaction came in. Each command method replaces the previous task of its kind and
 * passes the transaction id to an AsyncTask. Its result is shown as a toast, and a success can
 * change the status, open a dialog or switch the page.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.TaskLoadCarModelImage;
import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.enums.VehicleRCResultCode;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.util.Utils;

import java.util.List;

public class FragmentRemoteControlCar extends BaseFragment {
    final String TAG = FragmentRemoteControlCar.class.getSimpleName();
    /**
     * Each task field holds the last task started of its kind, so the next call of the matching
     * method can cancel it before starting a new one.
     */
    TaskLoadCar taskLoadCar;
    TaskRcUnlockDoor taskRcUnlockDoor;
    TaskRcLockDoor taskRcLockDoor;
    TaskRcHonk taskRcHonk;
    TaskRcReturnCar taskRcReturnCar;
    TaskRcCancelOrder taskRcCancelOrder;
    PageManager pageManager;
    ModelTransaction transaction;
    TaskUpdateTransactionStatus taskUpdateTransactionStatus;
    TaskLoadCarModelImage taskLoadModelImage;
    /**
     * Taken from page parameter 0; this class reads it only to check for null, and a null value
     * makes the page go back on resume.
     */
    byte[] cachedImageBytes;
    /**
     * Shared by ViewHolder.updateTransactionView and TaskLoadCar.onPostExecute; whichever runs
     * last decides the type checks and the labels.
     */
    ModelCarModel carModel;
    /**
     * String resource id of the page that opened this one; R.string.my_order turns on the
     * PAGE_USE_CAR handoff in onResume.
     */
    int parentTitle;
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread after the current
     * callback returns.
     */
    Handler uiHandler;
    List<ModelTransaction> transactions;
    /**
     * Whole battery percent written by TaskLoadCar just before it calls setLifeMileage, which
     * reads it to choose the colour and the bracketed figure.
     */
    int lifeMileagePercentage =0 ;
    ViewHolder viewHolder;

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // The refresh runs in the background, and its onPostExecute redraws through viewHolder, so
        // each return to this page shows the current status.
        updateTransactionStatus();
        // The back press is posted rather than run here, so it happens after onResume has
        // finished.
        backPressWhenNecessary();
        // Only when opened from the order list, page PAGE_USE_CAR gets back the same list with
        // position -1 and the parent title, so it can rebuild its view when back returns to it
        // (back shows it before this page pauses).
        if (parentTitle == R.string.my_order) {
            pageManager.setPageParam(PageManager.PAGE_USE_CAR, new Object[]{-1, parentTitle, transactions});
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();
    }

    @Override
    public void initVars(Activity activity) {
        Log.d(TAG, "initVars()");
        pageManager = PageManager.getInstance();
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "bindViews()");
        // Parameters are loaded before the ViewHolder is built, because its constructor draws from
        // transaction. TaskLoadCar, started inside, can touch viewHolder safely: its onPostExecute
        // is posted to the main thread and so runs only after this method has returned.
        loadPageManagerParams();
        View ret = inflater.inflate(R.layout.fragment_remote_control_car, container, false);
        viewHolder = new ViewHolder(ret);
        return ret;
    }


    /**
     * Expects an array of four: [0] image bytes, [1] the transaction list, [2] a position in it,
     * [3] the parent title resource id. For example, {bytes, a list of three, 1,
     * R.string.my_order} selects list.get(1). A position outside the list makes get throw. With no
     * parameters, the fields keep their earlier values.
     */
    private void loadPageManagerParams() {
        Object []params = (Object[])pageManager.getPageParam(PageManager.PAGE_REMOTE_CONTROL_CAR);
        if ( params != null ) {
            cachedImageBytes = (params!=null) ? (byte[])params[0]:null;
            transactions = (List<ModelTransaction>) params[1];
            int position = (int)params[2];
            transaction = transactions.get(position);
            parentTitle = (int)params[3];
            // The car is fetched only when parameters arrived, since TaskLoadCar reads
            // transaction.
            loadCar();
        }
    }
    private void backPressWhenNecessary() {
        // Either value missing means there is nothing to show, so the page backs out.
        if(cachedImageBytes==null || transaction==null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }
    }
    /**
     * Same pattern for all five commands: cancel the running task of this kind, then start a new
     * one. The transaction id is the single parameter, and doInBackground casts it back to int.
     */
    private void rcUnlockDoor() {
        if ( taskRcUnlockDoor != null ) {
            taskRcUnlockDoor.cancel(true);
        }
        taskRcUnlockDoor = new TaskRcUnlockDoor();
        taskRcUnlockDoor.execute(transaction.getId());
    }
    private void rcLockDoor() {
        if ( taskRcLockDoor != null ) {
            taskRcLockDoor.cancel(true);
        }
        taskRcLockDoor = new TaskRcLockDoor();
        taskRcLockDoor.execute(transaction.getId());
    }
    private void rcHonk() {
        if ( taskRcHonk != null ) {
            taskRcHonk.cancel(true);
        }
        taskRcHonk = new TaskRcHonk();
        taskRcHonk.execute(transaction.getId());
    }
    private void rcReturnCar() {
        if ( taskRcReturnCar != null ) {
            taskRcReturnCar.cancel(true);
        }
        taskRcReturnCar = new TaskRcReturnCar();
        taskRcReturnCar.execute(transaction.getId());
    }
    private void rcCancelOrder() {
        if ( taskRcCancelOrder != null ) {
            taskRcCancelOrder.cancel(true);
        }
        taskRcCancelOrder = new TaskRcCancelOrder();
        taskRcCancelOrder.execute(transaction.getId());
    }
    /**
     * Takes no parameters; the task reads the transaction field directly.
     */
    private void updateTransactionStatus() {
        if ( taskUpdateTransactionStatus != null ) {
            taskUpdateTransactionStatus.cancel(true);
        }
        taskUpdateTransactionStatus = new TaskUpdateTransactionStatus();
        taskUpdateTransactionStatus.execute();
    }
    private void loadCar() {
        if ( taskLoadCar != null ) {
            taskLoadCar.cancel(true);
        }
        taskLoadCar = new TaskLoadCar();
        taskLoadCar.execute();
    }


    /**
     * Confirming switches to page PAGE_PICK_CAR; there is no negative button, so the dialog is
     * dismissed only by back or by touching outside it.
     */
    private void showAskChargingDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle(ctx.getResources().getString(R.string.hint_title));
        dialog.setMessage(ctx.getResources().getString(R.string.return_car_charging_hint));
        dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageManager.getInstance().switchPage(PageManager.PAGE_PICK_CAR);
            }

        });
        dialog.show();
    }




    // --- Classes --------------------------------------------------------------------------------------------
    class TaskLoadCar extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. The first car matching the transaction's car number
            // replaces the transaction's car, and a null or empty result leaves the old car in
            // place.
            List<ModelCar> cars = Utils.getCars(transaction.getCarNo());

            if ( cars != null && !cars.isEmpty() ) {
              transaction.setCar(cars.get(0));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ModelCar ca = transaction.getCar();
            // The model of the car just fetched replaces the one that
            // ViewHolder.updateTransactionView set, which is null when the transaction has no
            // model; type 0 hides the range and charging labels.
            if (ca != null && ca.getModel() != null) {
                carModel = ca.getModel();
            }
            if(carModel != null && carModel.getType() ==0){
                viewHolder.tvEdurance.setVisibility(View.GONE);
                viewHolder.tvIsCharging.setVisibility(View.GONE);
            }else{
                // With no car and a type other than 0, both labels keep whatever they showed
                // before.
                if( ca != null ){

                    String evBattery = ca.getEvBattery();
                    // evBattery is cut to a whole percent; a missing or empty value counts as 0
                    // percent, and a non-numeric value makes Double.valueOf throw.
                    if(evBattery != null && !evBattery.isEmpty()){
                        lifeMileagePercentage= Double.valueOf(evBattery).intValue();
                    }else {
                        lifeMileagePercentage = 0;
                    }
                    viewHolder.tvEdurance.setVisibility(View.VISIBLE);
                    // setLifeMileage reads lifeMileagePercentage, so the percentage must be set
                    // above before this call; a null endurance takes the empty-text branch.
                    viewHolder.setLifeMileage(ca.getEndurance()!=null?ca.getEndurance():"");
                    viewHolder.tvIsCharging.setVisibility(View.VISIBLE);
                    // Above 90 shows the full label with a green border and size 10 text instead
                    // of the charging state. For example, evBattery "95.7" gives 95 and shows
                    // full, while "90" gives 90 and goes to setIsCharging.
                    if (lifeMileagePercentage > 90){
                        viewHolder.tvIsCharging.setText(Html.fromHtml("<font color='#00D062'> " + ctx.getResources().getString(R.string.car_charging_full) + " </font> "));
                        viewHolder.tvIsCharging.setTextSize(10);
                        viewHolder.tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));

                    }else {
                        // A missing charging flag is passed as "0" and shows as not charging.
                        viewHolder.setIsCharging(ca.getIscharging() != null ? ca.getIscharging() : "0");
                    }
                }
            }

            super.onPostExecute(result);
        }
    }

    class TaskRcUnlockDoor extends AsyncTask<Object, Void, VehicleRCResultCode> {

        @Override
        protected VehicleRCResultCode doInBackground(Object... parms) {
            return Utils.rcUnlockDoor((int) parms[0]);
        }

        @Override
        protected void onPostExecute(VehicleRCResultCode result) {
            // Every outcome, success or not, is reported through the result's own text.
            Toast.makeText(ctx, result.toString(ctx), Toast.LENGTH_SHORT).show();
            if (result == VehicleRCResultCode.SUCCESS) {
                // The status is set locally, without a server round trip; the redraw turns the
                // button into return car, which the return-car dialog needs.
                transaction.setStatus(TransactionStatus.ACTIVATED);
                viewHolder.updateTransactionView();
            }
            super.onPostExecute(result);
        }
    }

    class TaskRcLockDoor extends AsyncTask<Object, Void, VehicleRCResultCode> {

        @Override
        protected VehicleRCResultCode doInBackground(Object... parms) {
            return Utils.rcLockDoor((int) parms[0]);
        }

        @Override
        protected void onPostExecute(VehicleRCResultCode result) {
            // Locking only reports the result; the transaction and views are left as they are.
            Toast.makeText(ctx, result.toString(ctx), Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }

    class TaskRcHonk extends AsyncTask<Object, Void, VehicleRCResultCode> {

        @Override
        protected VehicleRCResultCode doInBackground(Object... parms) {
            return Utils.rcHonk((int) parms[0]);
        }

        @Override
        protected void onPostExecute(VehicleRCResultCode result) {
            // Like lock, a honk only reports the result.
            Toast.makeText(ctx, result.toString(ctx), Toast.LENGTH_SHORT).show();

            super.onPostExecute(result);
        }
    }


    class TaskRcReturnCar extends AsyncTask<Object, Void, VehicleRCResultCode> {

        @Override
        protected VehicleRCResultCode doInBackground(Object... parms) {
            // Uses the transaction id passed in by rcReturnCar.
            return Utils.rcReturnCar((int) parms[0]);
        }

        @Override
        protected void onPostExecute(VehicleRCResultCode result) {
            Toast.makeText(ctx, result.toString(ctx), Toast.LENGTH_SHORT).show();

            // After a successful return the user is asked about charging; the dialog's confirm
            // leads to page PAGE_PICK_CAR.
            if ( result == VehicleRCResultCode.SUCCESS ) {
                showAskChargingDialog();
            }

            super.onPostExecute(result);
        }
    }
    class TaskRcCancelOrder extends AsyncTask<Object, Void, VehicleRCResultCode> {

        @Override
        protected VehicleRCResultCode doInBackground(Object... parms) {
            // Uses the transaction id passed in by rcCancelOrder.
            return Utils.rcCancelOrder((int) parms[0]);
        }

        @Override
        protected void onPostExecute(VehicleRCResultCode result) {
            Toast.makeText(ctx, result.toString(ctx), Toast.LENGTH_SHORT).show();
            // A cancelled order leaves this page for page PAGE_PICK_CAR right away.
            if ( result == VehicleRCResultCode.SUCCESS ) {
                PageManager.getInstance().switchPage(PageManager.PAGE_PICK_CAR);
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Refreshes the shared transaction in the background and then redraws the views from it.
     */
    class TaskUpdateTransactionStatus extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Nothing is returned, so onPostExecute redraws from the transaction field itself.
            Utils.updateTransactionStatus(transaction);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the loading indicator once the refresh ends, then redraws.
            App.showLoading(false);
            Log.d(TAG, String.format("TaskGetBookedCar.onPostExecute"));
            viewHolder.updateTransactionView();

            super.onPostExecute(result);
        }
    }

    // --- Inner Class --------------------------------------------------------------------------------------------
    class ViewHolder {
        ImageView ivIcon;
        TextView tvModelName;
        TextView tvLicensePlate;
        TextView tvAuthenCode;
        TextView tvStatus;
        TextView tvBegin;
        TextView tvEnd;
        TextView tvFromHomebase;
        TextView tvToHomebase;
        TextView tvEdurance;
        TextView tvIsCharging;
        ImageView ivCarType;
        ImageView ivUnlock;
        ImageView ivLock;
        ImageView ivHorn;
        ImageView ivShowPath;
        Button btnReturnCar;
        ModelCar ca;

        View.OnClickListener onClickListener;
        /**
         * Order matters: the listener must exist before bindEvents attaches it, and the views must
         * be bound before updateTransactionView writes to them.
         */
        public ViewHolder(View view) {
            initVars();
            bindViews(view);
            bindEvents();
            updateTransactionView();
        }

        private void initVars() {
            // A single listener serves all five controls and dispatches on the clicked view's id.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.iv_unlock:
                            rcUnlockDoor();
                            break;
                        case R.id.iv_lock:
                            rcLockDoor();
                            break;
                        case R.id.iv_horn:
                            rcHonk();
                            break;
                        case R.id.iv_show_path:
                            // The map page gets the transaction's starting homebase as its
                            // parameter.
                            pageManager.switchPage(PageManager.PAGE_MAP, FragmentRemoteControlCar.this.transaction.getFromHomebase());
                            break;
                        case R.id.btn_return_car: {
                            // The negative listener does nothing, so that button only closes the
                            // dialog.
                            DialogInterface.OnClickListener listenerNegtive = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            String title;
                            String message;
                            // ACTIVATED asks to return the car and BOOKED asks to cancel the
                            // order. Any other status opens no dialog, though the button is hidden
                            // then anyway.
                            if ( transaction.getStatus() == TransactionStatus.ACTIVATED ) {
                                title = ctx.getString(R.string.title_confirm_return_car);
                                message = ctx.getString(R.string.mesg_confirm_return_car);
                                DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rcReturnCar();
                                    }
                                };
                                Utils.showDialog(ctx, title, message, listenerPositive, listenerNegtive);
                            }
                            else if ( transaction.getStatus() == TransactionStatus.BOOKED ) {
                                title = ctx.getString(R.string.title_confirm_cancel_order);
                                message = ctx.getString(R.string.mesg_confirm_cancel_order);
                                DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rcCancelOrder();
                                    }
                                };
                                Utils.showDialog(ctx, title, message, listenerPositive, listenerNegtive);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
        private void bindViews(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
            tvModelName = (TextView) view.findViewById(R.id.tv_model_name);
            tvLicensePlate = (TextView) view.findViewById(R.id.tv_license_plate);
            tvAuthenCode = (TextView) view.findViewById(R.id.tv_authen_code);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvEdurance = (TextView) view.findViewById(R.id.tv_life_mileage);
            tvIsCharging = (TextView) view.findViewById(R.id.tv_is_charging);
            tvBegin = (TextView) view.findViewById(R.id.tv_begin);
            tvEnd = (TextView) view.findViewById(R.id.tv_end);
            tvFromHomebase = (TextView) view.findViewById(R.id.tv_from_homebase);
            tvToHomebase = (TextView) view.findViewById(R.id.tv_to_homebase);
            ivUnlock = (ImageView) view.findViewById(R.id.iv_unlock);
            ivLock = (ImageView) view.findViewById(R.id.iv_lock);
            ivHorn = (ImageView) view.findViewById(R.id.iv_horn);
            ivShowPath = (ImageView) view.findViewById(R.id.iv_show_path);
            btnReturnCar = (Button) view.findViewById(R.id.btn_return_car);
            // Hidden until updateTransactionView has picked its text from the status.
            btnReturnCar.setVisibility(View.INVISIBLE);

            App.showLoading(false);
        }
        /**
         * With no transaction, every view keeps its current content.
         */
        private void updateTransactionView() {
            if ( transaction != null ) {

                ModelCar car = transaction.getCar();
                if (ca != car) {
                    ca = car;
                }
                // The transaction's model is the default, but a present car overrides it with the
                // car's own model, even when that is null. For example, a car with a null model
                // leaves carModel null, which skips the image, type icon and model name.
                carModel = transaction.getCarModel();
                // The car's plate is preferred, and the transaction's car number is used when
                // there is no car or the car has no plate.
                String licensePlateNo = transaction.getCarNo();
                if ( car != null ) {
                    carModel = car.getModel();
                    if ( car.getLicensePlateNo() != null ) {
                        licensePlateNo = car.getLicensePlateNo();
                    }
                }
                setLicensePlate(licensePlateNo);

                if (carModel != null) {
                    loadCarModelImage(carModel);

                    int carTypeResId;
                    // Type 0 shows the oil icon; any other type shows the bolt icon.
                    if (carModel != null && carModel.getType() == 0)
                        carTypeResId = R.drawable.icon_oil;
                    else
                        carTypeResId = R.drawable.icon_bolt;
                    Log.d(TAG, String.format("ViewHolder.setTransaction() carTypeResId=%d", carTypeResId));
                    setIvCarType(carTypeResId);
                    setModelName(carModel.getName());
                }
                setAuthenCode(transaction.getAuthenCode() != null ? transaction.getAuthenCode() : "");

                // Status, begin time and end time are dereferenced with no null check, so the
                // transaction must carry all three.
                setStatus(transaction.getStatus().getStringResId());
                setBegin(transaction.getBeginTime().toString());
                setEnd(transaction.getEndTime().toString());
                setTvFromHomebase(transaction.getFromHomebase() != null ? transaction.getFromHomebase().getName() : "");
                setTvToHomebase(transaction.getToHomebase() != null ? transaction.getToHomebase().getName() : "");
                // The button shows for BOOKED (cancel) and ACTIVATED (return car) only; a status
                // that changes to anything else hides it again.
                if ( transaction.getStatus() == TransactionStatus.BOOKED ) {
                    btnReturnCar.setText(R.string.cancel_transaction);
                    btnReturnCar.setVisibility(View.VISIBLE);
                }
                else if ( transaction.getStatus() == TransactionStatus.ACTIVATED ) {
                    btnReturnCar.setText(R.string.return_car);
                    btnReturnCar.setVisibility(View.VISIBLE);
                }
                else {
                    btnReturnCar.setVisibility(View.INVISIBLE);
                }
            }

        }

        private void bindEvents() {
            // All five controls share the listener built in initVars.
            ivUnlock.setOnClickListener(onClickListener);
            ivLock.setOnClickListener(onClickListener);
            ivHorn.setOnClickListener(onClickListener);
            ivShowPath.setOnClickListener(onClickListener);
            btnReturnCar.setOnClickListener(onClickListener);
        }



        public void setIcon(Bitmap bmp) {
            ivIcon.setImageBitmap(bmp);
        }

        public void setIvCarType(int resId) {
            ivCarType.setImageResource(resId);
        }

        public void setModelName(String txt) {
            tvModelName.setText(txt);
        }

        public void setLicensePlate(String txt) {
            tvLicensePlate.setText(txt);
        }

        public void setAuthenCode(String txt) {
            tvAuthenCode.setText(txt);
        }

        public void setStatus(int resId) {
            tvStatus.setText(resId);
        }

        /**
         * Colour bands: up to 20 percent is red, 21 to 89 orange, 90 to 100 blue, and above 100
         * blue with the bracket capped at 100. For example, 55 shows orange with "[55%]" and 120
         * shows blue with "[100%]". Empty text shows red with 0 km and 0 percent, whatever the
         * percentage is.
         */
        public void setLifeMileage(String txt) {
            if(!txt.equals("")) {
                if (lifeMileagePercentage <= 20) {
                    tvEdurance.setText(
                            Html.fromHtml(" <font color='#FF0000'> " + ctx.getResources().getString(R.string.car_life_mileage_title) + txt + ctx.getResources().getString(R.string.kilometer) +" " +"[" + lifeMileagePercentage + "%] </font> "));
                } else if (20 < lifeMileagePercentage && lifeMileagePercentage < 90) {
                    tvEdurance.setText(
                            Html.fromHtml(" <font color='#FFAD00'> " + ctx.getResources().getString(R.string.car_life_mileage_title) + txt + ctx.getResources().getString(R.string.kilometer) +" " +"[" + lifeMileagePercentage + "%] </font> "));
                } else if (90 <= lifeMileagePercentage && lifeMileagePercentage <= 100) {
                    tvEdurance.setText(
                            Html.fromHtml(" <font color='#0089F4'> " + ctx.getResources().getString(R.string.car_life_mileage_title) + txt + ctx.getResources().getString(R.string.kilometer) +" " +"[" + lifeMileagePercentage + "%] </font> "));
                } else if (lifeMileagePercentage > 100) {
                    tvEdurance.setText(
                            Html.fromHtml(" <font color='#0089F4'> " + ctx.getResources().getString(R.string.car_life_mileage_title) + txt + ctx.getResources().getString(R.string.kilometer) +" " +"[" + 100 + "%] </font> "));
                }
            }else {
                tvEdurance.setText(Html.fromHtml(" <font color='#FF0000'> " + ctx.getResources().getString(R.string.car_life_mileage_title) + "0" + ctx.getResources().getString(R.string.kilometer) +" " +"[" + 0 + "%] </font> "));
            }

        }

        public void setIsCharging(String txt) {
            // Only the exact text "1" counts as charging; any other value, "0" included, shows not
            // charging. Either branch replaces the background, including the green border set for
            // a full battery.
            if(txt.equals("1")){
                tvIsCharging.setText(Html.fromHtml("<font color='#0094F2'> " + ctx.getResources().getString(R.string.car_charging) + " </font> "));
                tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_blue_border));
            }else {
                tvIsCharging.setText(Html.fromHtml("<font color='#FFB059'> " + ctx.getResources().getString(R.string.car_uncharging) + " </font> "));
                tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
            }
        }

        public void setBegin(String txt) {
            tvBegin.setText(txt);
        }
        public void setEnd(String txt) {
            tvEnd.setText(txt);
        }
        public void setTvFromHomebase(String txt) {
            tvFromHomebase.setText(txt);
        }
        public void setTvToHomebase(String txt) {
            tvToHomebase.setText(txt);
        }

        private void loadCarModelImage(ModelCarModel carModel){
            // Any earlier image load is cancelled first, so a slow earlier download cannot
            // overwrite the icon after a newer one.
            if ( taskLoadModelImage != null && !taskLoadModelImage.isCancelled() ) {
                taskLoadModelImage.cancel(true);
            }
            if ( carModel != null ) {
                String iconUrl = carModel.getimgUrl();
                // Without an image URL no task starts, and ivIcon keeps its earlier image.
                if (iconUrl != null) {
                    Log.d(TAG, String.format("loadCarModelImage() carModel=%s , iconUrl=%s",
                            carModel.dump(), iconUrl));
                    // The task gets ivIcon and ctx directly, and the loaded image goes into that
                    // view.
                    taskLoadModelImage = new TaskLoadCarModelImage(ctx, ivIcon);
                    taskLoadModelImage.execute(iconUrl);
                }
            }
        }
    }
}

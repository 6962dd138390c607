/*
 * Shows one car's details with a seven-day availability time bar, and runs the booking flow for
 * that car: pick-up and return times, insurance type, free hours and return point, then a price
 * check and a submit. bindViews reads the car from the PageManager page parameter and builds the
 * inner ViewHolder. The ViewHolder constructor fills the car fields and starts a chain of
 * background tasks: the orders fetch posts the restrictions fetch, and that fetch builds the day
 * bars and selects today's. Booking choices live in fields shared by the fragment and its holder.
 * The choices that must outlast a trip to the map or return-point page are static, so onResume can
 * restore the booking panel through setReturnPickCarDetailData, and resetDetail can clear them. A
 * price check needs start and finish set first, and its result replaces the form with a charge
 * summary from which the order is submitted.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.InsureAdapter;
import com.tortelin.evmotorist.adapter.TaskLoadCarModelImage;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.TransactionResultCode;
import com.tortelin.evmotorist.enums.VehicleColorCode;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheck;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheckDetail;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.model.vehicle.ModelCarOrders;
import com.tortelin.evmotorist.model.vehicle.ModelCarRestrs;
import com.tortelin.evmotorist.model.vehicle.ModelInsureType;
import com.tortelin.evmotorist.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentPickCarDetail extends BaseFragment {
    final String TAG = FragmentPickCarDetail.class.getSimpleName();

    /** User Interfaces */
    ViewHolder viewHolder;



    /**
     * Return point chosen on another page, read by setReturnPickCarDetailData while booking.
     * onDestroy puts the id and name back to -1 and null, so a later visit starts from the car's
     * own home base again.
     */
    public static int returnHomebaseId = -1;
    /**
     * Return point actually in effect, resolved either from returnHomebaseId or from the car's
     * home base. setCar also reads it when the previous page was PAGE_RETURN_GRID.
     */
    public static int returnHomebaseId2 = -1;
    /**
     * Name paired with returnHomebaseId. Its null check, not the id, decides which source
     * setReturnPickCarDetailData uses.
     */
    public static String returnHomebaseName = null;
    /**
     * Name paired with returnHomebaseId2, shown in the return-point row of the booking form.
     */
    public static String returnHomebaseName2 = null;

    /**
     * Static so the booking state outlives this fragment instance. It is set when the user starts
     * booking or taps the return-point row. onResume reads it to decide whether to reopen the
     * booking panel, and TaskGetInsureType reads it to decide whether to keep the saved insurance
     * choice. resetDetail sets it back to false.
     */
    static boolean bookingClick = false;

    /**
     * Quick rental length chosen in the booking panel: -1 for none, 0 for one hour, 1 for two
     * hours, 2 for three hours and 3 for one day. onResume replays the choice through
     * getAndReturnCarTime.
     */
    static int rentTimeQuickSelect = -1;
    /**
     * True once a pick-up time has been written to its field, so onResume can put getDateStr back
     * in place of the clock icon.
     */
    static boolean getTimeSelect = false;
    /**
     * Same as getTimeSelect, for the return time and returnDateStr.
     */
    static boolean returnTimeSelect = false;

    /**
     * Spinner position of the chosen insurance type, reapplied to the spinner when booking
     * resumes.
     */
    static int insureTypeSelect = 0;
    /**
     * Free hours the user typed, saved before leaving this page and written back into the input on
     * resume.
     */
    static int freeHourSelect = 0;
    /**
     * Usable free hours reported by the server. The price check refuses a typed value above it.
     * Example: with 2.5 available, 3 is refused and 2 is accepted.
     */
    static double freeHourCanUse = 0;

    /**
     * Display texts for the pick-up and return times, built with the date_format resource
     * patterns. They are also copied into the charge summary.
     */
    String getDateStr, returnDateStr;
    /**
     * Insurance types behind the spinner. TaskGetInsureType empties and refills this same list
     * object instead of replacing it.
     */
    List<ModelInsureType>  insureTypes = new ArrayList<ModelInsureType>();
    /**
     * Car shown by this page, taken from the PageManager page parameter.
     */
    ModelCar modelCar;
    /**
     * carType 0 selects the oil icon, the oil mileage fee, the capacity row and the seven-day
     * pick-up limit; carType 1 selects the two-hour limit. insureType holds the chosen type's
     * cspId, and retOutlets holds the return-point id sent with the price check.
     */
    int carId, carType, freehour, insureType, retOutlets;
    /**
     * Pick-up and return times in yyyy-MM-dd HH:mm:00 form, with the minute fixed at 00, 20 or 40.
     * Both are null until chosen, and the price check will not start while either is null.
     */
    String start, finish;
    /**
     * Window sent to both time-bar queries: today from 00:00:00 to six days later at 23:59:59.
     */
    String queryStart, queryFinish;
    /**
     * dateGet is the chosen pick-up moment before minute rounding, and the return-time dialog
     * needs it set first. The dialog resets dateNow to the current time each time it opens, and
     * setOrders resets it again for each order it checks.
     */
    Date dateNow, dateGet, dateReturn;
    /**
     * Restrictions and orders for the window. ViewHolder.initVars creates them empty and the
     * time-bar tasks replace them.
     */
    List<ModelCarRestrs> restrsList;
    List<ModelCarOrders> ordersList;
    /**
     * Battery level as a whole percent. setCar reads it, and it drives the mileage colour band and
     * the full-charge badge.
     */
    int lifeMileagePercentage  = 0;
    /**
     * License plate of the shown car, set from the page parameter. It is public and static, so it
     * can be read without an instance.
     */
    public static String title;

    PageManager pageManager;
    /**
     * Shared by the date-time dialog and setReturnCarTime. Each use sets its time first, so no
     * value carries over from one use to the next.
     */
    Calendar calendar;
    /**
     * Running insurance-type task, kept so that a new request can cancel it.
     */
    TaskGetInsureType taskGetInsureType;
    /**
     * Pickers of the dialog opened last. The dialog's confirm handlers read them when pressed.
     */
    DatePicker datePicker;
    TimePicker timePicker;

    /**
     * Sets pageManager, which loadPageManagerParams needs when bindViews runs.
     */
    @Override
    public void initVars(Activity activity) {
        pageManager = PageManager.getInstance();

        calendar = Calendar.getInstance();
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {

        // The car has to be loaded before the ViewHolder is built, because the holder's
        // constructor fills every car field at once.
        loadPageManagerParams();
        View ret = inflater.inflate(R.layout.fragment_pick_car_detail, container, false);
        // Building the holder also starts the time-bar fetch chain through setCar.
        viewHolder = new ViewHolder(ret, modelCar);
        return ret;
    }

    /**
     * After a return from the map or return-point page, the booking panel is rebuilt from the
     * static fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        setReturnPickCarDetailData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the chosen return point is cleared here. The other booking statics keep their values
     * until resetDetail runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        returnHomebaseId = -1;
        returnHomebaseName = null;
    }

    /**
     * Rebuilds the booking panel from static state when bookingClick is set; otherwise it shows
     * the collapsed page and loads the insurance types. The quick-select replay recomputes start
     * and finish, and getAndReturnCarTime reuses dateGet when it is set, so the pick-up moment
     * chosen before leaving is kept. Example: rentTimeQuickSelect 2 highlights the three-hour
     * button and sets finish three hours after that pick-up moment.
     */
    private void setReturnPickCarDetailData(){
        if(bookingClick==true){
            viewHolder.llOrderCarInfo.setVisibility(View.VISIBLE);
            viewHolder.btnOrderNow.setVisibility(View.GONE);
            viewHolder.btnOrderCancel.setVisibility(View.VISIBLE);

            switch (rentTimeQuickSelect){
                case -1:
                    viewHolder.quickSelectNone();
                break;

                case 0:
                    viewHolder.quickSelectNone();
                    viewHolder.tvOrderOneHour.setTextColor(ctx.getResources().getColor(R.color.white));
                    viewHolder.tvOrderOneHour.setBackgroundResource(R.color.lightblue);
                    viewHolder.showSelectTime();
                    viewHolder.getAndReturnCarTime(0);
                break;

                case 1:
                    viewHolder.quickSelectNone();
                    viewHolder.tvOrderTwoHour.setTextColor(ctx.getResources().getColor(R.color.white));
                    viewHolder.tvOrderTwoHour.setBackgroundResource(R.color.lightblue);
                    viewHolder.showSelectTime();
                    viewHolder.getAndReturnCarTime(1);
                break;

                case 2:
                    viewHolder.quickSelectNone();
                    viewHolder.tvOrderThreeHour.setTextColor(ctx.getResources().getColor(R.color.white));
                    viewHolder.tvOrderThreeHour.setBackgroundResource(R.color.lightblue);
                    viewHolder.showSelectTime();
                    viewHolder.getAndReturnCarTime(2);
                break;

                case 3:
                    viewHolder.quickSelectNone();
                    viewHolder.tvOrderOneDay.setTextColor(ctx.getResources().getColor(R.color.white));
                    viewHolder.tvOrderOneDay.setBackgroundResource(R.color.lightblue);
                    viewHolder.showSelectTime();
                    viewHolder.getAndReturnCarTime(3);
                break;
            }

            // After a quick select these strings already hold the values just computed. After a
            // dialog pick they hold the last confirmed texts.
            if(getTimeSelect==true){
                viewHolder.tvGetCarTime.setText(getDateStr);
                viewHolder.ivGetCarTimeClock.setVisibility(View.GONE);
                viewHolder.tvGetCarTime.setVisibility(View.VISIBLE);
            }

            if(returnTimeSelect==true){
                viewHolder.tvReturnCarTime.setText(returnDateStr);
                viewHolder.ivReturnCarTimeClock.setVisibility(View.GONE);
                viewHolder.tvReturnCarTime.setVisibility(View.VISIBLE);
            }

            // A list loaded earlier is reused and the saved position reapplied. Only an empty list
            // triggers a new fetch.
            if(insureTypes.size() > 0){
                viewHolder.insureAdapter = new InsureAdapter(ctx, insureTypes);
                viewHolder.spResponse.setAdapter(viewHolder.insureAdapter);
                viewHolder.spResponse.setSelection(insureTypeSelect);
                viewHolder.spResponse.setOnItemSelectedListener(viewHolder.onItemSelectedListenerInsureType(ctx));
            }else{
                getInsureTypeList();
            }
            // Chooses the return point: the one picked elsewhere if a name was set, otherwise the
            // car's home base. Example: with no return point picked, both the row and retOutlets
            // show the car's home base.
            if(returnHomebaseName==null){
                returnHomebaseName2 = modelCar.getHomebase().getName();
                returnHomebaseId2 = modelCar.getHomebase().getId();
            }else{
                returnHomebaseName2 = returnHomebaseName;
                returnHomebaseId2 = returnHomebaseId;
            }
            // This id is the return point that the price check sends.
            retOutlets = returnHomebaseId2;

            viewHolder.tvReturnCarHomebase.setText(returnHomebaseName2);
            // Puts back the free hours saved before leaving, or 0 if none were typed.
            viewHolder.etFreeHourUse.setText(String.valueOf(freeHourSelect));
            // Fills the available_hour format string with the stored usable hours. Example: 2.5
            // becomes the argument "2.5".
            viewHolder.tvFreeHourUse.setText(ctx.getString(R.string.available_hour,String.valueOf(freeHourCanUse)));
        }else{
            // When not booking, the spinner is still filled so it is ready once booking starts.
            getInsureTypeList();
            viewHolder.llOrderCarInfo.setVisibility(View.GONE);
            viewHolder.btnOrderNow.setVisibility(View.VISIBLE);
            viewHolder.btnOrderCancel.setVisibility(View.GONE);
        }

    }

    /**
     * Puts every static booking value back to its starting value, except the return-point fields
     * that onDestroy clears. It is static, so it can be called with no instance around.
     */
    public static void resetDetail(){
        bookingClick = false;
        rentTimeQuickSelect = -1;
        getTimeSelect = false;
        returnTimeSelect = false;
        insureTypeSelect = 0;
        freeHourSelect = 0;
        freeHourCanUse = 0;
    }

    private void loadPageManagerParams() {
        // A missing parameter leaves modelCar, title and carId as they were.
        Object o = pageManager.getPageParam(PageManager.PAGE_PICK_CAR_DETAIL);
        if (o != null) {
            modelCar = (ModelCar) o;
            title = modelCar.getLicensePlateNo();
            carId = modelCar.getId();
        }
    }

    /** get insure type list */
    private void getInsureTypeList(){
        // Cancelling with AsyncTask.cancel(true) stops the old task's onPostExecute from running,
        // which keeps an older result from overwriting a newer one.
        if(taskGetInsureType != null)
            taskGetInsureType.cancel(true);

        taskGetInsureType = new TaskGetInsureType();
        taskGetInsureType.execute();
    }

    /** Task Class **/
    /**
     * Task of geting insureType List
     */
    class TaskGetInsureType extends AsyncTask<Void, Void, List<ModelInsureType>> {

        /**
         * Loads the insurance types off the main thread and fills the spinner.
         * App.showLoading(true) is called here, and onPostExecute calls App.showLoading(false)
         * whatever the result.
         */
        @Override
        protected void onPreExecute() {
            App.showLoading(true);
            super.onPreExecute();
        }

        @Override
        protected List<ModelInsureType> doInBackground(Void... params) {
            // Runs on a background thread and touches no views.
            return Utils.getInsureType(ctx);
        }

        @Override
        protected void onPostExecute(List<ModelInsureType> result) {

            // A null result keeps the previous list and adapter.
            if (result != null) {
                insureTypes.clear();
                insureTypes.addAll(result);

                // A new adapter is built each time the list changes, and the selection listener is
                // attached after the position is set.
                viewHolder.insureAdapter = new InsureAdapter(ctx, insureTypes);
                viewHolder.spResponse.setAdapter(viewHolder.insureAdapter);

                // While booking, the saved position is restored; otherwise the first type is
                // chosen.
                if(bookingClick==true){
                    viewHolder.spResponse.setSelection(insureTypeSelect);
                }else{
                    viewHolder.spResponse.setSelection(0);
                }
                viewHolder.spResponse.setOnItemSelectedListener(viewHolder.onItemSelectedListenerInsureType(ctx));
            }
            App.showLoading(false);
            super.onPostExecute(result);
        }
    }

    /** View Holder Class **/
    /**
     * View Holder
     */
    class ViewHolder {

        /** Views */
        TextView tvCarRetrict;
        TextView tvCarModelName;
        TextView tvCarHomebase;
        TextView tvLifeMileage;
        TextView tvDistance;
        TextView tvCarHourPrice;
        TextView tvCarDayPrice;
        TextView tvCarMileagePrice;
        TextView tvHomebaseAddress;
        TextView tvCarType;
        TextView tvCarCapacity;
        TextView tvCarSeat;
        TextView tvCarColor;
        TextView tvCarEndurance;
        TextView tvCarFile;
        /**
         * Order buttons: now opens the booking form, cancel hides it, cal runs the price check,
         * edit returns from the charge summary to the form, and pay submits.
         */
        Button btnOrderNow, btnOrderCancel, btnOrderEdit, btnOrderCal, btnOrderPay;
        /**
         * Quick rental-length choices. The selected one gets white text on light blue, and
         * quickSelectNone resets all four.
         */
        TextView tvOrderOneHour, tvOrderTwoHour, tvOrderThreeHour, tvOrderOneDay;
        /**
         * The two clock icons stand in for the time texts until a time is chosen; showSelectTime
         * and the pickers swap them out.
         */
        ImageView ivCarType, ivCar, ivGetCarTimeClock, ivReturnCarTimeClock;

        /**
         * llOrderCarInfo holds the booking form and llOrderCalInfo the charge summary.
         * llCarRentalStatus and llCarSpecInfo are hidden while the summary is shown.
         */
        LinearLayout llBannerHomebase, llOrderCarInfo,llOrderCalInfo, llCarRentalStatus;
        LinearLayout llCarSpecInfo, llCarCapacity, llReturnCarHomebase, llGetCarTime ,llReturnCarTime, llItemBottom,llDay1,llDay2,llDay3,llDay4,llDay5,llDay6,llDay7;
        /**
         * Frame in which every day's hour bar and 20-minute bar are stacked. showTimeBar decides
         * which pair is visible.
         */
        FrameLayout flTimeBar;
        TextView tvChsDay1Title,tvChsDay2Title,tvChsDay3Title,tvChsDay4Title,tvChsDay5Title,tvChsDay6Title,tvChsDay7Title;
        TextView tvEngDay1Title,tvEngDay2Title,tvEngDay3Title,tvEngDay4Title,tvEngDay5Title,tvEngDay6Title,tvEngDay7Title;
        TextView tvIsCharging;
        TextView tvFreeHourUse, tvReturnCarHomebase, tvHomebaseType, tvGetCarTime, tvReturnCarTime;
        EditText etFreeHourUse;
        TextView tvOrderGetCarTime, tvOrderReturnCarTime, tvOrderFrozenAmount;
        /**
         * One bar per shown day, indexed by day offset from today, 0 to 6.
         */
        LinearLayout[] llOrdersKedus, llKedus;
        /**
         * Rows added by genTransactionCheckDetail and removed by the edit button.
         */
        LinearLayout llOrderChargesDetail;
        /**
         * Bars under construction. bindViewKedu and bindViewOrdersKedu append cells to these.
         */
        LinearLayout llOrdersKedu, llKedu;
        /**
         * Cells of the bars under construction: 24 one-hour cells in ivBGs and 72 twenty-minute
         * cells in ivOrdersBGs. Both arrays are replaced for each day, so painting must happen
         * right after that day's bars are built.
         */
        ImageView[] ivOrdersBGs, ivBGs;
        TextView tvCarRestrictTitle;
        View viewCarRestrict;
        /**
         * Home base of the car. Its flag decides whether another return point may be picked.
         */
        ModelHomebase homebase;
        /**
         * Both the adapter and the spinner are reused by the outer fragment when it refills the
         * insurance list.
         */
        InsureAdapter insureAdapter = null;
        Spinner spResponse = null;

        /**
         * dateSysStr is today's date as yyyy-MM-dd, written by the restrictions task.
         */
        String dateSysStr, dateRestrsStartStr, dateOrdersStartStr, dateOrdersFinishStr;
        String[] dateOrdersStartStrs, dateOrdersFinishStrs;
        int restrsHoursStart, restrsHoursFinish, restrsMinStart, restrsMinFinish;
        int ordersHoursStart, ordersHoursFinish, ordersMinStart, ordersMinFinish;
        /**
         * Main-thread handler used to queue the restrictions fetch after the orders fetch.
         */
        Handler handler;

        /**
         * Single listener for every clickable view, created in initVars.
         */
        View.OnClickListener onClickListener;
        /**
         * Root view, handed on to the bar builders by setDateTime.
         */
        View mView;

        /** Cars */
        ModelCar ca;

        /** Car View Holder **/
        public ViewHolder(View view, ModelCar car) {
            // ca starts null, so after this check it equals car.
            if (ca != car)
                ca = car;

            mView = view;

            // Order matters: initVars creates the click listener and lists, bindViews finds the
            // views, bindEvents attaches that listener, and only then does setCar fill the views
            // and start the time-bar fetch.
            initVars();
            bindViews(view);
            bindEvents();

            setCar(ca);
        }



        /** Task */
        private TaskGetFreeHour taskGetFreeHour;
        /**
         * Each task field holds the running task, so the matching get method can cancel it before
         * starting another.
         */
        private TaskVehicleTimebarOrders taskVehicleTimebarOrders;
        private TaskVehicleTimebarRestrs taskVehicleTimebarRestrs;
        private TaskGetTransactionSubmit taskGetTransactionSubmit;
        private TaskGetTransactionCheck taskGetTransactionCheck;
        private TaskLoadCarModelImage taskLoadModelImage;

        private void initVars() {
            // Fresh empty lists, so setOrders and setRestrs have something to read before any
            // fetch returns.
            restrsList = new ArrayList<ModelCarRestrs>();
            ordersList = new ArrayList<ModelCarOrders>();

            // One listener serves every clickable view and branches on the view id.
            onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shared by the cases that parse the typed free hours.
                    String hourStr = "";

                    switch (v.getId()) {
                        case R.id.btn_order_now:
                            // Booking needs a login token. Without one, Utils.loginIfNecessary is
                            // called and nothing else changes.
                            if (GlobalVars.getToken() == null) {
                                Utils.loginIfNecessary(ctx);
                            } else {
                                bookingClick = true;
                                llOrderCarInfo.setVisibility(View.VISIBLE);
                                btnOrderNow.setVisibility(View.GONE);
                                btnOrderCancel.setVisibility(View.VISIBLE);
                                // The usable free hours are fetched each time booking starts.
                                getFreeHour();
                            }
                            break;

                        // Only hides the form. The chosen times and the static flags keep their
                        // values.
                        case R.id.btn_order_cancel:
                            llOrderCarInfo.setVisibility(View.GONE);
                            btnOrderNow.setVisibility(View.VISIBLE);
                            btnOrderCancel.setVisibility(View.GONE);
                            break;

                        case R.id.btn_order_edit:
                            // Old charge rows are removed so the next check does not add rows to
                            // them.
                            llOrderChargesDetail.removeAllViews();
                            llOrderCalInfo.setVisibility(View.GONE);
                            llOrderCarInfo.setVisibility(View.VISIBLE);
                            llCarRentalStatus.setVisibility(View.VISIBLE);
                            llCarSpecInfo.setVisibility(View.VISIBLE);
                            btnOrderEdit.setVisibility(View.GONE);
                            btnOrderCancel.setVisibility(View.VISIBLE);
                            break;

                        // Each quick-select case highlights its button, saves its index in the
                        // static, shows the time texts and computes start and finish.
                        case R.id.tv_order_one_hour:
                            quickSelectNone();
                            tvOrderOneHour.setTextColor(ctx.getResources().getColor(R.color.white));
                            tvOrderOneHour.setBackgroundResource(R.color.lightblue);
                            rentTimeQuickSelect = 0;
                            showSelectTime();
                            // Sets finish one hour after the pick-up moment; see
                            // getAndReturnCarTime.
                            getAndReturnCarTime(0);
                            break;

                        case R.id.tv_order_two_hour:
                            quickSelectNone();
                            tvOrderTwoHour.setTextColor(ctx.getResources().getColor(R.color.white));
                            tvOrderTwoHour.setBackgroundResource(R.color.lightblue);
                            rentTimeQuickSelect = 1;
                            showSelectTime();
                            getAndReturnCarTime(1);
                            break;

                        case R.id.tv_order_three_hour:
                            quickSelectNone();
                            tvOrderThreeHour.setTextColor(ctx.getResources().getColor(R.color.white));
                            tvOrderThreeHour.setBackgroundResource(R.color.lightblue);
                            rentTimeQuickSelect = 2;
                            showSelectTime();
                            getAndReturnCarTime(2);
                            break;

                        case R.id.tv_order_one_day:
                            quickSelectNone();
                            tvOrderOneDay.setTextColor(ctx.getResources().getColor(R.color.white));
                            tvOrderOneDay.setBackgroundResource(R.color.lightblue);
                            rentTimeQuickSelect = 3;
                            showSelectTime();
                            getAndReturnCarTime(3);
                            break;

                        // Saves the typed free hours before leaving for page PAGE_MAP, so they can
                        // be restored on return.
                        case R.id.ll_banner_homebase:
                            hourStr = etFreeHourUse.getText().toString();
                            // Only a non-empty string of digits counts. Anything else, such as 2.5
                            // or -1, becomes 0.
                            if (hourStr.length() > 0 && hourStr.matches("[0-9]+")) {
                                freehour = Integer.valueOf(hourStr);
                            } else {
                                freehour = 0;
                            }
                            freeHourSelect = freehour;
                            pageManager.switchPage(PageManager.PAGE_MAP, ca);
                            break;

                        // Day tiles 1 to 7 are today and the six days after it. Each tile shows
                        // its own pair of time bars.
                        case R.id.ll_day1:
                            setDateSelect(1);
                            break;

                        case R.id.ll_day2:
                            setDateSelect(2);
                            break;

                        case R.id.ll_day3:
                            setDateSelect(3);
                            break;

                        case R.id.ll_day4:
                            setDateSelect(4);
                            break;

                        case R.id.ll_day5:
                            setDateSelect(5);
                            break;

                        case R.id.ll_day6:
                            setDateSelect(6);
                            break;

                        case R.id.ll_day7:
                            setDateSelect(7);
                            break;

                        // Both time rows open the same dialog, which branches on the clicked
                        // view's id.
                        case R.id.ll_get_car_time:
                            loadDateTimePicker(v);
                            break;

                        case R.id.ll_return_car_time:
                            loadDateTimePicker(v);
                            break;

                        case R.id.ll_return_car_homebase:
                            // When the home base does not allow a different return point, the
                            // click does nothing.
                            if (homebase.getCanReturn2AtDiffPlace()) {
                                // Set so that onResume reopens the booking panel on the way back.
                                bookingClick = true;
                                hourStr = etFreeHourUse.getText().toString();
                                if (hourStr.length() > 0 && hourStr.matches("[0-9]+")) {
                                    freehour = Integer.valueOf(hourStr);
                                } else {
                                    freehour = 0;
                                }
                                freeHourSelect = freehour;
                                // Page PAGE_RETURN_GRID is the return-point picker. On return,
                                // onResume shows the picked point and makes it the return point
                                // that the check sends.
                                pageManager.switchPage(PageManager.PAGE_RETURN_GRID, ca);
                            }
                            break;

                        case R.id.btn_order_cal:
                            hourStr = etFreeHourUse.getText().toString();
                            if (hourStr.length() > 0 && hourStr.matches("[0-9]+")) {
                                freehour = Integer.valueOf(hourStr);
                            } else {
                                freehour = 0;
                            }
                            freeHourSelect = freehour;
                            // Checks run in order: pick-up time, return time, then typed free
                            // hours against the usable amount. The price check starts only when
                            // all three pass. Example: freehour 0 always passes the third check,
                            // because freeHourCanUse is never below 0 from the shown code.
                            if(start == null){
                                Toast.makeText(ctx, ctx.getString(R.string.car_get_time_select_first), Toast.LENGTH_LONG).show();
                            }else if(finish == null){
                                Toast.makeText(ctx, ctx.getString(R.string.car_return_time_select_first), Toast.LENGTH_LONG).show();
                            }else if(freehour > freeHourCanUse){
                                Toast.makeText(ctx, ctx.getString(R.string.car_freehour_use_error), Toast.LENGTH_LONG).show();
                            }else{
                                getTransactionCheck();
                            }

                            break;

                        // Submits with the current insurance type and free hours. Neither the
                        // times nor the return point are passed here.
                        case R.id.btn_order_pay:
                            getTransactionSubmit();
                            break;
                    }
                }
            };
        }

        /**
         * Bind Views objects
         */
        private void bindViews(View view) {

            // Finds each view and hides what should start hidden: the restriction notice, the
            // capacity row, the charge summary, the booking form, and the cancel and edit buttons.
            tvCarRetrict = (TextView) view.findViewById(R.id.tv_car_retrict);
            tvCarRetrict.setVisibility(View.GONE);
            tvCarModelName = (TextView) view.findViewById(R.id.tv_car_model_name);
            tvLifeMileage = (TextView) view.findViewById(R.id.tv_life_mileage);
            tvIsCharging = (TextView) view.findViewById(R.id.tv_is_charging);
            tvCarHomebase = (TextView) view.findViewById(R.id.tv_car_homebase);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            tvCarHourPrice = (TextView) view.findViewById(R.id.tv_car_rental_price_hour_content);
            tvCarDayPrice = (TextView) view.findViewById(R.id.tv_car_rental_price_day_content);
            tvCarMileagePrice = (TextView) view.findViewById(R.id.tv_car_rental_price_mileage_content);
            tvHomebaseAddress =  (TextView) view.findViewById(R.id.tv_to_homebase);
            tvCarColor =  (TextView) view.findViewById(R.id.tv_car_color);
            tvCarSeat =  (TextView) view.findViewById(R.id.tv_car_seat);
            tvCarType =  (TextView) view.findViewById(R.id.tv_car_type);
            tvCarEndurance =  (TextView) view.findViewById(R.id.tv_car_endurance);
            tvCarFile =  (TextView) view.findViewById(R.id.tv_car_file);

            llCarCapacity = (LinearLayout) view.findViewById(R.id.ll_car_capacity);
            tvCarCapacity =  (TextView) view.findViewById(R.id.tv_car_capacity);
            llCarCapacity.setVisibility(View.GONE);

            llBannerHomebase = (LinearLayout) view.findViewById(R.id.ll_banner_homebase);
            llOrderCalInfo = (LinearLayout) view.findViewById(R.id.ll_order_cal_info);
            llOrderCalInfo.setVisibility(View.GONE);
            llOrderCarInfo = (LinearLayout) view.findViewById(R.id.ll_order_car_info);
            llOrderCarInfo.setVisibility(View.GONE);
            llCarRentalStatus = (LinearLayout) view.findViewById(R.id.ll_car_rental_status);
            llItemBottom = (LinearLayout) view.findViewById(R.id.ll_item_bottom);
            flTimeBar = (FrameLayout) view.findViewById(R.id.fl_time_bar);
            llOrdersKedus = new LinearLayout[7];
            llKedus = new LinearLayout[7];

            llCarSpecInfo = (LinearLayout) view.findViewById(R.id.ll_car_spec_info);
            llReturnCarHomebase  = (LinearLayout) view.findViewById(R.id.ll_return_car_homebase);
            ivCar = (ImageView) view.findViewById(R.id.iv_car);
            ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);

            btnOrderNow = (Button) view.findViewById(R.id.btn_order_now);
            btnOrderCancel = (Button) view.findViewById(R.id.btn_order_cancel);
            btnOrderCancel.setVisibility(View.GONE);
            btnOrderEdit = (Button) view.findViewById(R.id.btn_order_edit);
            btnOrderEdit.setVisibility(View.GONE);

            tvOrderOneHour = (TextView) view.findViewById(R.id.tv_order_one_hour);
            tvOrderTwoHour = (TextView) view.findViewById(R.id.tv_order_two_hour);
            tvOrderThreeHour = (TextView) view.findViewById(R.id.tv_order_three_hour);
            tvOrderOneDay = (TextView) view.findViewById(R.id.tv_order_one_day);

            ivGetCarTimeClock = (ImageView) view.findViewById(R.id.iv_get_car_time_clock);
            ivReturnCarTimeClock = (ImageView) view.findViewById(R.id.iv_return_car_time_clock);
            tvGetCarTime = (TextView) view.findViewById(R.id.tv_get_car_time);
            tvReturnCarTime = (TextView) view.findViewById(R.id.tv_return_car_time);
            llDay1 =  (LinearLayout)view.findViewById(R.id.ll_day1);
            llDay2 =  (LinearLayout)view.findViewById(R.id.ll_day2);
            llDay3 =  (LinearLayout)view.findViewById(R.id.ll_day3);
            llDay4 =  (LinearLayout)view.findViewById(R.id.ll_day4);
            llDay5 =  (LinearLayout)view.findViewById(R.id.ll_day5);
            llDay6 =  (LinearLayout)view.findViewById(R.id.ll_day6);
            llDay7 =  (LinearLayout)view.findViewById(R.id.ll_day7);

            tvChsDay1Title =  (TextView)view.findViewById(R.id.tv_chs_day1_title);
            tvEngDay1Title =  (TextView)view.findViewById(R.id.tv_eng_day1_title);
            tvChsDay2Title =  (TextView)view.findViewById(R.id.tv_chs_day2_title);
            tvEngDay2Title =  (TextView)view.findViewById(R.id.tv_eng_day2_title);
            tvChsDay3Title =  (TextView)view.findViewById(R.id.tv_chs_day3_title);
            tvEngDay3Title =  (TextView)view.findViewById(R.id.tv_eng_day3_title);
            tvChsDay4Title =  (TextView)view.findViewById(R.id.tv_chs_day4_title);
            tvEngDay4Title =  (TextView)view.findViewById(R.id.tv_eng_day4_title);
            tvChsDay5Title =  (TextView)view.findViewById(R.id.tv_chs_day5_title);
            tvEngDay5Title =  (TextView)view.findViewById(R.id.tv_eng_day5_title);
            tvChsDay6Title =  (TextView)view.findViewById(R.id.tv_chs_day6_title);
            tvEngDay6Title =  (TextView)view.findViewById(R.id.tv_eng_day6_title);
            tvChsDay7Title =  (TextView)view.findViewById(R.id.tv_chs_day7_title);
            tvEngDay7Title =  (TextView)view.findViewById(R.id.tv_eng_day7_title);

            llGetCarTime = (LinearLayout) view.findViewById(R.id.ll_get_car_time);
            llReturnCarTime = (LinearLayout) view.findViewById(R.id.ll_return_car_time);

            // Calls App.showLoading(false) while the holder is built.
            App.showLoading(false);
            spResponse = (Spinner) view.findViewById(R.id.sp_response);
            tvFreeHourUse = (TextView) view.findViewById(R.id.tv_free_hour_use);
            etFreeHourUse = (EditText) view.findViewById(R.id.et_free_hour_use);
            tvReturnCarHomebase = (TextView) view.findViewById(R.id.tv_return_car_homebase);
            tvHomebaseType = (TextView) view.findViewById(R.id.tv_homebase_type);

            btnOrderCal = (Button) view.findViewById(R.id.btn_order_cal);
            btnOrderPay = (Button) view.findViewById(R.id.btn_order_pay);
            tvOrderGetCarTime = (TextView) view.findViewById(R.id.tv_order_get_car_time);
            tvOrderReturnCarTime = (TextView) view.findViewById(R.id.tv_order_return_car_time);
            tvOrderFrozenAmount = (TextView) view.findViewById(R.id.tv_order_frozen_amount);

            llOrderChargesDetail =  (LinearLayout)view.findViewById(R.id.ll_order_charges_detail);
            viewCarRestrict = (View) view.findViewById(R.id.view_car_restrict);
            tvCarRestrictTitle = (TextView) view.findViewById(R.id.tv_car_restrict);
            // Handler on the main looper, so posted work runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Bind element with events
         */
        private void bindEvents() {
            // Every clickable view shares onClickListener, which must already exist from initVars.
            llBannerHomebase.setOnClickListener(onClickListener);
            btnOrderNow.setOnClickListener(onClickListener);
            btnOrderCancel.setOnClickListener(onClickListener);
            btnOrderEdit.setOnClickListener(onClickListener);
            tvOrderOneHour.setOnClickListener(onClickListener);
            tvOrderTwoHour.setOnClickListener(onClickListener);
            tvOrderThreeHour.setOnClickListener(onClickListener);
            tvOrderOneDay.setOnClickListener(onClickListener);
            llDay1.setOnClickListener(onClickListener);
            llDay2.setOnClickListener(onClickListener);
            llDay3.setOnClickListener(onClickListener);
            llDay4.setOnClickListener(onClickListener);
            llDay5.setOnClickListener(onClickListener);
            llDay6.setOnClickListener(onClickListener);
            llDay7.setOnClickListener(onClickListener);
            llReturnCarHomebase.setOnClickListener(onClickListener);
            llGetCarTime.setOnClickListener(onClickListener);
            llReturnCarTime.setOnClickListener(onClickListener);
            btnOrderCal.setOnClickListener(onClickListener);
            btnOrderPay.setOnClickListener(onClickListener);

        }

        /** Set car */
        private void setCar(ModelCar car) {

            if (car != null) {
                carId = car.getId();
                // ca and car are the same object after the constructor.
                ModelCarModel carModel = ca.getModel();
                carType = carModel.getType();
                if (carModel != null) {
                    // Type 0 gets the oil icon and any other type gets the bolt icon.
                    int carTypeResId = (carType == 0) ? R.drawable.icon_oil
                            : R.drawable.icon_bolt;
                    if(carModel.getType()== 0){
                        tvLifeMileage.setVisibility(View.GONE);
                    }else{
                        // A missing or empty battery string counts as 0 percent; a decimal one is
                        // cut to whole percent.
                        String evBattery = ca.getEvBattery();
                        if(evBattery != null && !evBattery.isEmpty()){
                            lifeMileagePercentage =  Double.valueOf(evBattery).intValue();
                        }else{
                            lifeMileagePercentage = 0;
                        }
                        // A missing endurance is passed as an empty string, and setLifeMileage
                        // then shows 0.
                        setLifeMileage((ca.getEndurance()!=null)?ca.getEndurance():"");
                    }

                    setIvCarType(carTypeResId);
                    setCarModelName(carModel.getName());
                    // Loads the model image into ivCar on a background task.
                    loadCarModelImage(carModel);
                }

            // Distance in metres: 0 hides the field, values below 1000 show whole metres, and
            // larger values show kilometres with two decimals. Example: 850 gives "850 m" and
            // 1234.5 gives "1.23 km".
            if(ca.getDistance()==0) {
                tvDistance.setVisibility(View.INVISIBLE);
            }else if(ca.getDistance() < 1000){
                setDistance(String.format("%.0f", ca.getDistance())+" m");
            }else{
                setDistance(String.format("%.2f", (ca.getDistance()/1000))+" km");
            }

            homebase = ca.getHomebase();
            Log.d(TAG,"homebase.getName()=="+homebase.getName());
            setCarHomebase((homebase!=null)?homebase.getName():"");
            // Starts the orders fetch, which later builds the seven-day time bars.
            getTimebarTime();

            // Hour and day prices come from the car for either type. Only the mileage fee depends
            // on type: the oil fee for type 0 and the electric fee otherwise.
            setHourPrice((carType == 0) ? ca.getHourPrice() : ca.getHourPrice());
            setDayPrice((carType == 0) ? ca.getDayPrice() : ca.getDayPrice());
            setMileagePrice((carType == 0) ? ca.getOilMileageFee() : ca.getElecMileageFee());
            setHomebaseAddress((homebase!=null)?homebase.getAddress():"");

            // The return point defaults to the car's home base. While booking, onResume then sets
            // the picked one.
            if(pageManager.getPreviousPageId()== PageManager.PAGE_PICK_CAR ||pageManager.getPreviousPageId()== PageManager.PAGE_MY_TRANSACTION_DETAIL) {

                setReturnHomebase((homebase!=null)?homebase.getName():"");
                // retOutlets starts as the home base id, the value the price check sends unless
                // another point is picked.
                retOutlets = homebase.getId();

            }else if(pageManager.getPreviousPageId()== PageManager.PAGE_RETURN_GRID){

                // Uses the return point resolved by an earlier onResume.
                setReturnHomebase((homebase!=null)?returnHomebaseName2:"");
                retOutlets = returnHomebaseId2;

            }else{

                setReturnHomebase((homebase!=null)?homebase.getName():"");
                retOutlets = homebase.getId();

            }

            // The description tells whether the car may be returned at a different place. The same
            // flag gates the return-point row click.
            if(homebase.getCanReturn2AtDiffPlace()){
                tvHomebaseType.setText(ctx.getResources().getString(R.string.car_return_can_diff_place_desc_title));
            }else{
                tvHomebaseType.setText(ctx.getResources().getString(R.string.car_return_diff_place_desc_title));
            }

            // A colour code of -1 leaves the colour field as laid out.
            if(ca.getColor() != -1){
                VehicleColorCode ret = VehicleColorCode.identifyValue(ca.getColor());
                String codeStr = ret.toString(ctx);
                tvCarColor.setText(codeStr);
            }

            // Seat count followed by the seat_count_title string.
            tvCarSeat.setText(carModel.getSeatS()+ctx.getResources().getString(R.string.seat_count_title));

            String carTypeStr;
            if(carType == 0){
                carTypeStr = ctx.getResources().getString(R.string.car_type_oil);
            }else{
                carTypeStr = ctx.getResources().getString(R.string.car_type_electric);
            }
            tvCarType.setText(carTypeStr);

            tvCarEndurance.setText(carModel.getCruiseDescr());
            String s;
            // File code 0 shows the automatic text and any other value shows the manual text.
            if(carModel.getFile()==0){
                s = ctx.getResources().getString(R.string.file_auto);
            }else{
                s = ctx.getResources().getString(R.string.file_manual);
            }
            tvCarFile.setText(s);

                // The capacity row, hidden in bindViews, is shown only for type 0.
                if(carType == 0){
                    tvCarCapacity.setText(carModel.getCapacityDescr());
                    llCarCapacity.setVisibility(View.VISIBLE);
                }

                // When the car's city name contains the district_adapter_city_bj string, the
                // restriction line and its title are hidden.
                if(ca.getCity().getName().contains(ctx.getString(R.string.district_adapter_city_bj))){
                    viewCarRestrict.setVisibility(View.GONE);
                    tvCarRestrictTitle.setVisibility(View.GONE);
                }

            }

        }

        /**
         * Load car image
         */
        private void loadCarImage(ModelCar car) {

            // Displays the model image through Universal Image Loader with
            // GlobalVars.setImageCache() options. A null car or a null URL leaves ivCar unchanged.
            if(car!= null){

                ModelCarModel carModel = car.getModel();

                String iconUrl = carModel.getimgUrl();

                if (iconUrl != null) {

                    ImageLoader.getInstance()
                            .displayImage(iconUrl, ivCar, GlobalVars.setImageCache());
                }

            }
        }

        /**
         * Load car model image
         */
        private void loadCarModelImage(ModelCarModel carModel) {

            // An earlier load that is not yet cancelled is cancelled before a new one starts.
            if (taskLoadModelImage != null && !taskLoadModelImage.isCancelled())
                taskLoadModelImage.cancel(true);


            if (carModel != null) {
                String iconUrl = carModel.getimgUrl();

                if (iconUrl != null) {
                    Log.d(TAG, String.format(
                            "loadCarModelImage() carModel=%s , iconUrl=%s",
                            carModel.dump(), iconUrl));

                    // A new task is created for each load, because an AsyncTask can run only once.
                    taskLoadModelImage = new TaskLoadCarModelImage(ctx, ivCar);
                    taskLoadModelImage.execute(iconUrl);
                }
            }
        }

        /**set Car Type Icon */
        public void setIvCarType(int resId){

            ivCarType.setImageResource(resId);
        }

        /**set Car Model name*/
        public void setCarModelName(String text){

            tvCarModelName.setText(text);
        }

        /**set Distance text for the car*/
        public void setDistance(String text){

            tvDistance.setText(text);
        }

        /**
         * Shows remaining range and battery percent in a font colour chosen by band: 20 or below,
         * above 20 and below 90, 90 to 100, and above 100, which is shown as 100%. Example: 15
         * gets the first colour, 50 the second, and 95 and 120 both get the third. When the car
         * has no endurance value, 0 km and 0% are shown in the first colour and text is not used.
         */
        public void setLifeMileage(String text){

            if(ca.getEndurance()!=null&&!ca.getEndurance().isEmpty()) {
                if (lifeMileagePercentage <= 20) {
                    tvLifeMileage.setText(Html.fromHtml(" <font color='#FF0000'> "+ctx.getResources().getString(R.string.car_life_mileage_title)+text+
                            ctx.getResources().getString(R.string.kilometer)+" ["+lifeMileagePercentage+"%] </font> "));

                } else if (20 < lifeMileagePercentage && lifeMileagePercentage < 90) {
                    tvLifeMileage.setText(Html.fromHtml(" <font color='#FFAD00'> "+ctx.getResources().getString(R.string.car_life_mileage_title)+text+
                            ctx.getResources().getString(R.string.kilometer)+" ["+lifeMileagePercentage+"%] </font> "));

                } else if (90 <= lifeMileagePercentage && lifeMileagePercentage <= 100){
                    tvLifeMileage.setText(Html.fromHtml(" <font color='#0089F4'> "+ctx.getResources().getString(R.string.car_life_mileage_title)+text+
                            ctx.getResources().getString(R.string.kilometer)+" ["+lifeMileagePercentage+"%] </font> "));

                }else if (lifeMileagePercentage > 100){
                    tvLifeMileage.setText(Html.fromHtml(" <font color='#0089F4'> "+ctx.getResources().getString(R.string.car_life_mileage_title)+text+
                            ctx.getResources().getString(R.string.kilometer)+" [100%] </font> "));
                }
            }else {
                tvLifeMileage.setText(Html.fromHtml(" <font color='#FF0000'> "+ctx.getResources().getString(R.string.car_life_mileage_title)+"0"+
                        ctx.getResources().getString(R.string.kilometer)+" [0%] </font> "));
            }

        }

        /**
         * "1" shows the charging text with the blue border; any other value shows the not-charging
         * text with the orange border. Callers pass "0" when the car has no value.
         */
        public void setIsCharging(String text){

            if(text.equals("1")){
                tvIsCharging.setText(Html.fromHtml("<font color='#0094F2'> "+ctx.getResources().getString(R.string.car_charging)+" </font> "));
                tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_blue_border));
            }else{
                tvIsCharging.setText(Html.fromHtml("<font color='#FFB059'> "+ctx.getResources().getString(R.string.car_uncharging)+" </font> "));
                tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
            }
        }

        //set Homebase Name
        public void setCarHomebase(String text){

            tvCarHomebase.setText(text);
        }

        /**
         * Price texts are the currency sign followed by the raw value, with no rounding or
         * formatting.
         */
        public void setHourPrice(float text){

            tvCarHourPrice.setText("\u00A5 " + text);
        }

        public void setDayPrice(float text){

            tvCarDayPrice.setText("\u00A5 "+text);
        }

        public void setMileagePrice(String text){

            tvCarMileagePrice.setText("\u00A5 "+ text);

        }

        /**
         * Longer addresses get smaller text: under 19 characters 18, 19 to 37 characters 16, 38 to
         * 56 characters 14, and 57 or more 12. Example: a 25-character address gets size 16.
         * Callers pass an empty string when there is no home base.
         */
        public void setHomebaseAddress(String text) {

            int textLengh = text.length();

            if (textLengh < 19) {
                tvHomebaseAddress.setTextSize(18);
            } else if(19 <= textLengh && textLengh < 38) {
                tvHomebaseAddress.setTextSize(16);
            } else if(38 <= textLengh && textLengh < 57) {
                tvHomebaseAddress.setTextSize(14);
            } else {
                tvHomebaseAddress.setTextSize(12);
            }

            tvHomebaseAddress.setText(text);
        }

        public void setReturnHomebase(String text){

            tvReturnCarHomebase.setText(text);
        }

        /**
     * Display restricts on car restricted date
     */
        private void setRestrs(String dateSysStr){
 
            // Paints on ivBGs, so it must run right after bindViewStatus builds this day's hour
            // bar.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            if(restrsList != null) {

                // Paints one-hour cells for each restriction that starts on the given day, from
                // the start hour up to but not including the finish hour; minutes are ignored.
                // Example: 08:30 to 11:00 paints cells 8, 9 and 10. If the finish hour is not
                // above the start hour, nothing is painted.
                for (int i = 0; i < restrsList.size(); i++) {

                    ModelCarRestrs modelCarRestrs = restrsList.get(i);
                    Timestamp restrsStart = modelCarRestrs.getRestrsTimeStart();
                    Timestamp restrsFinish = modelCarRestrs.getRestrsTimeFinish();
                    Date dateStart = new Date();
                    dateStart = restrsStart;
                    String dateRestrsStartStr = sdf.format(dateStart);
                    int restrsHoursStart = restrsStart.getHours();
                    int restrsHoursFinish = restrsFinish.getHours();

                    if(dateSysStr.equals(dateRestrsStartStr)){
                        for( int j=restrsHoursStart; j<restrsHoursFinish; j++){
                            ivBGs[j].setImageResource(R.drawable.blue_bg_grey_border);
                        }
                    }


                }

            }

        }

    /**
     * Display orders on car rental date
     */
        private void setOrders(String dateSysStr) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Becomes true once any order covers the current moment, so later orders in the list
            // cannot replace the renting badge.
            boolean renting = false;

            // With no orders, the status badge shows the charge state: hidden for type 0, a
            // full-charge badge above 90 percent, and otherwise the car's charging flag.
            if (ordersList.size() == 0) {
                if (ca.getModel().getType() == 0) {
                    tvIsCharging.setVisibility(View.GONE);
                } else {
                    tvIsCharging.setVisibility(View.VISIBLE);

                    if (lifeMileagePercentage > 90) {
                        tvIsCharging.setText(Html.fromHtml("<font color='#00D062'> " + ctx.getResources().getString(R.string.car_charging_full) + " </font> "));
                        tvIsCharging.setTextSize(10);
                        tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));
                    } else {
                        setIsCharging((ca.getIscharging() != null) ? ca.getIscharging() : "0");
                    }
                }
            } else {
                // Each order first updates the status badge, then draws its own time span on the
                // given day.
                for (int i = 0; i < ordersList.size(); i++) {
                    ModelCarOrders modelCarOrders = ordersList.get(i);

                    Timestamp ordersStart = modelCarOrders.getOrdersTimeStart();
                    Timestamp ordersFinish = modelCarOrders.getOrdersTimeFinish();

                    Date dateOrdersStart = new Date();
                    dateOrdersStart = ordersStart;
                    Date dateOrdersFinish = new Date();
                    dateOrdersFinish = ordersFinish;

                    dateNow = new Date();
                    long diffStartToNow = dateNow.getTime() - dateOrdersStart.getTime();
                    long diffNowToFinish = dateOrdersFinish.getTime() - dateNow.getTime();

                    // An order covers now when it started before this moment and ends after it.
                    if (diffStartToNow > 0 && diffNowToFinish > 0) {
                        tvIsCharging.setText(Html.fromHtml("<font color='#E21A1D'> " + ctx.getResources().getString(R.string.car_renting_text) + " </font> "));
                        tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_red_border));
                        renting = true;
                    } else {
                        // Until an order covering now is found, each order resets the badge to the
                        // charge state, as in the empty-list case.
                        if (!renting) {
                            if (ca.getModel().getType() == 0) {
                                tvIsCharging.setVisibility(View.GONE);
                            } else {
                                if (lifeMileagePercentage > 90) {
                                    tvIsCharging.setText(Html.fromHtml("<font color='#00D062'> " + ctx.getResources().getString(R.string.car_charging_full) + " </font> "));
                                    tvIsCharging.setTextSize(10);
                                    tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));
                                } else {
                                    setIsCharging((ca.getIscharging() != null) ? ca.getIscharging() : "0");
                                }
                            }
                        }
                    }

                    // From here on, the order is drawn on the day given by dateSysStr. The badge
                    // set above does not depend on that day.
                    String dateOrdersStartStr = sdf.format(dateOrdersStart);
                    String dateOrdersFinishStr = sdf.format(dateOrdersFinish);
                    int ordersHoursStart = ordersStart.getHours();
                    int ordersHoursFinish = ordersFinish.getHours();
                    int ordersMinStart = ordersStart.getMinutes();
                    int ordersMinFinish = ordersFinish.getMinutes();

                    Date sysDate = null;
                    Date orderFinishDate = null;
                    try {
                        sysDate = sdf.parse(dateSysStr);
                        orderFinishDate = sdf.parse(dateOrdersFinishStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Shown day minus finish day, both at midnight. Zero or below means the order
                    // ends on the shown day or later.
                    long diffNowToFinish2 = sysDate.getTime() - orderFinishDate.getTime();

                    // An order starting on the shown day is drawn from its own start. If it
                    // finishes on a later day, it is drawn up to 24:00. Example: an order from
                    // 22:20 to 01:00 the next day is drawn from 22:20 to 24:00.
                    if (dateOrdersStartStr.equals(dateSysStr)) {
                        if (!dateOrdersStartStr.equals(dateOrdersFinishStr)) {
                            ordersHoursFinish = 24;
                            ordersMinFinish = 00;
                            setOrdersKedu(ordersHoursStart, ordersHoursFinish, ordersMinStart, ordersMinFinish);
                        } else {
                            setOrdersKedu(ordersHoursStart, ordersHoursFinish, ordersMinStart, ordersMinFinish);
                        }
                    } else {
                        // The order started on an earlier day and has not finished before the
                        // shown day. It is drawn from 00:00 of the shown day, either through to
                        // 24:00 or to its real finish if it ends that day. An order starting on a
                        // later day is not drawn.
                        if (diffNowToFinish2 <= 0 && dateOrdersStart.getTime() < sysDate.getTime()) {
                            if (!dateOrdersFinishStr.equals(dateSysStr)) {
                                ordersHoursStart = 0;
                                ordersMinStart = 00;
                                ordersHoursFinish = 24;
                                ordersMinFinish = 00;
                                setOrdersKedu(ordersHoursStart, ordersHoursFinish, ordersMinStart, ordersMinFinish);
                            } else {
                                ordersHoursStart = 0;
                                ordersMinStart = 00;
                                setOrdersKedu(ordersHoursStart, ordersHoursFinish, ordersMinStart, ordersMinFinish);
                            }
                        }
                    }

                }
            }
        }

    /**
     * Display orders on car rental date
     * @param ordersHoursStart
     * @param ordersHoursFinish
     * @param ordersMinStart
     * @param ordersMinFinish
     */

    private void setOrdersKedu(int ordersHoursStart, int ordersHoursFinish, int ordersMinStart, int ordersMinFinish) {

        int kedusStart = 0;
        int kedusFinish = 0;
        int ordersHoursStartAdd=0;
        // Splits an interval into a leading part of 20-minute cells, whole hour cells, and a
        // trailing part of 20-minute cells, three 20-minute cells per hour. Example: 09:20 to
        // 11:40 gives kedusStart 28, ordersHoursStartAdd 10 and kedusFinish 35, so 20-minute cells
        // 28 and 29, hour cell 10, and 20-minute cells 33 and 34 are painted. A start minute other
        // than 0, 20 or 40 leaves both start values at 0.
        switch (ordersMinStart) {
            case 00:
                kedusStart = ordersHoursStart*3;
                ordersHoursStartAdd = ordersHoursStart;
                break;
            case 20:
                kedusStart = ordersHoursStart*3+1;
                ordersHoursStartAdd = ordersHoursStart+1;
                break;
            case 40:
                kedusStart = ordersHoursStart*3+2;
                ordersHoursStartAdd = ordersHoursStart+1;
                break;
        }

        // A finish of 24:00 gives cell 72, which equals the hour boundary, so no trailing part is
        // painted and the hour cells run through 23.
        switch (ordersMinFinish) {
            case 00:
                kedusFinish = ordersHoursFinish*3;
                break;
            case 20:
                kedusFinish =ordersHoursFinish*3+1;
                break;
            case 40:
                kedusFinish =ordersHoursFinish*3+2;
                break;
        }

        // Boundaries of the whole-hour part, converted into 20-minute cell indexes for comparison
        // with kedusStart and kedusFinish.
        int ordersHoursStartAddKedusStart = ordersHoursStartAdd*3;
        int ordersHoursFinishKedusFinish = ordersHoursFinish*3;

        // The leading part fills from the start slot up to the next whole hour. Example: a start
        // at 09:00 gives 27 on both sides, so nothing is painted here.
        if(ordersHoursStartAddKedusStart-kedusStart != 0) {
            for (int j = kedusStart; j < ordersHoursStartAddKedusStart; j++) {
                ivOrdersBGs[j].setImageResource(R.drawable.red_border);
            }
        }
        // Whole hours, from the first full hour up to but not including the finish hour, go on the
        // hour bar.
        for (int k = ordersHoursStartAdd; k < ordersHoursFinish; k++) {
            ivBGs[k].setImageResource(R.drawable.red_border);
        }

        // The trailing part fills from the finish hour up to the finish slot.
        if(kedusFinish- ordersHoursFinishKedusFinish != 0){
            for (int j = ordersHoursFinishKedusFinish; j< kedusFinish; j++) {
                ivOrdersBGs[j].setImageResource(R.drawable.red_border);
            }
        }

    }


        /**
     * Display time bar
     * @param tag
     * @param view
     */
        private void bindViewKedu(int tag, final View view) {

            // Builds one 36-wide grey hour cell. Before cells 6, 12 and 18 it adds a taller
            // light-blue divider, so the hour bar is split into four six-hour blocks.
            ImageView ivBG = new ImageView(ctx);
            LinearLayout.LayoutParams iv_BG_LayoutParams = new LinearLayout.LayoutParams(
                    Utils.pxToDp2(ctx, 36 ), Utils.pxToDp2(ctx, 36));
            iv_BG_LayoutParams.gravity = Gravity.BOTTOM;
            ivBG.setLayoutParams(iv_BG_LayoutParams);

            ivBG.setImageResource(R.drawable.grey_border);

            // Stored by hour index so that setRestrs and setOrdersKedu can paint it.
            ivBGs[tag] = ivBG;

            View viewLine6, viewLine12, viewLine18;

            switch (tag){

                case 6:
                    viewLine6 = new View(ctx);
                    LinearLayout.LayoutParams view_Line6_LayoutParams = new LinearLayout.LayoutParams(
                            Utils.pxToDp2(ctx, 4 ), Utils.pxToDp2(ctx, 76));
                    view_Line6_LayoutParams.gravity = Gravity.CENTER;
                    viewLine6.setLayoutParams(view_Line6_LayoutParams);
                    viewLine6.setBackgroundResource(R.color.lightblue);
                    llKedu.addView(viewLine6);
                    break;

                case 12:
                    viewLine12 = new View(ctx);
                    LinearLayout.LayoutParams view_Line12_LayoutParams = new LinearLayout.LayoutParams(
                            Utils.pxToDp2(ctx, 4 ), Utils.pxToDp2(ctx, 76));
                    view_Line12_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    viewLine12.setLayoutParams(view_Line12_LayoutParams);
                    viewLine12.setBackgroundResource(R.color.lightblue);
                    llKedu.addView(viewLine12);
                    break;

                case 18:
                    viewLine18 = new View(ctx);
                    LinearLayout.LayoutParams view_Line18_LayoutParams = new LinearLayout.LayoutParams(
                            Utils.pxToDp2(ctx, 4 ), Utils.pxToDp2(ctx, 76));
                    view_Line18_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    viewLine18.setLayoutParams(view_Line18_LayoutParams);
                    viewLine18.setBackgroundResource(R.color.lightblue);
                    llKedu.addView(viewLine18);
                    break;
            }

            // The divider, when any, is added before the cell, so it sits at the start of hours 6,
            // 12 and 18.
            llKedu.addView(ivBGs[tag]);
        }

        /**
         * Builds one day's 24-cell hour bar, paints its restrictions, and adds it hidden to the
         * frame, where showTimeBar reveals it. tag is the day offset, 0 to 6.
         */
        private void bindViewStatus(final int tag, final View view, String dateSysStr) {

            //set ImageView
            ivBGs = new ImageView[24];
            //set Linearlayout
            llKedu = new LinearLayout(ctx);

            // Same width, gravity and bottom margin as the 20-minute bar, so the two line up when
            // stacked.
            FrameLayout.LayoutParams ll_Kedu_LayoutParams = new FrameLayout.LayoutParams(
                    Utils.pxToDp2(ctx, 876), ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_Kedu_LayoutParams.gravity = Gravity.CENTER;
            ll_Kedu_LayoutParams.setMargins(0, 0, 0, Utils.pxToDp2(ctx, 20));
            llKedu.setLayoutParams(ll_Kedu_LayoutParams);
            llKedu.setOrientation(LinearLayout.HORIZONTAL);

            llKedu.setBackgroundResource(R.color.white);
            llKedu.setGravity(Gravity.CENTER);
            llKedu.setTag(tag);

            for (int i = 0; i < 24; i++) {
                bindViewKedu(i, view);
            }
            llKedus[tag] = llKedu;
            // Hidden until its day tile is selected.
            llKedus[tag].setVisibility(View.GONE);

            // Must run now, while ivBGs still holds this day's cells.
            setRestrs(dateSysStr);
            flTimeBar.addView(llKedus[tag]);
        }

        /**
         * Display time bar
         * @param tag
         * @param view
         * @param dateSysStr
         * @param todayDate
         */
        private void bindViewTimeBar(final int tag, final View view, String dateSysStr, Date todayDate) {

            //set ImageView
            ivOrdersBGs = new ImageView[72];
            //set Linearlayout
            llOrdersKedu = new LinearLayout(ctx);
            // Builds one day's 72-cell bar of 20-minute slots. Its cells and dividers are
            // transparent, so the hour bar below shows through except where orders are painted.
            FrameLayout.LayoutParams llOrdersKedu_LayoutParams = new FrameLayout.LayoutParams(
                    Utils.pxToDp2(ctx, 876),    ViewGroup.LayoutParams.WRAP_CONTENT);
            llOrdersKedu_LayoutParams.gravity = Gravity.CENTER;
            llOrdersKedu_LayoutParams.setMargins(0, 0, 0, Utils.pxToDp2(ctx, 20));
            llOrdersKedu.setLayoutParams(llOrdersKedu_LayoutParams);
            llOrdersKedu.setOrientation(LinearLayout.HORIZONTAL);

            llOrdersKedu.setBackgroundResource(R.color.transparent);
            llOrdersKedu.setGravity(Gravity.CENTER);
            llOrdersKedu.setTag(tag);

            // Fills ivOrdersBGs before setOrders paints on it.
            for (int i = 0; i < 72; i++) {
                bindViewOrdersKedu(i, view);
            }
            llOrdersKedus[tag] = llOrdersKedu;
            llOrdersKedus[tag].setVisibility(View.GONE);

            // setOrders also paints hour cells in ivBGs. At this point those cells belong to the
            // same day, because setDateTime builds the hour bar first.
            setOrders(dateSysStr);
            // Added after that day's hour bar, so it is drawn on top of it in the frame.
            flTimeBar.addView(llOrdersKedus[tag]);
        }

        /**
         * Display time bar
         * @param tag
         * @param view
         */
        private void bindViewOrdersKedu(int tag, final View view) {

            // Each slot is 12 wide, a third of a 36-wide hour cell. Transparent dividers before
            // slots 18, 36 and 54 match the hour bar's dividers at hours 6, 12 and 18, which keeps
            // the two bars aligned.
            ImageView ivOrdersBG = new ImageView(ctx);
            LinearLayout.LayoutParams ivOrdersBG_LayoutParams = new LinearLayout.LayoutParams(
                    Utils.pxToDp2(ctx,12), Utils.pxToDp2(ctx, 36));
            ivOrdersBG_LayoutParams.gravity = Gravity.BOTTOM;
            ivOrdersBG.setLayoutParams(ivOrdersBG_LayoutParams);

            ivOrdersBG.setImageResource(R.drawable.transparent_border);

            ivOrdersBGs[tag] = ivOrdersBG;

            View viewLine6, viewLine12, viewLine18;

            switch (tag){

                case 18:
                    viewLine6 = new View(ctx);
                    LinearLayout.LayoutParams view_Line6_LayoutParams = new LinearLayout.LayoutParams(
                            Utils.pxToDp2(ctx, 4 ), Utils.pxToDp2(ctx, 76));
                    view_Line6_LayoutParams.gravity = Gravity.CENTER;
                    viewLine6.setLayoutParams(view_Line6_LayoutParams);
                    viewLine6.setBackgroundResource(R.color.transparent);
                    llOrdersKedu.addView(viewLine6);
                    break;

                case 36:
                    viewLine12 = new View(ctx);
                    LinearLayout.LayoutParams view_Line12_LayoutParams = new LinearLayout.LayoutParams(
                            Utils.pxToDp2(ctx, 4 ), Utils.pxToDp2(ctx, 76));
                    view_Line12_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    viewLine12.setLayoutParams(view_Line12_LayoutParams);
                    viewLine12.setBackgroundResource(R.color.transparent);
                    llOrdersKedu.addView(viewLine12);
                    break;

                case 54:
                    viewLine18 = new View(ctx);
                    LinearLayout.LayoutParams view_Line18_LayoutParams = new LinearLayout.LayoutParams(
                            Utils.pxToDp2(ctx, 4 ), Utils.pxToDp2(ctx, 76));
                    view_Line18_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    viewLine18.setLayoutParams(view_Line18_LayoutParams);
                    viewLine18.setBackgroundResource(R.color.transparent);
                    llOrdersKedu.addView(viewLine18);
                    break;
            }
            llOrdersKedu.addView(ivOrdersBGs[tag]);
        }


    /**
     * Get Vehicle Timebar Orders
     */

        private void getVehicleTimebarOrders(){

            // Replaces any running orders fetch with a new one for the current window.
            if(taskVehicleTimebarOrders != null)
                taskVehicleTimebarOrders.cancel(true);

            taskVehicleTimebarOrders = new TaskVehicleTimebarOrders();
            taskVehicleTimebarOrders.execute();

        }

        /**
         * Get Vehicle Timebar Restrs
         */

        private void getVehicleTimebarRestrs(){

            // Called only from the orders task's posted runnable, so restrictions always load
            // after orders.
            if(taskVehicleTimebarRestrs != null)
                taskVehicleTimebarRestrs.cancel(true);

            taskVehicleTimebarRestrs= new TaskVehicleTimebarRestrs();
            taskVehicleTimebarRestrs.execute();

        }

        /**
         * Get Free Hour
         */
        private void getFreeHour(){

            if(taskGetFreeHour != null)
                taskGetFreeHour.cancel(true);

            taskGetFreeHour = new TaskGetFreeHour();
            taskGetFreeHour.execute();

        }

        /**
         * Replaces a running price check with a new one built from the current field values.
         */
        private void getTransactionCheck(){

            if(taskGetTransactionCheck != null)
                taskGetTransactionCheck.cancel(true);

            taskGetTransactionCheck = new TaskGetTransactionCheck();
            taskGetTransactionCheck.execute();

        }

        /**
         * Replaces a running submit with a new one.
         */
        private void getTransactionSubmit(){

            if(taskGetTransactionSubmit != null)
                taskGetTransactionSubmit.cancel(true);

            taskGetTransactionSubmit = new TaskGetTransactionSubmit();
            taskGetTransactionSubmit.execute();

        }


    /** Task Class **/
    /**
     * Task of getting the usable free hours
     */

        class TaskGetFreeHour extends AsyncTask<Void, Void, String> {

            /**
             * Fetches the usable free hours for the booking form, calling App.showLoading(true)
             * before and App.showLoading(false) after.
             */
            @Override
            protected void onPreExecute() {
                App.showLoading(true);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                return Utils.getCanUseFreeHour();
            }

            @Override
            protected void onPostExecute(String result) {

                if (result != null){

                    // "0.0" also resets the typed free hours to 0. Any other text is parsed as a
                    // number. A null result changes nothing.
                    if( result.equals("0.0")){
                        freehour = 0;
                        freeHourCanUse = 0.0;
                    }else {
                        freeHourCanUse = Double.valueOf(result);
                    }
                    // Shows the server text as given, not the parsed number.
                    tvFreeHourUse.setText(ctx.getString(R.string.available_hour,result));
                }
                App.showLoading(false);
                super.onPostExecute(result);
            }
        }

    /**
     * Task of geting vehicle timebar of Restrs
     */

        class TaskVehicleTimebarRestrs extends AsyncTask<Void, Void, List<ModelCarRestrs>> {

            /**
             * Fetches restrictions for the window. A non-null result triggers building all seven
             * day bars.
             */
            @Override
            protected void onPreExecute() {
                App.showLoading(true);
                super.onPreExecute();
            }

            @Override
            protected List<ModelCarRestrs> doInBackground(Void... params) {
                return Utils.getVehicleTimebarRestrs(String.valueOf(carId), queryStart, queryFinish);
            }

            @Override
            protected void onPostExecute(List<ModelCarRestrs> result) {

                if (result != null ){
                    restrsList = result;
                    // Today's date as yyyy-MM-dd, compared with each restriction's start day.
                    Date sysDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    sysDate = calendar.getTime();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    dateSysStr = sdf.format(sysDate);

                    // Each pass overwrites the notice, so only the last restriction in the list
                    // decides: the notice is visible if it starts today. Example: one starting
                    // today followed by one starting tomorrow leaves it hidden. An empty list
                    // keeps the state set in bindViews.
                    for (int i = 0; i < restrsList.size(); i++) {

                        ModelCarRestrs modelCarRestrs = restrsList.get(i);
                        Timestamp restrsStart = modelCarRestrs.getRestrsTimeStart();
                        Timestamp restrsFinish = modelCarRestrs.getRestrsTimeFinish();
                        Date dateStart = new Date();
                        dateStart = restrsStart;
                        dateRestrsStartStr = sdf.format(dateStart);

                         if(dateSysStr.equals(dateRestrsStartStr)){

                             tvCarRetrict.setVisibility(View.VISIBLE);

                         }else {

                             tvCarRetrict.setVisibility(View.GONE);
                         }
                    }

                    // Builds the bars for all seven days, then selects today's tile.
                    setDateTime();
                    setDateSelect(1);
                }else {
                    // With no result, the bars are not built.
                    tvCarRetrict.setVisibility(View.GONE);
                }
                App.showLoading(false);
                super.onPostExecute(result);
            }
        }

    /**
     * Task of getting vehicle timebar of Orders
     */

        class TaskVehicleTimebarOrders extends AsyncTask<Void, Void, List<ModelCarOrders>> {

            /**
             * Fetches orders for the window first; the restrictions fetch follows from its result.
             */
            @Override
            protected void onPreExecute() {
                App.showLoading(true);
                super.onPreExecute();
            }

            @Override
            protected List<ModelCarOrders> doInBackground(Void... params) {
                return Utils.getVehicleTimebarOrders(String.valueOf(carId), queryStart, queryFinish);
            }

            @Override
            protected void onPostExecute(final List<ModelCarOrders> result) {

                if (result != null){
                    // An empty result keeps the list already held, which starts empty.
                    if (result.size() != 0) {
                        ordersList = result;
                    }

                    // Posting to the main handler starts the restrictions fetch after ordersList
                    // is in place, so setOrders sees the orders when the bars are built. A null
                    // result starts no restrictions fetch, and then no bars are built.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getVehicleTimebarRestrs();
                        }
                    });
                }
                App.showLoading(false);
                super.onPostExecute(result);
            }
        }



        /**
         * Task of geting transacton check
         */

        class TaskGetTransactionCheck extends AsyncTask<Void, Void, ModelTransactionCheck> {

            /**
             * Asks the server to price the booking with the car id, times, insurance type, free
             * hours and return point.
             */
            @Override
            protected void onPreExecute() {
                App.showLoading(true);
                super.onPreExecute();
            }

            @Override
            protected ModelTransactionCheck doInBackground(Void... params) {
                return Utils.getTransactionCheck(ctx, carId, start, finish, insureType, freehour, retOutlets);
            }

            @Override
            protected void onPostExecute(ModelTransactionCheck result) {

                // On failure, the text in Utils.codeStr is shown in a toast. On success, the
                // summary is made visible and filled.
                if ( result == null){
                    Toast.makeText(ctx, Utils.codeStr, Toast.LENGTH_LONG).show();
                }else {

                    llOrderCalInfo.setVisibility(View.VISIBLE);
                    genTransactionCheckDetail(result);

                }
                App.showLoading(false);
                super.onPostExecute(result);
            }
        }

        /**
         * Task of geting transacton submit
         */

        class TaskGetTransactionSubmit extends AsyncTask<Void, Void, TransactionResultCode> {

            /**
             * Submits the priced booking with the insurance type and free hours.
             */
            @Override
            protected void onPreExecute() {
                App.showLoading(true);
                super.onPreExecute();
            }

            @Override
            protected TransactionResultCode doInBackground(Void... params) {
                return Utils.transactionSubmit(ctx, insureType, freehour);
            }

            @Override
            protected void onPostExecute(TransactionResultCode result) {

                // Any result other than SUCCESS, null included, shows the text in Utils.codeStr.
                if ( result != TransactionResultCode.SUCCESS){
                    Toast.makeText(ctx, Utils.codeStr, Toast.LENGTH_LONG).show();
                }else {
                    // Page PAGE_USE_CAR is shown only when the result is SUCCESS.
                    pageManager.switchPage(PageManager.PAGE_USE_CAR);
                }
                App.showLoading(false);
                super.onPostExecute(result);
            }
        }

    /**
     * Set onItemSelectedListener for Insure Type Spinner
     * @param ctx
     * @return
     */
    public AdapterView.OnItemSelectedListener onItemSelectedListenerInsureType(final Context ctx){

        // Records the chosen type's cspId for the check and submit, and its position in the static
        // so the spinner can be restored later.
        return new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ModelInsureType modelInsureType = new ModelInsureType();
                modelInsureType = insureAdapter.getItem(position);
                insureType = modelInsureType.getCspId();
                insureTypeSelect = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }


    /**
     * Opens a date-time dialog for the pick-up or return row, with both pickers set to now. The
     * pick-up confirm rejects a past time, and also a time more than seven days ahead for type 0
     * or more than two hours ahead for type 1. The return confirm needs a pick-up time and a
     * return at least one hour after start. Accepted times are moved to the next 20-minute slot.
     */
    private void loadDateTimePicker(View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.layout_date_time_dialog, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);

        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // Reference point for the pick-up limits, taken when the dialog opens.
        dateNow = calendar.getTime();

        if(v.getId()==R.id.ll_get_car_time){
            builder.setTitle(ctx.getResources().getString(R.string.car_get_time_title));
            builder.setPositiveButton(ctx.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int consts=0;
                    dateGet = new Date();
                    int min = timePicker.getCurrentMinute();
                    // Seconds keep the values set when the dialog opened. So confirming the preset
                    // time unchanged gives a difference of 0, which is accepted.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker
                                    .getCurrentMinute());
                    dateGet = calendar.getTime();
                    Log.d(TAG, "OdateGet==" + dateGet);
                    long diff = dateGet.getTime() - dateNow.getTime();
                    if (diff < 0) {
                        showInvalidDialog(ctx.getResources().getString(R.string.car_time_select_less_than_now_title));
                    }else if(diff>604800000 && carType ==0){
                        showInvalidDialog(ctx.getResources().getString(R.string.car_time_select_more_than_seven_days_title));
                    }else if(diff>7200000 && carType ==1){
                        showInvalidDialog(ctx.getResources().getString(R.string.car_time_select_more_than_two_hours_title));
                    }else {
                        // round the picked minute up to the next 20-minute slot
                        if (min == 0 ) {
                            consts=0;
                        }else if (min> 0 && min<=20){
                            consts=20;
                        }else if (20< min&& min<=40){
                            consts=40;
                        }else{
                            consts=0;
                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                        }
                            // The calendar still holds the picked minute; the rounded minute comes
                            // from the format pattern. Example: 14:35 is written as 14:40, and
                            // 14:50 becomes 15:00 after the hour is added.
                            dateGet = calendar.getTime();
                            SimpleDateFormat getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_00));
                            SimpleDateFormat getSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:00:00");
                        switch (consts) {
                        case 0:
                            getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_00));
                            getSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
                        break;
                        case 20:
                            getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_20));
                            getSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:20:00");
                            break;
                        case 40:
                            getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_40));
                            getSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:40:00");
                            break;
                        }
                        getDateStr = getSdf.format(dateGet);
                        // start holds the full date and time for the server; getDateStr is the
                        // display form.
                        start = getSdf2.format(dateGet);
                        Log.d(TAG, "start==" + start);
                        tvGetCarTime.setText(getDateStr);
                        ivGetCarTimeClock.setVisibility(View.GONE);
                        tvGetCarTime.setVisibility(View.VISIBLE);
                        // Lets onResume restore the pick-up text.
                        getTimeSelect =true;
                        }
                        // Runs even when the pick is rejected, and clears any quick-select
                        // highlight.
                        quickSelectNone();
                        dialog.cancel();
                    }
                });
            builder.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }else if(v.getId()==R.id.ll_return_car_time){
            // The return dialog uses the same title string as the pick-up dialog.
            builder.setTitle(ctx.getResources().getString(R.string.car_get_time_title));
            builder.setPositiveButton(ctx.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int consts=0;
                    dateReturn = new Date();
                    int min = timePicker.getCurrentMinute();
                    calendar.set(datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker
                                    .getCurrentMinute());
                    dateReturn = calendar.getTime();
                    // dateGet is set by a confirmed pick-up or by a quick select.
                    if( dateGet == null ){
                        showInvalidDialog(ctx.getResources().getString(R.string.car_time_select_get_car_time_first_title));
                    }else {
                        Date dateStart = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            // The length is measured from the rounded start string, not from
                            // dateGet. If parsing fails, dateStart keeps the current time.
                            dateStart = sdf.parse(start);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        long diff = dateReturn.getTime() - dateStart.getTime();
                        // Example: a start of 14:40 with a return pick of 15:30 is 50 minutes and
                        // is rejected; 15:40 is accepted.
                        if (diff < 3600000) {
                            showInvalidDialog(ctx.getResources().getString(R.string.car_time_select_booking_more_than_one_hour_title));
                        } else {
                            // round the picked minute up to the next 20-minute slot
                            if (min == 0) {
                                consts=0;
                            }else if (min> 0 && min<=20){
                                consts=20;
                            }else if (20< min&& min<=40){
                                consts=40;
                            }else{
                                consts=0;
                                calendar.add(Calendar.HOUR_OF_DAY, 1);
                            }
                            dateReturn = calendar.getTime();
                            SimpleDateFormat getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_00));
                            SimpleDateFormat getSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:00:00");
                            switch (consts) {
                                case 0:
                                    getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_00));
                                    getSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
                                    break;
                                case 20:
                                    getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_20));
                                    getSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:20:00");
                                    break;
                                case 40:
                                    getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_40));
                                    getSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:40:00");
                                    break;
                            }
                            returnDateStr = getSdf.format(dateReturn);
                            // finish uses the same minute-fixed format that start uses.
                            finish = getSdf2.format(dateReturn);
                            Log.d(TAG, "finish==" + finish);
                            tvReturnCarTime.setText(returnDateStr);
                            ivReturnCarTimeClock.setVisibility(View.GONE);
                            tvReturnCarTime.setVisibility(View.VISIBLE);
                            returnTimeSelect =true;
                        }
                    }
                        // The dialog closes whether or not the pick was accepted.
                        dialog.cancel();

                    }
                });
            builder.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows a prompt whose only button closes it.
     */
    private void showInvalidDialog(String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

        dialog.setTitle(getResources().getString(R.string.prompt));

        dialog.setMessage(message);

        dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {

            }
        });
        dialog.show();
    }

    /**
     * Fills start and finish for a quick rental length. The pick-up moment is dateGet if set;
     * otherwise it is now, which is also stored in dateGet so the return dialog can run. The
     * minute used for rounding comes from the current clock. Example at 09:15 with type 1: the
     * minute rounds to 20, so start is 09:20 and finish is 11:20 the same day.
     */
    private void getAndReturnCarTime(int type){
        SimpleDateFormat getSdf2=null;
        SimpleDateFormat getSdf=null;
        Calendar c = Calendar.getInstance();
        int consts=0;
        int min = c.get(Calendar.MINUTE);
        Date dateNow =  new Date();
        // The local dateNow shadows the field of the same name.
        if( dateGet !=null ){
            dateNow = dateGet;
        }else{
            dateNow = c.getTime();
            dateGet= dateNow;
        }
        // 0 stays at :00, 1 to 20 go to :20, 21 to 40 go to :40, and anything above 40 goes to :00
        // of the next hour.
        if (min == 0) {
            consts=0;
        }else if (min> 0 && min<=20){
            consts=20;
        }else if (20< min&& min<=40){
            consts=40;
        }else{
            consts=0;
            c.setTime(dateNow);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateNow = c.getTime();
        }
    // Each case passes a minType that keeps the same minute in the return string: :20 passes 0,
    // :40 passes 1 and :00 passes 2.
    switch (consts){
        case 0:
            getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_00));
            getSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            getDateStr = getSdf.format(dateNow);
            start = getSdf2.format(dateNow);
            Log.d(TAG, "start==" + start);
            tvGetCarTime.setText(getDateStr);
            setReturnCarTime(type, dateNow, 2);
            break;
        case 20:
            getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_20));
            getSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:20:00");
            getDateStr = getSdf.format(dateNow);
            start = getSdf2.format(dateNow);
            Log.d(TAG, "start==" + start);
            tvGetCarTime.setText(getDateStr);
            setReturnCarTime(type, dateNow, 0);
            break;
        case 40:
            getSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_40));
            getSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:40:00");
            getDateStr = getSdf.format(dateNow);
            start = getSdf2.format(dateNow);
            Log.d(TAG, "start==" + start);
            tvGetCarTime.setText(getDateStr);
            setReturnCarTime(type, dateNow, 1);
            break;
        }
      }

        /**
         * Adds the rental length to dateNow (type 0 one hour, 1 two hours, 2 three hours, 3 one
         * day) and formats the result with the minute chosen by minType. Example: a dateNow at
         * 23:20 with type 0 gives finish at 00:20 on the next day.
         */
        private void setReturnCarTime(int type,Date dateNow,int minType){
            SimpleDateFormat returnSdf=null;
            SimpleDateFormat returnSdf2=null;
        switch (minType){
            case 0:
                returnSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_20));
                returnSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:20:00");
            break;
            case 1:
                returnSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_40));
                returnSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:40:00");
            break;
            case 2:
                returnSdf = new SimpleDateFormat(ctx.getString(R.string.date_format_00));
                returnSdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            break;
        }
        switch (type){
            case 0:
                calendar.setTime(dateNow);
                calendar.add(Calendar.HOUR_OF_DAY,1);
                dateReturn = calendar.getTime();
                returnDateStr = returnSdf.format(dateReturn);
                finish = returnSdf2.format(dateReturn);
                Log.d(TAG, "finish==" + finish);
                tvReturnCarTime.setText(returnDateStr);
            break;
            case 1:
                calendar.setTime(dateNow);
                calendar.add(Calendar.HOUR_OF_DAY,2);
                dateReturn = calendar.getTime();
                returnDateStr = returnSdf.format(dateReturn);
                finish = returnSdf2.format(dateReturn);
                Log.d(TAG, "finish==" + finish);
                tvReturnCarTime.setText(returnDateStr);
            break;
            case 2:
                calendar.setTime(dateNow);
                calendar.add(Calendar.HOUR_OF_DAY,3);
                dateReturn = calendar.getTime();
                returnDateStr = returnSdf.format(dateReturn);
                finish = returnSdf2.format(dateReturn);
                Log.d(TAG, "finish==" + finish);
                tvReturnCarTime.setText(returnDateStr);
            break;
            // A one-day rental adds a calendar day rather than 24 hours.
            case 3:
                calendar.setTime(dateNow);
                calendar.add(Calendar.DATE,1);
                dateReturn = calendar.getTime();
                returnDateStr = returnSdf.format(dateReturn);
                finish = returnSdf2.format(dateReturn);
                Log.d(TAG, "finish==" + finish);
                tvReturnCarTime.setText(returnDateStr);
            break;
        }
    }

    /**
     * Resets all seven day tiles, highlights the chosen one (1 to 7), and shows that day's bars.
     */
    private void setDateSelect(int tag) {

        setDayLayoutNoSelect();
        switch (tag) {
            case 1:
                llDay1.setBackgroundResource(R.color.lightblue);
                tvChsDay1Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay1Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;

            case 2:
                llDay2.setBackgroundResource(R.color.lightblue);
                tvChsDay2Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay2Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;

            case 3:
                llDay3.setBackgroundResource(R.color.lightblue);
                tvChsDay3Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay3Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;

            case 4:
                llDay4.setBackgroundResource(R.color.lightblue);
                tvChsDay4Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay4Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;

            case 5:
                llDay5.setBackgroundResource(R.color.lightblue);
                tvChsDay5Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay5Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;

            case 6:
                llDay6.setBackgroundResource(R.color.lightblue);
                tvChsDay6Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay6Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;

            case 7:
                llDay7.setBackgroundResource(R.color.lightblue);
                tvChsDay7Title.setTextColor(ctx.getResources().getColor(R.color.white));
                tvEngDay7Title.setTextColor(ctx.getResources().getColor(R.color.white));
                showTimeBar(tag);
            break;
        }
    }

    /**
     * Puts every day tile back to a white background with grey text.
     */
    private void setDayLayoutNoSelect() {

        llDay1.setBackgroundResource(R.color.white);
        tvChsDay1Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay1Title.setTextColor(ctx.getResources().getColor(R.color.grey));

        llDay2.setBackgroundResource(R.color.white);
        tvChsDay2Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay2Title.setTextColor(ctx.getResources().getColor(R.color.grey));

        llDay3.setBackgroundResource(R.color.white);
        tvChsDay3Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay3Title.setTextColor(ctx.getResources().getColor(R.color.grey));

        llDay4.setBackgroundResource(R.color.white);
        tvChsDay4Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay4Title.setTextColor(ctx.getResources().getColor(R.color.grey));

        llDay5.setBackgroundResource(R.color.white);
        tvChsDay5Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay5Title.setTextColor(ctx.getResources().getColor(R.color.grey));

        llDay6.setBackgroundResource(R.color.white);
        tvChsDay6Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay6Title.setTextColor(ctx.getResources().getColor(R.color.grey));

        llDay7.setBackgroundResource(R.color.white);
        tvChsDay7Title.setTextColor(ctx.getResources().getColor(R.color.grey));
        tvEngDay7Title.setTextColor(ctx.getResources().getColor(R.color.grey));

    }

    /**
     * Shows the pair of bars at index tag - 1 and hides the rest. The null checks cover a tile
     * click before the bars exist.
     */
    private void showTimeBar(int tag) {

        for(int i=0; i<7; i++){
            if(i == tag-1){
                if(llKedus!= null && llKedus[i]!= null){
                    llKedus[i].setVisibility(View.VISIBLE);
                }
                if(llOrdersKedus!= null && llOrdersKedus[i]!= null){
                    llOrdersKedus[i].setVisibility(View.VISIBLE);
                }
            }else{
                if(llKedus!= null && llKedus[i]!= null){
                    llKedus[i].setVisibility(View.GONE);
                }
                if(llOrdersKedus!= null && llOrdersKedus[i]!= null){
                    llOrdersKedus[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void getTimebarTime(){

        Date todayDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayDate);
        todayDate = calendar.getTime();

        // Digits in the pattern are not pattern letters, so the time part is copied as written.
        SimpleDateFormat sdfTimebarStart = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

        queryStart = sdfTimebarStart.format(todayDate);

        // Adding six days gives a seven-day window that includes today.
        calendar.add(calendar.DATE, 6);

        SimpleDateFormat sdfTimebarFinish = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

        todayDate = calendar.getTime();
        queryFinish = sdfTimebarFinish.format(todayDate);

        // Starts the orders fetch, the first step of the time-bar chain.
        getVehicleTimebarOrders();


    }

    /**
     * Builds both bars for each of the seven days and labels each tile with its weekday name and
     * its MM.dd date.
     */
    public void setDateTime() {

        for(int i=0; i<7; i++){
            Date todayDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todayDate);
            calendar.add(calendar.DATE, i);
            todayDate = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(todayDate);
            String dateTodayStr = sdf2.format(todayDate);
            int week = calendar.get(Calendar.DAY_OF_WEEK);

            // The hour bar is built before the 20-minute bar for the same day, because setOrders
            // paints into that day's hour cells.
            bindViewStatus(i, mView, dateTodayStr);
            bindViewTimeBar(i, mView, dateTodayStr, todayDate);

            switch (i) {
                case 0:
                    tvChsDay1Title.setText(weekChange(week));
                    tvEngDay1Title.setText(dateStr);
                    break;

                case 1:
                    tvChsDay2Title.setText(weekChange(week));
                    tvEngDay2Title.setText(dateStr);
                    break;

                case 2:
                    tvChsDay3Title.setText(weekChange(week));
                    tvEngDay3Title.setText(dateStr);
                    break;

                case 3:
                    tvChsDay4Title.setText(weekChange(week));
                    tvEngDay4Title.setText(dateStr);
                    break;

                case 4:
                    tvChsDay5Title.setText(weekChange(week));
                    tvEngDay5Title.setText(dateStr);
                    break;

                case 5:
                    tvChsDay6Title.setText(weekChange(week));
                    tvEngDay6Title.setText(dateStr);
                    break;

                case 6:
                    tvChsDay7Title.setText(weekChange(week));
                    tvEngDay7Title.setText(dateStr);
                    break;

            }
        }

    }


    /**
     * Resets the four quick-select buttons to dark grey text on a white, grey-bordered background.
     */
    private void quickSelectNone() {

        tvOrderOneHour.setTextColor(ctx.getResources().getColor(R.color.darkgrey));
        tvOrderOneHour.setBackgroundResource(R.drawable.white_bg_grey_border);
        tvOrderTwoHour.setTextColor(ctx.getResources().getColor(R.color.darkgrey));
        tvOrderTwoHour.setBackgroundResource(R.drawable.white_bg_grey_border);
        tvOrderThreeHour.setTextColor(ctx.getResources().getColor(R.color.darkgrey));
        tvOrderThreeHour.setBackgroundResource(R.drawable.white_bg_grey_border);
        tvOrderOneDay.setTextColor(ctx.getResources().getColor(R.color.darkgrey));
        tvOrderOneDay.setBackgroundResource(R.drawable.white_bg_grey_border);

    }

    /**
     * Swaps both clock icons for the time texts.
     */
    private void showSelectTime() {

        ivGetCarTimeClock.setVisibility(View.GONE);
        tvGetCarTime.setVisibility(View.VISIBLE);
        ivReturnCarTimeClock.setVisibility(View.GONE);
        tvReturnCarTime.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the charge summary: one row per detail line, with its name on the left and its total
     * on the right, then a deposit row, then the frozen amount as the deposit plus the sum of all
     * totals. Example: a deposit of 500 with totals 30.5 and 12 gives 542.5. Rows are appended, so
     * the edit button clears them first.
     */
    private void genTransactionCheckDetail(ModelTransactionCheck modelTransactionCheck ) {

        List<ModelTransactionCheckDetail> details = new ArrayList<ModelTransactionCheckDetail>();
        details = modelTransactionCheck.getDetails();
        double deposit = Double.valueOf(modelTransactionCheck.getMargin());
        double csodTotalRealAmount = 0;

        for (int i = 0; i < details.size(); i++) {
            ModelTransactionCheckDetail modelTransactionCheckDetail = details.get(i);
            String csgName = modelTransactionCheckDetail.getCsgName();
            modelTransactionCheckDetail.getCsodPrice();
            String csodCount = modelTransactionCheckDetail.getCsodCount();
            Log.d(TAG,"csodCount=="+csodCount);
            double csodTotalReal = Double.valueOf(modelTransactionCheckDetail.getCsodTotalReal());
            csodTotalRealAmount = csodTotalRealAmount + csodTotalReal;

            FrameLayout flDetails = new FrameLayout(ctx);
            LinearLayout.LayoutParams flDetails_LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            flDetails_LayoutParams.setMargins(5,5,5,5);
            flDetails.setLayoutParams(flDetails_LayoutParams);

            TextView tvCsgName = new TextView(ctx);
            // The name column is 500 pixels wide, which leaves the right side for the amount.
            FrameLayout.LayoutParams tvCsgName_LayoutParams = new FrameLayout.LayoutParams(500,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT| Gravity.CENTER_VERTICAL);
            tvCsgName.setLayoutParams(tvCsgName_LayoutParams);
            // Names containing either of two fixed words get the estimated mileage from csodCount
            // appended.
            if (csgName.contains("公里")|| csgName.contains("里程") ){
                tvCsgName.setText(csgName+" "+"["+ctx.getResources().getString(R.string.estimated_mileage_title)+" "+csodCount+" "+ctx.getResources().getString(R.string.kilometer)+"]");
                tvCsgName.setTextColor(getResources().getColor(R.color.black));
                tvCsgName.setTextSize(14);
            }else if( csgName.contains("小时") ){
                String[] csodCounts=csodCount.split("\\.");
                if( csodCounts[1].equals("0")){
                    tvCsgName.setText(csgName+" "+"["+csodCounts[0]+ctx.getResources().getString(R.string.car_hour_title)+"]");
                    tvCsgName.setTextColor(getResources().getColor(R.color.black));
                    tvCsgName.setTextSize(14);
                }else if(csodCounts[1].equals("33")){
                    tvCsgName.setText(csgName+" "+"["+csodCounts[0]+ctx.getResources().getString(R.string.car_hour_title)+" "+"20"+ctx.getResources().getString(R.string.charge_name_minute_title)+"]");
                    tvCsgName.setTextColor(getResources().getColor(R.color.black));
                    tvCsgName.setTextSize(14);
                }else if(csodCounts[1].equals("67")){
                    tvCsgName.setText(csgName+" "+"["+csodCounts[0]+ctx.getResources().getString(R.string.car_hour_title)+" "+"40"+ctx.getResources().getString(R.string.charge_name_minute_title)+"]");
                    tvCsgName.setTextColor(getResources().getColor(R.color.black));
                    tvCsgName.setTextSize(14);
                }
            }else {
                tvCsgName.setText(csgName);
                tvCsgName.setTextColor(getResources().getColor(R.color.black));
                tvCsgName.setTextSize(14);
            }

            TextView tvCsodPrice = new TextView(ctx);
            FrameLayout.LayoutParams tvCsodPrice_LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            tvCsodPrice.setLayoutParams(tvCsodPrice_LayoutParams);
            // The amount is the server string as given, placed between the currency sign and the
            // unit.
            tvCsodPrice.setText("\u00A5 "+modelTransactionCheckDetail.getCsodTotalReal()+" 元");
            tvCsodPrice.setTextColor(getResources().getColor(R.color.black));
            tvCsodPrice.setTextSize(14);

            flDetails.addView(tvCsgName);
            flDetails.addView(tvCsodPrice);
            llOrderChargesDetail.addView(flDetails);
        }

        // The deposit row uses the same layout as the detail rows, with a name column that wraps
        // its content.
        FrameLayout flDetails = new FrameLayout(ctx);
        LinearLayout.LayoutParams flDetails_LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flDetails_LayoutParams.setMargins(5,5,5,5);
        flDetails.setLayoutParams(flDetails_LayoutParams);

        TextView tvCsgName = new TextView(ctx);
        FrameLayout.LayoutParams tvCsgName_LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT| Gravity.CENTER_VERTICAL);
        tvCsgName.setLayoutParams(tvCsgName_LayoutParams);
        tvCsgName.setText(ctx.getResources().getString(R.string.car_deposit_charges_title));
        tvCsgName.setTextColor(getResources().getColor(R.color.black));
        tvCsgName.setTextSize(14);

        TextView tvCsodPrice = new TextView(ctx);
        FrameLayout.LayoutParams tvCsodPrice_LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        tvCsodPrice.setLayoutParams(tvCsodPrice_LayoutParams);
        tvCsodPrice.setText("\u00A5 "+String.valueOf(deposit)+" 元");
        tvCsodPrice.setTextColor(getResources().getColor(R.color.black));
        tvCsodPrice.setTextSize(14);

        flDetails.addView(tvCsgName);
        flDetails.addView(tvCsodPrice);
        llOrderChargesDetail.addView(flDetails);

        // Summed as a double and shown as a float.
        float frozenAmount = (float) (deposit + csodTotalRealAmount);

        // Copies the chosen times into the summary.
        tvOrderGetCarTime.setText(getDateStr);
        tvOrderReturnCarTime.setText(returnDateStr);
        tvOrderFrozenAmount.setText("\u00A5 "+String.valueOf(frozenAmount)+" 元");

        // Switches from the form to the summary: the booking form, rental status and specs are
        // hidden, and edit replaces cancel.
        llOrderCarInfo.setVisibility(View.GONE);
        llCarRentalStatus.setVisibility(View.GONE);
        llCarSpecInfo.setVisibility(View.GONE);
        btnOrderEdit.setVisibility(View.VISIBLE);
        btnOrderCancel.setVisibility(View.GONE);

    }

    /**
     * Maps a Calendar day-of-week constant to its string resource. Any other value returns null.
     */
    public String weekChange(int week){

        String weekDay = null;

            switch (week) {
                case Calendar.SUNDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_sun_title);
                    break;
                case Calendar.MONDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_mon_title);
                    break;
                case Calendar.TUESDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_tue_title);
                    break;
                case Calendar.WEDNESDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_wed_title);
                    break;
                case Calendar.THURSDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_thu_title);
                    break;
                case Calendar.FRIDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_fri_title);
                    break;
                case Calendar.SATURDAY:
                    weekDay = ctx.getResources().getString(R.string.car_time_sat_title);
                    break;

            }
        return weekDay;
    }

    }
}

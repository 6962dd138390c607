/*
 * Shows a paged, distance-sorted list of cars and a popup filter (city, district, car model,
 * homebase) that feeds the same list. On resume, defineReloadList reads the page manager's current
 * and previous page and FragmentGrid.source to decide whether to redisplay the kept list, fetch
 * again, or run setNearBy. setNearBy picks query parameters from the nearest homebase, the saved
 * GlobalVars choices or fixed defaults, and getCars then runs TaskGetCar. Fetched cars without a
 * homebase are dropped; the rest go through setCarListSort, which sets distances, refills the
 * adapter and switches between list and empty view. Lists, adapter, view holder, handler and query
 * parameters are static and shared with the static Filter class, so initVars and bindViews must
 * have run before any result is applied.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.CarModelAdapter;
import com.tortelin.evmotorist.adapter.DistrictAdapter;
import com.tortelin.evmotorist.adapter.PickCarAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.config.OnCommonDataDownloadListener;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.util.ImageUtil;
import com.tortelin.evmotorist.util.Utils;
import com.tortelin.evmotorist.view_components.XListView;
import com.tortelin.slidingnavigator.SlidingNavigator2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Displays all possible Cars(list of cars)
 * with specified filters
 */
public class FragmentPickCar extends BaseFragment implements XListView.IXListViewListener, OnCommonDataDownloadListener {
    static String TAG = FragmentPickCar.class.getSimpleName();
    ModelCar carModel;
    /**
     * carList holds the latest fetched page, keeping only cars that have a homebase; carListSort
     * is what the list shows, rebuilt on page 0 and appended to on later pages.
     */
    static List<ModelCar> carList;
    static List<ModelCar> carListSort;
    /**
     * Static so that the static Filter methods and setCarListSort can reach the views; each
     * bindViews call replaces it.
     */
    static ViewHolder viewHolder;
    static PageManager mPageManager;
    SimpleDateFormat sDateFormat;
    String date;
    static PickCarAdapter pickCarAdapter;
    /**
     * Handler on the main looper; worker-thread results and delayed load-more work are posted here
     * so lists and views change only on the UI thread.
     */
    static Handler mHandler;
    /**
     * The next five values are the query passed to Utils.getCarsAll in the order pageNo, host,
     * model, outlets, area; the reset paths set model, outlets and area to -1 when nothing is
     * chosen.
     */
    static int pageNo = 0;
    static int host = 2;
    static int model = -1;
    static int outlets = -1;
    static int area = -1;
    /**
     * Only read here, in onLoadMore: when false, the next load-more turns the footer off instead
     * of fetching.
     */
    public static boolean next;
    /**
     * The most recent fetch; getCars cancels it before starting another.
     */
    TaskGetCar taskGetCar;
    SlidingNavigator2 slidingNavigator;
    SimpleDateFormat sdf;
    String dateNowStr;
    /**
     * Starts true and is set false by onPause once car models and homebases are both loaded, after
     * which the grid "around me" branch and the final branch of defineReloadList stop fetching
     * again.
     */
    boolean reloadCars = true;
    Calendar calendar;
    /**
     * Closest homebase found by setNearBy; setHomebaseParams and the dialog's confirm button read
     * it.
     */
    ModelHomebase NearByHomebase;
    /**
     * Position of the last tapped row, used by setUnReloadListView to scroll back to it.
     */
    int itemClick = 0;
    /**
     * True after setHomebaseCity fills the spinners from a homebase picked on the grid, so the
     * city and district listeners keep that homebase instead of resetting it; the district
     * listener clears it on its next source-0 call.
     */
    static boolean isSetHomebaseByGrid = false;

    /**
     * Holds all widgets of listView
     */
    class ViewHolder {
        XListView lvCar;
        RelativeLayout rldummy;
        TextView tvDummyTxt;

        public ViewHolder(View view) {
            bindViews(view);
        }

        /**
         * Pull-to-refresh is off and load-more on; the list starts hidden so the empty text shows
         * until a result sets visibility.
         */
        private void bindViews(View view) {
            lvCar = (XListView) view.findViewById(R.id.lv_car);
            rldummy = (RelativeLayout) view.findViewById(R.id.rl_dummy);
            tvDummyTxt = (TextView) view.findViewById(R.id.tv_dummy_txt);
            lvCar.setPullRefreshEnable(false);
            lvCar.setPullLoadEnable(true);
            setLvCarVisibility(View.GONE);
        }

        /**
         * The adapter is sorted by distance before it is attached, and the row listener is set
         * again on each call.
         */
        public void setLvPickCarAdapter(PickCarAdapter pickCarAdapter) {
            pickCarAdapter.sortByDistance();
            lvCar.setAdapter(pickCarAdapter);
            lvCar.setOnItemClickListener(onItemClickListenerRow());
        }

        //When you clicks on ListView item, then you get detailed information
        private AdapterView.OnItemClickListener onItemClickListenerRow() {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Remembered so that returning from the detail page restores the scroll
                    // position.
                    itemClick = position;
                    if (Filter.popupWindow != null) {
                        Filter.popupWindow.dismiss();
                    }
                    // The tapped car goes to the detail page as the switch argument; an open
                    // filter popup is dismissed first so it does not stay over the new page.
                    ModelCar modelCar = (ModelCar) parent.getItemAtPosition(position);
                    FragmentPickCarDetail.resetDetail();
                    pageManager.switchPage(PageManager.PAGE_PICK_CAR_DETAIL, modelCar);
                }
            };
        }

        /**
         * Looks up the row image by a tag equal to the image path; when no such view exists,
         * findViewWithTag yields null and the resulting NullPointerException is caught and logged.
         */
        ImageUtil.ImageCallback callback1 = new ImageUtil.ImageCallback() {
            @Override
            public void loadImage(Bitmap bitmap, String imagePath) {
                try {
                    ImageView img = (ImageView) lvCar.findViewWithTag(imagePath);
                    img.setImageBitmap(bitmap);
                } catch (NullPointerException e) {
                    Log.e("error", "ImageView = null");
                }
            }
        };

        /**
         * Any value other than VISIBLE, such as INVISIBLE, is treated like GONE: the list is
         * hidden and the "no car" text is shown.
         */
        public void setLvCarVisibility(int visibility) {
            if (visibility == View.VISIBLE) {
                lvCar.setVisibility(View.VISIBLE);
                rldummy.setVisibility(View.GONE);
            } else {
                lvCar.setVisibility(View.GONE);
                tvDummyTxt.setText(ctx.getString(R.string.car_no_car));
                rldummy.setVisibility(View.VISIBLE);
            }
        }

    }

    //asynchronous task for getting CarsList from server
    class TaskGetCar extends AsyncTask<Void, Void, List<ModelCar>> {

        @Override
        protected void onPreExecute() {
            //show Loading icon when the program go to execute CarsList
            App.showLoading(true);
            super.onPreExecute();
        }

        @Override
        protected List<ModelCar> doInBackground(Void... params) {
            // Filter's city and district are set to the query being run, so a later filter submit
            // in loadData_getCars starts from the same area.
            Filter.cityHomebase = host;
            Filter.districtHomebase = area;
            // Runs on a worker thread and reads the static query fields as they are at that
            // moment.
            return Utils.getCarsAll(pageNo, host, model, outlets, area);
        }

        @Override
        protected void onPostExecute(List<ModelCar> list) {
            // A null result leaves the shown list as it was and only hides the loading indicator.
            // Otherwise carList is cleared, so it holds only this page, and setCarListSort either
            // rebuilds or appends depending on pageNo.
            if (list != null) {
                carList.clear();
                for (int i = 0; i < list.size(); i++) {

                    ModelCar car = list.get(i);
                    ModelHomebase homebase = car.getHomebase();
                    //Displays only Cars, whose Homebase is not NULL
                    if (homebase != null) {
                        carList.add(car);
                    }
                }
                //Define the distance between device location and Car location,
                //then sort all of the Cars by distance
                setCarListSort(carList);
            } else {
                App.showLoading(false);
            }
            super.onPostExecute(list);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        //Adds OnCommonDataDownloadListener listener
        GlobalVars.addListener(this);
        //Defines situations in which List with Cars should be reloaded
        defineReloadList();
        super.onResume();
    }

    //Defines situations in which List with Cars should be reloaded
    private void defineReloadList() {
        //GridFragement -> Show around me, then show PickCar List with Cars
        if (mPageManager.getPreviousPageId() == PageManager.PAGE_GRID && FragmentGrid.source == 0 && reloadCars) {
            pageNo = 0;
            getCars();
            //MapFragment -> Choose Homebase from Map
        } else if (mPageManager.getPageId() == PageManager.PAGE_GRID && FragmentGrid.source != 0) {
            setUnReloadListView();
            //PickCar Filters -> MapFragement -> Choose Homebase in Map
        } else if (mPageManager.getPreviousPageId() == PageManager.PAGE_GRID && FragmentGrid.source != 0) {
            setUnReloadListView();
            //CarDetail -> PickCar List with Cars
        } else if (mPageManager.getPageId() == PageManager.PAGE_PICK_CAR_DETAIL || mPageManager.getPageId() == PageManager.PAGE_LOGIN || mPageManager.getPageId() == PageManager.PAGE_REGISTER ||
                mPageManager.getPageId() == PageManager.PAGE_USE_CAR || mPageManager.getPageId() == PageManager.PAGE_GRID || mPageManager.getPageId() == PageManager.PAGE_CHARGE_POLE || mPageManager.getPageId() == PageManager.PAGE_MINE || mPageManager.getPageId() == PageManager.PAGE_GRADE_REMARK) {
            setUnReloadListView();
        } else {
            Log.d(TAG, "onResume() reloadCars==" + reloadCars);
            if (reloadCars) {
                //First opening the application(List Of Cars opening)
                if (carList != null && carListSort != null) {
                    carList.clear();
                    carListSort.clear();
                    pageNo = 0;
                }

                setNearBy();
            }
        }
    }

    //If List with Cars should not be relaoded
    private void setUnReloadListView() {
        // Redisplays carListSort without a request and scrolls back to itemClick; carListSort must
        // already exist here. Resetting FragmentGrid.source to 0 keeps the next resume from taking
        // a grid-return branch again.
        pickCarAdapter.setCars(carListSort);
        viewHolder.setLvPickCarAdapter(pickCarAdapter);
        if (carListSort.size() > 0) {
            viewHolder.setLvCarVisibility(View.VISIBLE);
            viewHolder.lvCar.setSelection(itemClick);
        } else {
            viewHolder.setLvCarVisibility(View.GONE);
        }
        FragmentGrid.source = 0;
    }

    @Override
    public void onPause() {
        // The listener is removed so homebase downloads no longer call setNearBy while the page is
        // hidden.
        GlobalVars.removeListener(this);
        Log.d(TAG, "onPause() reloadCars==" + reloadCars);
        if (GlobalVars.getCarModels().size() > 0 && GlobalVars.getHomebases().size() > 0) {
            reloadCars = false;
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initVars(Activity activity) {
        // carList is created before the adapter so the adapter starts bound to this list.
        carList = new ArrayList<>();
        pickCarAdapter = new PickCarAdapter(ctx, carList);
        mPageManager = PageManager.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
        Date dateNow = new Date();
        // The time is taken once here; dateNowStr serves as "now" in getIsShowDialogTime and is
        // what the dialog's cancel button saves.
        calendar = Calendar.getInstance();
        dateNow = calendar.getTime();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateNowStr = sdf.format(dateNow);
    }


    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        View ret = inflater.inflate(R.layout.fragment_pick_car, container, false);
        // A new ViewHolder replaces the static one, and the fragment becomes the list's load-more
        // listener.
        viewHolder = new ViewHolder(ret);
        viewHolder.lvCar.setXListViewListener(this);
        return ret;
    }


    @Override
    public void onRefresh() {
    }

    //Loads the next page of Cars after a short delay
    @Override
    public void onLoadMore() {
        // Runs 2000 ms later on the main thread. With next set it moves to the following page and
        // fetches; onLoad stops the footer indicator at once, before that fetch returns. Otherwise
        // load-more is turned off until setCarListSort turns it on again for a new page 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (next) {
                    pageNo++;
                    getCars();
                    onLoad();
                } else {
                    viewHolder.lvCar.setPullLoadEnable(false);
                }
            }
        }, 2000);
    }

    /**
     * Stops both list indicators and stamps the refresh time with the current time in yyyy-MM-dd
     * HH:mm:ss form.
     */
    protected void onLoad() {
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sDateFormat.format(new java.util.Date());
        viewHolder.lvCar.stopRefresh();
        viewHolder.lvCar.stopLoadMore();
        viewHolder.lvCar.setRefreshTime(date);
    }

    /**
     * Resets the filter spinners to their first entries and the homebase to "any", but only when
     * the popup's widgets have been built, since spCitySelect stays null until then.
     */
    public static void initPickCarVars(Context ctx) {
        FragmentGrid.source = 0;
        if (Filter.spCitySelect != null) {
            Filter.spCitySelect.setSelection(0);
            Filter.spDistrictSelect.setSelection(0);
            Filter.spCarModelSelect.setSelection(0);
            Filter.nameHomebase = ctx.getResources().getString(R.string.chargepoles_with_any_homebase);
            Filter.idHomebase = -1;
        }
    }

    /**
     * Static holder for the filter popup; the popup is built once, so its widgets and chosen
     * values carry over between openings.
     */
    public static class Filter {

        static View viewFilter;
        static Spinner spCitySelect = null;
        static Spinner spDistrictSelect = null;
        static Spinner spCarModelSelect = null;
        static TextView tvHomebaseSelect;
        static DistrictAdapter districtAdapterCity = null;
        static DistrictAdapter districtAdapterDistrict = null;
        static CarModelAdapter carModelAdapter = null;
        static List<ModelDistrict> districts = null;
        static List<ModelDistrict> arrayListCity = null;
        static List<ModelCarModel> arrayListCarModel = null;
        static ModelCarModel carModel;
        static String nameCarModel;

        //district of the Homebase, where Car is placed
        static int districtId;
        //city of the Homebase, where Car is placed
        static int cityHomebase;
        //district of the Homebase, where Car is placed
        static int districtHomebase;

        static int idCarModel;
        static int carModelId;
        /**
         * idHomebase -1 together with the "any homebase" text means no homebase is chosen; the
         * filter button copies idHomebase into outlets.
         */
        static String nameHomebase;
        static int idHomebase;

        static LinearLayout llHomebaseSelect;
        static Button btn_filter;
        static ModelDistrict modelDistrictCity;
        static ModelDistrict modelDistrictDistrict;
        public static PopupWindow popupWindow;
        static View.OnClickListener onClickListener;
        static PickCarAdapter pickCarAdapter;

        //show Car Filter Window according situations
        public static void showCarFilterWindow(View parent, Context ctx) {
            // Source 0 builds the popup once, then shows it. The build order matters: bindView
            // needs the adapters and nameHomebase from loadData, and bindEvents needs the listener
            // that initVars creates. Source 2 reuses a popup that must already exist; any other
            // source shows nothing.
            switch (FragmentGrid.source) {
                case 0:
                    isSetHomebaseByGrid = false;
                    if (popupWindow == null) {
                        viewFilter = ((LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_pick_car_filter, null);
                        loadData(ctx);
                        bindView(ctx);
                        initVars(ctx);
                        bindEvents(ctx);
                        popupWindow = new PopupWindow(
                                viewFilter,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // The popup is placed 100 dp from the top; at a density of 2 that is y = 200
                    // px.
                    int y = Utils.dpToPx(ctx, 100);
                    popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, y);
                    break;
                case 2:
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    int Y = Utils.dpToPx(ctx, 100);
                    popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, Y);
                    break;

                default:
                    break;
            }
        }

        //load data sources which will be used in PickCar Filter
        private static void loadData(Context ctx) {
            // Only top-level districts (no parent) become cities, and the current city goes first:
            // GlobalVars host when set, otherwise the static host. Example: cities 1, 2, 3 with
            // host 2 give the order 2, 1, 3, so selecting position 0 in bindView preselects the
            // current city.
            arrayListCity = new ArrayList<ModelDistrict>();

            districts = GlobalVars.getDistricts();

            if (GlobalVars.getHost() != -1) {
                for (int i = 0; i < districts.size(); i++) {
                    ModelDistrict modelDistrict = districts.get(i);
                    ModelDistrict parentDistrict = modelDistrict.getParent();
                    if (parentDistrict == null && modelDistrict.getId() == GlobalVars.getHost()) {
                        arrayListCity.add(modelDistrict);
                    }
                }
                for (int i = 0; i < districts.size(); i++) {
                    ModelDistrict modelDistrict = districts.get(i);
                    ModelDistrict parentDistrict = modelDistrict.getParent();
                    if (parentDistrict == null && modelDistrict.getId() != GlobalVars.getHost()) {
                        arrayListCity.add(modelDistrict);
                    }

                }
            } else {
                for (int i = 0; i < districts.size(); i++) {
                    ModelDistrict modelDistrict = districts.get(i);
                    ModelDistrict parentDistrict = modelDistrict.getParent();
                    if (parentDistrict == null && modelDistrict.getId() == host) {
                        arrayListCity.add(modelDistrict);
                    }
                }
                for (int i = 0; i < districts.size(); i++) {
                    ModelDistrict modelDistrict = districts.get(i);
                    ModelDistrict parentDistrict = modelDistrict.getParent();
                    if (parentDistrict == null && modelDistrict.getId() != host) {
                        arrayListCity.add(modelDistrict);
                    }
                }
            }
            districtAdapterCity = new DistrictAdapter(ctx, true, arrayListCity);

            arrayListCarModel = new ArrayList<ModelCarModel>();
            // The adapter uses the GlobalVars car model list itself; the ArrayList created just
            // before it is replaced.
            arrayListCarModel = GlobalVars.getCarModels();
            carModelAdapter = new CarModelAdapter(ctx, arrayListCarModel);
            // A saved GlobalVars homebase wins and is copied into outlets, with an empty name when
            // its id is not found. Otherwise outlets -1 means "any", and any other outlets value
            // is taken as the homebase and must be found by getHomebaseById.
            if (GlobalVars.getHomebase() != -1) {
                idHomebase = GlobalVars.getHomebase();
                outlets = idHomebase;
                if (GlobalVars.getHomebaseById(idHomebase) != null) {
                    nameHomebase = GlobalVars.getHomebaseById(idHomebase).getName();
                }
                else {
                    nameHomebase = "";
                }
            } else {
                if (outlets == -1) {
                    nameHomebase = ctx.getResources().getString(R.string.chargepoles_with_any_homebase);
                    idHomebase = -1;
                    outlets = idHomebase;
                } else {
                    idHomebase = outlets;
                    nameHomebase = GlobalVars.getHomebaseById(idHomebase).getName();
                }
            }
        }

        private static void bindView(Context ctx) {
            spCitySelect = (Spinner) viewFilter.findViewById(R.id.sp_city_select);
            spDistrictSelect = (Spinner) viewFilter.findViewById(R.id.sp_district_select);
            spCarModelSelect = (Spinner) viewFilter.findViewById(R.id.sp_car_model_select);
            tvHomebaseSelect = (TextView) viewFilter.findViewById(R.id.tv_homebase_select);
            tvHomebaseSelect.setText(nameHomebase);
            btn_filter = (Button) viewFilter.findViewById(R.id.btn_filter);
            llHomebaseSelect = (LinearLayout) viewFilter.findViewById(R.id.ll_homebase_select);


            // Position 0 is the current city because of the order loadData built.
            spCitySelect.setAdapter(districtAdapterCity);
            spCitySelect.setSelection(0);
            spCitySelect.setOnItemSelectedListener(onItemSelectedListenerCity(ctx));

            spCarModelSelect.setAdapter(carModelAdapter);
            if (GlobalVars.getCarModel() != -1) {
                // Spinner position i + 1 is used because position 0 of the car model adapter is
                // taken to be the no-model choice; the listener is attached after the selection,
                // also when the saved model is no longer in the list.
                for (int i = 0; i < arrayListCarModel.size(); i++) {
                    ModelCarModel item = arrayListCarModel.get(i);
                    if (item.getId() == GlobalVars.getCarModel()) {
                        spCarModelSelect.setSelection(i + 1);
                    }
                }
                spCarModelSelect.setOnItemSelectedListener(onItemSelectedListenerCarModel(ctx));
            } else {
                spCarModelSelect.setSelection(0);
                spCarModelSelect.setOnItemSelectedListener(onItemSelectedListenerCarModel(ctx));
            }
        }

        private static void bindEvents(Context ctx) {
            // One listener serves both views and dispatches on the view id.
            btn_filter.setOnClickListener(onClickListener);
            llHomebaseSelect.setOnClickListener(onClickListener);
        }

        private static void initVars(final Context ctx) {
            // The filter button closes the popup, swaps the activity's filter button back in for
            // the cancel text, copies the chosen homebase into outlets and starts a fetch; the
            // homebase row opens the grid instead.
            onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_filter:
                            // Source 0 makes the next opening of the filter take the normal
                            // build-and-show branch.
                            FragmentGrid.source = 0;
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                MotoristActivity2.filterButton.setVisibility(View.VISIBLE);
                                MotoristActivity2.tvFilterCancel.setVisibility(View.GONE);
                            }
                            //设置了城市和车型显示车辆
                            outlets = idHomebase;
                            App.showLoading(true);
                            loadData_getCars(ctx);
                            break;
                        case R.id.ll_homebase_select:
                            goToHomebase();
                            break;
                    }
                }
            };
        }

        //get cars
        public static void loadData_getCars(final Context ctx) {
            // A plain thread does the request; all changes to the shared lists go back through
            // mHandler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final List<ModelCar> list = new ArrayList<ModelCar>();
                        //Define parameters
                        pageNo = 0;
                        // The chosen filter is saved to GlobalVars and copied into the static
                        // query fields before the request, so later resumes and setPersonalParams
                        // reuse it.
                        GlobalVars.setHost(cityHomebase);
                        GlobalVars.setDistrict(districtHomebase);
                        GlobalVars.setHomebase(outlets);
                        GlobalVars.setCarModel(model);
                        host = cityHomebase;
                        area = districtHomebase;

                        //Send request for getting cars with defined parameters
                        List<ModelCar> result = Utils.getCarsAll(pageNo, host, model, outlets, area);
                        // A failed request (null) keeps the current list, as TaskGetCar does; an
                        // empty result goes through setNoCarList, which clears the list and
                        // shows the empty view; a non-empty result keeps only cars with a
                        // homebase. The shared lists are changed on the UI thread only.
                        if (result == null) {
                            setCarList(null);
                        } else if (result.size() != 0) {
                            for (int i = 0; i < result.size(); i++) {

                                ModelCar car = result.get(i);
                                ModelHomebase homebase = car.getHomebase();
                                if (homebase != null) {
                                    list.add(car);
                                }
                            }
                            setCarList(list);
                        } else {
                            setNoCarList(ctx);
                        }
                    } catch (Exception e) {
                        // Any exception is only printed; no list change is posted.
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        private static void setCarList(final List<ModelCar> list) {
            // Work is posted to the main-looper handler because the list and views must be touched
            // on the UI thread; the 2000 ms delay applies to both results. A null list only hides
            // the loading indicator.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        carList.clear();
                        carList.addAll(list);
                        setCarListSort(carList);
                    }
                    App.showLoading(false);
                }
            }, 2000);
        }

        private static void setNoCarList(final Context ctx) {
            // After 2000 ms on the main thread both lists are emptied and pageNo reset, so
            // setCarListSort builds an empty carListSort and shows the empty view; the loading
            // indicator is then hidden whether or not GlobalVars data is loaded.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    carList.clear();
                    if (carListSort != null) {
                        carListSort.clear();
                    }
                    pageNo = 0;
                    setCarListSort(carList);
                    App.showLoading(false);
                }
            }, 2000);
        }

        private static void goToHomebase() {
            // The popup is hidden and the cancel text shown while the user picks a homebase on the
            // grid.
            if (popupWindow != null) {
                popupWindow.dismiss();
                MotoristActivity2.filterButton.setVisibility(View.GONE);
                MotoristActivity2.tvFilterCancel.setVisibility(View.VISIBLE);
            }
            // Source 2 sends the next resume to the redisplay branch and makes showCarFilterWindow
            // reuse the popup. The grid receives the city id, read from modelDistrictCity, which
            // the city listener must have set, and the district id or -1.
            FragmentGrid.source = 2;
            mPageManager.switchPage(PageManager.PAGE_GRID, new Object[]{modelDistrictCity.getId(), modelDistrictDistrict != null ? modelDistrictDistrict.getId() : -1});
        }

        //reset the Homebase selection according the selected city, where Car is placed
        private static void hombaseSelectReset(Context ctx) {
            // Sets the homebase back to "any" (id -1) and updates the row text; outlets changes
            // only on the next filter submit.
            nameHomebase = ctx.getResources().getString(R.string.chargepoles_with_any_homebase);
            tvHomebaseSelect.setText(nameHomebase);
            idHomebase = -1;
        }

        //set Homebase City if there are set
        public static void setHomebaseCity() {
            // Finds the position of cityHomebase among the cities. When that city is already
            // selected, the district adapter is rebuilt here and the district spinner set to
            // districtHomebase; setSelection(i) then runs in either case. The flag set first tells
            // the listeners to keep the homebase picked on the grid.
            isSetHomebaseByGrid = true;
            for (int i = 0; i < arrayListCity.size(); i++) {
                ModelDistrict modelDistrict = arrayListCity.get(i);
                if (modelDistrict.getId() == cityHomebase) {
                    if (spCitySelect.getSelectedItemPosition() == i) {
                        modelDistrictCity = districtAdapterCity.getItem(i);
                        if (modelDistrictCity == null) {
                            return;
                        } else {
                            districtAdapterDistrict = new DistrictAdapter(App.getContext(), false, getDistrict(modelDistrictCity.getId()));
                            spDistrictSelect.setAdapter(districtAdapterDistrict);
                            for (int j = 0; j < getDistrict(modelDistrictCity.getId()).size(); j++) {
                                ModelDistrict item = getDistrict(modelDistrictCity.getId()).get(j);
                                if (item.getId() == districtHomebase) {
                                    // Index j in the district list is spinner position j + 1, the
                                    // same one-place offset the car model spinner uses.
                                    spDistrictSelect.setSelection(j + 1);
                                    spDistrictSelect.setOnItemSelectedListener(onItemSelectedListenerDistrict(App.getContext()));
                                }
                            }
                        }
                    }
                    spCitySelect.setSelection(i);
                    break;
                }
            }
            getDistrict(cityHomebase);
            tvHomebaseSelect.setText(nameHomebase);
        }

        //select district of the city, according to item clicked
        public static AdapterView.OnItemSelectedListener onItemSelectedListenerCity(final Context ctx) {
            return new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Behaviour depends on where the popup was opened from: 0 for normal use, 2
                    // after returning from the grid homebase pick.
                    switch (FragmentGrid.source) {
                        case 0:
                            if (!isSetHomebaseByGrid) {
                                modelDistrictCity = districtAdapterCity.getItem(position);
                                if (modelDistrictCity == null) {
                                    return;
                                } else {
                                    // The district adapter is rebuilt for the picked city, and
                                    // cityHomebase follows the selection so a later submit queries
                                    // that city.
                                    districtAdapterDistrict = new DistrictAdapter(ctx, false, getDistrict(modelDistrictCity.getId()));
                                    spDistrictSelect.setAdapter(districtAdapterDistrict);
                                    //add in the districtHomebase array a city value
                                    cityHomebase = modelDistrictCity.getId();
                                    // The district to preselect comes from the saved GlobalVars
                                    // district, else the current query's area, else position 0;
                                    // the district listener is attached only after the selection
                                    // is made.
                                    if (GlobalVars.getDistrict() != -1) {
                                        for (int i = 0; i < getDistrict(modelDistrictCity.getId()).size(); i++) {
                                            ModelDistrict item = getDistrict(modelDistrictCity.getId()).get(i);
                                            if (item.getId() == GlobalVars.getDistrict()) {
                                                spDistrictSelect.setSelection(i + 1);
                                                spDistrictSelect.setOnItemSelectedListener(onItemSelectedListenerDistrict(ctx));
                                            }
                                        }
                                    } else if (area != -1) {
                                        for (int i = 0; i < getDistrict(modelDistrictCity.getId()).size(); i++) {
                                            ModelDistrict item = getDistrict(modelDistrictCity.getId()).get(i);
                                            if (item.getId() == area) {
                                                spDistrictSelect.setSelection(i + 1);
                                                spDistrictSelect.setOnItemSelectedListener(onItemSelectedListenerDistrict(ctx));
                                            }
                                        }
                                    } else {
                                        spDistrictSelect.setSelection(0);
                                        spDistrictSelect.setOnItemSelectedListener(onItemSelectedListenerDistrict(ctx));
                                    }

                                    // Picking a city other than the saved one drops the homebase
                                    // choice. Example: with saved host 2, picking city 5 resets
                                    // the homebase to "any", while picking 2 keeps it.
                                    if (modelDistrictCity.getId() != GlobalVars.getHost()) {
                                        hombaseSelectReset(ctx);
                                    }
                                }
                            } else {
                                // Grid-set case: the homebase is kept and the district spinner is
                                // set to districtHomebase, which the grid pick supplied.
                                modelDistrictCity = districtAdapterCity.getItem(position);
                                if (modelDistrictCity == null) {
                                    return;
                                } else {
                                    //add in the district Homebase array a district value
                                    cityHomebase = modelDistrictCity.getId();
                                    districtAdapterDistrict = new DistrictAdapter(ctx, false, getDistrict(modelDistrictCity.getId()));
                                    spDistrictSelect.setAdapter(districtAdapterDistrict);
                                    for (int i = 0; i < getDistrict(modelDistrictCity.getId()).size(); i++) {
                                        ModelDistrict item = getDistrict(modelDistrictCity.getId()).get(i);
                                        if (item.getId() == districtHomebase) {
                                            spDistrictSelect.setSelection(i + 1);
                                            spDistrictSelect.setOnItemSelectedListener(onItemSelectedListenerDistrict(ctx));
                                        }
                                    }
                                }
                            }
                            break;
                        case 2:
                            modelDistrictCity = districtAdapterCity.getItem(position);
                            if (modelDistrictCity == null) {
                                return;
                            } else {
                                // Source 2 builds districts from cityHomebase rather than from the
                                // tapped city and does not change any selection.
                                districtAdapterDistrict = new DistrictAdapter(ctx, false, getDistrict(cityHomebase));
                                spDistrictSelect.setAdapter(districtAdapterDistrict);
                                spDistrictSelect.setOnItemSelectedListener(onItemSelectedListenerDistrict(ctx));
                            }
                            break;
                        default:

                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };
        }

        //select district, according to item clikcked
        private static AdapterView.OnItemSelectedListener onItemSelectedListenerDistrict(final Context ctx) {
            return new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                    // This local shadows the static modelDistrictCity, so the static field keeps
                    // whatever the city listener set.
                    ModelDistrict modelDistrictCity;
                    switch (FragmentGrid.source) {
                        case 0:
                            modelDistrictCity = (ModelDistrict) spCitySelect.getSelectedItem();
                            modelDistrictDistrict = districtAdapterDistrict.getItem(position);
                            if (modelDistrictCity == null) {
                                return;
                            } else {
                                // add in the districtHomebase array a city value
                                districtHomebase = modelDistrictDistrict != null ? modelDistrictDistrict.getId() : -1;
                                Log.d(TAG, "area==" + area);
                                Log.d(TAG, "districtHomebase==" + districtHomebase);
                                // A district other than the one in the current query resets the
                                // homebase unless it was just set from the grid. Example: with
                                // area 7, picking 9 resets it and picking 7 keeps it.
                                if (area != districtHomebase) {
                                    if (!isSetHomebaseByGrid) {
                                        hombaseSelectReset(ctx);
                                    }
                                }
                                // The grid flag lasts for one district selection only, so later
                                // manual changes reset the homebase again.
                                if (isSetHomebaseByGrid) {
                                    isSetHomebaseByGrid = false;
                                }
                            }
                            break;
                        case 2:
                            modelDistrictCity = (ModelDistrict) spCitySelect.getSelectedItem();
                            modelDistrictDistrict = districtAdapterDistrict.getItem(position);
                            if (modelDistrictCity == null) {
                                return;
                            } else {
                                // Source 2 writes only districtId; districtHomebase, which the
                                // submit uses, is left unchanged.
                                districtId = modelDistrictDistrict != null ? modelDistrictDistrict.getId() : -1;
                            }
                            break;
                        default:

                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };
        }

        //set the CarModel, which was selected
        private static AdapterView.OnItemSelectedListener onItemSelectedListenerCarModel(Context ctx) {
            return new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A null item gives -1; model changes immediately but is used only by the next
                    // fetch.
                    ModelCarModel modelCarModel = carModelAdapter.getItem(i);
                    carModelId = modelCarModel == null ? -1 : modelCarModel.getId();
                    model = carModelId;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };
        }

        //return a list of all districts where Car is placed City
        private static List<ModelDistrict> getDistrict(int cityId) {
            // Children of the given city, scanned over the whole district list each call; the
            // district with id 53 is always left out, and a city with no children gives an empty
            // list.
            List<ModelDistrict> result = new ArrayList<ModelDistrict>();
            for (int i = 0; i < districts.size(); i++) {
                ModelDistrict data = districts.get(i);
                ModelDistrict parent = districts.get(i).getParent();
                if (parent != null && parent.getId() == cityId && data.getId() != 53) {
                    result.add(data);
                }
            }
            return result;
        }
    }

    //Fetches Cars from server
    private void getCars() {
        // cancel(true) on an AsyncTask means its onPostExecute is not called, so an older request
        // cannot overwrite the list after a newer one starts.
        if (taskGetCar != null) {
            taskGetCar.cancel(true);
        }
        taskGetCar = new TaskGetCar();
        taskGetCar.execute();
    }

    //Create updated List of sorted Cars by distance
    private static void setCarListSort(List<ModelCar> list) {
        // Page 0 replaces carListSort and turns load-more on again, since a new first page may
        // have more pages after it.
        if (pageNo == 0) {
            carListSort = new ArrayList<ModelCar>();
            // A new first page may be followed by more pages, so load-more is turned on again.
            viewHolder.lvCar.setPullLoadEnable(true);
            int countOfCars = list.size();
            for (int i = 0; i < countOfCars; i++) {

                ModelCar car = list.get(i);
                Location location = GlobalVars.getCurrentLocation();
                // Distance is Location.distanceTo in metres when a fix with nonzero latitude and
                // longitude exists, otherwise 0.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    car.setDistance(location.distanceTo(car.getLocation()));
                    carListSort.add(car);
                } else {
                    car.setDistance(0.0f);
                    carListSort.add(car);
                }
            }
        } else {
            int countOfCars = list.size();
            for (int i = 0; i < countOfCars; i++) {

                ModelCar car = list.get(i);
                Location location = GlobalVars.getCurrentLocation();
                // Later pages are appended; with no location each car gets the fixed value 136.0f,
                // otherwise its distance in metres.
                if (location == null) {
                    car.setDistance(136.0f);
                    carListSort.add(car);
                } else {
                    car.setDistance(location.distanceTo(car.getLocation()));
                    carListSort.add(car);
                }

            }
        }

        // setLvPickCarAdapter sorts by these distances before showing, so the whole list is
        // ordered after every page.
        pickCarAdapter.setCars(carListSort);
        viewHolder.setLvPickCarAdapter(pickCarAdapter);
        if (carListSort.size() > 0) {
            viewHolder.setLvCarVisibility(View.VISIBLE);
        } else {
            viewHolder.setLvCarVisibility(View.GONE);
        }
        // The loading indicator is hidden only once GlobalVars car models and homebases are both
        // loaded.
        if (GlobalVars.getCarModels().size() > 0 && GlobalVars.getHomebases().size() > 0) {
            App.showLoading(false);
        }
    }

    @Override
    public void onHomebasesDownloadingFinished() {
        Log.d(TAG, "onHomebasesDownloadingFinished()");
        // The callback is posted to the main-looper handler so setNearBy and the fetch it starts
        // run on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setNearBy();
            }
        });
    }

    @Override
    public void onChargePolesDownloadingFinished() {
    }

    @Override
    public void onCarModelsDownloadingFinished() {
    }

    private void setNearBy() {

        Log.d(TAG, "setNearBy()===");
        Location location = GlobalVars.getCurrentLocation();
        Log.d(TAG, "location==" + location);

        // Without homebases or without a location, the saved city is used when set, otherwise the
        // default parameters.
        if (GlobalVars.getHomebases().size() > 0 && location != null) {
            List<ModelHomebase> homebaseList = new ArrayList<ModelHomebase>();

            int countOfHomebases = GlobalVars.getHomebases().size();

            // A fix whose latitude or longitude is exactly 0 is treated as a failed fix.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                for (int i = 0; i < countOfHomebases; i++) {
                    ModelHomebase homebase = GlobalVars.getHomebases().get(i);
                    // Homebases without a district are skipped, since their city is needed below.
                    if (homebase !=null && homebase.getDistrict() != null) {
                        if (location == null) {
                            homebase.setDistance(0f);
                            homebaseList.add(homebase);
                        } else if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                            homebase.setDistance(location.distanceTo(homebase.getLocation()));
                            homebaseList.add(homebase);
                        } else {
                            homebase.setDistance(0f);
                            homebaseList.add(homebase);
                        }
                    }

                }

                // Ascending sort by distance, so index 0 is the nearest homebase.
                Collections.sort(homebaseList, new Comparator<ModelHomebase>() {
                    @Override
                    public int compare(ModelHomebase model1, ModelHomebase model2) {
                        return Float.compare(model1.getDistance(), model2.getDistance());
                    }
                });

                NearByHomebase = homebaseList.get(0);
                //如果距离NearByHomebase超过500公里
                if (NearByHomebase.getDistance() >= 500000) {
                    //如果未选择城市，则选择北京
                    if (GlobalVars.getHost() == -1) {
                        setBJParams();
                    }
                    //如果选择了城市，则用个人信息的城市
                    else {
                        setPersonalParams();
                    }
                } else {
                    //如果未设置个人信息的区域，则选择通过Location获得的最近Homebase
                    if (GlobalVars.getHost() == -1) {
                        setHomebaseParams();
                    }
                    //如果最近Homebase所属城市-为空，则使用个人信息的数据
                    else if (NearByHomebase.getDistrict().getParent() == null) {
                        setPersonalParams();
                    }
                    //如果最近Homebase所属城市-不为空
                    else {
                        //获取最近homebase的所属城市的ID、名称
                        int homebaseCityId = NearByHomebase.getDistrict().getParent().getId();
                        // Both city ids must resolve through getDistrictById, since their names
                        // are read without a null check.
                        String homebaseCityName = GlobalVars.getDistrictById(homebaseCityId).getName();
                        //获取个人信息的城市的ID、名称
                        int localCityId = GlobalVars.getHost();
                        String localCityName = GlobalVars.getDistrictById(localCityId).getName();
                        //如果最近Homebase所属城市--不等于--个人信息的城市ID
                        if (homebaseCityId != localCityId) {
                            //如果Dialog需要显示，则显示Dialog
                            if (getIsShowDialogTime()) {
                                showChangeDistrictDialog(localCityName, homebaseCityName);
                            }
                            //如果Dialog不需要显示，则选择用个人信息的城市
                            else {
                                setPersonalParams();
                            }

                        } else {
                            setPersonalParams();

                        }
                    }

                }
            } else {
                //如果定位失败，且个人信息设置了区域，则默认选择、个人信息
                if (GlobalVars.getHost() != -1) {
                    setPersonalParams();
                }
                //如果定位失败，且个人信息未设置区域，则默认选择北京
                else {
                    setBJParams();
                }
            }

        } else {
            if (GlobalVars.getHost() != -1) {
                setPersonalParams();
            } else {
                setBJParams();
            }
        }
    }

    /**
     * Fixed defaults: city 2, page 0, and -1 for model, homebase and district.
     */
    private void setBJParams() {
        pageNo = 0;
        host = 2;
        model = -1;
        outlets = -1;
        area = -1;
        getCars();
    }

    /**
     * Saved GlobalVars choices, falling back to the defaults when no city is saved.
     */
    private void setPersonalParams() {
        if (GlobalVars.getHost() == -1) {
            setBJParams();
        } else {
            pageNo = 0;
            host = GlobalVars.getHost();
            model = GlobalVars.getCarModel();
            outlets = GlobalVars.getHomebase();
            area = GlobalVars.getDistrict();
            getCars();
        }
    }

    /**
     * Query centred on the nearest homebase: its district's parent as city, its district as area,
     * its own id as outlets, and no car model.
     */
    private void setHomebaseParams() {
        if (NearByHomebase.getDistrict().getParent() == null) {
            setPersonalParams();
        }
        else {
            pageNo = 0;
            host = NearByHomebase.getDistrict().getParent().getId();
            model = -1;
            outlets = NearByHomebase.getId();
            area = NearByHomebase.getDistrict().getId();
            getCars();
        }
    }

    /**
     * On any parse exception the current time is returned after the stack trace is printed.
     */
    private Date stringToDate(String dateStr) {
        Date date1 = new Date();// yyyy-MM-dd HH:mm:ss
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date1 = formatter.parse(dateStr);
            System.out.println(date1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date1;
    }

    /**
     * Whole days between the saved dismissal time and dateNowStr, truncated by integer division.
     * Example: 23 hours gives 82800 / 86400 = 0 and false, so the dialog is suppressed; 26 hours
     * gives 1 and true. A null saved string always gives true.
     */
    private boolean getIsShowDialogTime() {
        String dateSelectStr = GlobalVars.getDateSelectStr();
        Date date1 = stringToDate(dateSelectStr);
        Date date2 = stringToDate(dateNowStr);
        long l = 1000;
        long time1 = date1.getTime() / l;
        long time2 = date2.getTime() / l;
        long diffDay = ((time2 - time1) / (60 * 60 * 24));
        boolean isShow = true;
        if (dateSelectStr == null) {
            isShow = true;
        } else {
            if (diffDay < 1) {
                isShow = false;
            } else {
                isShow = true;
            }
        }
        return isShow;
    }

    //if Location and the Selected city is differ,
    // we display AlertDialog to clarify user about his real location
    private void showChangeDistrictDialog(final String fromCity, final String endCity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

        // The message combines three string resources with the nearest homebase's city (endCity)
        // and the saved city (fromCity), each wrapped in bracket characters.
        dialog.setMessage(ctx.getResources().getString(R.string.car_select_deistrict_text1) + "\u300e" + endCity + "\u300f"
                + ctx.getResources().getString(R.string.car_select_deistrict_text2) + "\u300e" + fromCity + "\u300f"
                + ctx.getResources().getString(R.string.car_select_deistrict_text3) + "\u300e" + endCity + "\u300f" + "\uff1f");

        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm fetches around the nearest homebase and saves that city,
                        // district and homebase with no car model, so setPersonalParams and the
                        // filter use them afterwards.
                        setHomebaseParams();
                        GlobalVars.setHost(NearByHomebase.getDistrict().getParent().getId());
                        GlobalVars.setDistrict(NearByHomebase.getDistrict().getId());
                        GlobalVars.setHomebase(NearByHomebase.getId());
                        GlobalVars.setCarModel(-1);

                    }
                });

        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel saves the current time, which keeps the dialog away for at least
                        // a day, then fetches with the saved settings.
                        GlobalVars.setDateSelectStr(dateNowStr);
                        pageNo = 0;
                        host = GlobalVars.getHost();
                        model = GlobalVars.getCarModel();
                        outlets = GlobalVars.getHomebase();
                        area = GlobalVars.getDistrict();
                        getCars();
                    }
                });
        dialog.show();
    }
}

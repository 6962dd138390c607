/*
 * Hosts the app's main screen: a sliding side menu over a content area whose R.id.holder container
 * shows one fragment per page id. Page switches requested through the shared PageManager come back
 * through its switch callback to attachFragment. That method replaces the fragment, pushes a
 * back-stack entry tagged with the page id and sets the header buttons, while page-change
 * notifications reach onPageChanged, which sets the title. The member shown in the menu header
 * comes from GlobalVars and is refreshed on resume, when the menu opens, and through a listener
 * held between onResume and onPause. The activity also feeds location updates into GlobalVars and
 * runs two one-thread timers, one for press-back-twice-to-leave and one for a hidden tap counter
 * on the menu.
 */
package com.tortelin.evmotorist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.baidu.mobstat.StatService;
import com.tortelin.evmotorist.adapter.MenuAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.config.OnMemberChangedListener;
import com.tortelin.evmotorist.fragment.FragmentAMap;
import com.tortelin.evmotorist.fragment.FragmentAccountInfo;
import com.tortelin.evmotorist.fragment.FragmentAuthenticate;
import com.tortelin.evmotorist.fragment.FragmentCallCenter;
import com.tortelin.evmotorist.fragment.FragmentChargePole;
import com.tortelin.evmotorist.fragment.FragmentContactInfo;
import com.tortelin.evmotorist.fragment.FragmentGradeRemark;
import com.tortelin.evmotorist.fragment.FragmentGrid;
import com.tortelin.evmotorist.fragment.FragmentImageSample;
import com.tortelin.evmotorist.fragment.FragmentLogin;
import com.tortelin.evmotorist.fragment.FragmentMine;
import com.tortelin.evmotorist.fragment.FragmentMyAccount;
import com.tortelin.evmotorist.fragment.FragmentMyWallet;
import com.tortelin.evmotorist.fragment.FragmentMyWalletRecharge;
import com.tortelin.evmotorist.fragment.FragmentPickCar;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;
import com.tortelin.evmotorist.fragment.FragmentPickCarDetail;
import com.tortelin.evmotorist.fragment.FragmentRegister;
import com.tortelin.evmotorist.fragment.FragmentRemoteControlCar;
import com.tortelin.evmotorist.fragment.FragmentReturnGrid;
import com.tortelin.evmotorist.fragment.FragmentSettings;
import com.tortelin.evmotorist.fragment.FragmentTransactionDetail;
import com.tortelin.evmotorist.fragment.FragmentUseCar;
import com.tortelin.evmotorist.manager.CallBackSwitchPage;
import com.tortelin.evmotorist.manager.OnPageChangeListener;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelMenu;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.Utils;
import com.tortelin.evmotorist.view_components.MaskImageView;
import com.tortelin.slidingnavigator.OnMenuStateChangeListener;
import com.tortelin.slidingnavigator.SlidingNavigator2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnPageChangeListener so that PageManager can report page changes; the registration is
 * added in onResume and removed in onPanelClosed and onDestroy.
 */
public class MotoristActivity2 extends Activity implements OnPageChangeListener {
    public static final String TAG = MotoristActivity2.class.getSimpleName();
    /**
     * Order matters: the menu list click handler maps positions 0 to 6 onto these entries one for
     * one, e.g. position 3 is the charge pole item. The list is static and built once, when the
     * class loads, so every instance shares it.
     */
    static List<ModelMenu> menus;
    static {
        menus = new ArrayList<ModelMenu>();
        menus.add(new ModelMenu(R.drawable.car_rental_2x, R.string.pick_car));
        menus.add(new ModelMenu(R.drawable.car_use_2x, R.string.use_car));
        menus.add(new ModelMenu(R.drawable.location_2x, R.string.grid));
        menus.add(new ModelMenu(R.drawable.charger_2x, R.string.charge_pole));
        menus.add(new ModelMenu(R.drawable.user_2x, R.string.mine));
        menus.add(new ModelMenu(R.drawable.info_2x, R.string.call_center));
        menus.add(new ModelMenu(R.drawable.setting_2x, R.string.settings));
    }
    /**
     * Always this activity; the inner holders and anonymous listeners use it as their Context.
     */
    Context ctx;
    LayoutInflater layoutInflater;
    SlidingNavigator2 slidingNavigator;
    PageManager pageManager;
    MenuHolder menuHolder;
    ContentHolder contentHolder;
    OnMemberChangedListener memberListener;
    /**
     * Per instance, so the opening screen appears once for each creation of the activity, not on
     * every resume.
     */
    boolean openingShown = false;
    MenuAdapter menuAdapter;
    /**
     * Last page id set by the switch callback or by a back press.
     */
    int pageId;
    // back two leave
    boolean leavingEnable = false;

    /**
     * Bound to the main looper in initVars, so posted runnables run on the UI thread.
     */
    Handler handler;
    /**
     * One thread is enough, since only the single leave-reset task is ever pending at a time.
     */
    ScheduledExecutorService scheduledExecutorService;
    /**
     * Pending reset of leavingEnable; kept so a new back press or onDestroy can cancel it.
     */
    ScheduledFuture scheduledFuture;

    Runnable timerTask;

    FragmentManager fragmentManager;
    //筛选查找车
    public static ImageView filterButton;
    //筛选退出按钮
    public static TextView tvFilterCancel;
    //充电桩网点筛选
    public static TextView tvChargePoleButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setActivity(this);
        // Order matters: initVars creates the inflater, adapter, page manager and handler that the
        // holders built in initViews use, and bindEvents needs the navigator that initViews
        // creates.
        initVars();
        initViews();
        bindEvents();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Runs before the member refresh, but the opening activity is only posted, so it starts
        // after this resume finishes.
        showOpeningIfNecessary();
        // With no cached member, updateMemberInfo draws the logged-out header and starts a
        // background fetch; otherwise the cached member is simply drawn again.
        if (GlobalVars.getMember() == null) {
            menuHolder.updateMemberInfo();
        } else {
            menuHolder.refreshMemberUI(GlobalVars.getMember());
        }
        // A new listener is made on every resume, and onPause removes that same instance, so
        // registrations do not pile up. The callback uses runOnUiThread because it may be called
        // on any thread, while the views may only be changed on the main thread.
        memberListener = new OnMemberChangedListener() {

            @Override
            public void onInfoChanged() {
                Log.d(TAG, "OnMemberChangedListener onInfoChanged");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        menuHolder.refreshMemberUI(GlobalVars.getMember());
                        // A value of 1 is treated as "just registered": the spinner is hidden and
                        // the user goes straight to page PAGE_AUTHENTICATE (FragmentAuthenticate).
                        if (GlobalVars.getIsRegister() == 1) {
                            App.showLoading(false);
                            //切换到车主认证
                            PageManager.getInstance().switchPage(PageManager.PAGE_AUTHENTICATE);
                        }
                    }
                });
            }

        };
        GlobalVars.addListener(memberListener);
        // Removed first, so that resuming again does not add this activity twice; onDestroy
        // removes it for good.
        pageManager.removeOnPageChangeListener(this);
        pageManager.addOnPageChangeListener(this);
        // Restores a page saved before leaving the app, such as PAGE_CHARGE_POLE set before opening
        // the browser from the charge-pole dialog. The value is cleared once this resume is done
        // (the pages read it in their own onResume), so a later resume stays on the page shown;
        // onDestroy also resets it to -1 so a fresh start skips this.
        if (GlobalVars.getLastPageId() > 0) {
            pageManager.switchPage(GlobalVars.getLastPageId());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    GlobalVars.clearLastPageId();
                }
            });
        }
        Log.d(TAG, String.format("pageId: %s", pageManager.getTitleByPageId(ctx, pageManager.getPageId())));

        // Paired with StatService.onPause in onPause, so each visible period is reported as a
        // session.
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        StatService.onPause(this);

        // Removes the listener added in onResume; while paused, member changes do not redraw the
        // menu, and the next resume redraws it anyway.
        GlobalVars.removeListener(memberListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Filter.popupWindow is static, so it is cleared here to keep a later instance's back and
        // menu handling from acting on this instance's popup.
        Filter.popupWindow = null;

        // -1 fails the greater-than-zero check in onResume, so a fresh start opens the default
        // page.
        GlobalVars.setLastPageId(-1);
        pageManager.removeOnPageChangeListener(this);
        //退出程序后关闭定时
        deactivateLeavingEnableCountDown();
        scheduledExecutorService.shutdown();
        menuHolder.scheduledExecutorService.shutdown();
        FragmentPickCar.initPickCarVars(ctx);
        // Dismisses the loading dialog so it is not left attached to a destroyed window.
        if (contentHolder != null) {
            contentHolder.clear();
        }

        /**
         * 停止定位
         */
        stopAmap();
        super.onDestroy();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        // Stops page-change notifications when an options panel closes; the next onResume
        // registers the listener again.
        pageManager.removeOnPageChangeListener(this);
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu or filter popup, and then does nothing more. Otherwise it
        // pops a page or runs the leave logic below.
        if (slidingNavigator.isMenuOpened()) {
            contentHolder.menuButton.performClick();
            return;
        }
        if (Filter.popupWindow != null) {
            // Read before dismiss, since afterwards isShowing would be false. If the popup object
            // exists but was already hidden, back goes on to the normal page or leave handling.
            boolean popupShown = Filter.popupWindow.isShowing();
            contentHolder.setFilterVisibility(View.GONE);
            Filter.popupWindow.dismiss();
            if (popupShown) {
                return;
            }
        }
        // more than 1 means there is any fragment in stack.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // The immediate pop makes findFragmentById return the page now on screen. Its tag is
            // the page id written as a string by attachFragment, so parseInt gets the id back;
            // e.g. a tag of "7" gives page 7.
            fragmentManager.popBackStackImmediate();
            Fragment fragment = fragmentManager.findFragmentById(R.id.holder);
            Log.d(TAG,
                    String.format("onBackPressed() fragment=%s", pageManager.getTitleByPageId(ctx, Integer.parseInt(fragment.getTag()))));
            // Brings PageManager's current id, the header buttons and the local pageId in line
            // with the restored page.
            pageManager.setPageId(Integer.parseInt(fragmentManager.findFragmentById(R.id.holder).getTag()));
            isFilterButtonShow(Integer.parseInt(fragmentManager.findFragmentById(R.id.holder).getTag()));
            pageId = pageManager.getPageId();
        }

        else {
            Log.d(TAG, String.format("onBackPressed() leavingEnable=%b", leavingEnable));
            // Second press within the countdown: all back-stack entries are popped, including the
            // first one, and the activity finishes.
            if (leavingEnable) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                finish();
            }
            else {
                // First press at the bottom page: for example, a press at 0 s shows this toast and
                // sets leavingEnable until about 2 s; a press at 1.5 s leaves, while a press at 3
                // s shows the toast again.
                Toast.makeText(ctx, ctx.getString(R.string.back_one_more_to_leave), Toast.LENGTH_LONG).show();
                countDownLeavingEnable();
            }
        }
    }

    @Override
    public void onPageChanged(final int pageId) {
        // Posted to the main handler, so the title is set on the UI thread and after the caller
        // that reported the change has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                switch (pageId) {
                    // Pages PAGE_PICK_CAR_DETAIL and PAGE_USE_CAR take their titles from static
                    // fields set by their fragments rather than from PageManager's id-to-title map.
                    case PageManager.PAGE_PICK_CAR_DETAIL:
                        updateTitle(FragmentPickCarDetail.title);
                        break;
                    case PageManager.PAGE_USE_CAR:
                        updateTitle(FragmentUseCar.title);
                        break;
                    default:
                        updateTitle(pageManager.getTitleByPageId(ctx, pageId));
                        break;
                }
            }
        });

    }

    private void initVars() {
        Log.d(TAG, "initVars()");
        ctx = this;
        // Location updates begin when the activity is created and run until stopAmap in onDestroy.
        startAmap();
        /**
         * 利用Fragment 切换页面；
         */
        fragmentManager = getFragmentManager();

        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuAdapter = new MenuAdapter(ctx, menus, true);
        // PageManager is a shared singleton, so the callback set below replaces any earlier one,
        // for example one set by a previous instance of this activity.
        pageManager = PageManager.getInstance();
        //	跳转页面，利用CallBackSwitchPage 的抽象类执行
        pageManager.setCbSwitchPage(new CallBackSwitchPage() {

            @Override
            public void execute(Object... params) {
                // params[0] must be an Integer page id; any other type throws ClassCastException,
                // and an empty array throws ArrayIndexOutOfBoundsException.
                pageId = (Integer) params[0];
                attachFragment(pageId);
            }
        });
        handler = new Handler(Looper.getMainLooper());
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        timerTask = new Runnable() {

            @Override
            public void run() {
                // Runs on the executor's thread, not the UI thread; it only clears the flag.
                leavingEnable = false;
            }
        };
    }

    /**
     * 打开定位服务
     */
    private void startAmap() {
        aMapManager = LocationManagerProxy.getInstance(this);
        /*
		 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
        aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, mAMapLocationListener);
    }

    /**
     * 停止定位
     */
    private void stopAmap() {
        // The null check and the reset to null below make repeated calls harmless.
        if (aMapManager != null) {
            aMapManager.removeUpdates(mAMapLocationListener);
            aMapManager.destory();
        }
        aMapManager = null;
    }

    private void countDownLeavingEnable() {
        // Cancels any earlier timer first, so an older reset cannot clear the flag before the new
        // 2000 ms window ends.
        deactivateLeavingEnableCountDown();
        leavingEnable = true;
        scheduledFuture = scheduledExecutorService.schedule(timerTask, 2000, TimeUnit.MILLISECONDS);
    }

    private void deactivateLeavingEnableCountDown() {
        leavingEnable = false;
        if (scheduledFuture != null) {
            // cancel(true) also interrupts the task if it is already running; a task that has
            // already run is unaffected.
            scheduledFuture.cancel(true);
        }
    }

    private void initViews() {
        Log.d(TAG, "initViews()");
        menuHolder = new MenuHolder();
        contentHolder = new ContentHolder();
        // The navigator receives both layouts, a shadow drawable and the content's menu button;
        // both holders must exist before this call.
        slidingNavigator = new SlidingNavigator2(ctx,
                menuHolder.getMenuLayout(),
                contentHolder.getContentLayout(),
                R.drawable.shadow2,
                contentHolder.getMenuButton(), 0.8f);
        // The menu layout is added before the content layout, so the content is drawn on top and
        // the navigator slides it aside to reveal the menu.
        addContentView(menuHolder.getMenuLayout(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(
                contentHolder.getContentLayout(),
                slidingNavigator.getLayoutParams4ContentLayout());
        /**
         * 增加Fragment
         */
        attachFragment(PageManager.PAGE_PICK_CAR);
        // The title is set directly because attachFragment was called without going through
        // PageManager, and the page listener is only registered in onResume. This first page
        // becomes the bottom back-stack entry; back pops only while more than one entry exists, so
        // back on this page always goes to the leave logic.
        updateTitle(PageManager.titleMap.get(PageManager.PAGE_PICK_CAR));
    }

    private void bindEvents() {
        slidingNavigator.setOnMenuStateChangeListener(new OnMenuStateChangeListener() {

            @Override
            public void onMenuStateChanged(int state) {
                // When the menu opens the member header is refreshed and any open filter popup is closed.
                if (state == SlidingNavigator2.STATE_OPENED) {
                    // Same rule as in onResume: a background fetch when there is no member,
                    // otherwise the cached member is drawn again.
                    if (GlobalVars.getMember() == null) {
                        menuHolder.updateMemberInfo();
                    } else {
                        menuHolder.refreshMemberUI(GlobalVars.getMember());
                    }
                    //点击后取消筛选车的showingPopupWindow
                    if (Filter.popupWindow != null) {
                        contentHolder.setFilterVisibility(View.GONE);
                        Filter.popupWindow.dismiss();
                    }
                }
            }
        });
    }

    private void showOpeningIfNecessary() {
        // The flag is set before anything else, so even a failed start does not repeat on later
        // resumes.
        if (!openingShown) {
            openingShown = true;
            Utils.showAdvertising();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(ctx, OpeningActivity.class);
                    ctx.startActivity(intent);
                }
            });
        }
    }

    //判断FilterButton是否显示
    private void isFilterButtonShow(int pageId) {
        switch (pageId) {
            case PageManager.PAGE_PICK_CAR:
                // Despite the argument GONE, setFilterVisibility shows the filter button and hides
                // the cancel text. Page PAGE_PICK_CAR therefore starts with the filter button
                // visible.
                contentHolder.setFilterVisibility(View.GONE);
                tvChargePoleButton.setVisibility(View.GONE);

                break;
            // Page PAGE_CHARGE_POLE shows only the charge-pole text button; both filter controls
            // are hidden.
            case PageManager.PAGE_CHARGE_POLE:
                tvChargePoleButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.GONE);
                tvFilterCancel.setVisibility(View.GONE);

                break;
            // Every other page hides all three header controls.
            default:

                filterButton.setVisibility(View.GONE);
                tvFilterCancel.setVisibility(View.GONE);
                tvChargePoleButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces the fragment in R.id.holder with a new instance for pageId. Its tag and back-stack
     * name are the page id as a string. Pages PAGE_HOME and PAGE_PICK_CAR both open
     * FragmentPickCar.
     */
    public void attachFragment(int pageId) {
        Log.d(TAG, String.format("attachFragment(%d)", pageId));
        Fragment fragment = null;
        // The tag is the page id itself. add2Stack stays true, so every page opened here is pushed
        // onto the back stack.
        int tag = pageId;
        boolean add2Stack = true;
        switch (pageId) {
            case PageManager.PAGE_MAP:
                fragment = new FragmentAMap();
                break;
            case PageManager.PAGE_HOME:
                fragment = new FragmentPickCar();
                break;
            case PageManager.PAGE_PICK_CAR:
                fragment = new FragmentPickCar();
                break;
            case PageManager.PAGE_PICK_CAR_DETAIL:
                fragment = new FragmentPickCarDetail();
                break;
            case PageManager.PAGE_RETURN_GRID:
                fragment = new FragmentReturnGrid();
                break;
            case PageManager.PAGE_USE_CAR:
                fragment = new FragmentUseCar();
                break;
            case PageManager.PAGE_GRID:
                fragment = new FragmentGrid();
                break;
            case PageManager.PAGE_CHARGE_POLE:
                fragment = new FragmentChargePole();
                break;
            case PageManager.PAGE_MINE:
                fragment = new FragmentMine();
                break;
            case PageManager.PAGE_MY_ACCOUNT:
                fragment = new FragmentMyAccount();
                break;
            case PageManager.PAGE_ACCOUNT_INFO:
                fragment = new FragmentAccountInfo();
                break;
            case PageManager.PAGE_CONTACT_INFO:
                fragment = new FragmentContactInfo();
                break;
            case PageManager.PAGE_AUTHENTICATE:
                fragment = new FragmentAuthenticate();
                break;
            case PageManager.PAGE_MY_TRANSACTION_DETAIL:
                fragment = new FragmentTransactionDetail();
                break;
            case PageManager.PAGE_MY_WALLET:
                fragment = new FragmentMyWallet();
                break;
            case PageManager.PAGE_MY_WALLET_RECHARGE:
                fragment = new FragmentMyWalletRecharge();
                break;
            case PageManager.PAGE_CALL_CENTER:
                fragment = new FragmentCallCenter();
                break;
            case PageManager.PAGE_SETTINGS:
                fragment = new FragmentSettings();
                break;
            case PageManager.PAGE_LOGIN:
                fragment = new FragmentLogin();
                break;
            case PageManager.PAGE_REMOTE_CONTROL_CAR:
                fragment = new FragmentRemoteControlCar();
                break;
            case PageManager.PAGE_REGISTER:
                fragment = new FragmentRegister();
                break;
            //现场评分与指导
            case PageManager.PAGE_GRADE_REMARK:
                fragment = new FragmentGradeRemark();
                break;
            //图片样板
            case PageManager.PAGE_IMAGE_SAMPLE:
                fragment = new FragmentImageSample();
                break;
            default:
                break;
        }
        // Header buttons are set right away, before the transaction is carried out.
        isFilterButtonShow(pageId);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag is the string that onBackPressed parses back into a page id.
        ft.replace(R.id.holder, fragment, String.valueOf(tag));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (add2Stack) {
            Log.d(TAG, String.format("pushStack fragment=%s", pageManager.getTitleByPageId(ctx, pageId)));
            ft.addToBackStack(String.valueOf(tag));
        }
        // commitAllowingStateLoss lets a switch that arrives after the activity state has been
        // saved go through without an IllegalStateException; the cost is that this change may be
        // missing if the state is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing while contentHolder is null, so a title request that comes before initViews is
     * ignored.
     */
    private void updateTitle(String text) {
        if (contentHolder != null) {
            contentHolder.setTitle(text);
        }
    }

    private void updateTitle(int resId) {
        if (contentHolder != null) {
            contentHolder.setTitle(ctx.getString(resId));
        }
    }

    /**
     * The null check makes this a no-op if it is called before initViews has created the
     * navigator.
     */
    public void openMenu() {
        if (slidingNavigator != null) {
            slidingNavigator.openMenu();
        }
    }

    /**
     * Builds the side menu: member header, version text, the page list and a hidden tap counter
     * with its own one-thread timer.
     */
    class MenuHolder {
        private ImageView ivBeanImg;

        View menuLayout;
        MaskImageView mivPortrait;
        TextView tvCredit;
        TextView tvAccountTitle;
        TextView tvAccountSubTitle;
        TextView tvVersion;
        ListView lvMenu;

        ScheduledExecutorService scheduledExecutorService;
        ScheduledFuture scheduledFuture;

        Runnable timerTask;
        /**
         * Counts taps on the menu background; it goes back to 0 three seconds after the last tap,
         * unless engineer mode was just turned on.
         */
        int engineerModeClickCount = 0;

        public MenuHolder() {
            Log.d(TAG, "MenuHolder()");
            // initVars comes first because the background click handler set up in bindEvents uses
            // the timer and executor it creates, and bindEvents needs the views found by
            // bindViews.
            initVars();
            bindViews();
            bindEvents();
        }

        public View getMenuLayout() {
            return menuLayout;
        }

        private void initVars() {
            Log.d(TAG, "MenuHolder.initVars");
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            timerTask = new Runnable() {

                @Override
                public void run() {
                    engineerModeClickCount = 0;
                    Log.d(TAG, String.format("engineerModeClickCount = %d", engineerModeClickCount));
                }
            };
        }

        private void triggerTimer() {
            suspendTimer();
            // Each tap replaces the pending reset, so taps less than 3 s apart keep counting.
            scheduledFuture = scheduledExecutorService.schedule(timerTask, 3, TimeUnit.SECONDS);
        }

        private void suspendTimer() {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
        }

        private void bindViews() {
            // Inflated without a parent; addContentView in initViews supplies the layout
            // parameters.
            menuLayout = layoutInflater.inflate(R.layout.layout_menu, null);
            mivPortrait = (MaskImageView) menuLayout
                    .findViewById(R.id.miv_portrait);
            ivBeanImg = (ImageView) menuLayout.findViewById(R.id.ivBeanImg);
            tvAccountTitle = (TextView) menuLayout.findViewById(R.id.tv_username);
            tvAccountSubTitle = (TextView) menuLayout.findViewById(R.id.tv_mobile);
            tvCredit = (TextView) menuLayout.findViewById(R.id.tv_credit);
            tvVersion = (TextView) menuLayout.findViewById(R.id.tv_version);
            /**
             * 显示版本号
             */
            tvVersion
                    .setText(String.format("V %s", Utils.getAppVersionName(ctx)));
            lvMenu = (ListView) menuLayout.findViewById(R.id.lv_menu);
            lvMenu.setAdapter(menuAdapter);
        }

        /**
         * Draws the cached member, or the logged-out state when it is null, at once; the task then
         * fetches fresh data and redraws only if it returns a member with an id.
         */
        public void updateMemberInfo() {
            ModelMember member = GlobalVars.getMember();
            refreshMemberUI(member);
            new UpdateMemberTask().execute();
        }

        /**
         * The title is clickable only when no one is logged in, which opens the login dialog. A
         * missing bean or wallet leaves the old image or credit text as it is.
         */
        private void refreshMemberUI(ModelMember member) {
            if (member != null) {
                mivPortrait.setImageBmp(member.getPhoto());
                if (member.bean != null) {
                    ivBeanImg.setImageBitmap(member.bean.getGradePic());
                }
                tvAccountTitle.setText(member.nickName);
                tvAccountSubTitle.setText(member.getMaskMobile());
                tvAccountTitle.setClickable(false);
                if (member.wallet != null) {
                    tvCredit.setText(member.wallet.availableCredit);
                }
            } else {
                tvAccountTitle.setText(R.string.login_hint);
                tvAccountSubTitle.setText("");
                tvCredit.setText("");
                tvAccountTitle.setClickable(true);
                mivPortrait.setImageBmp(BitmapFactory
                        .decodeResource(getResources(),R.drawable.user_photo_i5i4));
                Log.d(TAG, "Member info is NULL");
            }

        }

        private void bindEvents() {

            ivBeanImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Closes the menu before switching, so the new page is not left covered.
                    slidingNavigator.closeMenu();
                    pageManager.switchPage(PageManager.PAGE_GRADE_REMARK);
                }
            });

            tvAccountTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // With a member logged in, a tap on the title does nothing.
                    if (GlobalVars.getMember() == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle(R.string.not_yet_login);
                        builder.setItems(new CharSequence[]{
                                ctx.getString(R.string.login_existed),
                                ctx.getString(R.string.register_new),
                                ctx.getString(R.string.exit_cancel)
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index in the items array above: 0 login (page
                                // PAGE_LOGIN), 1 register (page PAGE_REGISTER), 2 cancel.
                                switch (which) {
                                    case 0:
                                        slidingNavigator.closeMenu();
                                        pageManager.switchPage(PageManager.PAGE_LOGIN);
                                        break;
                                    case 1:
                                        slidingNavigator.closeMenu();
                                        pageManager.switchPage(PageManager.PAGE_REGISTER);
                                        break;
                                    case 2:
                                        break;
                                }
                            }
                        });
                        builder.create().show();
                    }
                }
            });

            lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Positions follow the menus list. Positions 1 and 4 need a member; without
                    // one, Utils.loginIfNecessary is called and no page is switched.
                    switch (position) {
                        case 0:
                            pageManager
                                    .switchPage(PageManager.PAGE_PICK_CAR);
                            break;
                        case 1:
                            if (GlobalVars.getMember() == null) {
                                Utils.loginIfNecessary(ctx);
                            } else {
                                pageManager
                                        .switchPage(PageManager.PAGE_USE_CAR);
                            }
                            break;
                        case 2:
                                pageManager
                                        .switchPage(PageManager.PAGE_GRID);
                            break;
                        case 3:
                            	pageManager.switchPage(PageManager.PAGE_CHARGE_POLE);
                            break;
                        case 4:
                            if (GlobalVars.getMember() == null) {
                                Utils.loginIfNecessary(ctx);
                            } else {
                                pageManager
                                        .switchPage(PageManager.PAGE_MINE);
                            }
                            break;
                        case 5:
                            // Position 5 places a call instead of switching page.
                            Utils.makeCall2CallCenter(ctx);
                            break;
                        case 6:
                            pageManager
                                    .switchPage(PageManager.PAGE_SETTINGS);
                            break;
                        default:
                            break;
                    }
                    // Reset for every position, including those that only prompted for login or
                    // placed a call.
                    FragmentGrid.source = 0;
                    // Simulates a tap on the navigator's menu button after every item.
                    contentHolder.menuButton.performClick();
                }
            });

            menuLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For example, seven taps each less than 3 s apart: taps 1 to 6 restart the
                    // reset timer, and tap 7 (count above 6) turns engineer mode on, refreshes the
                    // menu adapter and cancels the reset. The count then stays above 6, so further
                    // taps turn it on again; a pause of over 3 s before the seventh tap starts
                    // over from 0.
                    engineerModeClickCount++;
                    Log.d(TAG, String.format("engineerModeClickCount = %d", engineerModeClickCount));
                    if (engineerModeClickCount > 6) {
                        GlobalVars.setEngineerModeEnabled(true);
                        menuAdapter.notifyDataSetChanged();
                        suspendTimer();
                    } else {
                        triggerTimer();
                    }
                }
            });

        }

        /**
         * Fetches member info off the UI thread and applies it in onPostExecute on the UI thread.
         * AsyncTask makes the member field written in doInBackground visible there.
         */
        private class UpdateMemberTask extends AsyncTask<Void, Void, Void> {
            ModelMember member = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                member = Utils.getMemberInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A null result, or one without an id, is ignored, and the header keeps what
                // updateMemberInfo already drew.
                if (member != null && member.id != null) {
                    GlobalVars.setMember(member);
                    refreshMemberUI(member);
                }
            }
        }
    }

    /**
     * Holds the banner: menu button, title, filter controls, charge-pole button and a loading
     * dialog.
     */
    class ContentHolder {
        View contentLayout;
        ImageView menuButton;

        TextView tvTitle;
        RelativeLayout rlBanner;
        ProgressDialog pdLoading;

        /**
         * Writes the public static filterButton, tvFilterCancel and tvChargePoleButton fields, so
         * each new activity instance overwrites them with its own views. It must run before any
         * call to isFilterButtonShow, which uses them.
         */
        public ContentHolder() {
            contentLayout = layoutInflater
                    .inflate(R.layout.layout_content, null);
            rlBanner = (RelativeLayout) contentLayout.findViewById(R.id.rl_banner);
            menuButton = (ImageView) contentLayout.findViewById(R.id.menu_btn);
            tvTitle = (TextView) contentLayout.findViewById(R.id.tv_banner_title);
            //筛选按钮
            filterButton = (ImageView) contentLayout.findViewById(R.id.filter_btn);
            //筛选推出按钮
            tvFilterCancel = (TextView) contentLayout.findViewById(R.id.tv_filter_cancel);
            //充电桩网点筛选
            tvChargePoleButton = (TextView) contentLayout.findViewById(R.id.tv_charge_pole_button);
            bindEvents();
        }

        public void showLoading(boolean show) {
            // Created once on first use and then reused; hide keeps the dialog for the next show,
            // and only clear dismisses it.
            if (pdLoading == null) {
                pdLoading = new ProgressDialog(MotoristActivity2.this);
                pdLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdLoading.setMessage(getString(R.string.loading));
                pdLoading.setCancelable(false);
                pdLoading.setCanceledOnTouchOutside(false);
            }
            // Exceptions from show or hide are printed and swallowed, so a failure here does not
            // stop the caller.
            try {
                if (show) {
                    pdLoading.show();
                } else {
                    pdLoading.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public View getContentLayout() {
            return contentLayout;
        }

        public View getMenuButton() {
            return menuButton;
        }

        public void setTitle(String text) {
            tvTitle.setText(text);
        }

        public void invalidate() {
            contentLayout.invalidate();
        }

        private void bindEvents() {
            filterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Swaps in the cancel text, then opens the filter popup anchored to the tapped
                    // button.
                    setFilterVisibility(View.VISIBLE);

                    //显示筛选车的showingPopupWindow
                    Filter.showCarFilterWindow(v, ctx);
                }
            });

            tvFilterCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes back to the filter-button state; the dismiss happens only if a popup
                    // has been created.
                    setFilterVisibility(View.GONE);
                    if (Filter.popupWindow != null) {
                        Filter.popupWindow.dismiss();
                    }
                }
            });

            tvChargePoleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChargePoleWebDialog();
                }
            });

            //点击首页背景取消筛选车框
            rlBanner.setOnTouchListener(new View.OnTouchListener() {

                // Returns false so the touch still reaches the banner's other handling; the
                // listener only closes the popup.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (Filter.popupWindow != null) {
                        contentHolder.setFilterVisibility(View.GONE);
                        Filter.popupWindow.dismiss();
                    }
                    return false;
                }
            });

        }

        //筛选按钮和取消按钮的显示方式
        public void setFilterVisibility(int visible) {
            // Any value other than VISIBLE, including INVISIBLE, selects the closed-filter state.
            if (visible == View.VISIBLE) {
                filterButton.setVisibility(View.GONE);
                tvFilterCancel.setVisibility(View.VISIBLE);
            } else {
                filterButton.setVisibility(View.VISIBLE);
                tvFilterCancel.setVisibility(View.GONE);
            }
        }

        private void showChargePoleWebDialog() {
            // Confirm saves the page and opens the site in a browser; cancel only closes the
            // dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
            dialog.setMessage(getResources().getString(R.string.chargepoles_web_dialog_title));
            dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Saved so onResume reopens page PAGE_CHARGE_POLE when the user comes back from
                    // the browser.
                    GlobalVars.setLastPageId(PageManager.PAGE_CHARGE_POLE);

                    // startActivity throws ActivityNotFoundException if no installed app handles
                    // ACTION_VIEW for this URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.cdz.moboj.com"));
                    startActivity(browserIntent);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialog.show();

        }

        /**
         * Unlike hide in showLoading, dismiss removes the dialog's window; it is called from
         * onDestroy.
         */
        public void clear() {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
        }

    }

    /***
     * 定位结果回调
     **/
    private LocationManagerProxy aMapManager;
    /**
     * Set when the instance is constructed, so it already exists when onCreate calls startAmap.
     */
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        /**
         * 定位回调函数
         */
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Null results are skipped, so GlobalVars keeps the last known location.
            if (location != null) {
                /**
                 * 赋值给全局变量
                 */
                GlobalVars.refreshLocation(location);
            }
        }

        // The plain platform Location overload is left empty; only AMapLocation results are used.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Shown each time the provider is reported disabled, asking the user to turn location
            // access back on.
            Toast.makeText(ctx, ctx.getString(R.string.enable_gps_3g), Toast.LENGTH_LONG)
                    .show();
        }
    };
}

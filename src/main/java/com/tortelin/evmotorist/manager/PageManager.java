/*
 * Tracks which screen the app shows and drives changes to it through one shared instance. A caller
 * asks switchPage for a page id; the manager hands that id to the registered CallBackSwitchPage,
 * which does the actual showing, then records the id, keeps the old one as previousPageId and
 * tells every registered OnPageChangeListener. An optional object can be parked per page id and is
 * taken once by the page via getPageParam. titleMap turns a page id into a title string resource.
 */
package com.tortelin.evmotorist.manager;

import android.content.Context;
import android.util.Log;

import com.tortelin.evmotorist.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageManager {

    static final String TAG = PageManager.class.getSimpleName();

    public static final int PAGE_HOME = 0x10;
    public static final int PAGE_GRID = 0x40;
    public static final int PAGE_PICK_CAR = 0x20;
    public static final int PAGE_PICK_CAR_DETAIL = 0x21;
    public static final int PAGE_RETURN_GRID = 0x22;
    public static final int PAGE_USE_CAR = 0x30;
    public static final int PAGE_CHARGE_POLE = 0x50;
    public static final int PAGE_REMOTE_CONTROL_CAR = 0xa1;

    public static final int PAGE_MINE = 0x60;
    public static final int PAGE_MY_ACCOUNT = 0x61;
    public static final int PAGE_ACCOUNT_INFO = 0x62;
    public static final int PAGE_CONTACT_INFO = 0x63;
    public static final int PAGE_AUTHENTICATE = 0x64;
    public static final int PAGE_RESET_PASSWORD = 0x65;
    public static final int PAGE_MY_TRANSACTION_DETAIL = 0x66;
    public static final int PAGE_MY_WALLET = 0x67;
    public static final int PAGE_MY_WALLET_RECHARGE = 0x68;

    public static final int PAGE_CALL_CENTER = 0x70;
    public static final int PAGE_SETTINGS = 0x80;

    public static final int PAGE_MAP = 0xa0;
    public static final int PAGE_GRADE_REMARK = 0xa2;
    public static final int PAGE_IMAGE_SAMPLE = 0xa3;

    public static final int PAGE_LOGIN = 0x90;
    public static final int PAGE_REGISTER = 0x91;

    /**
     * Maps page id to the string resource of its title; PAGE_PICK_CAR_DETAIL reuses the pick_car
     * title. Ids missing here get an empty title.
     */
    public static HashMap<Integer, Integer> titleMap = new HashMap<>();

    static {
        titleMap.put(PAGE_HOME, R.string.home);
        titleMap.put(PAGE_PICK_CAR, R.string.pick_car);
        titleMap.put(PAGE_PICK_CAR_DETAIL, R.string.pick_car);
        titleMap.put(PAGE_RETURN_GRID, R.string.car_return_homebase);
        titleMap.put(PAGE_GRID, R.string.grid);
        titleMap.put(PAGE_CHARGE_POLE, R.string.charge_pole);
        titleMap.put(PAGE_USE_CAR, R.string.use_car);
        titleMap.put(PAGE_REMOTE_CONTROL_CAR, R.string.remote_control_car);

        titleMap.put(PAGE_MINE, R.string.mine);
        titleMap.put(PAGE_MY_ACCOUNT, R.string.my_account);
        titleMap.put(PAGE_ACCOUNT_INFO, R.string.ma_account_info);
        titleMap.put(PAGE_CONTACT_INFO, R.string.ma_contact_info);
        titleMap.put(PAGE_AUTHENTICATE, R.string.ma_authenticate);
        titleMap.put(PAGE_RESET_PASSWORD, R.string.ma_reset_password);
        titleMap.put(PAGE_MY_TRANSACTION_DETAIL, R.string.my_transaction_detail);
        titleMap.put(PAGE_MY_WALLET, R.string.my_wallet);
        titleMap.put(PAGE_MY_WALLET_RECHARGE, R.string.mw_recharge);

        titleMap.put(PAGE_CALL_CENTER, R.string.call_center);
        titleMap.put(PAGE_SETTINGS, R.string.settings);

        titleMap.put(PAGE_MAP, R.string.navi_route);

        titleMap.put(PAGE_LOGIN, R.string.login_existed);
        titleMap.put(PAGE_REGISTER, R.string.register_new);

        titleMap.put(PAGE_GRADE_REMARK, R.string.grade_remark);
        titleMap.put(PAGE_IMAGE_SAMPLE,R.string.page_title_image_sample);
    }

    private static PageManager instance;

    /**
     * Does the real page change; until it is set, both switchPage overloads do nothing.
     */
    private CallBackSwitchPage cbSwitchPage;

    /**
     * Parameters waiting for a page, keyed by page id, at most one per page; getPageParam removes
     * them on read.
     */
    private HashMap<Integer, Object> pageParams = new HashMap<>();
    private List<OnPageChangeListener> onPageChangeListeners;

    /**
     * Starts at 0, which no page constant uses, so the first switch to any page is not skipped.
     */
    private int pageId;
    private int previousPageId;

    /**
     * Lazily creates the one shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized PageManager getInstance() {
        if (instance == null) {
            instance = new PageManager();
        }

        return instance;
    }

    /**
     * The callback runs before setPageId, so listeners hear of the change only after the page was
     * asked to show; a request for the page already shown is logged and dropped.
     */
    public void switchPage(int pageId) {
        if (cbSwitchPage != null && pageId != getPageId()) {
            // A page opened without a parameter gets none, not one left for the back key.
            pageParams.remove(pageId);
            // The callback receives the page id as its only argument.
            Object[] params = new Object[]{pageId};
            cbSwitchPage.execute(params);

            setPageId(pageId);
        } else {
            Log.d(TAG, String.format("skip switchPage request pageId=%d", pageId));
        }
    }

    /**
     * Stores the parameter before the callback runs, so the new page can read it with
     * getPageParam. A null parameter stores nothing, so any parameter already held for that page
     * stays. Skipped requests are not logged here.
     */
    public void switchPage(int pageId, Object pageParam) {
        if (cbSwitchPage != null && pageId != getPageId()) {
            setPageParam(pageId, pageParam);

            Object[] params = new Object[]{pageId};
            cbSwitchPage.execute(params);

            setPageId(pageId);
        }
    }

    public void setPageParam(int pageId, Object pageParam) {
        if (pageParam != null) {
            pageParams.put(pageId, pageParam);
        }
    }

    /**
     * One-shot read: the value is removed, so a second call for the same id returns null.
     */
    public Object getPageParam(int pageId) {
        Object ret = pageParams.get(pageId);
        pageParams.remove(pageId);

        return ret;
    }

    public void setCbSwitchPage(CallBackSwitchPage cbSwitchPage) {
        this.cbSwitchPage = cbSwitchPage;
    }

    /**
     * The list is made on first use; add and remove lock on it.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (onPageChangeListeners == null) {
            onPageChangeListeners = new ArrayList<>();
        }

        synchronized (onPageChangeListeners) {
            onPageChangeListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if (onPageChangeListeners != null) {
            synchronized (onPageChangeListeners) {
                onPageChangeListeners.remove(listener);
            }
        }
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * Setting the current id again does nothing. Example: on PAGE_HOME (0x10), switching to
     * PAGE_MINE (0x60) makes previousPageId 0x10 and pageId 0x60, and each listener gets 0x60.
     */
    public void setPageId(int pageId) {
        if (this.pageId != pageId) {

            setPreviousPageId(this.pageId);
            this.pageId = pageId;

            if (onPageChangeListeners != null) {
                for (OnPageChangeListener listener : onPageChangeListeners) {
                    listener.onPageChanged(pageId);
                }
            }
        }
    }

    public int getPreviousPageId() {
        return previousPageId;
    }

    public void setPreviousPageId(int previousPageId) {
        this.previousPageId = previousPageId;
    }

    /**
     * Returns an empty string for an id without a title entry, else the string resource resolved
     * through the given context.
     */
    public String getTitleByPageId(Context ctx, int pageId) {
        String ret = "";

        if (titleMap.get(pageId) != null) {
            ret = ctx.getString(titleMap.get(pageId));
        }

        return ret;
    }
}

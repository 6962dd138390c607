/*
 * Base class for the app's fragments. onAttach stores the host activity as the context and the
 * shared PageManager, then calls the subclass's initVars. onCreateView takes its view from
 * bindViews. onResume and onPause report page start and page end to StatService, so onAttach must
 * already have set both fields.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.tortelin.evmotorist.manager.PageManager;

public abstract class BaseFragment extends Fragment {

    protected PageManager     pageManager;
    protected Context         ctx;

    @Override
    public void onAttach(Activity activity) {
        // ctx and pageManager are set before initVars runs, so subclasses can use them there.
        this.ctx = activity;
        this.pageManager = PageManager.getInstance();

        initVars(activity);

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View ret = bindViews(inflater, container);

        return ret;
    }

    @Override
    public void onResume() {
        // The reported title comes from PageManager's current page id, not from this fragment. It
        // is whatever page id is set at the moment of the call, and the matching onPause call uses
        // the same lookup.
        StatService.onPageStart(ctx, pageManager.getTitleByPageId(ctx, pageManager.getPageId()));
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPageEnd(ctx, pageManager.getTitleByPageId(ctx, pageManager.getPageId()));
        super.onPause();
    }

    /**
     * 初始化Fragment相关变量
     *
     * @param activity 载体activity
     */
    public abstract void initVars(Activity activity);

    /**
     * 绑定相关的view元素
     */
    public abstract View bindViews(LayoutInflater inflater, ViewGroup container);

}

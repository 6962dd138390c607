/*
 * A static call-center page: bindViews only inflates its layout without attaching it, and initVars
 * has nothing to set up.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortelin.evmotorist.R;

public class FragmentCallCenter extends BaseFragment {
    @Override
    public void initVars(Activity activity) {

    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        View ret = inflater.inflate(R.layout.fragment_call_center, container, false);

        return ret;
    }
}

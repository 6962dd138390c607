/*
 * Shows the given views as pages of a ViewPager in a dialog, with one indicator image per page in
 * a row. Page changes update currentPage and call setPagePointStatus, which sets each indicator's
 * level and shows the dismiss button only on the last page. The views are reached through a weak
 * reference, so the caller keeps the list reachable while the dialog is in use.
 */
package com.tortelin.evmotorist.view_components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.ViewPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdvViewpagerDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
    ImageView[] imageViewArray;
    Activity context;

    private static final int SELECTED = 1;
    private static final int UNSELECTED = 0;
    private int currentPage = 0;

    static final String TAG = AdvViewpagerDialog.class.getSimpleName();
    WeakReference<ArrayList<View>> ivRef;

    Button btnEnterPickCarList;

    public AdvViewpagerDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * onCreate and setPagePointStatus read ivRef and imageViewArray, which only this constructor
     * sets; the array is sized to the list, so each page gets one indicator slot.
     */
    public AdvViewpagerDialog(Activity context, ArrayList<View> ivAdvList, int themeResId) {
        super(context, themeResId);
        this.context = context;
        ivRef = new WeakReference<ArrayList<View>>(ivAdvList);
        imageViewArray = new ImageView[ivAdvList.size()];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.layout_advertising_viewpager);
        ViewPager vpAdvertising = (ViewPager) findViewById(R.id.vp_advertising);
        LinearLayout llSelectedPoint = (LinearLayout) findViewById(R.id.ll_selected_point);
        btnEnterPickCarList = (Button) findViewById(R.id.btn_enter_pick_car_list);
        btnEnterPickCarList.setOnClickListener(this);

        // One indicator per page; all use the same drawable and differ only by the image level set
        // later.
        for (int i = 0; i < ivRef.get().size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView iv = new ImageView(context);
            // Padding in pixels: 5 on the left and right spaces the dots apart, and 20 sits below
            // them.
            iv.setPadding(5, 0, 5, 20);
            iv.setImageResource(R.drawable.page_selected_level);
            imageViewArray[i] = iv;
            llSelectedPoint.addView(imageViewArray[i]);
        }

        // Set here because the page listener is attached only after setCurrentItem, so the first
        // page gets no onPageSelected call.
        setPagePointStatus(currentPage);
        vpAdvertising.setAdapter(new ViewPagerAdapter(ivRef.get()));
        vpAdvertising.setCurrentItem(currentPage);
        vpAdvertising.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        setPagePointStatus(currentPage);
    }

    private void setPagePointStatus(int currentPage) {
        // Example with three pages: position 2 equals length minus 1, so the button shows, dots 0
        // and 1 get level 0, and dot 2 gets level 1.
        if (currentPage == (imageViewArray.length - 1)) {
            btnEnterPickCarList.setVisibility(View.VISIBLE);
        } else {
            btnEnterPickCarList.setVisibility(View.GONE);
        }

        for (int i = 0; i < ivRef.get().size(); i++) {
            if (i == currentPage) {
                imageViewArray[i].setImageLevel(SELECTED);
            }
            else {
                imageViewArray[i].setImageLevel(UNSELECTED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_pick_car_list:
                this.dismiss();
                break;
        }
    }
}

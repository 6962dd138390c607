/*
 * Shows a sample photo whose image, and whether a hint appears, are chosen by the page param
 * PAGE_IMAGE_SAMPLE. The param is read in bindViews, so each new view uses the current param, or
 * the last value kept in source when the param is absent.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.manager.PageManager;

/**
 * Shows a sample photo. Page param PAGE_IMAGE_SAMPLE picks the image, and 1 also shows the hint
 * text.
 */
public class FragmentImageSample extends BaseFragment {

    final String TAG = FragmentImageSample.class.getSimpleName();
    PageManager pageManager;
    int source = 0;


    ViewHolder viewHolder;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initVars(Activity activity) {
        pageManager = PageManager.getInstance();
    }
    /**
     * Page param PAGE_IMAGE_SAMPLE must be an Integer when it is present. If it is absent, source
     * keeps its last value, which starts at 0.
     */
    private void loadPageManagerParams(){
        Object param = null;
        param = pageManager.getPageParam(PageManager.PAGE_IMAGE_SAMPLE);
        if(param != null){
            source = (int) param;
        }
    }
    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        // Must run before the ViewHolder is built, because ViewHolder.bindViews reads source.
        loadPageManagerParams();
        View ret = inflater.inflate(R.layout.fragment_image_sample, container, false);
        viewHolder = new ViewHolder(ret);

        return ret;
    }

    /**
     * Finds the image and hint views and sets them once, in its constructor.
     */
    class ViewHolder {
        ImageView ivSample;
        private TextView tvImageHint;

        public ViewHolder(View view) {

            bindViews(view);

        }

        private void bindViews(View view) {

            ivSample = (ImageView) view.findViewById(R.id.iv_sample);
            tvImageHint = (TextView) view.findViewById(R.id.tv_image_hint);

            // Any source other than 0 or 1 leaves the image and the hint's visibility as the
            // layout defines them.
            switch (source){
                case 0:
                    ivSample.setBackground(getResources().getDrawable(R.drawable.id_sample));
                    tvImageHint.setVisibility(View.GONE);
                    break;
                case 1:
                    ivSample.setBackground(getResources().getDrawable(R.drawable.driver_sample));
                    tvImageHint.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }
}

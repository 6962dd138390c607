/*
 * Builds the pages of an advertising pager in the background and hands them to
 * TaskLoadAdvertisingModelImage to fill with pictures. doInBackground first asks the server for
 * the advertising list. When that returns null, it falls back to the image URL list cached for the
 * current advertising version. One page view is inflated per picture or cached URL, so the page
 * count matches the URL count passed on. onPostExecute then starts the image task, forcing fresh
 * downloads for server data and allowing stored bitmaps for cached URLs.
 */
package com.tortelin.evmotorist.adapter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.model.advertising.ModelAdvertising;
import com.tortelin.evmotorist.util.Utils;

import java.util.ArrayList;

public class TaskGetAdvertisingView extends AsyncTask<Void, Void, Boolean>{

    TaskLoadAdvertisingModelImage taskLoadAdvertisingModelImage;
    ModelAdvertising modelAdvertising;
    /**
     * One inflated page per picture, shared with the image task, which finds each page's ImageView
     * by position.
     */
    ArrayList<View> viewList;
    LayoutInflater factory;
    ArrayList<String> urlList;

    public TaskGetAdvertisingView(TaskLoadAdvertisingModelImage taskLoadAdvertisingModelImage) {
        this.taskLoadAdvertisingModelImage = taskLoadAdvertisingModelImage;
        viewList = new ArrayList<View>();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        modelAdvertising = Utils.downloadAdvertisingList();
        factory = LayoutInflater.from(App.getContext());
        //如果服务端有数据链接
        if (modelAdvertising != null) {
            // A server response without a picture list returns false and does not fall back to the
            // cache, so no pager is shown.
            if(modelAdvertising.getModelAdvertisingPicList() != null){
                for (int i = 0; i < modelAdvertising.getModelAdvertisingPicList().size(); i++) {
                    View lAdvertisingViewpagerItem = factory.inflate(R.layout.layout_advertising_viewpager_item, null);
                    viewList.add(lAdvertisingViewpagerItem);
                }
                return true;
            }else
                return false;
        //否则使用本地缓存
        }else {
            // The cached list is keyed by the stored advertising version, and
            // TaskLoadAdvertisingModelImage rewrites it after each load.
            urlList = GlobalVars.getAdvImageUrlList(GlobalVars.getAdvVersion());
            if (urlList != null) {
                for (int i = 0; i < urlList.size(); i++) {
                    View lAdvertisingViewpagerItem = factory.inflate(R.layout.layout_advertising_viewpager_item, null);
                    viewList.add(lAdvertisingViewpagerItem);
                }
                return true;
            }else
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        if(bool){
            //如果是服务端数据
            if(modelAdvertising != null){
                loadAdvModelImage(modelAdvertising, viewList, true);
            }
            //如果是缓存数据
            else if(urlList != null){
                // Cached URLs are loaded with hasNewVersion false, so each bitmap comes from its
                // stored Base64 string when one exists.
                taskLoadAdvertisingModelImage = new TaskLoadAdvertisingModelImage(App.getContext(),viewList, false);
                taskLoadAdvertisingModelImage.execute(urlList);
            }
        }
    }

    /**
     * 图片显示的下载URL集合
     * @param hasNewVersion 是否有新图片。如有新图片，则需要获取bitmap。无则直接从本地获取
     */
    private void loadAdvModelImage(ModelAdvertising modelAdvertising, ArrayList<View> viewList, boolean hasNewVersion) {
        if (modelAdvertising != null) {
            ArrayList<String> urlList = new ArrayList<String>();
            for(int i = 0; i < modelAdvertising.getModelAdvertisingPicList().size(); i++){
                urlList.add(modelAdvertising.getModelAdvertisingPicList().get(i).getPicUrl());
            }
            taskLoadAdvertisingModelImage = new TaskLoadAdvertisingModelImage(App.getContext(),viewList, hasNewVersion);
            taskLoadAdvertisingModelImage.execute(urlList);
        }
    }

}

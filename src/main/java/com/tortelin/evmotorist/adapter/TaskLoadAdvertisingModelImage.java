/*
 * Turns a list of picture URLs into bitmaps, sets them into the advertising pager pages and then
 * opens the pager dialog. The constructor collects each page's ImageView as a weak reference, in
 * page order. doInBackground decodes each picture from the Base64 copy stored under its URL, or
 * downloads and stores it when no copy exists or hasNewVersion is set. It then records the URL
 * list for the current advertising version, which lets TaskGetAdvertisingView rebuild the pages
 * without the server.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaskLoadAdvertisingModelImage extends AsyncTask<ArrayList<String>, Void, List<Bitmap>> {

    final static String TAG = TaskLoadAdvertisingModelImage.class.getSimpleName();
    Context ctx;
    /**
     * Weak so the task does not keep pages alive; entry i belongs to page i of viewList and to URL
     * i of the list passed to execute.
     */
    List<WeakReference<ImageView>> ivRef;
    ArrayList<View> viewList;
    boolean hasNewVersion = false;

    public TaskLoadAdvertisingModelImage(Context ctx, ArrayList<View> viewList, boolean hasNewVersion) {
        this.ctx = ctx;
        this.viewList = viewList;
        this.hasNewVersion = hasNewVersion;
        ivRef = new ArrayList<WeakReference<ImageView>>();
        for(int i = 0; i < this.viewList.size(); i++){
            ImageView ivAdvertisingView = (ImageView) this.viewList.get(i).findViewById(R.id.iv_advertising_view);
            ivRef.add(new WeakReference<ImageView>(ivAdvertisingView));
        }
    }

    protected List<Bitmap> doInBackground(ArrayList<String>... params) {
        Log.d(TAG, "doInBackground()");
        ArrayList<String> urlList = params[0];
        List<Bitmap> ret = new ArrayList<Bitmap>();
        for (int i=0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            GlobalVars.getSharedPreferences(ctx);
            String bmpStr = GlobalVars.getAdvPicStr(url);
            // With hasNewVersion true every URL is downloaded again and its stored copy
            // overwritten, even when a copy exists.
            if (bmpStr == null || hasNewVersion == true) {
                Log.d(TAG, "doInBackground() : bmpStr = null");
                Bitmap b = Utils.downloadImageFromUrl(url);
                ret.add(b);
                String strPic = Utils.bmp2Base64String(b); //把下载的图片转换为String
                GlobalVars.setAdvPicStr(url, strPic);
            } else {
                ret.add(Utils.base64String2Bmp(bmpStr));
            }
        }
        GlobalVars.setAdvImageUrlList(urlList, GlobalVars.getAdvVersion());
        return ret;
    }

    protected void onPostExecute(List<Bitmap> bitmapList) {
        Log.d(TAG, "onPostExecute()");
        if (bitmapList.size() > 0) {
            for (int i = 0; i < bitmapList.size(); i++) {
                // A bitmap with no live ImageView to show it, because no pages were collected or
                // its view was garbage-collected, is recycled at once.
                if (ivRef.size() > 0) {
                    ImageView iv = ivRef.get(i).get();
                    if (iv != null) {
                        iv.setMaxWidth(150);
                        if (iv != null) {
                            iv.setImageBitmap(bitmapList.get(i));
                        }
                    } else {
                        bitmapList.get(i).recycle();
                    }
                } else {
                    bitmapList.get(i).recycle();
                }
            }
        }
        // Posted to the main thread's queue, so the dialog opens after this callback has finished
        // setting the images.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Utils.showAdvPagerDialog(viewList);
            }
        });

        super.onPostExecute(bitmapList);
    }
}

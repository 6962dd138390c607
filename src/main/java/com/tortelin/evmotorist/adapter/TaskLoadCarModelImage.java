/*
 * Loads one car model icon off the main thread and sets it into an ImageView. The bitmap is kept
 * in the app's SharedPreferences as a Base64 string keyed by its URL, so a URL is downloaded only
 * when no stored string exists and later loads decode the stored one.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;

import java.lang.ref.WeakReference;

public class TaskLoadCarModelImage extends AsyncTask<String, Void, Bitmap> {
    Context ctx;
    WeakReference<ImageView> ivRef;

    public TaskLoadCarModelImage(Context ctx, ImageView iv) {
        this.ctx = ctx;
        ivRef = new WeakReference<ImageView>(iv);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String url = params[0];
        SharedPreferences sp = GlobalVars.getSharedPreferences(ctx);
        String bmpStr = sp.getString(url, null);
        Bitmap ret;
        if (bmpStr == null) {
            ret = Utils.downloadImageFromUrl(url);
            // commit() writes to storage before returning; here it blocks only the worker thread.
            sp.edit().putString(url, Utils.bmp2Base64String(ret)).commit();
        } else {
            ret = Utils.base64String2Bmp(bmpStr);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // AsyncTask skips onPostExecute for a cancelled task, so a row that started a newer load
        // is not overwritten by this one.
        if (result != null) {
            if (ivRef != null) {
                ImageView iv = ivRef.get();
                if (iv != null) {
                    iv.setMaxWidth(150);
                    if (iv != null) {
                        iv.setImageBitmap(result);
                    }
                } else {
                    result.recycle();
                }
            } else
                result.recycle();
        }
        super.onPostExecute(result);
    }
}

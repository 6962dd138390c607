/*
 * Holds the member's bean data and its level icon. The icon follows a fixed path: downloadPhoto
 * starts an AsyncTask when no icon is in memory and gradePicUrl is set. The task downloads the
 * bitmap on a worker thread. Then, on the main thread, savePhoto keeps it in memory, writes a PNG
 * into Constants.BASE_IMAGE_CACHE and records its path, and GlobalVars.notifyMemberInfoChanged is
 * called. getGradePic serves the icon from memory, or reloads it from that file when only the path
 * is known.
 */
package com.tortelin.evmotorist.model.member;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.tortelin.evmotorist.config.Constants;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ModelMemberBean {
    private static final String TAG = ModelMemberBean.class.getSimpleName();

    public String id; // Bean id
    public String name; // Bean name
    public String phone; // Bean mobile
    public String gradeId; // Level ID
    public String gradeName; // Level name
    public String gradePicUrl; // Level icon URL
    private Bitmap gradePic; // Level icon

    /**
     * Local path of the cached PNG, set only after a successful write; the folder is shared with
     * ModelMember's images, and the file is named by the last URL segment.
     */
    private String cacheGradePicUrl;

    public Bitmap getGradePic() {
        if (gradePic != null) {
            Log.d(TAG, "load gradePic from memory: " + gradePic);
        } else if (cacheGradePicUrl != null) { // load level icon
            File cacheFile = new File(cacheGradePicUrl);
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                // Undecodable data gives null here, so the next call reads the file again; a
                // missing file is logged and the method returns null.
                gradePic = BitmapFactory.decodeStream(in);
                Log.d(TAG, "load gradePic from file: " + cacheGradePicUrl);
            } catch (IOException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }

        // Returns a new read-only copy on each call; ARGB_8888 keeps the icon's transparency,
        // unlike the RGB_565 copies in ModelMember.
        return gradePic != null ? gradePic.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    private void savePhoto(Bitmap bitmap, String fileName) { // for level icon
        if (bitmap != null) {
            // Kept in memory before writing, so the icon stays usable even if the file cannot be
            // saved.
            gradePic = bitmap;

            Utils.checkFolder(Constants.BASE_IMAGE_CACHE); // Create folder when necessary
            File mypath = new File(Constants.BASE_IMAGE_CACHE, fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                cacheGradePicUrl = mypath.getAbsolutePath();
                Log.d(TAG, "save gradePic for: " + cacheGradePicUrl);
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }
    }

    public void downloadPhoto() {
        // Only the in-memory icon is checked, so a cached file not yet loaded by getGradePic is
        // downloaded again.
        if (gradePic == null && gradePicUrl != null) { // download level icon
            (new DownloadPhotoTask()).execute(); // run as separate thread if the icon does not exist
        }
    }

    private class DownloadPhotoTask extends AsyncTask {
        Bitmap bitmap = null;

        @Override
        protected Object doInBackground(Object[] params) {
            bitmap = Utils.downloadImageFromUrl(gradePicUrl);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null result from a failed download changes nothing and sends no notification.
            if (bitmap != null) {
                // extract file name from it
                String fileName = gradePicUrl.substring(gradePicUrl.lastIndexOf('/') + 1, gradePicUrl.length());
                savePhoto(bitmap, fileName);

                GlobalVars.notifyMemberInfoChanged(); // notify caller as member info changed
            }
        }
    }
}

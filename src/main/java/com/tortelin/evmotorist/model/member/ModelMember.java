/*
 * Holds a member's profile, contact, authentication, wallet and bean data, mostly in public fields
 * that other code fills in. The photo, certificate image and driver image each follow one cycle. A
 * download method starts an AsyncTask if the image is not in memory and its URL is set. The task
 * fetches the bitmap on a worker thread, then on the main thread keeps it in memory, writes a PNG
 * into Constants.BASE_IMAGE_CACHE, records the file path and calls
 * GlobalVars.notifyMemberInfoChanged. The matching getter serves the bitmap from memory or that
 * file as a read-only RGB_565 copy.
 */
package com.tortelin.evmotorist.model.member;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.tortelin.evmotorist.config.Constants;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.MemberAuthStatus;
import com.tortelin.evmotorist.enums.MemberCertifyType;
import com.tortelin.evmotorist.enums.MemberGender;
import com.tortelin.evmotorist.model.ModelBase;
import com.tortelin.evmotorist.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Member data mapping
 */
public class ModelMember implements ModelBase {
    private static final String TAG = ModelMember.class.getSimpleName();

    // Basic information
    public String id; // Member id
    public String mobile; // Register mobile
    public String realName; // Real name
    public String nickName; // Nick name
    public MemberGender gender; // Gender
    public String photoUrl; // Photo Url
    private Bitmap photo; // Photo
    /**
     * Absolute path of the cached PNG, not a web URL; only savePhoto sets it, after the file was
     * written and closed.
     */
    private String cachePhotoUrl;

    // Alternative way
    public String email; // Email
    public String contactName; // Emergency contact name
    public String contactMobile; // Emergency contact mobile
    public String contactRelation; // Emergency contact relation

    // Authentication information
    public MemberAuthStatus mobileAuthStatus;
    public MemberAuthStatus emailAuthStatus;
    public MemberAuthStatus realNameAuthStatus;
    public MemberAuthStatus driverAuthStatus;
    public MemberAuthStatus memberStatus;

    public MemberCertifyType certifyType; // Certificate type
    public String certifyNum; // Certificate number
    public String certifyImageUrl; // Certificate photo url
    private Bitmap certifyImage; // Certificate photo image
    /**
     * Cache file path for the certificate image, taken from saveImage's result, so it becomes null
     * if a later save fails.
     */
    private String cacheCertifyImageUrl;

    public String company; // Company
    public String deliveryAddress;

    // Driver information
    public String driverNum;
    public String driverImageUrl;
    private Bitmap driverImage;
    private String cacheDriverImageUrl;

    public ModelMemberWallet wallet; // Wallet information

    public ModelMemberBean bean; // Bean information

    int totalOrderCount;    // 总订单数
    int totalViolateCount;  // 总违章数
    int violateNotPorcessedCount;   // 违章未处理数
    int totalAccidentCount; // 总事故数
    float totalUseTime; // 总用车时长
    float totalRecharge;    // 总充值金额
    float coupon;   // 优惠券
    float money;    // 余额
    int grade;  // 等级
    int grow;   // 成长值
    long integral; // 积分
    float rebate;   // 返利内容
    Timestamp lastLoginTime; // 上次登录时间
    String lastLoginIp; // 上次登录ip
    int loginCount; // 登录次数

    String weixinFlag;  // 是否绑定微信
    String alipayFlag;  // 是否绑定支付宝
    String evCard;  // 电卡

    @Override
    public String dump() {
        // Prints only id, nickname, gender and photo URL; a null gender prints as null.
        String ret = String.format("[ModelMember %s, %s, %s, %s]", id, nickName, gender, photoUrl);
        return ret;
    }

    /**
     * Keeps the first four characters and everything from index 9 on, and puts five stars in place
     * of indexes 4 to 8, so the length is unchanged: 0123456789 becomes 0123*****9. Null and
     * numbers of nine characters or fewer come back as they are.
     */
    public String getMaskMobile() {
        String maskMobile = mobile;

        final int startIndex = 4;
        final int endIndex = 9;
        if (mobile != null && mobile.length() > endIndex) { // mask the digits between startIndex and endIndex with *
            maskMobile = mobile.substring(0, startIndex) + "*****" + mobile.substring(endIndex);
        }

        return maskMobile;
    }

    /* **************************************** Member photo ************************************************** */
    public Bitmap getPhoto() {
        // Checks memory first, then the cache file; with neither it returns null and starts no
        // download, which only downloadPhoto does.
        if (photo != null) {
            Log.d(TAG, "load photo from memory: " + photo);
        } else if (cachePhotoUrl != null) { // load member photo
            File cacheFile = new File(cachePhotoUrl);
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                // If the file cannot be decoded, decodeStream gives null and the next call reads
                // the file again; a missing file throws FileNotFoundException, which is logged and
                // yields null.
                photo = BitmapFactory.decodeStream(in);
                Log.d(TAG, "load photo from file: " + cachePhotoUrl);
            } catch (IOException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }

        // A new immutable copy on every call keeps callers from changing or recycling the cached
        // bitmap; RGB_565 drops any transparency.
        return photo != null ? photo.copy(Bitmap.Config.RGB_565, false) : null;
    }

    public void downloadPhoto() {
        // Only the in-memory bitmap is checked, so a photo that sits in the cache file but has not
        // yet been loaded by getPhoto is downloaded again.
        if (photo == null && photoUrl != null) { // download member photo
            (new DownloadPhotoTask()).execute(); // run as separate thread if the photo does not exist
        }
    }

    private void savePhoto(Bitmap bitmap, String fileName) { // for photo
        if (bitmap != null) {
            // Set before the write, so the image stays in memory even if saving fails;
            // cachePhotoUrl then keeps its earlier value.
            photo = bitmap;

            Utils.checkFolder(Constants.BASE_IMAGE_CACHE); // Create folder when necessary
            File mypath = new File(Constants.BASE_IMAGE_CACHE, fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // The path is recorded only after close returns, so it never points at a file
                // whose write threw.
                cachePhotoUrl = mypath.getAbsolutePath();
                Log.d(TAG, "save photo for: " + cachePhotoUrl);
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the member's
     * image fields and the notification change only on the main thread.
     */
    private class DownloadPhotoTask extends AsyncTask {
        Bitmap bitmap = null;

        @Override
        protected Object doInBackground(Object[] params) {
            // photoUrl is read when the task runs, not when it was started, so a change in between
            // downloads the new URL.
            bitmap = Utils.downloadImageFromUrl(photoUrl);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A failed download gives null, so nothing changes and no notification is sent.
            // Otherwise the file name is the text after the last '/', e.g. a URL ending in
            // /img/face.png saves as face.png; without any '/', lastIndexOf gives -1 and the whole
            // URL is used.
            if (bitmap != null) {
                // extract file name from it
                String fileName = photoUrl.substring(photoUrl.lastIndexOf('/') + 1, photoUrl.length());
                // Files are named only by that last segment inside the shared cache folder, so
                // another image whose URL ends the same writes to the same file.
                savePhoto(bitmap, fileName);

                // Sent after the memory and file state are updated, so listeners that call
                // getPhoto see the new photo.
                GlobalVars.notifyMemberInfoChanged(); // notify caller as member info changed
            }
        }
    }

    /* **************************************** Certify image ************************************************** */
    public void setCertifyImage(Bitmap data) {
        // Sets only the in-memory image: no file is written and cacheCertifyImageUrl is untouched;
        // while it is non-null, downloadCertifyImage does nothing.
        certifyImage = data;
    }

    public Bitmap getCertifyImage() {
        if (certifyImage != null) {
            Log.d(TAG, "load certifyImage from memory: " + certifyImage);
        } else if (cacheCertifyImageUrl != null) { // load member certifyImage
            File cacheFile = new File(cacheCertifyImageUrl);
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                certifyImage = BitmapFactory.decodeStream(in);
                Log.d(TAG, "load photo from: " + cacheCertifyImageUrl);
            } catch (IOException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }

        return certifyImage != null ? certifyImage.copy(Bitmap.Config.RGB_565, false) : null;
    }

    public void downloadCertifyImage() {
        if (certifyImage == null && certifyImageUrl != null) { // download certify image
            (new DownloadCertifyImageTask()).execute(); // run as separate thread if the image does not exist
        }
    }

    /**
     * Unlike savePhoto it sets no field; it returns the absolute path of the written PNG, or null
     * when the bitmap is null or writing fails.
     */
    private String saveImage(Bitmap bitmap, String fileName) { // for certifyImage and driverImage
        String resultAbsolutePath = null;
        if (bitmap != null) {
            Utils.checkFolder(Constants.BASE_IMAGE_CACHE); // Create folder when necessary
            File mypath = new File(Constants.BASE_IMAGE_CACHE, fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                resultAbsolutePath = mypath.getAbsolutePath();
                Log.d(TAG, "save image for: " + resultAbsolutePath);
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }
        return resultAbsolutePath;
    }

    private class DownloadCertifyImageTask extends AsyncTask {
        Bitmap bitmap = null;

        @Override
        protected Object doInBackground(Object[] params) {
            bitmap = Utils.downloadImageFromUrl(certifyImageUrl);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (bitmap != null) {
                // Kept in memory before saving, so the image stays available even if the file
                // write fails.
                certifyImage = bitmap;

                // extract file name from it
                String fileName = certifyImageUrl.substring(certifyImageUrl.lastIndexOf('/') + 1, certifyImageUrl.length());
                // The return value is assigned directly, so a failed save sets the cache path to
                // null and the earlier cached file is no longer read.
                cacheCertifyImageUrl = saveImage(bitmap, fileName);

                GlobalVars.notifyMemberInfoChanged(); // notify caller as member info changed
            }
        }
    }

    /* **************************************** Driver image ************************************************** */
    public void setDriverImage(Bitmap data) {
        // Sets only the in-memory image, as setCertifyImage does, and while non-null stops
        // downloadDriverImage from fetching.
        driverImage = data;
    }

    public Bitmap getDriverImage() {
        if (driverImage != null) {
            Log.d(TAG, "load driverImage from memory: " + driverImage);
        } else if (cacheDriverImageUrl != null) { // load member driverImage
            File cacheFile = new File(cacheDriverImageUrl);
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                driverImage = BitmapFactory.decodeStream(in);
                Log.d(TAG, "load photo from: " + cacheDriverImageUrl);
            } catch (IOException e) {
                Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        }

        return driverImage != null ? driverImage.copy(Bitmap.Config.RGB_565, false) : null;
    }

    public void downloadDriverImage() {
        if (driverImage == null && driverImageUrl != null) { // download driver image
            (new DownloadDriverImageTask()).execute(); // run as separate thread if the image does not exist
        }
    }

    private class DownloadDriverImageTask extends AsyncTask {
        Bitmap bitmap = null;

        @Override
        protected Object doInBackground(Object[] params) {
            bitmap = Utils.downloadImageFromUrl(driverImageUrl);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (bitmap != null) {
                driverImage = bitmap;

                // extract file name from it
                String fileName = driverImageUrl.substring(driverImageUrl.lastIndexOf('/') + 1, driverImageUrl.length());
                // As with the certificate image, a failed save leaves this path null while
                // driverImage still holds the bitmap.
                cacheDriverImageUrl = saveImage(bitmap, fileName);

                GlobalVars.notifyMemberInfoChanged(); // notify caller as member info changed
            }
        }
    }
}

/*
 * Android service that hands clients its DnldBinder, created once in the constructor, so every
 * bind gets the same binder and its download tasks.
 */
package com.tortelin.evmotorist.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class CommonModelDownloadService extends Service {
    DnldBinder binder;

    public CommonModelDownloadService() {
        Log.d("CommonModelDownloadService", "CommonModelDownloadService()");
        binder = new DnldBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("CommonModelDownloadService", "onBind()");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CommonModelDownloadService", "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}

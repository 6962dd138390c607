/*
 * Application subclass that keeps process-wide statics: its own context, the current activity, a
 * main-thread handler and the binder of a download service. On create it stores itself as the
 * context, binds the service and sets up image loading. When the service connects, it asks the
 * binder to download each model list (homebases, car models, charge poles) that GlobalVars reports
 * as null or empty. Other code reaches the binder through getDnldBinder, which binds again while
 * the binder is null, and shows toasts through the handler.
 */
package com.tortelin.evmotorist;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.tortelin.evmotorist.config.Constants;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.service.DnldBinder;
import com.tortelin.evmotorist.util.ImageLoaderConfig;

import java.util.List;

public class App extends Application {

	private static Context ctx;
	private static Activity act;
	private static ServiceConnection serviceConnection;
	private static DnldBinder dnldBinder;
	private static Handler mainHandler;

	@Override
	public void onCreate() {
		// ctx must be set before initServiceConnection, because bindService reads it for the
		// package name and for the bind call.
		ctx = this;
		initServiceConnection();
		initImageLoader();
		super.onCreate();
	}

	/**
	 * Created lazily on the main looper, so runnables posted from any thread run on the UI thread;
	 * this needs ctx, which onCreate has set.
	 */
	public static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(ctx.getMainLooper());
		}
		return mainHandler;
	}

	private void initServiceConnection() {
		Log.d("App", "initServiceConnection()");
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				dnldBinder = (DnldBinder) service;

				// A null list counts as empty, and only empty lists are downloaded, so data
				// already held in GlobalVars is not fetched again.
				List<ModelHomebase> homebases = GlobalVars.getHomebases();
				int homebaseCnt = homebases == null ? 0 : homebases.size();

				List<ModelChargePole> chargePoles = GlobalVars.getChargePoles();
				int chargePolesCnt = chargePoles == null ? 0 : chargePoles.size();

				List<ModelCarModel> carModels = GlobalVars.getCarModels();
				int carModelCnt = carModels == null ? 0 : carModels.size();

				if (homebaseCnt == 0) {
					dnldBinder.downloadHomebases();
				}

				if (carModelCnt == 0) {
					dnldBinder.downloadCarModel();
				}

				if (chargePolesCnt == 0) {
					dnldBinder.downloadChargePoles();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared so that the next getDnldBinder call binds again.
				dnldBinder = null;
			}
		};
		bindService();
	}

	private void initImageLoader() {
		ImageLoaderConfig.initImageLoader(this, Constants.BASE_IMAGE_CACHE);
	}

	/**
	 * Binds by action string within this package; BIND_AUTO_CREATE starts the service if it is not running.
	 */
	private static void bindService() {
		Log.d("App", "bindService()");

		Intent i = new Intent();
		i.setAction("com.tortelin.evmotorist.service.CommonModelDownloadService");
		i.setPackage(ctx.getPackageName());
		ctx.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Binding completes asynchronously, so right after a rebind this still returns null; callers
	 * must cope with null until onServiceConnected sets the binder.
	 */
	public static DnldBinder getDnldBinder() {
		if (dnldBinder == null) {
			bindService();
		}
		return dnldBinder;
	}

	public static Context getContext() {
		return ctx;
	}

	public static Activity getActivity() {
		return act;
	}

	public static void setActivity(Activity activity) {
		act = activity;
	}

	/**
	 * Requires setActivity to have stored a MotoristActivity2, since the activity is cast to it.
	 */
	public static void showLoading(boolean enable) {
		((MotoristActivity2) act).contentHolder.showLoading(enable);
	}

	/**
	 * Posting to the main handler lets callers on background threads show a toast.
	 */
	public static void showAlert(final int stringResourceId) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.ctx, stringResourceId, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showAlert(final String message) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.ctx, message, Toast.LENGTH_LONG).show();
			}
		});
	}

}

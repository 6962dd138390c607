/*
 * Splash screen that checks for a newer app version on each resume and then closes itself. The
 * version string is fetched in the background; if it is newer than the installed one, a dialog
 * offers the download URL. If it is not newer, if it is null, or if the user cancels the dialog,
 * shared preferences are cleared and finish is scheduled 2000 ms later on a one-thread scheduler.
 * Apart from that, a handler posted when the check starts finishes the screen after 3000 ms unless
 * the update dialog is showing. The scheduled finish is cancelled on pause, and the scheduler is
 * shut down on destroy.
 */
package com.tortelin.evmotorist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OpeningActivity extends Activity {

	static String TAG = OpeningActivity.class.getSimpleName();

	Context ctx;
	RelativeLayout opening;

	/**
	 * Created in initVars and shut down in onDestroy, after which triggerTimer only logs.
	 */
	ScheduledExecutorService scheduledExecutorService;
	ScheduledFuture scheduledFuture;

	/**
	 * Run by the scheduler once the 2000 ms delay ends.
	 */
	Runnable timerTask;

	TaskDnldHomebases taskDnldHomebases;
	TaskDnldCarModels taskDnldCarModels;
	TaskDnldChargePoles taskDnldChargePoles;
	TaskGetVersionCheck taskGetVersionCheck;
	AlertDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opening);

		initVars();
		initViews();
		bindEvents();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only on create, so coming back to the screen starts a new
		// check and a new 3000 ms close.
		getVersionCheck();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cancels the pending scheduled finish, so a paused screen is not closed by that timer.
		tearOffTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		scheduledExecutorService.shutdown();
		super.onDestroy();
	}

	private void clearSharedPrefereces() {
		// Removes every key in the GlobalVars preferences; commit writes synchronously.
		GlobalVars.getSharedPreferences(ctx).edit().clear().commit();
	}

	private void initViews() {
		opening = (RelativeLayout) findViewById(R.id.rl_opening);
	}

	private void initVars() {
		ctx = this;
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		timerTask = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
	}

	/**
	 * Each earlier download task is cancelled before a fresh one replaces it, so at most one task
	 * of each kind is tracked.
	 */
	private void taskInitializeBasicModels() {
		if (taskDnldHomebases != null && !taskDnldHomebases.isCancelled()) {
			taskDnldHomebases.cancel(true);
		}
		taskDnldHomebases = new TaskDnldHomebases();
		taskDnldHomebases.execute();

		if (taskDnldCarModels != null && !taskDnldCarModels.isCancelled()) {
			taskDnldCarModels.cancel(true);
		}
		taskDnldCarModels = new TaskDnldCarModels();
		taskDnldCarModels.execute();

		if (taskDnldChargePoles != null && !taskDnldChargePoles.isCancelled()) {
			taskDnldChargePoles.cancel(true);
		}
		taskDnldChargePoles = new TaskDnldChargePoles();
		taskDnldChargePoles.execute();
	}

	private void triggerTimer() {
		Log.d(TAG, "triggerTimer");
		// A pending finish is cancelled first, so repeated calls restart the 2000 ms delay rather
		// than stacking finishes.
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
		// Once onDestroy has shut the scheduler down, schedule would throw
		// RejectedExecutionException, so the call is skipped.
		if(scheduledExecutorService != null && !scheduledExecutorService.isTerminated() && !scheduledExecutorService.isShutdown()) {
			scheduledFuture = scheduledExecutorService.schedule(timerTask, 2000, TimeUnit.MILLISECONDS);
		} else {
			Log.d(TAG, "=> Bypass! scheduledExecutorService is terminated or shutdown");
		}
	}

	private void tearOffTimer() {
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
	}

	private void bindEvents() {

	}

	private void showVersionUpdateDialog(String version, final String url) {
		AlertDialog.Builder dialog;

		// While this activity is finishing, the dialog is built on the activity held by App
		// instead.
		if(!((Activity)ctx).isFinishing()){
			dialog = new AlertDialog.Builder(this);
		}else{
			dialog = new AlertDialog.Builder(App.getActivity());
		}
		dialog.setTitle(getResources().getString(R.string.hint_title));
		// Message is text1, the version and text2 separated by spaces, with text3 appended
		// directly.
		dialog.setMessage(getResources().getString(R.string.version_update_hint_text1)
				+" "+ version +" "+getResources().getString(R.string.version_update_hint_text2)
				+getResources().getString(R.string.version_update_hint_text3));

		dialog.setPositiveButton(getResources().getString(R.string.go_to_download_url),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openUrl(url);
					}
				});

		dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel takes the same path as no update: clear preferences and close after 2000
				// ms.
				clearSharedPrefereces();
				triggerTimer();
			}
		});
		updateDialog = dialog.show();
	}

	private void openUrl(String url) {
		Uri targetUri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
		startActivity(intent);
	}

	private void getVersionCheck() {
		// A check still running is cancelled before the new one starts.
		if (taskGetVersionCheck != null) {
			taskGetVersionCheck.cancel(true);
		}
		taskGetVersionCheck = new TaskGetVersionCheck();
		taskGetVersionCheck.execute();
	}

	/**
	 * Strips 't' and 'T' for test builds, then compares the dot-separated parts as numbers from
	 * the left, a missing part counting as 0. Example: "1.10" vs "1.9" is newer; "1.3" vs "1.3.0"
	 * is not. Non-numeric parts make parseInt throw.
	 */
	private boolean compareVersion(String newVersion, String currentVersion) {
		if(Utils.isTestVersion(ctx)){
			String[] testVersionChars = {"t", "T"};
			for (int i = 0; i < testVersionChars.length; i++) {
				newVersion = newVersion.replace(testVersionChars[i], "");
				currentVersion = currentVersion.replace(testVersionChars[i], "");
			}
		}

		// the first part that differs decides
		String[] newParts = newVersion.split("\\.");
		String[] currentParts = currentVersion.split("\\.");
		int order = 0;
		// The loop stops at the first nonzero order; for "2.0.1" against "2.0", i=2 compares 1
		// with 0, giving order 1 and a true result.
		for (int i = 0; order == 0 && i < Math.max(newParts.length, currentParts.length); i++) {
			order = Integer.compare(i < newParts.length ? Integer.parseInt(newParts[i]) : 0,
					i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0);
		}
		boolean result = order > 0;
		Log.d(TAG, "compareVersion: " + result);
		return result;
	}

	/**
	 * Each download task only wraps a blocking Utils call on the AsyncTask background thread and
	 * returns nothing.
	 */
	class TaskDnldCarModels extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Utils.downloadCarModels();
			return null;
		}
	}

	class TaskDnldChargePoles extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Utils.downloadChargePoles();
			return null;
		}
	}

	class TaskDnldHomebases extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Utils.downloadHomebases();
			return null;
		}
	}

	class TaskGetVersionCheck extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "TaskGetVersionCheck.onPreExecute()");

			// Finishes the screen after 3000 ms whatever the check returns, so a slow network
			// cannot hold it open; an update dialog still showing stays for the user, whose
			// answer closes the screen or opens the download.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (updateDialog == null || !updateDialog.isShowing()) {
						tearOffTimer();
						finish();
					}
				}
			}, 3000);
		}
		@Override
		protected String doInBackground(Void... params) {
			Log.d(TAG, "TaskGetVersionCheck.doInBackground()");
			// Test builds query a different endpoint and parser than official builds; both return
			// the latest version string, and onPostExecute handles null.
			if(Utils.isTestVersion(ctx)){
				String url ="https://api.fir.im/apps/latest/APP_ID?api_token=API_TOKEN";
				return Utils.getVersionCheckForTest(url);
			}else{
				String url ="https://www.app-vendor.example/app/version/android.json";
				return Utils.getVersionCheckForOfficial(url);
			}
		 }

		@Override
		protected void onPostExecute(String latestVersion) {
			Log.d(TAG, "TaskGetVersionCheck.onPostExecute()");

			// A null result is handled like an up-to-date version: clear preferences and close
			// after 2000 ms.
			if(latestVersion==null){
				clearSharedPrefereces();
				triggerTimer();
			}else if (compareVersion(latestVersion, Utils.getAppVersionName(ctx))) {
				// The download URL is read from GlobalVars, not from the returned version string.
				showVersionUpdateDialog(latestVersion, GlobalVars.getUpdateUrl());
			} else {
				clearSharedPrefereces();
				triggerTimer();
			}
			super.onPostExecute(latestVersion);
		}
	}
}

package com.tortelin.evmotorist.https;

import android.content.Context;
import android.util.Log;

/**
 * Static facade over CustomHttpURLConnection and NetWorkHelper; holds no state of its own.
 */
public class HttpUtils{

	/**
	 * get请求
	 * @param strUrl
	 * @return
	 */
	public static String getByHttpURLConnection(String strUrl,String authString) {
		return CustomHttpURLConnection.GetFromWebByHttpUrlConnection(strUrl,authString);
	}

	/**
	 * post请求
	 * @param strUrl
	 *            访问地址
	 * @return
	 */
	public static String postByHttpURLConnection(String strUrl) {
		return CustomHttpURLConnection.PostFromWebByHttpURLConnection(strUrl);
	}

	/**
	 * 判断网络是否可用
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkHelper.isNetworkAvailable(context);
	}

	/**
	 * 判断Mobile网络是否可用
	 * @param context
	 *            上下文
	 * @return boolean true or false
	 */
	public static boolean isMobileDataEnable(Context context) {
		String TAG = "httpUtils.isMobileDataEnable()";
		boolean isMobileDataEnable = false;
		// Any exception from the helper is logged and reported as false, so callers cannot tell
		// "no mobile data" from a failed check.
		try {
			isMobileDataEnable = NetWorkHelper.isMobileDataEnable(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return isMobileDataEnable;
	}

	/**
	 * 判断wifi是否可用
	 * @param context
	 *            上下文
	 * @return true or false
	 */
	public static boolean isWifiDataEnable(Context context) {
		String TAG = "httpUtils.isWifiDataEnable()";
		boolean isWifiDataEnable = false;
		// As with mobile data, a thrown exception is swallowed and read as "wifi not available".
		try {
			isWifiDataEnable = NetWorkHelper.isWifiDataEnable(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return isWifiDataEnable;
	}

	/**
	 * 判断是否是漫游
	 * @param context
	 *            上下文
	 * @return true or false
	 */
	public static boolean isNetworkRoaming(Context context) {
		return NetWorkHelper.isNetworkRoaming(context);
	}

}

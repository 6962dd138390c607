/*
 * Static helpers for an Android client, mostly thin wrappers around one request pattern.
 * getSysAPIurl signs a method name, a JSON parameter string and the token from GlobalVars, then
 * builds a GET URL. baseHttpGet or HttpUtils.postByHttpURLConnection fetches that URL, and the
 * JSON reply becomes model objects, a result-code enum, a boolean or a string. Each network call
 * blocks the calling thread until the reply arrives or a timeout ends it. The download* methods
 * store their lists in GlobalVars and then notify, and the static codeStr carries error text from
 * the booking calls. The rest converts units, bitmaps and Base64, checks versions and shows
 * dialogs.
 */
package com.tortelin.evmotorist.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.TaskGetAdvertisingView;
import com.tortelin.evmotorist.adapter.TaskLoadAdvertisingModelImage;
import com.tortelin.evmotorist.config.Constants;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.config.Urls;
import com.tortelin.evmotorist.enums.TransactionResultCode;
import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.enums.VehicleRCResultCode;
import com.tortelin.evmotorist.fragment.FragmentPickCar;
import com.tortelin.evmotorist.https.HttpUtils;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.advertising.ModelAdvertising;
import com.tortelin.evmotorist.model.advertising.ModelAdvertisingPic;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.model.member.ModelMemberBean;
import com.tortelin.evmotorist.model.member.ModelMemberWallet;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.transaction.ModelTransactionCheck;
import com.tortelin.evmotorist.model.transaction.ModelTransactionDetail;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.model.vehicle.ModelCarOrders;
import com.tortelin.evmotorist.model.vehicle.ModelCarRestrs;
import com.tortelin.evmotorist.model.vehicle.ModelInsureType;
import com.tortelin.evmotorist.util.debug.Debug;
import com.tortelin.evmotorist.view_components.AdvViewpagerDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class Utils
 * @description 工具类
 */

public class Utils {
	static final String TAG = Utils.class.getSimpleName();
	static Gson gson = new Gson();

	/**
	 * densityDpi / 160 is the density scale. At 480 dpi the scale is 3.0, so 10 dp gives 30 px;
	 * the int cast drops any fraction.
	 */
	public static int dpToPx(Context ctx, int dp) {
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().densityDpi / 160f;
		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale);
	}
	
	/**
	 * Inverse of dpToPx, truncated. At 480 dpi, 45 px gives 15 dp; at 320 dpi (scale 2.0), 45 px
	 * gives 22.5, which the cast truncates to 22.
	 */
	public static int pxToDp(Context ctx, int px) {
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().densityDpi / 160f;
		// return convert the pixels to dps, based on density scale
		return (int) (px / scale);
	}
	
	/**
	 * convert pixels to dp.
	 * @param ctx
	 * @param px
	 * @return converted dp
	 */
	public static int pxToDp2(Context ctx, int px) {
		// Works in two stages: first it scales px by a factor picked from the screen's exact pixel
		// width, then it divides by the density scale as pxToDp does. At 1080 px wide and 480 dpi,
		// 12 px gives tmp 30.0, and 30.0 / 3.0 = 10. At 720 px wide and 320 dpi, 10 px gives 12.0,
		// and 12.0 / 2.0 = 6.
		int screen_w = ctx.getResources().getDisplayMetrics().widthPixels;
		float tmp = 0.0f;
		// Only an exact width of 1080 or 720 takes a fixed factor; any other width, even one pixel
		// off, uses the general formula below.
		if (screen_w == 1080) { //full-hd resolution
			tmp = (float)(px * 2.5);
		} else if (screen_w == 720) { //hd resolution
			tmp = (float)(px * 1.2);
		} else { //other resolutions: the full-hd size, scaled to this screen's width and density
			// px * 2.5 is already a double, so the rest is evaluated left to right in floating
			// point and nothing is lost to integer division. At 1440 px wide and 560 dpi, 10 px
			// gives 25 * 1440 / 1080 * 560 / 480 ≈ 38.89, and 38.89 / 3.5 ≈ 11.1, which becomes
			// 11.
			tmp = (float)(px * 2.5 * screen_w / 1080 * ctx.getResources().getDisplayMetrics().densityDpi / 480);
		}
		
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().densityDpi / 160f;
		// return convert the pixels to dps, based on density scale
		return (int) (tmp / scale);
	}

	/**
	 * Gives the device's local time as a 19-character "yyyy-MM-dd HH:mm:ss" string, in the default
	 * time zone. Each call makes its own formatter, so no SimpleDateFormat instance is shared
	 * between threads.
	 */
	public static String getTimeStamp() {
		// 获得当前的时间信息
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	
	/**
	 * 与系统交互所需要的签名算法
	 * @param method
	 * @param params
	 * @param token
	 * @return
	 */
	private static String getSysAPIsig(String method, String params, String token, String timestamp) {
		// Builds the signature text in a fixed order: secret, then the appid, method, params,
		// timestamp and token keys, each followed by its raw value, then the secret again. The
		// result is the MD5 of that text. The server can only match the signature if it joins the
		// values in this same order, with the same timestamp that goes into the URL. A null token
		// is appended as the text "null".
		String ret = "";
		StringBuilder sb = new StringBuilder();
		
		synchronized(sb) {
			sb.append(Constants.API_SECRET);
			sb.append(Constants.ParametersTAG.APPID);
			sb.append("YOUR_APP_ID");
			sb.append(Constants.ParametersTAG.METHOD);
			sb.append(method);
			sb.append(Constants.ParametersTAG.PARAMS);
			sb.append(params);
			sb.append(Constants.ParametersTAG.TIME_STAMP);
			sb.append(timestamp);
			sb.append(Constants.ParametersTAG.TOKEN);
			sb.append(token);
			sb.append(Constants.API_SECRET);
			
			// The hash covers the raw, unencoded values, while the URL built from them carries
			// URL-encoded copies.
			ret = MD5.getMD5Data(sb.toString());
		}
		
		Log.d(TAG, String.format("getSysAPIsig(%s, %s) ret=%s", method, params, ret));
		return ret;
	}
	
	/**
	 * 获得与系统进行交易的URL
	 * @param method
	 * @param params
	 * @param token
	 * @return
	 */
	public static String getSysAPIurl(String method, String params, String token) {
		// The timestamp is read once and passed both to the signature and into the URL. Reading
		// the clock twice could cross a second boundary, and then the two would disagree. The
		// query pairs are formatted straight after Urls.getBasicUrl() with no separator between
		// the base URL and the first key. Every value goes through utf8, so a null token shows up
		// as "null", the same text the signature used.
		String ret = "";
		
		try {
			String timestamp = getTimeStamp();
			String api_sign = getSysAPIsig(method, params, token, timestamp);
			
			synchronized(ret) {
				ret = String.format("%s%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
									Urls.getBasicUrl(),
						            Constants.ParametersTAG.APPID, Utils.utf8("YOUR_APP_ID"),
						            Constants.ParametersTAG.METHOD, Utils.utf8(method),
						            Constants.ParametersTAG.PARAMS, Utils.utf8(params),
						            Constants.ParametersTAG.SIGN, Utils.utf8(api_sign),
						            Constants.ParametersTAG.TIME_STAMP, Utils.utf8(timestamp),
						            Constants.ParametersTAG.TOKEN, Utils.utf8(token));
			}
		} catch (Exception e) {
			// Any failure while building the URL yields an empty string rather than null, and
			// callers pass it straight to the HTTP helpers.
			e.printStackTrace();
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * 与系统进行用户身份认证的签名算法。
	 * @return
	 */
	private static String getAuthAPIsig(String timestamp) {
		// Signs the authentication request the same way as getSysAPIsig, with the secret at both
		// ends. It uses the appid, direct, ticket and timestamp keys instead of method, params and
		// token. The direct and ticket values are always empty, so only their key names add to the
		// hashed text.
		StringBuilder sb = new StringBuilder();
		
		synchronized(sb) {
			sb.append(Constants.API_SECRET);
			sb.append(Constants.ParametersTAG.APPID);
			sb.append("YOUR_APP_ID");
			sb.append(Constants.ParametersTAG.DIRECT);
			sb.append("");
			sb.append(Constants.ParametersTAG.TICKET);
			sb.append("");
			sb.append(Constants.ParametersTAG.TIME_STAMP);
			sb.append(timestamp);
			sb.append(Constants.API_SECRET);
			
			return MD5.getMD5Data(sb.toString());
		}
	}
	
	/**
	 * 与系统进行用户身份认证的获取url的方法。
	 * @return
	 */
	public static String getAuthAPIurl() {
		// The empty direct and ticket values encode to empty strings, so the query holds
		// "direct-key=&" style pairs with nothing after the equals sign. The signature comes from
		// getAuthAPIsig with the same timestamp that is put in the URL.
		String ret = "";
		
		try {
			String timestamp = getTimeStamp();
			String api_sign = getAuthAPIsig(timestamp);
			
			synchronized(ret) {
				ret = String.format("%s%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
									Urls.getBasicAuthUrl(),
									Constants.ParametersTAG.APPID, Utils.utf8("YOUR_APP_ID"),
						            Constants.ParametersTAG.DIRECT, Utils.utf8(""),
						            Constants.ParametersTAG.TICKET, Utils.utf8(""),
						            Constants.ParametersTAG.TIME_STAMP, Utils.utf8(timestamp),
						            Constants.ParametersTAG.SIGN, Utils.utf8(api_sign));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * 与系统进行用户注册的获取Auth url的方法
	 * @return
	 */
	public static String getAuthRegsterAPIurl() {
		// Reuses getAuthAPIsig, so the signature still covers the empty direct and ticket keys
		// even though this URL carries only appid, timestamp and sign after
		// Urls.getBasicAuthRegisterUrl().
		String ret = "";
		
		try {
			String timestamp = getTimeStamp();
			String api_sign = getAuthAPIsig(timestamp);
			
			synchronized(ret) {
				ret = String.format("%s%s=%s&%s=%s&%s=%s",
									Urls.getBasicAuthRegisterUrl(),
									Constants.ParametersTAG.APPID, Utils.utf8("YOUR_APP_ID"),
						            Constants.ParametersTAG.TIME_STAMP, Utils.utf8(timestamp),
						            Constants.ParametersTAG.SIGN, Utils.utf8(api_sign));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * 进行UTF-8编码。
	 * @param raw
	 * @return
	 */
	public static String utf8(String raw) {
		// Form-encodes with URLEncoder: a space becomes "+" and reserved characters become %XX
		// escapes, so "a b/c" becomes "a+b%2Fc". A null input returns null. UTF-8 is always
		// supported by the platform, so the catch branch does not run in practice.
		String ret = null;
		
		if(raw != null) {
			try {
				ret = URLEncoder.encode(raw, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * 进行HTTP GET请求。必须加网络权限！
	 * @param url
	 * @return
	 */
	public static String baseHttpGet(String url) {
		// Sends a GET with a 10-second connect timeout and a 10-second read timeout. It returns
		// the body as UTF-8 text with every line break removed, because readLine strips line
		// terminators before the lines are appended. It returns null for any status other than 200
		// and for any exception it catches, so callers cannot tell a server error from a network
		// failure.
		String ret = null;
		
		HttpParams httpParameters = new BasicHttpParams();
	    // Set the timeout in milliseconds until a connection is established.
	    // The default value is zero, that means the timeout is not used.
	    int timeoutConnection = 10000;
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    // Set the default socket timeout (SO_TIMEOUT) 
	    // in milliseconds which is the timeout for waiting for data.
	    int timeoutSocket = 10000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    
	    HttpClient httpClient = new DefaultHttpClient(httpParameters);
	    HttpGet httpGet = new HttpGet(url);
	    try {
			StringBuilder builder = new StringBuilder();
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 counts as success; other 2xx codes, such as 204, also give null.
			if (statusLine.getStatusCode() == 200) {
				// The body is always decoded as UTF-8, whatever charset the response declares.
				BufferedReader buf = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
								"utf8"));
				String s = "";
				while ((s = buf.readLine()) != null) {
					builder.append(s);
				}
				ret = builder.toString();
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
		}
		
		return ret;
	}

	/**
	 * 获得当前系统及用户的所有交易信息。
	 * @return
	 */
	public static List<ModelTransaction> getTransactions(int statusFilter) {
		// Requests the user's orders with empty params "{}", parses the "result" array into
		// ModelTransaction objects and then applies the status filter. If the reply has no usable
		// "result", transactions stays null and filterTransactionsByStatus returns null.
		List<ModelTransaction> transactions = null;
		String method = Urls.ODR_GET_ORDERS_URL;
		String params = "{}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getTransactions() url=%s response=%s", url, response));
		JsonElement result = JsonUtil.string2JsonElement(response, "result");
		if(result != null) {
			transactions = JsonUtil.parseJsonArray2ModelList(result.getAsJsonArray(),
					ModelTransaction.class);
			Log.d(TAG, String.format("getTransactions() url=%s transactions.size=%d transactions=%s",
					url, transactions.size(), Debug.dumpModelList(transactions)));
		}
		
		return filterTransactionsByStatus(transactions, statusFilter);
	}
	
	// Function: 
	//	根据指定的过滤器过滤交易列表（如果已存在）中的交易。
	// Parameters: 
	//	transactions - 被过滤的交易列表。
	//	statusFilter - 过滤器的状态，-1或大于3时不过滤。
	public static List<ModelTransaction> filterTransactionsByStatus(List<ModelTransaction> transactions, int statusFilter) {
		// Each filter level keeps everything the level below keeps, plus one more status: 0 keeps
		// BOOKED, 1 adds ACTIVATED, 2 adds CAR_RETURNED, 3 adds CANCELLED. List order is
		// preserved. For example, [BOOKED, CANCELLED, ACTIVATED] with filter 1 gives [BOOKED,
		// ACTIVATED].
		Log.d(TAG, String.format("filterTransactionsByStatus status=%d", statusFilter));
		List<ModelTransaction> ret = null;

		// A null list stays null. -1 or any value above 3 returns the same list instance, not a
		// copy. A value below -1, such as -2, matches no case and gives an empty list.
		if (transactions == null) {
			ret = null;
		} else if (statusFilter == -1
				|| statusFilter > 3) {
			ret = transactions;
		} else {
			ret = new ArrayList<ModelTransaction>();
			for (ModelTransaction t : transactions) {
				// While filtering, every transaction needs a non-null status, because switching on
				// a null enum throws NullPointerException.
				TransactionStatus t_status = t.getStatus();
				
				switch (statusFilter) {
				case 0:
					switch (t_status) {
					case BOOKED:
						ret.add(t);
						break;
					}
					break;
				case 1:
					switch (t_status) {
					case BOOKED:
					case ACTIVATED:
						ret.add(t);
						break;
					}
					break;
				case 2:
					switch (t_status) {
					case BOOKED:
					case ACTIVATED:
					case CAR_RETURNED:
						ret.add(t);
						break;
					}
					break;
				case 3:
					switch (t_status) {
					case BOOKED:
					case ACTIVATED:
					case CAR_RETURNED:
					case CANCELLED:
						ret.add(t);
						break;
					}
					break;				
				}
			}
		}

		return ret;

	}

	/**
	 * 根据传入的交易信息，从系统中获得该交易的操作详细信息，将它们融合到该交易信息的实例中。
	 * 
	 * @param t
	 */
	public static void updateTransactionStatus(ModelTransaction t) {
		// Fetches one order's detail by its id and copies the reply into t: one
		// ModelTransactionDetail per "details" entry, the take and return times, and the card
		// number. A null t or a failed request leaves t unchanged.
		if (t != null) {
			String method = "com.ccclubs.userorder.detail";
			String params = JsonUtil.wrapJsonObject(new String[] { "orderId" },
					new Number[] { t.getId() }).toString();
			
			String url = getSysAPIurl(method, params, GlobalVars.getToken());
			String response = baseHttpGet(url);
			
			Log.d(TAG, String.format("getTransactionDetail url=%s response=%s", url, response));
			if (response == null) { // request failed: the transaction stays as it is
				return;
			}
			JSONObject jsonMaster;
			try {
				jsonMaster = new JSONObject(response);
				// set the mode items ModelTransactionDetail
				JSONArray details = jsonMaster.getJSONArray("details");
				// Every detail is built before t is touched, and getString and getInt throw on a
				// missing key. If any detail is incomplete, none of t's fields change.
				ModelTransactionDetail[] mtds = new ModelTransactionDetail[details
						.length()];
				for (int i = 0; i < details.length(); i++) {
					JSONObject detail = details.getJSONObject(i);
					String goodsName = detail.getString("goodsName");
					String csodStart = detail.getString("csodStart");
					String csodEnd = detail.getString("csodEnd");
					// The value passed as the detail's price argument comes from the "csodRebate"
					// key, and the one passed as its meal text from "mealText".
					String csodPrice = detail.getString("csodRebate");
					String csodRealPrice = detail.getString("csodRealPrice");
					int amountType = detail.getInt("amountType");
					String amount = detail.getString("amount");
					String csodRemark = detail.getString("csodRemark");
					String medText = detail.getString("mealText");
					String csodCountReal = detail.getString("csodCountReal");
					String csodTotalReal = detail.getString("csodTotalReal");
					mtds[i] = new ModelTransactionDetail(goodsName, csodStart,
							csodEnd, csodPrice, csodRealPrice, amountType,
							amount, csodRemark, medText, csodCountReal,
							csodTotalReal);
				}
				// isNull is true both for a missing key and for JSON null, so an absent time keeps
				// t's previous value. A present value is read as epoch milliseconds, which is what
				// the Timestamp constructor expects.
				if (!jsonMaster.isNull("retTime"))
					t.setReturnCarTime(new Timestamp(jsonMaster.getLong("retTime")));
				if (!jsonMaster.isNull("takeTime"))
					t.setTakeCarTime(new Timestamp(jsonMaster.getLong("takeTime")));

				// The times are set before this line, so a reply without "evcardNumber" throws
				// here after the times have changed but before the detail array is stored.
				t.setEvcardNumber(jsonMaster.getString("evcardNumber"));
				t.setDetail(mtds);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据传入的车属性信息，从系统中获得符合传入条件的所有车的信息。
	 * 
	 * @param vin
	 * @return
	 */
	public static List<ModelCar> getCars(String vin) {
		// With a vin, the params are {"number": vin}; with null, "{}" requests every car. Unlike
		// most calls here, this one goes out through the POST helper. It returns null when the
		// reply has no usable "result" array.
		String method = Urls.CAR_GET_CAR_URL;

		//车辆筛选功能采用Json传输
		String params;
		if(vin != null) {
			params = JsonUtil.wrapJsonObject(new String[]{"number"}, 
											 new String[]{vin}).toString();
		} else {
			params = "{}";
		}
		
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = HttpUtils.postByHttpURLConnection(url);
		JsonElement result = JsonUtil.string2JsonElement(response,
				"result");
		List<ModelCar> cars = null;
		if (result != null) {
			cars = JsonUtil.parseJsonArray2ModelList(
					result.getAsJsonArray(), ModelCar.class);
			Log.d(TAG, String.format(
					"getCars(%s) url=%s cars.size=%d cars=%s",
					vin == null ? "" : vin,
					url, cars.size(), Debug.dumpModelList(cars)));
		}

		return cars;
	}


   /**
     * 根据传入的车属性信息，从系统中获得符合传入条件的所有车的信息。
     *
     * @return
     */
    public static List<ModelCar> getCarsAll(int presentPage, int citys, int models, int outletsId, int locate) {
        // A sentinel argument means the filter is not set: page 0, or -1 for city, model, outlet
        // and area. The ternary yields null for a sentinel, and org.json's put with a null value
        // removes the key. Calling with (2, -1, 5, -1, -1) therefore sends {"pageNo":2,"model":5}.
        String method = Urls.CAR_GET_CAR_URL;
        List<ModelCar> cars = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", presentPage == 0 ? null : presentPage);
            jsonObject.put("host", citys == -1 ? null : citys);
            jsonObject.put("model", models == -1 ? null : models);
            jsonObject.put("outlets", outletsId == -1 ? null : outletsId);
            jsonObject.put("area", locate == -1 ? null : locate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        String url = Utils.getSysAPIurl(method, params, GlobalVars.getToken());
        String response = baseHttpGet(url);
        if (response != null) {
            try {
                JSONObject jsonObject1 = new JSONObject(response);
                // Sets the static paging flag on FragmentPickCar from this reply. optBoolean gives
                // false when "next" is missing, and the flag keeps its old value when the response
                // is null or not a JSON object.
                FragmentPickCar.next = jsonObject1.optBoolean("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonElement result = JsonUtil.string2JsonElement(response, "result");
        if (result != null) {
            cars = JsonUtil.parseJsonArray2ModelList(result.getAsJsonArray(), ModelCar.class);
        }
        return cars;
    }

   /**
     * 根据carId获取车辆时间轴的订单。
     *
     * @param carId
     * @return
     */
	public static List<ModelCarOrders> getVehicleTimebarOrders(String carId, String start, String finish) {
		// Asks for the booked time ranges of the given car between start and finish and returns
		// one ModelCarOrders per entry of that car's "orderTimeLine". The result is null when the
		// request fails or the reply is not a JSON array. An empty array gives an empty list.
		List<ModelCarOrders> carOrders = null;
		String method = Urls.ODR_GET_TIMEBAR_URL;
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("carIds", carId);
			jsonObject.put("start", start);
			jsonObject.put("finish", finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = jsonObject.toString();
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getVehicleTimebarOrders response=%s",
				response));

		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				JSONObject jsonObject1 = null;
				carOrders = new ArrayList<ModelCarOrders>();
				carOrders.clear();
				// The loop leaves jsonObject1 pointing at the array's last object, so only that
				// object's timeline is read; with a single car id this is the one entry.
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject1 = jsonArray.getJSONObject(i);
				}
				if (jsonObject1 == null) { // no car in the answer: no orders
					return carOrders;
				}
				JSONArray jsonArrayTimeLine = jsonObject1
						.optJSONArray("orderTimeLine");
				for (int j = 0; j < jsonArrayTimeLine.length(); j++) {
					ModelCarOrders modelCarOrders = new ModelCarOrders();
					JSONObject jsonObject2 = jsonArrayTimeLine.getJSONObject(j);
					// optLong gives 0 for a missing value, which becomes a Timestamp at the epoch.
					modelCarOrders.setOrdersTimeStart(new Timestamp(
							jsonObject2.optLong("start")));
					modelCarOrders.setOrdersTimeFinish(new Timestamp(
							jsonObject2.optLong("finish")));
					carOrders.add(modelCarOrders);
				}
				return carOrders;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return carOrders;

	}

	/**
	 * 根据carId获取车辆时间轴限制的订单。
	 * 
	 * @param carId
	 * @return
	 */
	public static List<ModelCarRestrs> getVehicleTimebarRestrs(String carId,
			String start, String finish) {
		// Sends the same timebar request as getVehicleTimebarOrders but reads each car's
		// "limitTimeLine" instead. Callers that need both orders and restrictions make two
		// identical requests. It returns null on failure and an empty list for an empty array.
		List<ModelCarRestrs> carRestrs = null;
		String method = Urls.ODR_GET_TIMEBAR_URL;
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("carIds", carId);
			jsonObject.put("start", start);
			jsonObject.put("finish", finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = jsonObject.toString();
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getVehicleTimebarOrders response=%s",
				response));

		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				JSONObject jsonObject1 = null;
				carRestrs = new ArrayList<ModelCarRestrs>();
				carRestrs.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject1 = jsonArray.getJSONObject(i);
				}
				if (jsonObject1 == null) { // no car in the answer: no restrictions
					return carRestrs;
				}
				JSONArray jsonArrayTimeLine = jsonObject1
						.optJSONArray("limitTimeLine");
				for (int j = 0; j < jsonArrayTimeLine.length(); j++) {
					ModelCarRestrs modelCarRestrs = new ModelCarRestrs();
					JSONObject jsonObject2 = jsonArrayTimeLine.getJSONObject(j);
					modelCarRestrs.setRestrsTimeStart(new Timestamp(
							jsonObject2.optLong("start")));
					modelCarRestrs.setRestrsTimeFinish(new Timestamp(
							jsonObject2.optLong("finish")));
					carRestrs.add(modelCarRestrs);
				}
				return carRestrs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		return carRestrs;

	}

	/**
	 * 获得可用的早八晚八数量
	 * 
	 * @return
	 */
	public static String getCanUseFreeHour() {
		// Reads "canUserFreeHour", spelled exactly as the key appears in the reply. optString
		// returns an empty string when the key is missing, while a null or non-JSON response
		// leaves the result null.
		String canUseFreeHour = null;
		String method = Urls.ODR_GET_FREE_HOUR_URL;
		String params = "{}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getCanUseFreeHour response=%s", response));
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				canUseFreeHour = jsonObject.optString("canUserFreeHour");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return canUseFreeHour;

	}

	/**
	 * 获得保险的类型
	 * 
	 * @param ctx
	 * @return
	 */
	public static List<ModelInsureType> getInsureType(Context ctx) {
		// Turns the reply array into insurance options, each entry's "cspId" string parsed to an
		// int with Integer.valueOf. A non-numeric id throws NumberFormatException, which the
		// JSONException handler does not catch, so it reaches the caller.
		List<ModelInsureType> modelList = null;

		String method = Urls.ODR_GET_INSURE_TYPE_URL;
		String params = "{}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getInsureType response=%s", response));
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				modelList = new ArrayList<ModelInsureType>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ModelInsureType modelInsureType = new ModelInsureType();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String cspIdStr = jsonObject.getString("cspId");
					int cspId = Integer.valueOf(cspIdStr);
					String cspName = jsonObject.getString("cspName");
					modelInsureType.setCspId(cspId);
					modelInsureType.setCspName(cspName);
					modelList.add(modelInsureType);
				}
				// Always adds a last option with id -1 and the localised "don't want to buy" text.
				// getTransactionCheck and transactionSubmit treat -1 as "leave insureType out", so
				// picking this option sends no insurance.
				ModelInsureType modelInsureType = new ModelInsureType();
				
				modelInsureType.setCspId(-1);
				modelInsureType.setCspName(ctx.getString(R.string.i_dont_want_2_buy));
				modelList.add(modelInsureType);

				return modelList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return modelList;
	}

	/**
	 * 获得可以取还车的Homebase
	 * 
	 * @param hostId
	 * @param outletsId
	 * @return
	 */
	public static List<ModelHomebase> getRetParks(int hostId, int outletsId) {
		// Asks which homebases accept returns for this host and outlet, then maps each returned id
		// through GlobalVars.getHomebaseById. The lookups rely on the homebase list that
		// downloadHomebases puts in GlobalVars, so that download has to happen first.
		List<ModelHomebase> homebaseList = null;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("hostId", hostId);
			jsonObject.put("outletsId", outletsId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String method = "com.ccclubs.outlets.getRetParks";
		String params = jsonObject.toString();
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				homebaseList = new ArrayList<ModelHomebase>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					int id = jsonObject1.getInt("id");
					ModelHomebase modelHomebase = GlobalVars.getHomebaseById(id);
					homebaseList.add(modelHomebase);
				}
				return homebaseList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return homebaseList;

	}

	/**
	 * Localised text for the last booking outcome, shared across calls. getTransactionCheck sets
	 * it only on failure, and transactionSubmit sets it on every outcome except an unparseable
	 * reply. Nothing clears it, so it still holds an older message after a call that did not set
	 * it; read it right after the call that filled it.
	 */
	public static String codeStr;

	/**
	 * 检查该交易的各方面信息。 就是所谓的“预约”操作。
	 * 
	 * @return
	 */
	public static ModelTransactionCheck getTransactionCheck(Context ctx, int carId,
			String start, String finish, int insureType, int freehour,
			int retOutlets) {
		// Asks the server to check a reservation: the car, the time span, insurance, free-hour use
		// and the return outlet. It returns a parsed ModelTransactionCheck only when "result" is
		// true. Otherwise it returns null and the reason goes into codeStr. insureType -1 drops
		// the key, while freehour and retOutlets are always sent.
		ModelTransactionCheck t_check = null;

		String method = Urls.ODR_CHECK_RESERVE_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("carId", carId);
			jsonObject.put("finish", finish);
			jsonObject.put("freehour", freehour);
			jsonObject.put("insureType", insureType == -1 ? null : insureType);
			jsonObject.put("retOutlets", retOutlets);
			jsonObject.put("start", start);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = jsonObject.toString();

		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		Log.d(TAG, String.format("getTransactionCheck url=%s",url));
		String response = HttpUtils.postByHttpURLConnection(url);

		Log.d(TAG, String.format("getTransactionCheck response=%s", response));

		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				// Android's getString turns a JSON boolean true into "true", so this test works
				// whether the server sends a boolean or a string. If "code" is missing on a
				// failure, the JSONException handler reports SYSTEM_MALFUNCTION.
				if (obj.getString("result").equals("true")){
					t_check = JsonUtil.parseJSONObject2ModelTransactionCheck(obj);
				}else{
					TransactionResultCode ret = TransactionResultCode.identifyValue(obj.getInt("code"));
					codeStr = ret.toString(ctx);
				}
			} catch (JSONException e) {
				Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
				TransactionResultCode ret = TransactionResultCode.SYSTEM_MALFUNCTION;
				codeStr = ret.toString(ctx);
			}
		} else {
			Log.d(TAG, String.format("Response is NULL url=%s response=%s",
					url, response));
			TransactionResultCode ret = TransactionResultCode.SYSTEM_MALFUNCTION;
			codeStr = ret.toString(ctx);
		}

		return t_check;
	}

	/**
	 * 提交该交易信息。就是所谓的“下单”操作。
	 * 
	 * @return
	 */
	public static TransactionResultCode transactionSubmit(Context ctx, int insureType, 
			int freehour) {
		// Places the order checked by getTransactionCheck. The request carries only insurance and
		// free hours, so which car and times it books is decided by the server. insureType -1
		// drops its key. freehour 0 also drops its key here, unlike in getTransactionCheck.
		TransactionResultCode ret;
		
		String method = Urls.ODR_SUBMIT_ORDER_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("insureType", insureType == -1 ? null : insureType);
			jsonObject.put("freeHours", freehour == 0 ? null : freehour);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = jsonObject.toString();
		Log.d(TAG, String.format("transactionSubmit params=%s", params));
		
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		Log.d(TAG, String.format("transactionSubmit url=%s", url));
		String response = HttpUtils.postByHttpURLConnection(url);
		Log.d(TAG, String.format("transactionSubmit response=%s", response));

		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				// getBoolean accepts a JSON boolean or the strings "true" and "false". A reply
				// that cannot be parsed returns SYSTEM_MALFUNCTION without updating codeStr.
				if (obj.getBoolean("result")){
					ret = TransactionResultCode.SUCCESS;
				} else {
					ret = TransactionResultCode.identifyValue(obj.getInt("code"));
				}
				codeStr = ret.toString(ctx);
			} catch (JSONException e) {
				ret = TransactionResultCode.SYSTEM_MALFUNCTION;
			}
		} else {
			Log.d(TAG, String.format("Response is NULL url=%s response=%s",
					url, response));
			ret = TransactionResultCode.SYSTEM_MALFUNCTION;
			codeStr = ret.toString(ctx);
		}
		
		return ret;
	}
	
	/**
	 * Call remote unlock door.
	 * 
	 * @param orderId
	 * @return
	 */
	public static VehicleRCResultCode rcUnlockDoor(int orderId) {
		// Remote unlock for an order: orderId -1 sends "{}"; any other id is sent as its decimal
		// text, so 123 becomes "123". The result is SUCCESS when "result" is true, otherwise the
		// "code" mapped through VehicleRCResultCode.identifyValue. A null response, or a reply
		// missing either key, gives SYSTEM_MALFUNCTION. rcLockDoor, rcHonk, rcReturnCar and
		// rcCancelOrder follow the same steps with other method names.
		VehicleRCResultCode ret;
		String method = "com.ccclubs.remote.car.taken";		
		String params = "{}";
		if(orderId != -1) {
			params = JsonUtil.wrapJsonObject(new String[]{"orderId"}, 
					new String[]{String.valueOf(orderId)}).toString();
		}

		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("rcUnlockDoor response=%s", response));
		if (response == null) { // request failed or timed out
			return VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		JSONObject response_json;
		try {
			response_json = new JSONObject(response);
			if (response_json.getBoolean("result")) {
				ret = VehicleRCResultCode.SUCCESS;
			} else {
				ret = VehicleRCResultCode.identifyValue(response_json.getInt("code"));
			}
		} catch (JSONException e) {
			ret = VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		
		return ret;
	}
	
	/**
	 * Call remote lock door.
	 * 
	 * @param orderId
	 * @return
	 */
	public static VehicleRCResultCode rcLockDoor(int orderId) {
		// Remote lock; same parameter and result handling as rcUnlockDoor.
		VehicleRCResultCode ret;
		String method = "com.ccclubs.remote.car.close";
		String params = "{}";
		if(orderId != -1) {
			params = JsonUtil.wrapJsonObject(new String[]{"orderId"}, 
					new String[]{String.valueOf(orderId)}).toString();
		}
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		
		Log.d(TAG, String.format("rcLockDoor response=%s", response));
		if (response == null) { // request failed or timed out
			return VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		JSONObject response_json;		
		try {
			response_json = new JSONObject(response);
			if (response_json.getBoolean("result")) {
				ret = VehicleRCResultCode.SUCCESS;
			} else {
				ret = VehicleRCResultCode.identifyValue(response_json.getInt("code"));
			}
		} catch (JSONException e) {
			ret = VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		return ret;
	}
	
	/**
	 * Call remote honking & flashing.
	 * 
	 * @param orderId
	 * @return
	 */
	public static VehicleRCResultCode rcHonk(int orderId) {
		// Remote honk and flash; same parameter and result handling as rcUnlockDoor.
		VehicleRCResultCode ret;
		String method = "com.ccclubs.remote.car.honking";
		String params = "{}";
		if(orderId != -1) {
			params = JsonUtil.wrapJsonObject(new String[]{"orderId"}, 
					new String[]{String.valueOf(orderId)}).toString();
		}
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("rcHonk response=%s", response));
		if (response == null) { // request failed or timed out
			return VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		JSONObject response_json;
		try {
			response_json = new JSONObject(response);
			if (response_json.getBoolean("result")) {
				ret = VehicleRCResultCode.SUCCESS;
			} else {
				ret = VehicleRCResultCode.identifyValue(response_json.getInt("code"));
			}
		} catch (JSONException e) {
			Log.d(TAG, String.format("rcHonk exception:%s", e.getStackTrace().toString()));
			ret = VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		
		return ret;
	}
	
	/**
	 * Call remote return car.
	 * 
	 * @param orderId
	 * @return
	 */
	public static VehicleRCResultCode rcReturnCar(int orderId) {
		// Remote return of the car; same parameter and result handling as rcUnlockDoor, with its
		// log written under the tag "rc".
		VehicleRCResultCode ret;
		String method = "com.ccclubs.remote.car.revert";		
		String params = "{}";
		if(orderId != -1) {
			params = JsonUtil.wrapJsonObject(new String[]{"orderId"}, 
					new String[]{String.valueOf(orderId)}).toString();
		}
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d("rc", String.format("rcReturnCar response=%s", response));
		if (response == null) { // request failed or timed out
			return VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		JSONObject response_json;
		try {
			response_json = new JSONObject(response);
			if (response_json.getBoolean("result")) {
				ret = VehicleRCResultCode.SUCCESS;
			} else {
				ret = VehicleRCResultCode.identifyValue(response_json.getInt("code"));
			}
		} catch (JSONException e) {
			ret = VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}		
		
		return ret;
	}
	
	
	/**
	 * 取消订单
	 * 
	 * @param orderId
	 * @return
	 */
	public static VehicleRCResultCode rcCancelOrder(int orderId) {
		// Cancels the order. The id goes into the params as a Number, not as text the way the rc
		// door calls send it, so 123 is passed as the number 123. Result mapping matches
		// rcUnlockDoor.
		VehicleRCResultCode ret;
		String method = "com.ccclubs.order.cancel";
		String params = "{}";
		if (orderId != -1) {
			params = JsonUtil
					.wrapJsonObject(new String[] { "orderId" },
							new Number[] { orderId })
					.toString();
		}
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		String response = baseHttpGet(url);
		Log.d("rc", String.format("rcCancelOrder response=%s", response));

		if (response == null) { // request failed or timed out
			return VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}
		JSONObject response_json;

		try {
			response_json = new JSONObject(response);
			if (response_json.getBoolean("result")) {
				ret = VehicleRCResultCode.SUCCESS;
			} else {
				ret = VehicleRCResultCode.identifyValue(response_json
						.getInt("code"));

			}
		} catch (JSONException e) {
			ret = VehicleRCResultCode.SYSTEM_MALFUNCTION;
		}

		return ret;
	}

	/**
	 * Get user information from server according to the current token.
	 * 
	 * @return user information data
	 */
	public static ModelMember getMemberInfo() {
		// Loads the current member only when a non-empty token exists; otherwise it returns null
		// without any request. After a successful parse it makes several more blocking requests in
		// a row: photo, certificate image, driver image, wallet and bean, plus the bean's photo
		// when a bean was found. All of them run on the calling thread.
		ModelMember member = null;
		String token = GlobalVars.getToken();
		
		if(token == null || token.isEmpty()) {
			Log.d(TAG, "ByPASS! token is null or empty!");
		} else {
			String method = Urls.MEM_GET_MEMBER_INFO_URL;
			String params = "{}";
			String url = getSysAPIurl(method, params, GlobalVars.getToken());
			
			
			String response = baseHttpGet(url);
			if(response != null) {
				try {
					JSONObject obj = new JSONObject(response);
					if(obj != null) {
						member = JsonUtil.parseJSONObject2Member(obj);
					}
				} catch (JSONException e) {
					Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
				}
			} else {
				Log.d(TAG, String.format("Response is NULL url=%s response=%s", url, response));
			}
			
			if(member != null) {
				Log.d(TAG, String.format("getMember url=%s data=%s", url, member.dump()));
				
				// download photo immediately
				member.downloadPhoto();
				member.downloadCertifyImage();
				member.downloadDriverImage();
				member.wallet = getMemberWallet();
				// Must come after the member is parsed, because getMemberBean looks the bean up by
				// member.mobile.
				member.bean = getMemberBean(member);
				if(member.bean != null) {
					member.bean.downloadPhoto();
				}
			} else {
				Log.d(TAG, String.format("getMember NULL url=%s response=%s", url, response));
			}
		}
		
		return member;
	}
	
	/**
	 * Downloads user account wallet data.
	 * 
	 * @return user wallet data
	 */
	public static ModelMemberWallet getMemberWallet() {
		// Fetches the account amount with empty params and parses it into a ModelMemberWallet. It
		// returns null when the request fails or the reply does not parse.
		ModelMemberWallet wallet = null;
		String method = "com.ccclubs.member.getAccountAmount";
		String params = "{}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		
		String response = baseHttpGet(url);
		if(response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				if(obj != null) {
					wallet = JsonUtil.parseJSONObject2MemberWallet(obj);
				}
			} catch (JSONException e) {
				Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
			}
		} else {
			Log.d(TAG, String.format("Response is NULL url=%s response=%s", url, response));
		}
		
		if(wallet != null) {
			Log.d(TAG, String.format("getMemberWallet url=%s data=%s", url, wallet.dump()));
		} else {
			Log.d(TAG, String.format("getMemberWallet NULL url=%s response=%s", url, response));
		}
		
		return wallet;
	}
	
	/**
	 * Downloads user bean data.
	 *  
	 *  @param member Member for querying.
	 * @return User bean data.
	 */
	public static ModelMemberBean getMemberBean(ModelMember member) {
		// Needs a member with a mobile number; otherwise it logs and returns null without a
		// request. The reply arrives Base64-encoded and holds UTF-8 JSON once decoded. Bad Base64
		// throws IllegalArgumentException, which the general Exception handler catches, leaving
		// the result null.
		ModelMemberBean bean = null;
		
		if(member != null && member.mobile != null) {
			// This request goes to a separate base URL without the signed query, and the mobile
			// number is appended as it stands, without URL encoding.
			String url = Urls.getBasicGreengoApiUrl() + "method=AP001&phone=" + member.mobile;
			
			String response = baseHttpGet(url);
			if(response != null) {
				try {
					// Must be decoded by Base64
					byte[] data = Base64.decode(response, Base64.DEFAULT);
					String decodedResponse = new String(data, "UTF-8");
					
					JSONObject obj = new JSONObject(decodedResponse);
					if(obj != null) {
						bean = JsonUtil.parseJSONObject2MemberBean(obj);
					}
				} catch (JSONException e) {
					Log.d(TAG, "JSONException: " + Log.getStackTraceString(e));
				} catch (Exception e) {
					Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
				}
			} else {
				Log.d(TAG, String.format("Response is NULL url=%s response=%s", url, response));
			}
			
			if(bean != null) {
				Log.d(TAG, String.format("getMemberBean url=%s data=%s", url, bean));
			} else {
				Log.d(TAG, String.format("getMemberBean NULL url=%s response=%s", url, response));
			}			
		} else {
			Log.d(TAG, String.format("member is NULL! Can not query member bean!"));
		}
	
		return bean;
	}
	
	/**
	 *  Submits the contact information to server.
	 *  @param deliverAddress Original address.
	 *  @return True if success or false if failed.
	 */
	public static boolean submitMemberContactInfo(String deliverAddress, 
			String company, String contactName, String contactMobile, String contactRelation) {
		// Saves the delivery address and contact person, returning true only when "result" is
		// true. On a false result the server's code is shown through ApiErrorCode.showAlert. Every
		// field except contactMobile is URL-encoded before it goes into the JSON, and getSysAPIurl
		// encodes the whole params string again. A name "a b" is therefore stored as "a+b" in the
		// JSON and travels as "a%2Bb" in the URL.
		boolean isSuccess = false;
		String method = Urls.MEM_SAVE_CONTACT_URL;
		String params = JsonUtil.wrapJsonObject(
				new String[] {"postAddress", "company", "people", "peoplePhoneNumber", "relation"},
				new String[] {Utils.utf8(deliverAddress), Utils.utf8(company), Utils.utf8(contactName), contactMobile, Utils.utf8(contactRelation)}
		).toString();
		
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		
		String response = baseHttpGet(url);
		if(response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				if(obj != null) {
					if ("true".equals(obj.getString("result"))) {
						isSuccess = true;
					} else {
						String errorCode = obj.getString("code");
						ApiErrorCode.showAlert(errorCode);
					}
				}
			} catch (JSONException e) {
				Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
			}
		} else {
			Log.d(TAG, String.format("Response is NULL url=%s response=%s", url, response));
		}
		
		return isSuccess;
	}
	
	/**
	 * @brief 下载取车还车的网点信息 
	 * @return True if download successed or false if it failed.
	 */
	public static boolean downloadHomebases() {
		// Downloads the outlet list, stores it in GlobalVars and then notifies listeners. The
		// store comes first, so anything reacting to the notification already sees the new list.
		// It returns false and leaves GlobalVars untouched when no "result" array is found.
		boolean ret = false;
		String method = Urls.OLS_GET_OUTLETS_URL;
		// A fixed request with unquoted keys, sent as written: up to 1000 entries with the two
		// flags set to true.
		String params = "{pageSize:1000,canReg:true,canOrder:true}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());

		String response = baseHttpGet(url);
		Log.d(TAG, String.format("downloadHomebases() response=%s ", response));
		JsonElement jsonElement = JsonUtil.string2JsonElement(response, "result");
		if(jsonElement != null) {
			List<ModelHomebase> homebases = JsonUtil.parseJsonArray2ModelList(jsonElement.getAsJsonArray(), ModelHomebase.class);
			GlobalVars.setHomebases(homebases);
			GlobalVars.notifyHomebasesDownloadingFinished();
			Log.d(TAG, String.format("downloadHomebases() url=%s homebases.size=%d homebases=%s",
									url, homebases.size(), Debug.dumpModelList(homebases)));
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * @brief 下载充电桩位置信息 
	 * @return True if download successed or false if it failed.
	 */
	public static boolean downloadChargePoles() {
		// Same store-then-notify order as downloadHomebases, but the array is read from "data"
		// instead of "result".
		boolean ret = false;
		String method = Urls.CDT_GET_CHARGE_DOT_URL;
		String params = "{}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		
		String response = baseHttpGet(url);
		JsonElement jsonElement = JsonUtil.string2JsonElement(response, "data");
		if(jsonElement != null) {
			List<ModelChargePole> chargePoles = JsonUtil.parseJsonArray2ModelList(jsonElement.getAsJsonArray(),
																				   ModelChargePole.class);
			GlobalVars.setChargePoles(chargePoles);
			GlobalVars.notifyChargePolesDownloadingFinished();
			Log.d(TAG, String.format("downloadChargePoles() url=%s ,chargePoles.size=%d, chargePoles=%s", url,
                                      chargePoles.size(),Debug.dumpModelList(chargePoles)));
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * @brief 下载车辆型号信息 
	 * @return True if download successed or false if it failed.
	 */
	public static boolean downloadCarModels() {
        // Requests up to 100 car models and keeps only those with status 1 before storing them in
        // GlobalVars and notifying. The log reports the size of the unfiltered list. If 5 models
        // arrive and 3 have status 1, GlobalVars holds 3 while the log says 5.
        boolean ret = false;
        String method = Urls.CAR_GET_CARMODEL_URL;
        String params = "{pageSize:100}";
        String url = getSysAPIurl(method, params, GlobalVars.getToken());

        String response = baseHttpGet(url);
        JsonElement jsonElement = JsonUtil.string2JsonElement(response,
                "result");
        if (jsonElement != null) {
            List<ModelCarModel> carModels = JsonUtil.parseJsonArray2ModelList(
                    jsonElement.getAsJsonArray(), ModelCarModel.class);
            List<ModelCarModel> carModelList = new ArrayList<ModelCarModel>();
            for(int i=0; i<carModels.size(); i++){
                ModelCarModel carModel = carModels.get(i);
                if(carModel.getStatus() == 1){
                    carModelList.add(carModel);
                }
            }
            GlobalVars.setCarModels(carModelList);
            GlobalVars.notifyCarModelsDownloadingFinished();
            Log.d(TAG, String.format(
                    "downloadCarModels() url=%s carModels.size=%d carModels=%s",
                    url, carModels.size(), Debug.dumpModelList(carModels)));
            ret = true;
        }

        return ret;
    }
	
	/**
	 * Downloads image file from specifical server using URL.
	 * 
	 * @param url
	 * @return a Bitmap object or null if failed.
	 */
	public static Bitmap downloadImageFromUrl(String url) {
	    // Returns the decoded image, or null when url is null, the status is not 200, there is no
	    // entity, decoding fails or an exception is caught. The finally block closes the content
	    // stream on every path once it has been opened. This client is built without the timeouts
	    // that baseHttpGet sets.
	    Bitmap bitmap = null;
	    Log.d(TAG, String.format("downloadImageFromUrl(%s)", url));
	    InputStream inputStream = null;
	    if(url != null) {
	    	try {
	    		DefaultHttpClient client = new DefaultHttpClient();
	    		HttpGet httpGet = new HttpGet(url);
	    		HttpResponse response = client.execute(httpGet);
	    		if(response.getStatusLine().getStatusCode() == 200) {
	    			HttpEntity entity = response.getEntity();
	    			if(entity != null) {
	    				inputStream = entity.getContent();
	    				BitmapFactory.Options opts = new BitmapFactory.Options();
	    				opts.inMutable = true;
	    				opts.inInputShareable = true;
	    				opts.inPurgeable = true;
	    				bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
	    			}
	    		}

	    	} catch(Exception e) {
	    		Log.d(TAG, String.format("downloadImageFromUrl(%s) Exception:%s", url, e.getMessage()));
        	} finally {
	    		if(inputStream != null) {
	    			try {
						inputStream.close();
					} catch (IOException e) {
					}
	    		}
	    	}
		}
		
		return bitmap;
    }
	
	/**
	 * Saves user information to server.
	 * 
	 * @param imageFile 
	 * @return True if success or false if failed.
	 */
	public static boolean saveAccountInfo(File imageFile) {
		// Uploads a new photo first when imageFile is given, then saves the nickname, photo URL,
		// gender and email through the POST helper. resultCode starts at -1, so with no file, or
		// an upload that does not return code 200, the save still runs with the photo URL the
		// member already had. It returns true only when the save reply has "result" true. Any
		// exception, such as a null upload reply or no logged-in member, gives false.
		Boolean isSuccess = false;
		
		try {
			String url = "http://images.example/commonUpload.do";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "regist");
			ModelMember member = GlobalVars.getMember();
			JsonObject jsonObject = null;
			
			Integer resultCode = -1;
			
			if (imageFile != null) {
				String resultMsg = UploadUtil.getInstance().uploadFile(imageFile.getPath(), "file", imageFile.getName(),
								url, map);
				
				JsonParser parser = new JsonParser(); 
				JsonElement jsonElement = parser.parse(resultMsg);
				jsonObject = jsonElement.getAsJsonObject();
				resultCode = jsonObject.get("code").getAsInt();
			}
			if (resultCode == 200) {

				// The member object held in GlobalVars gets the new photo URL here, before the
				// save request, so it keeps that URL even if the save fails.
				member.photoUrl = jsonObject.get("url").getAsString();
				String method = Urls.MEM_SAVE_BASE_INFO_URL;

				String params = JsonUtil.wrapJsonObject(new String[] { "userName", "userHeadImgUrl", "gender", "email" },
						new Object[] { Utils.utf8(member.nickName), member.photoUrl, member.gender.getId(),member.email })
						.toString();
				url = getSysAPIurl(method, params, GlobalVars.getToken());

				String response = HttpUtils.postByHttpURLConnection(url);
				Log.d(TAG, String.format("saveAccountInfo submit response=%s",
						response));

				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						if (obj != null) {
							if ("true".equals(obj.getString("result"))) {	
								isSuccess = true;
							}
						}
					} catch (JSONException e) {
						Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
					}
				} else {
					Log.d(TAG, String.format(
							"Response is NULL url=%s response=%s", url,
							response));
				}

				Log.d(TAG,
						String.format("saveBaseInfo response=%s",
								response));
			} else {
				String method = Urls.MEM_SAVE_BASE_INFO_URL;
				String params = JsonUtil.wrapJsonObject(
						new String[] { "userName", "userHeadImgUrl", "gender", "email" },
						new Object[] { Utils.utf8(member.nickName), member.photoUrl, member.gender.getId(),member.email })
						.toString();
				url = getSysAPIurl(method, params, GlobalVars.getToken());

				String response = HttpUtils.postByHttpURLConnection(url);
				Log.d(TAG, String.format("saveAccountInfo submit response=%s",
						response));

				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						if (obj != null) {
							if ("true".equals(obj.getString("result"))) {	
												
								isSuccess = true;
							}
						}
					} catch (JSONException e) {
						Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
					}
				} else {
					Log.d(TAG, String.format(
							"Response is NULL url=%s response=%s", url,
							response));
				}

				Log.d(TAG,
						String.format("saveBaseInfo response=%s",
								response));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSuccess;
	}

    /**
     * Saves driver information to server.
     *
     * @return True if success or false if failed.
     */
    public static boolean saveDriverInfo(File imageFilePerson, File imageFileDriver) {
        // Uploads the identity photo and then the licence photo, each only when its file is given,
        // and then saves the driver details through baseHttpGet. A null upload reply shows an
        // alert and returns false before any later upload or the save. An upload reply with a code
        // other than 200 keeps the member's previous image URL and carries on to the save.
        Boolean isSuccess = false;

        try {
            String url = "https://images.example/commonUpload.do";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("app", "regist");
            ModelMember member = GlobalVars.getMember();
            JsonObject jsonObject = null;

            Integer resultCode = -1;

            if (imageFilePerson != null) {
                String resultMsg = UploadUtil.getInstance().uploadFile(imageFilePerson.getPath(), "file", imageFilePerson.getName(),url, map);

				if (resultMsg == null) {
					App.showAlert(R.string.upload_photo_failed);
					return false;
				}

                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(resultMsg);
                jsonObject = jsonElement.getAsJsonObject();
                resultCode = jsonObject.get("code").getAsInt();

				if (resultCode == 200) {
					// Writes straight into the GlobalVars member, so the new URL stays on that
					// member even if the save below fails.
					member.certifyImageUrl = jsonObject.get("url").getAsString();
				}

            }
            if (imageFileDriver != null) {
                String resultMsg = UploadUtil.getInstance().uploadFile(imageFileDriver.getPath(), "file", imageFileDriver.getName(),url, map);

				if (resultMsg == null) {
					App.showAlert(R.string.upload_photo_failed);
					return false;
				}

                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(resultMsg);
                jsonObject = jsonElement.getAsJsonObject();
                resultCode = jsonObject.get("code").getAsInt();

				if (resultCode == 200) {
					member.driverImageUrl = jsonObject.get("url").getAsString();
				}
            }

            String method = Urls.MEM_SAVE_DRIVER_INFO_URL;
            // Only realName is URL-encoded before it goes into the JSON; the other values are
            // placed as they are.
            String params = JsonUtil.wrapJsonObject(
                    new String[] {"realName", "certifyType", "certifyNubmer", "certifyImageUrl", "driverNum", "driverImageUrl" },
                    new Object[] {Utils.utf8(member.realName),member.certifyType.getId(),member.certifyNum,member.certifyImageUrl,
                            member.driverNum,member.driverImageUrl})
                    .toString();
            url = getSysAPIurl(method, params, GlobalVars.getToken());

            String response = baseHttpGet(url);
            if (response != null) {
                try {
                    Log.d(TAG, String.format("saveDriverInfo response=%s",
                            response));
                    JSONObject obj = new JSONObject(response);
                    if(obj != null) {
                        // On a false result the server's code is shown to the user through
                        // ApiErrorCode.showAlert, and the method returns false.
                        if ("true".equals(obj.getString("result"))) {
                            isSuccess = true;
                        } else {
                            String errorCode = obj.getString("code");
                            ApiErrorCode.showAlert(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
                }
            } else {
                Log.d(TAG, String.format(
                        "Response is NULL url=%s response=%s", url, response));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }
	
	/**
	 * Submits recharge amount.
	 * 
	 * @param amount
	 * @return data needed for calling Alipay.
	 */
	public static String submitRechargeAmount(Double amount) {
		// Requests payment data for a top-up and returns the reply's "data" string when "result"
		// is true, or null otherwise. The amount is joined as text using Double's toString, so 50
		// becomes "{amount:50.0}" and a null amount becomes "{amount:null}".
		Log.d(TAG, "submitRechargeAmount: " + amount);
		String data = null;
		String method = "com.ccclubs.alipay.request";
		String params = "{amount:" + amount + "}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		
		String response = baseHttpGet(url);
		if(response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				if(obj != null) {
					if ("true".equals(obj.getString("result"))) {
						data = obj.getString("data");
						Log.d(TAG, "Success! got data: " + data);
					}
				}
			} catch (JSONException e) {
				Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
			}
		} else {
			Log.d(TAG, String.format("Response is NULL url=%s response=%s", url, response));
		}

		return data;
	}
	
	/**
	 * Submit alipay callback to server.
	 * 
	 * @param result
	 * @return always null.
	 */
	public static String requestCCClubsAlipayCallback(String result) {
		// Passes the payment result string on to the server and only logs the reply. data is never
		// assigned, so the return value is always null. The result is URL-encoded before being
		// wrapped in quotes, so a double quote inside it becomes %22 and cannot end the JSON
		// string early.
		Log.d(TAG, "requestCCClubsAlipayCallback: " + result);
		String data = null;
		String method = "com.ccclubs.alipay.callback";
		String params = "{resultInfo:\"" + Utils.utf8(result) + "\"}";
		String url = getSysAPIurl(method, params, GlobalVars.getToken());
		
		String response = baseHttpGet(url);
		if(response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				if(obj != null) {
					Log.d(TAG, "Success! got data: " + obj);
				}
			} catch (JSONException e) {
				Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
			}
		} else {
			Log.d(TAG, String.format("Response is NULL url=%s response=%s", url, response));
		}

		return data;
	}
	
	/**
	 * 下载广告图片  
	 * @return ModelAdvertising
	 */
	public static ModelAdvertising downloadAdvertisingList() {
		// Fetches the ad list from a fixed, unsigned URL whose reply is Base64-encoded JSON. It
		// returns null when the reply's version equals the one in GlobalVars, and also on any
		// failure. Otherwise it stores the new version and builds the list of pictures.
		ModelAdvertising modelAdvertising = null;
		String url = "http://ads.example/mem/api.ashx?method=AP002";
		String response = baseHttpGet(url);
		if (response != null) {
			try {
				// Must be decoded by Base64
				byte[] data = Base64.decode(response, Base64.DEFAULT);
				String decodedResponse = new String(data, "UTF-8");
				JSONObject obj = new JSONObject(decodedResponse);
				Log.d(TAG, "Success! got data: " + obj);
				if (GlobalVars.getAdvVersion() != null && GlobalVars.getAdvVersion().equals(obj.opt("version"))) {
					return null;
				} else {
					// The version is recorded before "content" is read. If the content then fails
					// to parse, a later call with the same version returns null instead of
					// retrying.
					GlobalVars.setAdvVersion(obj.optString("version"));
					modelAdvertising = new ModelAdvertising();
					modelAdvertising.setVersion(obj.optString("version"));
					JSONArray array = obj.getJSONArray("content");
					if (array != null) {
						List<ModelAdvertisingPic> ModelAdvertisingPicList = new ArrayList<ModelAdvertisingPic>();
						for (int i = 0; i < array.length(); i++) {
							ModelAdvertisingPic modelAdvertisingPic = new ModelAdvertisingPic();
							JSONObject item = array.getJSONObject(i);
							modelAdvertisingPic.setPicID(item.optString("PicID"));
							modelAdvertisingPic.setPicAlt(item.optString("PicAlt"));
							modelAdvertisingPic.setPicUrl(item.optString("PicUrl"));
							ModelAdvertisingPicList.add(modelAdvertisingPic);
						}
						modelAdvertising.setModelAdvertisingPicList(ModelAdvertisingPicList);
					}
				}
			} catch (JSONException e) {
				Log.d(TAG, "JSONException: " + Log.getStackTraceString(e));
			} catch (Exception e) {
				Log.d(TAG, "Exception: " + Log.getStackTraceString(e));
			}
		} else {
			Log.d(TAG,
					String.format("Response is NULL url=%s response=%s", url,
							response));
		}
		return modelAdvertising;
	}
	
	/**
	 *  Makes phone call to Call Center number.
	 *  
	 *  @param ctx Context.
	 */
	public static void makeCall2CallCenter(Context ctx) {		
		// Asks for confirmation and, on confirm, dials the call-centre number directly with
		// ACTION_CALL, which requires the CALL_PHONE permission. Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setMessage(String.format("%s?", ctx.getString(R.string.mo_contact_call_center)));		
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String number = "tel:4000000000";
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
				ctx.startActivity(callIntent);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	/**
	 * Convert a bitmap object into a byte array.
	 * 
	 * @param bmp
	 * @return a byte array
	 */
	public static byte[] bmp2ByteArray(Bitmap bmp) {
		// PNG is lossless, so the quality value 100 has no effect on the output.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	public static Bitmap byteArray2Bmp(byte[] data) {
		// Null input gives null, and bytes BitmapFactory cannot decode also give null.
		Bitmap bitmap = null;
		if(data == null) {
			bitmap = null;
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inInputShareable = true;
			opts.inPurgeable = true;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		
		return bitmap;
    }
	
	/**
	 * Convert a bitmap object into a Base64-encoded string.
	 * 
	 * @param src
	 * @return a Base64-encoded string
	 */
	public static String bmp2Base64String(Bitmap src) {
		// Encodes as JPEG at quality 100, so transparency is lost and a round trip through
		// base64String2Bmp does not return identical pixels. Base64.DEFAULT inserts line breaks in
		// the output. A null bitmap gives null.
		String s = null;

		if (src != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}

		return s;
	}
	
	/**
	 * Convert a Base64-encoded string into a bitmap object.
	 * 
	 * @param src
	 * @return a bitmap
	 */
	public static Bitmap base64String2Bmp(String src) {
		// Base64.decode throws IllegalArgumentException on malformed input. Bytes that decode but
		// are not an image make BitmapFactory return null. The mutable option lets the caller draw
		// on the result.
		byte[] bytes = Base64.decode(src, Base64.DEFAULT);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		Bitmap ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		
		return ret;
	}
	
	
	/**
	 * Checks that the folder exists, creating it if missing.
	 * 
	 * @param folder            
	 * @return boolean            
	 */
	public static Boolean checkFolder(String folder) {
		// Returns true when the path already exists, even if it is a plain file, or when mkdirs
		// creates it together with any missing parents. It returns false if creation fails or
		// throws.
		Boolean rtn = false;
		try {
			File file = new File(folder);
			//create folder if not exist
			if (file.exists()) {
				rtn = true;
			} else {
				boolean flag = file.mkdirs();
				if (flag) {
					rtn = true;
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception: " + Log.getStackTraceString(ex));
		}
		return rtn;
	}
	
	/**
	 * 检查是否已经登录，如果没有则显示登录或注册。
	 */
	public static void loginIfNecessary(Context ctx) {
		// Does nothing while GlobalVars holds a member. Otherwise it offers login, register or
		// cancel; item 0 opens the login page and item 1 the register page. Item 2 matches no
		// case, so it only closes the list dialog.
		if(GlobalVars.getMember() == null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
			dlg.setTitle(R.string.not_yet_login);
			CharSequence choice_login_or_register[] = new CharSequence[] {
					ctx.getString(R.string.login_existed),
					ctx.getString(R.string.register_new),
					ctx.getString(R.string.exit_cancel)
					};
			dlg.setItems(choice_login_or_register, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PageManager pManager = PageManager.getInstance();
					
					switch(which) {
					case 0:
						Log.d(TAG, "loginIfNecessary switching to PAGE_LOGING");
						// login page
						pManager.switchPage(PageManager.PAGE_LOGIN);
						break;
					case 1:
						// register page
						pManager.switchPage(PageManager.PAGE_REGISTER);
						break;
					}
				}
			});
			dlg.create().show();
		}
	}
	
	/**
	 * Gets operating system version.
     */
	public static String getOSVersion() {
		// The platform release string prefixed with "android : ".
		StringBuilder sb = new StringBuilder();
		sb.append("android : ").append(Build.VERSION.RELEASE);
		return sb.toString();
	}
	
	/**
	 * 获取App版本号
	 * @param mContext
	 * @return
	 */
	public static String getAppVersionName(Context mContext) {
		// Returns the versionName from this app's own package info, or null if the lookup fails.
		String verName = null;
	
		try {
			PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			verName = packInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return verName;
	}
	
	/**
	 * Get and check version for test.
	 * @param url
	 * @return
	 */
	public static String getVersionCheckForTest(String url) {
		// Fetches version info from the given URL and returns "versionShort". GlobalVars is
		// updated only when "update_url" is also present. versionOnLine is assigned before
		// update_url is read, so a reply without update_url still returns the version while
		// GlobalVars stays unchanged.
		String versionOnLine = null;
		
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getVersionCheckForTest response=%s", response));
		if (response != null) {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				versionOnLine = jsonResponse.getString("versionShort");
				String downloadUrl = jsonResponse.getString("update_url");
				GlobalVars.setVersionOnline(versionOnLine);
				GlobalVars.setUpdateUrl(downloadUrl);
			} catch (JSONException e) {
				Log.d(TAG, String.format("Exception:%s", Log.getStackTraceString(e)));
			}
		}
			
		return versionOnLine;		
	}
	
	/**
	 * Get and check version for official.
	 * @param url
	 * @return
	 */
	public static String getVersionCheckForOfficial(String url) {
		// Same steps as getVersionCheckForTest; only the caller's URL and the log text differ.
		String versionOnLine = null;
		
		String response = baseHttpGet(url);
		Log.d(TAG, String.format("getVersionCheckForOfficial response=%s", response));
		if (response != null) {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				versionOnLine = jsonResponse.getString("versionShort");
				String downloadUrl = jsonResponse.getString("update_url");
				GlobalVars.setVersionOnline(versionOnLine);
				GlobalVars.setUpdateUrl(downloadUrl);
			} catch (JSONException e) {
				Log.d(TAG, String.format("Exception:%s", Log.getStackTraceString(e)));
			}
		}
			
		return versionOnLine;		
	}
	
	// Function: 
	//	显示对话框。
	public static void showDialog(Context ctx, String title, String content,
			DialogInterface.OnClickListener listenerConfirm, 
			DialogInterface.OnClickListener listenerCancel) {
		// Builds and shows a confirm/cancel dialog with localised button labels. A null listener
		// still lets its button close the dialog.
		AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
		dlg.setTitle(title);
		dlg.setMessage(content);
		dlg.setPositiveButton(ctx.getString(R.string.confirm), listenerConfirm);
		dlg.setNegativeButton(ctx.getString(R.string.cancel), listenerCancel);
		dlg.show();
	}
	
	/**
	 * 判断是否为测试版本。
	 * @param ctx
	 * @return
	 */
	public static Boolean isTestVersion(Context ctx) {
		// True only when the app's versionName ends with an uppercase "T"; a null name gives
		// false.
		String strVersion = Utils.getAppVersionName(ctx);

		return (strVersion != null && strVersion.endsWith("T")) ? true : false;
	}
	
	/**
	 * 显示广告
	 */
	public static void showAdvPagerDialog(ArrayList<View> views) {
		// Takes its context from App.getActivity() instead of a parameter and uses a translucent,
		// title-less theme, so there must be a current activity when this is called.
		AdvViewpagerDialog dialog = new AdvViewpagerDialog(App.getActivity(), views, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
	}

	/**
	 * Hands a null image-loading task to TaskGetAdvertisingView and starts it; what that task
	 * loads and shows is decided inside it.
	 */
	public static void showAdvertising() {

		TaskLoadAdvertisingModelImage taskLoadAdvertisingModelImage = null;
		TaskGetAdvertisingView taskGetAdvertisingView = new TaskGetAdvertisingView(
				taskLoadAdvertisingModelImage);
		taskGetAdvertisingView.execute();

	}
}

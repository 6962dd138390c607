/*
 * Holds process-wide static state for the app: a login token, the current member, in-memory caches
 * of homebases, charge poles, districts and car models keyed by id, one-shot hand-off slots for
 * image results, and several saved selections. The token, host, district, homebase, car model,
 * date selection and advertisement data live in the app's private SharedPreferences; except for
 * the token, each getter re-reads the stored value on every call. Two listener lists let screens
 * learn when the member object changes or when shared catalogs finish downloading. Notifications
 * run on the caller's thread while that list's lock is held. The set methods for the id caches
 * replace every entry, while the add methods keep the first object stored for an id.
 */
package com.tortelin.evmotorist.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalVars {
	private static final String TAG = GlobalVars.class.getSimpleName();
	
	/**
	 * Uses a preferences file named after this class, separate from the one
	 * getAppSharedPreferences opens, so values written through one are not visible through the
	 * other.
	 */
	public static SharedPreferences getSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(GlobalVars.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Created by the first addListener call; until then each notify method for that list does
	 * nothing.
	 */
	private static List<OnCommonDataDownloadListener> listeners;
	private static List<OnMemberChangedListener> memberListeners;
	
	/**
	 * An empty or null value makes getToken fall back to the stored TOKEN entry.
	 */
	private static String token = "";
	private static ModelMember member = null;
	/**
	 * Keyed by each model's getId(); the add methods leave an existing id untouched, while the set
	 * methods clear the map and refill it.
	 */
	private static HashMap<Integer, ModelHomebase> homebases = new HashMap<Integer, ModelHomebase>();
	private static HashMap<Integer, ModelChargePole> chargePoles = new HashMap<Integer, ModelChargePole>();
	private static HashMap<Integer, ModelDistrict> districts = new HashMap<Integer, ModelDistrict>();
	private static HashMap<Integer, ModelCarModel> carModels = new HashMap<Integer, ModelCarModel>();
	/**
	 * Last location passed to refreshLocation; null until the first update.
	 */
	private static Location location = null;
	/**
	 * These image slots are one-shot: each getter returns the value and clears it, so a second
	 * read returns null.
	 */
	private static Intent imageData = null;
	private static String imageDataUrl = null;
	private static Intent imageDataPerson = null;
	private static Intent imageDataDriver = null;
	/**
	 * -1 means no page is recorded; clearLastPageId restores it.
	 */
	private static int lastPageId = -1;
	private static boolean engineerModeEnabled = false;
	private static boolean useFormalAPI = true;
	
	/**
	 * Public mirrors of persisted ints. Each getter overwrites its mirror from preferences, giving
	 * -1 when nothing is stored.
	 */
	public static int host=-1;
	public static int district=-1;
	public static int homebase=-1;
	public static int carModel=-1;
	
	public static int isTest=0;
	
	private static String advVersion;
	private static String dateSelectStr;
	
	
	/**
	 * Kept in memory only, not persisted, and null until set.
	 */
	private static String versionOnline = null;
	private static String updateUrl = null;
	/**
	 * 筛选后的充电站
	 */
    private static List<ModelChargePole> filterChargePoles = new ArrayList<ModelChargePole>();
    /**
     * 所有充电站
     */
    private static List<ModelChargePole> listChargePole = new ArrayList<ModelChargePole>();
    /**
     * 判断是否为注册  默认是登录  0-》登录  1——》注册
     */
    private static int isRegister = 0;
	
	//Events
	public static void addListener(OnMemberChangedListener listener) {
		if (memberListeners == null) {
			memberListeners = new ArrayList<OnMemberChangedListener>();
		}
		// Adds under the list's own monitor so it cannot interleave with a notify loop running
		// over the same list on another thread.
		synchronized(memberListeners) {
			memberListeners.add(listener);
		}
	}
	
	public static void removeListener(OnMemberChangedListener listener) {
		if (memberListeners != null) {
			synchronized(memberListeners) {
				Log.e(TAG, "removeListener");
				memberListeners.remove(listener);
			}
		}
	}
	
	public static void notifyMemberInfoChanged() {
		if (memberListeners != null) {
			synchronized(memberListeners) {
				// Listeners are called with the lock held. A listener must not add or remove
				// itself from inside onInfoChanged: the lock is reentrant on the same thread, so
				// the list changes during the for-each and ArrayList's iterator throws
				// ConcurrentModificationException.
				for (OnMemberChangedListener listener : memberListeners) {
					listener.onInfoChanged();
				}
			}
		}
	}
	
	public static void addListener(OnCommonDataDownloadListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<OnCommonDataDownloadListener>();
		}
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	public static void removeListener(OnCommonDataDownloadListener listener) {
		if (listeners != null) {
			synchronized(listeners) {
				listeners.remove(listener);
			}
		}
	}
	
	public static void notifyHomebasesDownloadingFinished() {
		if (listeners != null) {
			synchronized(listeners) {
				// The same reentrancy rule applies to all three download notifications: the
				// listener list must not change from inside a callback.
				for (OnCommonDataDownloadListener listener : listeners) {
					listener.onHomebasesDownloadingFinished();
				}
			}
		}
	}
	
	public static void notifyChargePolesDownloadingFinished() {
		if (listeners != null) {
			synchronized(listeners) {
				for (OnCommonDataDownloadListener listener : listeners) {
					listener.onChargePolesDownloadingFinished();
				}
			}
		}
	}
	
	public static void notifyCarModelsDownloadingFinished() {
		if (listeners != null) {
			synchronized(listeners) {
				for (OnCommonDataDownloadListener listener : listeners) {
					listener.onCarModelsDownloadingFinished();
				}
			}
		}
	}
	
	/**
	 * App-wide preferences file named after App. Every persisted key in this class except those
	 * written through getSharedPreferences(Context) lives here.
	 */
	private static SharedPreferences getAppSharedPreferences() {
		return App.getContext().getSharedPreferences(App.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	public static String getToken() {
		Log.d(TAG, "getToken");
		// Reloads only when the cached value is null or empty. If nothing is stored, the result is
		// null.
		if ((token == null) || (token.isEmpty())) {
			token = getAppSharedPreferences().getString("TOKEN", null);
			Log.d(TAG, "=> load from shared preferences");
		}
		return token;
	}
	
	public static void setToken(String value) {
		Log.d(TAG, "setToken");
		// Writes nothing when the value is unchanged. A null or empty value removes the stored
		// key, so an empty token is never persisted. commit() writes synchronously.
		if (token == null || !token.equals(value)) {
			token = value;
			if (token == null || token.isEmpty()) {
				Log.d(TAG, "=> remove from shared preferences");
				getAppSharedPreferences().edit().remove("TOKEN").commit();
			} else {
				Log.d(TAG, "=> save to shared preferences");
				getAppSharedPreferences().edit().putString("TOKEN", token).commit();
			}
		}
	}
	
	public static boolean isTokenValid() {
		// True whenever getToken yields non-null, meaning either a non-empty cached token or a
		// stored TOKEN entry.
		return (getToken() != null);
	}
	
	public static boolean doesUseFormalAPI() {
		return useFormalAPI;
	}
	
	public static void setUseFormalAPI(boolean value) {
		useFormalAPI = value;
	}
	
	public static boolean isEnineerModeEnabled() {
		return engineerModeEnabled;
	}
	
	public static void setEngineerModeEnabled(boolean enabled) {
		engineerModeEnabled = enabled;
	}

	public static ModelMember getMember() {
		return member;
	}

	public static void setMember(ModelMember newMember) {
		// Compares references, not equals(). Passing the same object again sends no notification,
		// while a different object with equal content still notifies every member listener.
		if (member != newMember) {
			member = newMember;
			notifyMemberInfoChanged();
		}
	}
	
	public static List<ModelHomebase> getHomebases() {
		if (homebases == null) {
			return null;
		} else {
			// Returns a fresh list of the values, so callers can change it without touching the
			// cache. Order follows HashMap iteration, not insertion.
			return new ArrayList<ModelHomebase>(homebases.values());
		}
	}
	
	public static void setHomebases(List<ModelHomebase> homebaseList) {
		// Replaces the whole cache; when two items share an id, the later one wins. A null list
		// throws NullPointerException after clear(), leaving the cache empty.
		synchronized(homebases) {
			homebases.clear();
			for (ModelHomebase item : homebaseList) {
				homebases.put(item.getId(), item);
			}
		}
	}
	
	public static ModelHomebase getHomebaseById(int id) {
		return homebases.get(id);
	}
	
	public static void addHomebase(ModelHomebase homebase) {
		// For an id already present, the old object stays and the argument is dropped.
		if (!isHomebaseExisted(homebase)) {
			synchronized(homebases) {
				homebases.put(homebase.getId(), homebase);
			}
		}
	}
	
	public static boolean isHomebaseExisted(ModelHomebase homebase) {
		// Looks up by id only, so a different object with the same id counts as existing. A null
		// argument throws NullPointerException.
		return homebases.containsKey(homebase.getId());
	}

	public static void setChargePoles(List<ModelChargePole> chargePoleList) {
		synchronized(chargePoles) {
			chargePoles.clear();
			for (ModelChargePole item : chargePoleList) {
				chargePoles.put(item.getId(), item);
			}
		}
	}
	
	public static ModelChargePole getChargePoleById(int id) {
		return chargePoles.get(id);
	}
	
	public static List<ModelChargePole> getChargePoles() {
		if (chargePoles == null) {
			return null;
		} else {
			return new ArrayList<ModelChargePole>(chargePoles.values());
		}
	}
	
	public static void addChargePole(ModelChargePole chargePole) {
		if (!isChargePoleExisted(chargePole)) {
			synchronized(chargePoles) {
				chargePoles.put(chargePole.getId(), chargePole);
			}
		}
	}
	
	public static boolean isChargePoleExisted(ModelChargePole chargePole) {
		return chargePoles.containsKey(chargePole.getId());
	}
	
	public static List<ModelCarModel> getCarModels() {
		if (carModels == null) {
			return null;
		} else {
			return new ArrayList<ModelCarModel>(carModels.values());
		}
	}
	
	public static void setCarModels(List<ModelCarModel> carModelList) {
		// Same replace-all behaviour as setHomebases: cleared first, with later duplicates
		// overwriting earlier ones.
		synchronized(carModels) {
			carModels.clear();
			for (ModelCarModel item : carModelList) {
				carModels.put(item.getId(), item);
			}
		}
	}
	
	public static ModelCarModel getCarModelById(int id) {
		return carModels.get(id);
	}
	
	public static void addCaModel(ModelCarModel carModel) {
		if (!isCarModelExisted(carModel)) {
			synchronized(carModels) {
				carModels.put(carModel.getId(), carModel);
			}
		}
	}
	
	public static boolean isCarModelExisted(ModelCarModel carModel) {
		return carModels.containsKey(carModel.getId());
	}
	
	public static List<ModelDistrict> getDistricts() {
		if (districts == null) {
			return null;
		} else {
			return new ArrayList<ModelDistrict>(districts.values());
		}
	}
	
	public static ModelDistrict getDistrictById(int id) {
		// Returns null for an id that is not cached.
		if (districts.containsKey(id)) {
			return districts.get(id);
		} else {
			return null;
		}
	}
	
	public static void addDistrict(ModelDistrict district) {
		if (!isDistrictExisted(district)) {
			synchronized(districts) {
				districts.put(district.getId(), district);
			}
		}
	}
	
	public static boolean isDistrictExisted(ModelDistrict district) {
		return districts.containsKey(district.getId());
	}
	
	/**
	 * Returns the single cached instance for the argument's id, storing the argument first if the
	 * id is new, so callers sharing an id end up sharing one object. For example, passing a charge
	 * pole with id 7 while another id-7 pole is cached returns the cached one, not the argument.
	 * Car models and other types are not handled and yield null.
	 */
	public static Object insertOrGet(Object object) {
		Object ret = null;
		if (object instanceof ModelHomebase) {
			if (!isHomebaseExisted((ModelHomebase)object)) {
				addHomebase((ModelHomebase)object);
				ret = object;
			} else {
				ret = getHomebaseById(((ModelHomebase)object).getId());
			}
		} else if (object instanceof ModelChargePole) {
			if (!isChargePoleExisted((ModelChargePole)object)) {
				addChargePole((ModelChargePole)object);
				ret = object;
			} else {
				ret = getChargePoleById(((ModelChargePole)object).getId());
			}
		} else if (object instanceof ModelDistrict) {
			if (!isDistrictExisted((ModelDistrict)object)) {
				addDistrict((ModelDistrict)object);
				ret = object;
			} else {
				ret = getDistrictById(((ModelDistrict)object).getId());
			}
		}
		return ret;
	}
	
	public static void debug() {
	}

	//View
	public static void refreshLocation(Location newLocation) {
		// Stores the reference as given. getCurrentLocation returns whatever was last set,
		// including null.
		location = newLocation;
	}

	public static Location getCurrentLocation() {
		return location;
	}

	public static void setLastPageId(int pageId){
		lastPageId=pageId;
	}

	public static int getLastPageId(){
		return lastPageId;
	}

	public static void clearLastPageId(){
		lastPageId=-1;
	}
	
	public static void setImageData(Intent data) {
		imageData = data;
	}
	
	public static Intent getImageData() {
		// Reads and clears in one step, so the same result is handed out only once.
		Intent data = imageData;
		clearImageData();
		return data;
	}
	
	private static void clearImageData() {
		imageData = null;
	}
	
	public static void setImageDataPerson(Intent data) {
		imageDataPerson = data;
	}
	
	public static Intent getImageDataPerson() {
		Intent data = imageDataPerson;
		clearImageDataPerson();
		return data;
	}
	
	private static void clearImageDataPerson() {
		imageDataPerson = null;
	}
	
	public static void setImageDataDriver(Intent data) {
		imageDataDriver = data;
	}
	
	public static Intent getImageDataDriver() {
		Intent data = imageDataDriver;
		clearImageDataDriver();
		return data;
	}
	
	private static void clearImageDataDriver() {
		imageDataDriver = null;
	}
	
	public static void setImageDataUrl(String imageUrl) {
		imageDataUrl = imageUrl;
	}
	
	public static String getImageDataUrl() {
		// Same one-shot behaviour for the image URL.
		String imageUrl = imageDataUrl;
		imageDataUrl = null;
		return imageUrl;
	}
	
	public static void clearImageDataUrl() {
		imageDataUrl = null;
	}
	
	
    public static int getHost(){
    	Log.d(TAG, "getHost");
		// Always reads preferences and ignores the current field value; the field is only updated
		// as a side effect.
		host = getAppSharedPreferences().getInt("HOST", -1);
		Log.d(TAG, String.format("=> load from shared preferences: %s", host));
		return host;
	}
	
	public static void setHost(int value) {
		Log.d(TAG, String.format("host: %s", value));
		host = value;
		// -1 is not persisted. setHost(-1) changes the field, but the stored value survives and
		// the next getHost returns the old host.
		if (host!=-1) {
				Log.d(TAG, "=> save to shared preferences");
				getAppSharedPreferences().edit().putInt("HOST", host).commit();
		}
	}
		
	public static int getDistrict(){
    	Log.d(TAG, "getDistrict");
		district= getAppSharedPreferences().getInt("DISTRICT", -1);
		Log.d(TAG, String.format("=> load from shared preferences: %s", district));
		return district;
	}
	
	public static void setDistrict(int value) {
		Log.d(TAG, String.format("district: %s", value));
		district=value;
		Log.d(TAG, "=> save to shared preferences");
		// Unlike setHost, -1 is written here, so the stored district can be reset.
		getAppSharedPreferences().edit().putInt("DISTRICT", district).commit();
	}
	
	
	
	public static int getHomebase(){
    	Log.d(TAG, "getHomebase");
		homebase= getAppSharedPreferences().getInt("HOMEBASE", -1);
		Log.d(TAG, String.format("=> load from shared preferences: %s", homebase));
		return homebase;
	}
	
	public static void setHomebase(int value) {
		Log.d(TAG, String.format("homebase: %s", value));
		homebase=value;
		Log.d(TAG, "=> save to shared preferences");
		// Written unconditionally, including -1, and committed synchronously.
		getAppSharedPreferences().edit().putInt("HOMEBASE", homebase).commit();
	}
	
	
	public static int getCarModel(){
    	Log.d(TAG, "getCarModel");
		carModel= getAppSharedPreferences().getInt("CARMODEL", -1);
		Log.d(TAG, String.format("=> load from shared preferences: %s", carModel));
		return carModel;
	}
	
	public static void setCarModel(int value) {
		Log.d(TAG, String.format("carModel: %s", value));
		carModel=value;
		Log.d(TAG, "=> save to shared preferences");
		// Same pattern as setHomebase: any value, including -1, is stored under CARMODEL.
		getAppSharedPreferences().edit().putInt("CARMODEL", carModel).commit();
	}

	public static String getDateSelectStr(){
		Log.d(TAG, "getDateSelectStr");
		// Returns null when no date selection has been stored.
		dateSelectStr= getAppSharedPreferences().getString("DATESELECT", null);
		Log.d(TAG, String.format("=> load from shared preferences: %s", dateSelectStr));
		return dateSelectStr;
	}
	
	public static void setDateSelectStr(String value) {
		Log.d(TAG, String.format("dateSelectStr: %s", value));
		dateSelectStr=value;
		Log.d(TAG, "=> save to shared preferences");
		getAppSharedPreferences().edit().putString("DATESELECT", dateSelectStr).commit();
	}
	
	
	public static String getAdvVersion(){
		Log.d(TAG, "getAdvVersion");
		// Returns null until setAdvVersion has stored a value.
		advVersion= getAppSharedPreferences().getString("ADVERTISTINVERSION", null);
		Log.d(TAG, String.format("=> load from shared preferences: %s", advVersion));
		return advVersion;
	}
	
	public static void setAdvVersion(String value) {
		Log.d(TAG, String.format("advVersion: %s", value));
		advVersion=value;
		Log.d(TAG, "=> save to shared preferences");
		getAppSharedPreferences().edit().putString("ADVERTISTINVERSION", advVersion).commit();
	}
	
	public static ArrayList<String> getAdvImageUrlList(String version){
		Log.d(TAG, "getAdvImageUrlList");
		// The version string itself is the preference key, holding a comma-joined list. For
		// example, "a.png,b.png" becomes [a.png, b.png]. An empty stored string yields a list with
		// one empty entry, and no entry yields null.
		String urlsString=getAppSharedPreferences().getString(version, null);
		ArrayList<String> urlList=null;
	
		if(urlsString!=null){
		String[] urlArray=urlsString.split(",");
		 urlList=new ArrayList<String>();
		for(int i =0;i<urlArray.length;i++){
			urlList.add(urlArray[i]);
		}
		}
		Log.d(TAG, String.format("=> load from shared preferences: %s", version));
		return urlList;
		
	}
	public static void setAdvImageUrlList(ArrayList<String> advImageUrlList,String version){
		Log.d(TAG, String.format("advVersion: %s", version));
		String joined="";
		// Joins with commas and no escaping, so a URL containing a comma reads back as two
		// entries. An empty list stores "".
		for(int i =0;i<advImageUrlList.size();i++){
			if(i==0){
				joined=advImageUrlList.get(i);
			}else{
				
				joined=joined+","+advImageUrlList.get(i);
			}
		}
		Log.d(TAG, "=> save to shared preferences");
		getAppSharedPreferences().edit().putString(version, joined).commit();
		
		
	}
	
	public static String getAdvPicStr(String url){
		Log.d(TAG, "getAdvPicStr");
		// The URL itself is the key, in the same preferences file as the fixed keys above, so a
		// URL equal to one of those keys would collide.
		String advPicStr= getAppSharedPreferences().getString(url, null);
		Log.d(TAG, String.format("=> load from shared preferences: %s", advPicStr));
		return advPicStr;
	}
	
	public static void setAdvPicStr(String url,String picStr) {
		// Logs the picture string under the label "url"; the key actually written is the url
		// argument.
		Log.d(TAG, String.format("url: %s", picStr));
		Log.d(TAG, "=> save to shared preferences");
		getAppSharedPreferences().edit().putString(url, picStr).commit();
	}
	
	
	public static String getVersionOnline() {
		return versionOnline;
	}

	public static void setVersionOnline(String versionOnline) {
		GlobalVars.versionOnline = versionOnline;
	}

	public static String getUpdateUrl() {
		return updateUrl;
	}

	public static void setUpdateUrl(String updateUrl) {
		GlobalVars.updateUrl = updateUrl;
	}

	//加载图片缓存
	public static  DisplayImageOptions setImageCache() {
		// Builds new options on every call: a stub image while loading, a fallback for an empty
		// URI or a failure, and caching in both memory and disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.demo_car)
		.showImageForEmptyUri(R.drawable.noimgm)
		.showImageOnFail(R.drawable.noimgm)
		.cacheInMemory(true)								//内存
		.cacheOnDisc(true)									//sdcard
		.build();
		return options;
	}

	public static List<ModelChargePole> getFilterChargePoles() {
		// Returns the list itself, not a copy; changes made by the caller affect the shared state.
		return filterChargePoles;
	}

	public static void setFilterChargePoles(
			List<ModelChargePole> filterChargePoles) {
		GlobalVars.filterChargePoles = filterChargePoles;
	}

	public static List<ModelChargePole> getListChargePole() {
		return listChargePole;
	}

	public static void setListChargePole(List<ModelChargePole> listChargePole) {
		// Stores the caller's reference, so later changes to that list are visible to every
		// reader.
		GlobalVars.listChargePole = listChargePole;
	}

	public static int getIsRegister() {
		return isRegister;
	}

	public static void setIsRegister(int isRegister) {
		GlobalVars.isRegister = isRegister;
	}
	
	
}

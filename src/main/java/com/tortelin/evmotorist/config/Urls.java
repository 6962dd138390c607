/*
 * Collects server base addresses and API method identifiers for the app's requests. Each base
 * address has a formal and a test variant. The getters pick one on every call from
 * GlobalVars.doesUseFormalAPI, so changing that flag redirects later requests without a restart.
 * The other constants are fixed strings: method names, an upload address, a grade-remark page, an
 * image-list address and version-check addresses.
 */
package com.tortelin.evmotorist.config;

public class Urls {
	
	private static final String BASIC_GREENGO_API_URL_FORMAL = "http://www.evportal.example/mem/API.ashx?";
	public static final String BASIC_GREENGO_API_URL_TEST = "http://10.199.156.215:2002/API.ashx?";
	public static final String BASIC_URL_TEST = "http://203.0.113.10:7006/invoke.do?";
	private static final String BASIC_URL_FORMAL = "http://api.carshare.example/invoke.do?";
	private static final String BASIC_AUTH_URL_FORMAL = "http://api.carshare.example/oauth.do?";
	public static final String BASIC_AUTH_URL_TEST = "http://203.0.113.10:7006/oauth.do?";
	private static final String BASIC_AUTH_REGISTER_URL_FORMAL = "http://api.carshare.example/oauth.register.do?";
	public static final String BASIC_AUTH_REGISTER_URL_TEST = "http://203.0.113.10:7006/oauth.register.do?";
	private static final String GRADE_REMARK_URL = "http://www.evportal.example/mem/GradeRemark.html";
	public static final String IMG_UPLOAD_URL = "http://pic.carshare.example/commonUpload.do";
	
	//SYSTEM
	public static final String SYS_GET_TOKEN_URL = "com.ccclubs.token.get";
	
	// MEMBER
	public static final String MEM_GET_MEMBER_URL = "com.ccclubs.member.get";
	public static final String MEM_GET_MEMBER_INFO_URL = "com.ccclubs.memberinfo.get";
	
	//OUTLETS
	public static final String OLS_GET_OUTLETS_URL = "com.ccclubs.outlets.page";
	
	//CARMODEL
	public static final String CAR_GET_CARMODEL_URL = "com.ccclubs.carmodel.page";
	
	//ORDER
	public static final String ODR_GET_TIMEBAR_URL = "com.ccclubs.order.timebar.get";
	public static final String ODR_GET_INSURE_TYPE_URL = "com.ccclubs.order.insureType.get";
	public static final String ODR_SUBMIT_ORDER_URL = "com.ccclubs.order.submit";
	public static final String ODR_GET_ORDERS_URL = "com.ccclubs.userorder.page";
	//--是否可预定
	public static final String ODR_CHECK_RESERVE_URL = "com.ccclubs.order.reserve.check";
	//--剩余免费小时数
	public static final String ODR_GET_FREE_HOUR_URL = "com.ccclubs.order.canUseFreeHour";
	
	//CHARGEDOT
	public static final String CDT_GET_CHARGE_DOT_URL = "com.ccclubs.chargedot.listAll";
	
	//CAR
	public static final String CAR_GET_CAR_URL = "com.ccclubs.car.page";
	
	//保存基本信息
	public static final String MEM_SAVE_BASE_INFO_URL = "com.ccclubs.member.saveBaseInfo";
	//保存驾驶员信息
	public static final String MEM_SAVE_DRIVER_INFO_URL = "com.ccclubs.member.saveDriverInfo";
	//保存紧急联系人信息
	public static final String MEM_SAVE_CONTACT_URL = "com.ccclubs.member.saveContact";

	
	/**
	 * Chosen at call time, so callers that keep the returned string will not follow later changes
	 * to the API flag.
	 */
	public static String getBasicUrl() {
		return GlobalVars.doesUseFormalAPI() ? BASIC_URL_FORMAL : BASIC_URL_TEST;
	}
	
	public static String getBasicAuthUrl() {
		return GlobalVars.doesUseFormalAPI() ? BASIC_AUTH_URL_FORMAL : BASIC_AUTH_URL_TEST;
	}
	
	public static String getBasicAuthRegisterUrl() {
		return GlobalVars.doesUseFormalAPI() ? BASIC_AUTH_REGISTER_URL_FORMAL : BASIC_AUTH_REGISTER_URL_TEST;
	}
	
	/**
	 * Same selection rule as the other base getters, applied to the portal API pair.
	 */
	public static String getBasicGreengoApiUrl() {
		return GlobalVars.doesUseFormalAPI() ? BASIC_GREENGO_API_URL_FORMAL : BASIC_GREENGO_API_URL_TEST;
	}
	
	/**
	 * Only one grade-remark address exists, so the API flag does not affect it.
	 */
	public static String getGradeRemarkUrl() {
		return GRADE_REMARK_URL;
	}
	
	/**
	 * Fixed address that already carries its method query parameter and ignores the formal/test
	 * flag.
	 */
	public static final String GET_NEW_GOODS_IMG_URL = "http://www.evportal.example/mem/api.ashx?method=AP002";
	
	
	//版本检查信息URL
	public static final class VersionCheckUrl {
		/**
		 * Two fixed addresses, one labelled official and one test; nothing in this class chooses
		 * between them.
		 */
		public static final String Official = "http://www.evportal.example/app/version/android.json";

		public static final String Test = "http://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN";
	}
}

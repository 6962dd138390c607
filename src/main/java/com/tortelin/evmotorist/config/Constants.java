/*
 * Holds shared constants: API credential strings, storage paths and request key names. SD_PATH and
 * DATA_PATH are worked out when the class first loads, so App.getContext() must already return a
 * context at that point. SYSLANG is the one mutable value and is shared by all its users.
 */
package com.tortelin.evmotorist.config;

import android.os.Environment;

import com.tortelin.evmotorist.App;

public class Constants 
{
	//API密钥
	public static final String API_UID 	= "YOUR_API_UID";
	public static final String API_SECRET 	= "YOUR_API_SECRET";
	
	//系统相关路径（请结合App类里面的getContext使用）
	public static final String SD_PATH 		= Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DATA_PATH 	= App.getContext().getApplicationInfo().dataDir;
	
	//本地相关路径
	public static final String BASE_PATH  	= SD_PATH + 	"/evmotorist/";
	

	//Web资源相关路径
	public static final String BASE_IMAGE_CACHE	= DATA_PATH +"/cache/images/";
	
	public static final class ParametersTAG 
	{
		public static final String METHOD = "method";
		public static final String PARAMS = "params";
		public static final String TIME_STAMP = "timestamp";
		public static final String APPID = "appid";
		public static final String TOKEN = "token";
		public static final String TICKET = "ticket";
		public static final String SIGN = "sign";
		public static final String DIRECT = "direct";
	}
	
	public static final class WebSourceType
	{
		public static final String JSON = "json";
		
		public static final String XML = "xml";
	}
	
	public static final class SystemLanguage
	{
		/**
		 * Not final and starts empty, so it holds nothing until some code assigns it.
		 */
		public static String SYSLANG = "";
	}
}

/*
 * Maps API error code strings to user-facing messages, with a fallback message for any code not in
 * the table; showAlert passes the looked-up message to App's alert.
 */
package com.tortelin.evmotorist.util;

import com.tortelin.evmotorist.App;

import java.util.HashMap;
import java.util.Map;

public class ApiErrorCode {
	private final static Map<String, String> codeMap = new HashMap<String, String>();
	static {
		codeMap.put("100", "用户没有登录");
		codeMap.put("101", "账户信息无效");
                codeMap.put("104", "驾驶证号码已存在");
		codeMap.put("9999", "系统异常");
	}

	public static String getMessage(String code) {
		return codeMap.containsKey(code) ? codeMap.get(code) : "未知的错误";
	}

	static void showAlert(String code) {
		App.showAlert(getMessage(code));
	}
}

package com.tortelin.evmotorist.util;

/**
 * The answer of the payment SDK, raw form resultStatus={..};memo={..};result={..}.
 */
public class AliPayResult {

	private String rawResult;
	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		this.rawResult = rawResult;
		if (rawResult != null) {
			resultStatus = getValue(rawResult, "resultStatus");
			result = getValue(rawResult, "result");
		}
	}

	/**
	 * The text between "key={" and the "}" that ends that field, or null when the key is absent.
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = 0;
		// The key must open the string or follow ";", so "result" does not match inside
		// "resultStatus".
		if (!raw.startsWith(prefix)) {
			start = raw.indexOf(";" + prefix);
			if (start < 0) {
				return null;
			}
			start++;
		}
		start += prefix.length();
		// "};" ends a field. The last field has none, so the final "}" is used:
		// "resultStatus={a};memo={};result={b}" gives "a" and "b".
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// A value with no closing brace after it gives null.
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return rawResult;
	}
}

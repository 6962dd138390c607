package com.tortelin.evmotorist.https;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection requests. The URL given carries every parameter in its query string;
 * the answer is the body as UTF-8 text, or null on any failure or a non-2xx status.
 */
public class CustomHttpURLConnection {

	private static final String TAG = CustomHttpURLConnection.class.getSimpleName();
	/**
	 * 10000 ms for connecting and for each read.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET request; authString, when given, is sent as the Authorization header.
	 */
	public static String GetFromWebByHttpUrlConnection(String strUrl, String authString) {
		HttpURLConnection conn = null;
		try {
			conn = open(strUrl);
			conn.setRequestMethod("GET");
			// A null or empty authString sends no Authorization header.
			if (authString != null && authString.length() > 0) {
				conn.setRequestProperty("Authorization", authString);
			}
			return readBody(conn);
		} catch (Exception e) {
			Log.d(TAG, "GET failed: " + Log.getStackTraceString(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST request to the full URL, query string included, with an empty form body.
	 */
	public static String PostFromWebByHttpURLConnection(String strUrl) {
		HttpURLConnection conn = null;
		try {
			conn = open(strUrl);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Length 0 sends Content-Length: 0 without chunking. The stream is still opened and
			// closed so the request goes out.
			conn.setFixedLengthStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			Log.d(TAG, "POST failed: " + Log.getStackTraceString(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String strUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Reads the whole body as UTF-8, or returns null when the status is not 2xx.
	 */
	public static String readBody(HttpURLConnection conn) throws Exception {
		// getResponseCode() sends the request if it has not been sent yet.
		int code = conn.getResponseCode();
		// For a non-2xx status the error body is not read.
		if (code < 200 || code >= 300) {
			Log.d(TAG, "HTTP status " + code);
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			// Decoding once at the end keeps a multi-byte character split across chunks whole.
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}

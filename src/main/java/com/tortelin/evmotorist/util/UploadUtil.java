/*
 * Sends one multipart/form-data POST: each params entry becomes a text part, then the file is
 * streamed as a binary part, and a closing boundary ends the body. The response goes through
 * CustomHttpURLConnection.readBody, so a non-2xx status gives null, as does any exception. The
 * connection is disconnected on every path.
 */
package com.tortelin.evmotorist.util;

import android.util.Log;

import com.tortelin.evmotorist.https.CustomHttpURLConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file with a multipart/form-data POST.
 */
public class UploadUtil {

	private static final String TAG = UploadUtil.class.getSimpleName();
	private static final String LINE_END = "\r\n";
	private static final int TIMEOUT = 10000;
	private static UploadUtil instance;

	private UploadUtil() {
	}

	/**
	 * synchronized, so that concurrent first calls create a single instance; the instance holds no
	 * state.
	 */
	public static synchronized UploadUtil getInstance() {
		if (instance == null) {
			instance = new UploadUtil();
		}
		return instance;
	}

	/**
	 * Posts the file as the part named fileKey (with the given file name), each entry of params
	 * as a text field, and returns the response body, or null on failure or a non-2xx status.
	 * Runs on the calling thread.
	 */
	public String uploadFile(String filePath, String fileKey, String fileName, String requestURL,
			Map<String, Object> params) {
		// A random UUID is used as the boundary, so it will almost surely not appear in field
		// values or file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// This boundary must match the one written between the parts below.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// Example: the entry uid=7 writes --boundary, CRLF, the Content-Disposition
					// line for uid, the text/plain line, a blank line, then 7 and CRLF. A null
					// value is written as the text null.
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			// fileKey is the field name the server reads the file from; fileName is placed inside
			// filename= as given.
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The file stream is closed even when writing fails; the exception then reaches
				// the outer catch and the method returns null.
				in.close();
			}
			// A CRLF ends the file bytes, and --boundary-- marks the end of the whole body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// The status and body are read only after the request body has been completed and
			// closed.
			return CustomHttpURLConnection.readBody(conn);
		} catch (Exception e) {
			Log.d(TAG, "upload failed: " + Log.getStackTraceString(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Wraps HttpURLConnection for blocking GET and POST requests and for asynchronous ones run in an
 * AsyncTask. Every request opens its connection through getConnection, which applies the shared
 * timeout and, for the JSON type, JSON headers. One of two request methods then returns the reply
 * as UTF-8 text or as raw bytes. Asynchronous calls queue their callback before starting a task,
 * and each finished task hands its reply to the oldest queued callback.
 */
package com.sydefen.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class HttpUtil {
	enum RequestType {
		GET, POST
	}

	/**
	 * In milliseconds; used as both the connect and the read timeout of each new connection.
	 */
	public static final int SERVER_TIMEOUT_DEFAULT = 25000;
	private static HttpUtil httpUtil;
	String token;
	private final String FORM = "form";
	private final String JSON = "json";

	private final String POST = "POST";
	private final String GET = "GET";
	int serverTimeout = SERVER_TIMEOUT_DEFAULT;

	/**
	 * FIFO of pending callbacks. Replies are matched to callbacks by order alone, so whichever
	 * task finishes first is delivered to the earliest registered callback.
	 */
	private LinkedList<IGetHttpResult> getResultList;

	private HttpUtil() {
		getResultList = new LinkedList<HttpUtil.IGetHttpResult>();
	}

	private HttpURLConnection getConnection(String method, String urlStr,
			String type) throws Exception {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		// Output is enabled only for POST, so only POST requests reach writeData.
		if (method.equalsIgnoreCase(POST))
			conn.setDoOutput(true);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept-Charset", "utf-8");
		// The form type sets no Accept or Content-Type header here.
		if (type.equalsIgnoreCase(JSON)) {
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
		}

		conn.setConnectTimeout(serverTimeout);
		conn.setReadTimeout(serverTimeout);
		conn.setInstanceFollowRedirects(true);
		conn.connect();
		return conn;
	}

	public static HttpUtil getInstance() {
		if (httpUtil == null)
			httpUtil = new HttpUtil();
		return httpUtil;
	}

	/**
	 * Returns the reply body as UTF-8 text, or null if connecting, writing or reading throws. With
	 * HttpURLConnection this includes an error status, because getInputStream throws for it.
	 */
	private String request(String method, String urlStr, String data, String type) {
		StringBuffer buffer = null;
		HttpURLConnection conn = null;
		try {
			conn = getConnection(method, urlStr, type);
			if (method.equalsIgnoreCase(POST))
				writeData(conn, data);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			int len;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Copies the body in 4096-byte chunks until read returns -1 at the end of the stream,
			// or 0.
			while ((len = in.read(buf)) > 0) {
				bout.write(buf, 0, len);
			}
			buffer = new StringBuffer(bout.toString("utf-8"));

			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on success and on failure alike, including after the null return in
			// the catch block.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return buffer.toString();
	}

	private void writeData(HttpURLConnection conn, String data)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(data.getBytes("utf-8"));
		dos.flush();
		dos.close();
	}

	private void writeData(HttpURLConnection conn, byte[] data)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(data);
		dos.flush();
		dos.close();
	}

	public String get(String urlStr) {
		return request(GET, urlStr, "", FORM);
	}

	/**
	 * Byte variant of request. The body is sent untouched and the reply is returned raw; a failure
	 * yields an empty array rather than null, so callers check the length.
	 */
	private byte[] request(String method, String urlStr, byte[] data,
			String type) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		HttpURLConnection conn = null;
		try {
			conn = getConnection(method, urlStr, type);
			if (method.equalsIgnoreCase(POST))
				writeData(conn, data);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				bout.write(buf, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bout.toByteArray();
	}

	public void funcPost(String urlStr, String data, IGetHttpResult result) {
		Log.v("postData", urlStr + "  " + data);
		getResultList.addLast(result);
		new HttpTask().execute(POST, urlStr, data, FORM);
	}

	/**
	 * Blocking post that, unlike post, sends the JSON Accept and Content-Type headers.
	 */
	public String funcPost(String urlStr, String data) {
		return request(POST, urlStr, data, JSON);
	}

	public byte[] post(String urlStr, byte[] data) {
		return request(POST, urlStr, data, FORM);
	}

	public String post(String urlStr, String data) {
		return request(POST, urlStr, data, FORM);
	}

	public void post(String urlStr, String data, IGetHttpResult result) {
		Log.v("postData", urlStr + "  " + data);
		getResultList.addLast(result);
		new HttpTask().execute(POST, urlStr, data, FORM);
	}

	public void post(String urlStr, byte[] data, IGetHttpResult result) {

		Log.v("postData", urlStr + "  " + data);
		getResultList.addLast(result);
		new HttpTask().execute(POST, urlStr, data, FORM);
	}

	public void get(String urlStr, IGetHttpResult result) {
		getResultList.addLast(result);
		new HttpTask().execute(GET, urlStr, "", FORM);
	}

	/**
	 * Parameters arrive in this order: method, URL, body (a String or a byte[]), content type.
	 */
	private class HttpTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected String doInBackground(Object... params) {
			// A byte array is posted as it is; its reply is read as UTF-8 text.
			if (params[2] instanceof byte[])
				return new String(request((String) params[0], (String) params[1], (byte[]) params[2], (String) params[3]), StandardCharsets.UTF_8);
			return request((String) params[0], (String) params[1], (String) params[2], (String) params[3]);

		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply from a failed request reaches the callback as an empty string, so
			// callbacks never receive null.
			if (getResultList != null && getResultList.size() > 0) {
				getResultList.getFirst().onGetHttpResult(
						result == null ? "" : result);
				getResultList.removeFirst();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Affects only connections opened after this call.
	 */
	public void setServerTimeout(int serverTimeout) {
		this.serverTimeout = serverTimeout;
	}

	public interface IGetHttpResult {
		void onGetHttpResult(String result);
	}
}

/*
 * Sends a bean to the server encrypted and reports the server's integer re code back to the
 * caller. userAuth and alarmSet serialise the bean with Gson, encode it with the RC4/Base64 codec
 * and send it asynchronously through the shared HttpUtil. The reply is decoded and parsed as JSON,
 * and its re field is passed on, with -1 for any failure. getHistoryAlarmFiles and test instead
 * post fixed requests synchronously and only log the decoded reply.
 */
package com.sydefen.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.LTPushConfigure;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * classDescription:网络请求统一类
 */
public class NetRequest<T> {

	private static final String TAG = "NetRequest";
	private HttpUtil httpUtil;
	// 单例
	private volatile static NetRequest singleton;

	// 取得单例
	public static NetRequest<Object> getInstance() {
		// Double-checked locking. The volatile field lets a thread that skips the lock see a fully
		// built instance.
		if (singleton == null) {
			synchronized (NetRequest.class) {
				if (singleton == null) {
					singleton = new NetRequest<Object>();
				}
			}
		}
		return singleton;
	}

	private NetRequest() {
		// Every request shares HttpUtil's single instance, and with it the callback queue and the
		// timeout.
		if (httpUtil == null) {
			httpUtil = HttpUtil.getInstance();
		}
	}

	/**
	 * 公共请求（rc4）
	 * 
	 * @param data
	 * @param urlPath
	 * @param response
	 */
	private void netRequest(T data, String urlPath,
			final INetCallBack response) {
		// 加密
		final String src = new Gson().toJson(data);// msg转json
		LogUtil.print(null, "HTTP_REQUST", "src json =" + src, src);
		final RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
		// The encode3 ticket is appended to the URL as the c query parameter and sent by GET; the
		// reply is read back with the matching decode3.
		String ticket = codec.encode3(src);
		httpUtil.get(urlPath + "?c=" + ticket, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String result) {
				// HttpUtil turns a failed request into an empty string, so a blank reply means
				// there is no usable answer.
				if (result.trim().length() < 1) {
					response.onFailed();
				} else {
					// 解密
					String de = codec.decode3(result);
					JsonElement jsonE = null;
					try {
						jsonE = new JsonParser().parse(de);
						if (!jsonE.isJsonNull()) {
							// 解析json包
							if (jsonE.isJsonObject()) {
								JsonObject jsonObj = jsonE.getAsJsonObject();

								// Success needs a JSON object with a non-null re. A decoded reply
								// {"re":0,...} gives onSucceeded(0, obj), while [1], {} or
								// {"re":null} go to onFailed.
								if (!jsonObj.isJsonNull()
										&& jsonObj.has("re")
										&& (!jsonObj.get("re").isJsonNull())) {
									// getAsInt throws for a non-numeric re, and the catch below
									// turns that into onFailed.
									int re = jsonObj.get("re").getAsInt();
									response.onSucceeded(re, jsonObj);
								} else {
									response.onFailed();
								}
							} else {
								response.onFailed();
							}
						} else {
							response.onFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						response.onFailed();
					}
				}
			}
		});
	}

	private void netRequest2(T data, String urlPath,
			final INetCallBack response) {
		// 加密
		final String src = new Gson().toJson(data);// msg转json
		LogUtil.print(null, "HTTP_REQUST", "URL =" + urlPath, urlPath);
		LogUtil.print(null, "HTTP_REQUST", "src json =" + src, src);
		final RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
		// Same flow as netRequest, except the bean is encoded with encode2, sent as a form POST
		// body, and the reply is decoded with decode2.
		String ticket = codec.encode2(src);
		httpUtil.post(urlPath, ticket, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String result) {
					
				if (result.trim().length() < 1) {
					Log.e(TAG, "result lenth <1");
					response.onFailed();
				} else {
					// 解密
					String jsonObjGson = codec.decode2(result);
					JsonElement jsonE;
					try {
						jsonE = new JsonParser().parse(jsonObjGson);

						if (!jsonE.isJsonNull()) {
							// 解析json包
							if (jsonE.isJsonObject()) {
								JsonObject jsonObj = jsonE.getAsJsonObject();

								if (!jsonObj.isJsonNull()
										&& jsonObj.has("re")
										&& (!jsonObj.get("re").isJsonNull())) {
									int re = jsonObj.get("re").getAsInt();
									response.onSucceeded(re, jsonObj);
								} else {
									Log.e(TAG, "jsonObj null");
									response.onFailed();
								}
							} else {
								Log.e(TAG, "jsonObj null");
								response.onFailed();
							}
						} else {
							Log.e(TAG, "jsonObj null");
							response.onFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						response.onFailed();
					}
				}
			}
		});
	}

	// 认证
	public void userAuth(T data, final INetResponse response) {
		// Any failure becomes -1, so the caller receives one int: either the server's re or -1.
		netRequest(data, LTPushConfigure.getAUTH(), new INetCallBack() {

			@Override
			public void onSucceeded(int re, JsonObject jsonObj) {
				response.onResult(re);
			}

			@Override
			public void onFailed() {
				response.onResult(-1);
			}
		});
	}

	public void alarmSet(T data, final INetResponse response) {
		netRequest2(data, LTPushConfigure.getAlarmSetUrl(), new INetCallBack() {

			@Override
			public void onSucceeded(int re, JsonObject jsonObj) {
				response.onResult(re);
			}

			@Override
			public void onFailed() {
				response.onResult(-1);
			}
		});

	}
	
	/**
	 * Gson serialises these fields by name into the request JSON built in test.
	 */
	class ReqBean
	{
		public String  devId;
		public String  startTime;
		public String  endTime;
		public int 	   id;
		
	}
	
	
	public void getHistoryAlarmFiles()
	{
		List<Long> ids = new ArrayList<Long>();
		
		ids.add(213268L);
		ids.add(213306L);
		
		// Builds {"id":1,"alarmIdList":[213268,213306]} from the fixed ids.
		JSONObject jreq = new JSONObject();
		JSONArray jarray;
		try {
			jreq.put("id", 1);
			jarray = new JSONArray();
			for(int i = 0 ; i< ids.size();i++)
			{
				jarray.put(ids.get(i));
				
			}
			jreq.put("alarmIdList", jarray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "---:" + jreq.toString());

		byte[] je =LTJNYJBase64_RC4.encodeWithRC4(jreq.toString());
		/**
		 * 发送请求
		 */
		String url =   "http://history.example:8080/storageweb/DownFileInfoReq.jsp";
		// Synchronous post that blocks the calling thread until the reply arrives or the timeout
		// expires.
		byte[] bytes = HttpUtil.getInstance().post(url, je);
		
		
		// Skips the empty array that the byte post returns on any failure, and also skips one-byte
		// replies.
		if (bytes.length < 2) {
			return;
		}
		// 解码
		Log.i(TAG, "返回：" + LTJNYJBase64_RC4.decodeWithRC4(bytes));
	}
	
	public  void  test()
	{
		ReqBean mbean = new ReqBean();
		mbean.devId = "bl090c7ea8";
		mbean.startTime = "1970-01-01 08:00:01";
		mbean.endTime = "2016-04-25 20:00:02";
		mbean.id = 1;
		
		
		
		//加密
		String je = new Gson().toJson(mbean);
		byte[] encodeData = LTJNYJBase64_RC4.encodeWithRC4(je);
		Log.i(TAG, "encodeData = " + encodeData);
		/**
		 * 发送请求
		 */
		String url =   "http://history.example:8080/storageweb/GetAlarmCountReq.jsp";
		// Blocks the same way as getHistoryAlarmFiles; the reply, which is empty on failure, is
		// decoded and logged as is.
		byte[] bytes = HttpUtil.getInstance().post(url, encodeData);
		
		
		/**
		 * 解码
		 */
		Log.i(TAG, "decodeResult = " + LTJNYJBase64_RC4.decodeWithRC4(bytes));
				
}
	
}

/*
 * Keeps one MQTT session to a given host and port alive for a device, receives pushed messages and
 * hands them to a ClientCallBack. The constructor starts connect(), which runs createMQTTConnect()
 * on a pool thread: it builds the client, connects with the appName/imei token as client id,
 * registers MqttCallback and subscribes to that same token as its topic. Every reconnect request
 * (a lost connection while the network is reported up, a keep-alive with no live client, a failing
 * keep-alive) goes through reConnect(), which uses lastConnectFinish so that only one attempt is
 * pending at a time. destroyMqtt() sets closed, which stops pending reconnects and tears down a
 * connection that completes afterwards.
 */
package com.sydefen.service;

import android.util.Log;

import com.sydefen.utils.LogUtil;
import com.sydefen.utils.ThreadPoolUtil;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

public class MqttAlarmClient {
	private static final String TAG = "MqttAlarmClient";
	private ClientCallBack callBack;
	private String hostName = null;
	private int port;
	private String appName = null;
	private String imei = null;
	
	private IMqttClient mqttClient = null;
	private MqttCallback mqttCallback;

	private MqttPersistence MQTT_PERSISTENCE = null;
	private short MQTT_KEEP_ALIVE = 60 * 2;
	
	/**
	 * 5 * 100L is 500, the pause in milliseconds before each reconnect attempt.
	 */
	private long CONNECT_INTERVAL = 5 * 100L; // 重连间隔

	private String clientToken;
	/**
	 * One QoS per subscribed topic; subscribeToTopic passes a single topic, so the lengths match
	 * at one, with QoS 0.
	 */
	private int[] MQTT_QUALITIES_OF_SERVICE = { 0 };
	
	private PushServices parentService = null;
	private long createTime = 0;
	/**
	 * Cleared while a connect or scheduled reconnect is pending and set back in connect()'s
	 * finally; volatile because pool threads and callers both read it.
	 */
	private volatile boolean lastConnectFinish = true;
	/**
	 * Once set it is never cleared; it is checked after connecting and before a delayed reconnect
	 * runs.
	 */
	private volatile boolean closed = false;

	public MqttAlarmClient(String ip, int port, String appName, String imei,
			PushServices service, ClientCallBack clientCallBack) {
		hostName = ip;
		this.port = port;
		this.appName = appName;
		this.imei = imei;
		callBack = clientCallBack;
		parentService = service;

		mqttCallback = new MqttCallback();
		// The same string is the MQTT client id and the one topic subscribed to, e.g. appName
		// "app" and imei "123" give "app/123".
		clientToken = appName + "/" + imei;
		// The connection is opened on another thread, so the object is returned before it is
		// connected.
		connect();
	}

	private void connect() {
		LogUtil.print(parentService, TAG, "开始MQTT的连接:" + hostName + ":" + port,
				"start mqtt connect:" + hostName + ":" + port);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				lastConnectFinish = false;
				try {
					createMQTTConnect();
				} catch (MqttException e) {
					LogUtil.print(parentService, TAG, "▲与:" + hostName + ":" + port
							+ " 连接失败,请检查网络或服务端是否开启.", "new " + hostName
							+ " err " + e.getMessage());
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Released even on failure, so a later reConnect() can schedule another try; a
					// failed connect does not schedule a retry by itself.
					lastConnectFinish = true;
				}
			}
		});
	}

	/**
	 * 创建mqtt连接
	 * 
	 * @throws Exception
	 */
	private void createMQTTConnect() throws Exception {
		String mqttConnSpec = "tcp://" + hostName + "@" + port;

		LogUtil.print(parentService, TAG, "开始创建MQTT对象:" + hostName + ":" + port,
				"start create:" + hostName + ":" + port + ",Token:"
						+ clientToken);
		// define the connection to the broker
		mqttClient = MqttClient.createMqttClient(mqttConnSpec,
				MQTT_PERSISTENCE);
		mqttClient.connect(clientToken, true, MQTT_KEEP_ALIVE);
		// Destroyed meanwhile: the new connection is closed again.
		if (closed) {
			destroyMqtt();
			return;
		}

		// register this client app has being able to receive messages
		mqttClient.registerSimpleHandler(mqttCallback);
		// Subscribe to an initial topic, which is combination of client ID and
		// device ID.
		subscribeToTopic(clientToken);

		if (mqttClient.isConnected()) {
			LogUtil.print(parentService, TAG, "已经与MQTT对象:" + hostName
					+ ":" + port + " 建立连接,token:" + clientToken,
					"Connection established to " + hostName + " on topic:" + clientToken);
		}

	}

	/**
	 * 断开mqtt连接
	 */
	private void disconnect() {
		LogUtil.print(parentService, TAG, "断开MQTT的连接:" + hostName + ":" + port,
				"disconnected:" + hostName + ":" + port);
		try {
			if (mqttClient != null)
				mqttClient.disconnect();
		} catch (MqttPersistenceException e) {
			Log.e(TAG, "MqttException"
					+ (e.getMessage() != null ? e.getMessage() : " NULL"), e);
		}
	}

	/**
	 * 发布消息
	 * 
	 * @param topicName
	 * @param message
	 * @throws MqttNotConnectedException
	 * @throws MqttException
	 * @throws MqttPersistenceException
	 * @throws InterruptedException
	 * @throws IllegalArgumentException
	 */
	private void publishToTopic(String topicName, String message)
			throws MqttNotConnectedException, MqttException,
			MqttPersistenceException, InterruptedException,
			IllegalArgumentException {
		// With no live client the message is dropped, not queued, and a reconnect is requested
		// instead; no exception is thrown in that case.
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			// quick sanity check - don't try and publish if we don't have
			// a
			// connection
			LogUtil.print(parentService, TAG,
					"MQTT对象 " + hostName + ":" + port + " 没有连接...", hostName + ":"
							+ port + " disconnection");
			LogUtil.print(parentService, TAG, "开始重连...", "reconnect...");
			reConnect();
		} else {
			Log.v(TAG, "start publish...");
			// QoS 0 with the retained flag set; the payload uses the platform default charset.
			int pubRet = mqttClient.publish(topicName, message.getBytes(), 0,true);
			Log.v(TAG, "publish ret = " + pubRet);
		}
	}

	/**
	 * Synchronized with destroyMqtt(), so the teardown and client reset of one cannot interleave
	 * with the other.
	 */
	private synchronized void reConnect() {
		Log.v(TAG, "on reconnect...");
		// A request while an attempt is pending only logs; if closed is set, no connect runs and
		// the flag stays false, so later requests also only log.
		if(lastConnectFinish){
			// Cleared here, so a second reconnect within the sleep waits for this one.
			lastConnectFinish = false;
			disconnect();
			// Cleared before the delay, so publishToTopic and subscribeToTopic see no client
			// during the wait.
			mqttClient = null;
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The 500 ms pause runs on a pool thread, not on the caller's thread.
						Thread.sleep(CONNECT_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(!closed)
						connect();
				}
			});
		}else{
			Log.v(TAG, "waiting last connect finish...");
		}
	}

	/**
	 * 订阅主题
	 * 
	 * @param topicName
	 * @throws MqttException
	 */
	private void subscribeToTopic(String topicName) throws MqttException {
		// Called right after connect; if the client reports not connected, the failure is only
		// logged and no retry follows.
		if ((mqttClient == null) || (mqttClient.isConnected() == false) ){
			Log.e(TAG, "Connection error ：" + "No connection");
		} else {
			String[] topics = { topicName };
			mqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
		}
	}

	public interface ClientCallBack {
		void showMessage(String msg);

		boolean getNetworkStatus();
	}

	/**
	 * Bridges the MQTT client to ClientCallBack: payloads go to showMessage, and a lost connection
	 * triggers reConnect() only when getNetworkStatus() is true.
	 */
	class MqttCallback implements MqttSimpleCallback {
		/**
		 * mqtt 回调函数，有消息时收到
		 */
		@Override
		public void publishArrived(String topicName, byte[] payload, int qos,
				boolean retained) throws Exception {
			// Decoded with the platform default charset; topic, QoS and retained flag are ignored.
			String message = new String(payload);
			callBack.showMessage(message);
		}

		/*
		 * 当连接断开的时候回调
		 */
		@Override
		public void connectionLost() throws Exception {
			LogUtil.print(parentService, TAG, "▲" + hostName + ":" + port
					+ "连接丢失.", hostName + ":" + port + " connection lost");
			mqttClient = null;
			// With no network nothing is scheduled here; the next sendKeepAlive finds mqttClient
			// null and requests the reconnect.
			if (callBack.getNetworkStatus()) { // 假如网络可用
				LogUtil.print(parentService, TAG, "进行重连...", "start reconnect...");
				reConnect();
			}
		}
	}

	public boolean clientExist(String ip, int port) {
		// ip must be non-null because equals is called on it; host and port must both match
		// exactly.
		if (ip.equals(hostName) &&  port == this.port) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized void destroyMqtt() {
		// Set first, so a connect that finishes later tears itself down and a pending reconnect
		// skips its connect.
		closed = true;
		disconnect();
		mqttClient = null;
	}

	public long getCreateTime() {
		// Holds only what setCreateTime stored; 0 until then.
		return createTime;
	}

	/**
	 * 心跳
	 */
	public void sendKeepAlive() {
		LogUtil.print(parentService, TAG, "进入 MqttClient sendKeepAlive 方法",
				"start MqttClient sendKeepAlive");
		try {
			// publish to an keep alive topic
			publishToTopic(appName + "/" + "keepalive", "message");
		} catch (Exception e) {
			LogUtil.print(parentService, TAG, "▲ MQTT心跳失败...",
					"▲ sendKeepAlive failed");
			Log.e(TAG,
					"on keep alive err \\n"
							+ (e.getMessage() != null ? e.getMessage() : "NULL"));
			reConnect(); // 连接可能已经断了，重连一下
			return;
		}
		LogUtil.print(parentService, TAG, "MQTT对象 " + hostName + ":" + port
				+ " 保持连接中...", hostName + ":" + port + " alive...");
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}

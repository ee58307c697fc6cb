/*
 * Keeps one process-wide MQTT client behind a singleton. connect replaces any earlier client, and
 * subscribe, unsubscribe and publish all go through the current one. Each operation reports back
 * through an ActionListener that maps failure to a code for that operation. Confirmed subscribes
 * and unsubscribes are mirrored into CacheData's topic list. Incoming messages and delivery
 * acknowledgements go to whatever data callback EwanPushClient holds at that moment. connect must
 * come first, otherwise the other operations fail through their catch blocks.
 */
package cn.mibetia.pushsdk.internal;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import cn.mibetia.pushsdk.logic.CacheData;
import cn.mibetia.pushsdk.open.EwanPushCallback;
import cn.mibetia.pushsdk.open.EwanPushClient;
import cn.mibetia.pushsdk.open.EwanPushCode;
import cn.mibetia.pushsdk.open.EwanPushDataCallback;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送长连接（MQTT）：连接初始化接口给的地址（"tcp://host:port"，客户端ID 为其 token），
 * 订阅 / 取消订阅 / 发送主题消息，收到的消息交给 EwanPushClient 的 EwanPushDataCallback。
 * 回调在 MQTT 客户端的线程里。
 */
public class EwanPushCliendApi implements MqttCallback {

	private static final String TAG = "EwanPushCliendApi";
	/**
	 * In MQTT, QoS 1 means at-least-once delivery, so a message may arrive more than once.
	 */
	private static final int QOS = 1;

	private static EwanPushCliendApi instance;
	private final Context context;
	private MqttAsyncClient client;

	private EwanPushCliendApi(Context context) {
		// Only the application context is kept, so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized EwanPushCliendApi getInstance(Context context) {
		if (instance == null) {
			instance = new EwanPushCliendApi(context);
		}
		return instance;
	}

	/**
	 * 建立长连接
	 */
	public void connect(String uri, String clientId, final EwanPushCallback callback) {
		// Any existing client is disconnected and closed first, so at most one connection is open
		// at a time.
		disConnect();
		try {
			// MemoryPersistence keeps in-flight messages only in memory, so they are lost if the
			// process ends.
			client = new MqttAsyncClient(uri, clientId, new MemoryPersistence());
			client.setCallback(this);
			// Failures that arrive asynchronously reach the listener as ERROR_NETWORD_DISCONNECT,
			// while a synchronous MqttException goes to the catch below with the same code.
			client.connect(new MqttConnectOptions(), null, new ActionListener(callback, EwanPushCode.ERROR_NETWORD_DISCONNECT));
		} catch (MqttException e) {
			LogUtil.e(TAG, "connect fail: " + e);
			onFail(callback, EwanPushCode.ERROR_NETWORD_DISCONNECT, e.getMessage());
		}
	}

	public void subscribe(final String topic, final EwanPushCallback callback) {
		subscribe(new String[] { topic }, callback);
	}

	public void subscribe(final String[] topics, final EwanPushCallback callback) {
		try {
			// Paho needs one QoS entry per topic, so this array matches the length of topics.
			int[] qos = new int[topics.length];
			for (int i = 0; i < qos.length; i++) {
				qos[i] = QOS;
			}
			client.subscribe(topics, qos, null, new ActionListener(callback, EwanPushCode.ERROR_SUBSCRIBE_FAIL) {
				@Override
				public void onSuccess(IMqttToken token) {
					for (String topic : topics) {
						// Topics are cached only after the broker confirms, and before the
						// caller's onSuccess runs.
						CacheData.getInstance().saveTopics(context, topic);
					}
					super.onSuccess(token);
				}
			});
		} catch (Exception e) {
			// Catching Exception rather than MqttException also turns a null client (connect never
			// called) into ERROR_SUBSCRIBE_FAIL, with whatever message the exception has.
			onFail(callback, EwanPushCode.ERROR_SUBSCRIBE_FAIL, e.getMessage());
		}
	}

	public void unSubscribe(final String topic, final EwanPushCallback callback) {
		unSubscribe(new String[] { topic }, callback);
	}

	public void unSubscribe(final String[] topics, final EwanPushCallback callback) {
		try {
			client.unsubscribe(topics, null, new ActionListener(callback, EwanPushCode.ERROR_UNSUBSCRIBE_FAIL) {
				@Override
				public void onSuccess(IMqttToken token) {
					for (String topic : topics) {
						CacheData.getInstance().removeTopics(context, topic);
					}
					super.onSuccess(token);
				}
			});
		} catch (Exception e) {
			onFail(callback, EwanPushCode.ERROR_UNSUBSCRIBE_FAIL, e.getMessage());
		}
	}

	public void publish(String topic, String message, final EwanPushCallback callback) {
		try {
			// retained is false, so the broker does not keep the message for subscribers that join
			// later.
			client.publish(topic, message.getBytes("UTF-8"), QOS, false, null,
					new ActionListener(callback, EwanPushCode.ERROR_SEND_MESSAGE_FAIL));
		} catch (Exception e) {
			onFail(callback, EwanPushCode.ERROR_SEND_MESSAGE_FAIL, e.getMessage());
		}
	}

	/**
	 * 断开长连接
	 */
	public void disConnect() {
		if (client == null) {
			return;
		}
		try {
			if (client.isConnected()) {
				// This blocks the calling thread until the disconnect completes.
				client.disconnect().waitForCompletion();
			}
			client.close();
		} catch (MqttException e) {
			LogUtil.e(TAG, "disconnect fail: " + e);
		}
		// The field is cleared even when closing failed, so the next connect always builds a new
		// client.
		client = null;
	}

	@Override
	public void connectionLost(Throwable cause) {
		// The loss is only logged, and nothing here reconnects.
		LogUtil.i(TAG, "connection lost: " + cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		String data = new String(message.getPayload(), "UTF-8");
		LogUtil.i(TAG, "message arrived: " + topic + " " + data);
		EwanPushDataCallback dataCallback = EwanPushClient.getInstance().getDataCallback();
		// Messages that arrive while no data callback is set are dropped after being logged.
		if (dataCallback != null) {
			dataCallback.onMessageArrived(context, topic, data);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		EwanPushDataCallback dataCallback = EwanPushClient.getInstance().getDataCallback();
		if (dataCallback != null) {
			dataCallback.onDeliveryComplete();
		}
	}

	private static void onFail(EwanPushCallback callback, int code, String msg) {
		if (callback != null) {
			callback.onFail(code, msg);
		}
	}

	/** 把一次 MQTT 操作的结果转给调用方的回调，失败时给出 failCode */
	private static class ActionListener implements IMqttActionListener {
		private final EwanPushCallback callback;
		private final int failCode;

		ActionListener(EwanPushCallback callback, int failCode) {
			this.callback = callback;
			this.failCode = failCode;
		}

		@Override
		public void onSuccess(IMqttToken token) {
			if (callback != null) {
				callback.onSuccess();
			}
		}

		@Override
		public void onFailure(IMqttToken token, Throwable exception) {
			// A null exception becomes an empty message rather than a null.
			onFail(callback, failCode, exception == null ? "" : exception.getMessage());
		}
	}
}

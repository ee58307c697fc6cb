/*
 * Public entry point of the push SDK, kept as a single lazily created instance. EwanPushInit
 * configures Common and CacheData, picks the server base URL from the debug mode, asks
 * EwanPushService for a connection address, and then has EwanPushCliendApi connect to it; only a
 * successful connect sets initSuc. Binding, subscribing, unsubscribing and publishing each check
 * that flag first; if it is not set, they show a toast and return without calling their callback.
 * EwanPushDisConnect clears the flag, so later calls need a fresh init.
 */
package cn.mibetia.pushsdk.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.mibetia.pushsdk.internal.EwanPushCliendApi;
import cn.mibetia.pushsdk.listener.Callback;
import cn.mibetia.pushsdk.logic.CacheData;
import cn.mibetia.pushsdk.logic.EwanPushService;
import cn.mibetia.pushsdk.model.Response;
import cn.mibetia.pushsdk.model.ResponseInit;
import cn.mibetia.pushsdk.util.Common;
import cn.mibetia.common.utility.LogUtil;
import cn.mibetia.common.utility.ServerHost;
import com.example.ewansocialsdk.util.StringUtils;

public class EwanPushClient {

	private static EwanPushClient instance;
	/**
	 * Message callback passed in at init; stored for getDataCallback and never invoked within this
	 * class.
	 */
	private EwanPushDataCallback dataCallback;
	/**
	 * True only after a connect succeeds; any init failure and EwanPushDisConnect set it back to
	 * false.
	 */
	private boolean initSuc = false;
	/**
	 * Handler on the main looper, used to post toasts and the init success notification onto the
	 * UI thread.
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled from InitInfo during init and used in the bind URL, so it stays empty until init
	 * runs.
	 */
	private String appId = "";

	private EwanPushClient() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls still share one instance.
	 */
	public synchronized static EwanPushClient getInstance() {
		if (instance == null) {
			LogUtil.i("EwanPushClient", "instance create==============");
			instance = new EwanPushClient();
		}
		return instance;
	}

	/**
	 * 初始化推送
	 * 
	 */
	public void EwanPushInit(final Context context, final InitInfo initInfo, final EwanPushCallback callback, EwanPushDataCallback datacallback) {
		// The debug mode and sign key are stored before any request, because the server URL choice
		// and CacheData's protocol key, which HttpRequest reads for AES, depend on them.
		Common.debugModel = initInfo.getDebugMode();
		Common.setInitProtocol(true);
		CacheData.getInstance().setProtocolKey(context, initInfo.getSignKey());
		this.appId = initInfo.getAppId();
		setDataCallback(datacallback);
		// 请求方式：0 测试，1 正式
		switch (Common.debugModel) {
		case 0:
			Common.HTTP_EWANPUSH_URL = "http://test.push.example/v1/ticketer/";
			break;
		case 1:
			Common.HTTP_EWANPUSH_URL = "http://interface.push.example/v1/ticketer/";
			break;
		default:
			break;
		}
		// The address lookup URL is the base URL plus address/ and the app ID, passed through
		// ServerHost.resolve.
		String url = ServerHost.resolve(Common.HTTP_EWANPUSH_URL + "address/" + appId);
		EwanPushService.init(context, initInfo.getAppId(), initInfo.getSignKey(), url, initInfo.getUserId(),
				new Callback() {
					@Override
					public void onSuccess(Response response) {
						// The response is cast to ResponseInit, which carries the connection
						// address and client ID that connect needs.
						ResponseInit responseInit = (ResponseInit) response;
						LogUtil.i("EwanPushClient", "uri ===" + responseInit.getAdress());
						LogUtil.i("EwanPushClient", "cliendId ===" + responseInit.getCliendId());
						LogUtil.i("EwanPushClient", "userId ===" + responseInit.getCliendId());
						EwanPushCliendApi.getInstance(context).connect(responseInit.getAdress(),
								responseInit.getCliendId(), new EwanPushCallback() {

									@Override
									public void onSuccess() {
										// Success is posted to the main thread, so the flag is set
										// and the caller notified on the UI thread; the failure
										// paths instead run on whichever thread delivered them.
										runOnMainThread(new Runnable() {
											@Override
											public void run() {
												setInitSuc(true);
												if (callback != null) {
													callback.onSuccess();
												}
											}
										});

									}

									@Override
									public void onFail(int errorcode, String errorMsg) {
										LogUtil.i("", "init fail msg ====" + errorMsg);
										setInitSuc(false);
										if (callback != null) {
											callback.onFail(errorcode, errorMsg);
										}
									}
								});
					}

					@Override
					public void onFail(int errorcode, String errorMsg) {
						setInitSuc(false);
						if (callback != null) {
							callback.onFail(errorcode, errorMsg);
						}
					}
				});
	}

	/**
	 * 绑定账号
	 */
	public void EwanPushBindAccout(final Context context, final String userId, final EwanPushCallback callback) {
		if (!isInitSuc()) {
			ewanToast(context, "尚未初始化，请重新初始化~");
			return;
		}
		// Clears Common's init-protocol flag, which init set, before the bind request is sent.
		Common.setInitProtocol(false);
		String url = ServerHost.resolve(Common.HTTP_EWANPUSH_URL + "bind/" + appId);
		// 绑定
		EwanPushService.bindAccount(context, appId, userId, url, new Callback() {
			@Override
			public void onSuccess(Response response) {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onFail(int errorcode, String errorMsg) {
				if (callback != null) {
					callback.onFail(errorcode, errorMsg);
				}
			}
		});
	}

	/**
	 * 订阅主题 (SDK成功初始化后调用)
	 */
	public void EwanPushSubscribe(final Context context, String topic, EwanPushCallback callback) {
		LogUtil.i("EwanPushClient", "EwanPushSubscribe  ==============");
		if (!isInitSuc()) {
			ewanToast(context, "尚未初始化，请重新初始化~");
			return;
		}
		if (StringUtils.isEmpty(topic)) {
			ewanToast(context, "订阅主题为空~~~~~");
			return;
		}
		// 订阅主题
		EwanPushCliendApi.getInstance(context).subscribe(topic, callback);
	}

	/**
	 * 支持订阅多个主题
	 */
	public void EwanPushSubscribe(final Context context, String[] topic, EwanPushCallback callback) {
		LogUtil.i("EwanPushClient", "EwanPushSubscribe  ==============");
		if (!isInitSuc()) {
			ewanToast(context, "尚未初始化，请重新初始化~");
			return;
		}
		// A null or zero-length array counts as empty; individual entries are not checked.
		if (topic == null || topic.length <= 0) {
			ewanToast(context, "订阅主题为空~~~~~");
			return;
		}
		// 订阅主题
		EwanPushCliendApi.getInstance(context).subscribe(topic, callback);
	}

	/**
	 * 取消订阅 (SDK 成功初始化后调用)
	 */
	public void EwanPushUnSubscribe(final Context context, String topic, EwanPushCallback callback) {
		if (!isInitSuc()) {
			ewanToast(context, "尚未初始化，请重新初始化~");
			return;
		}
		if (StringUtils.isEmpty(topic)) {
			ewanToast(context, "取消订阅主题为空~~~~~");
			return;
		}
		EwanPushCliendApi.getInstance(context).unSubscribe(topic, callback);
	}

	// 取消订阅，可以同时取消订阅多个
	public void EwanPushUnSubscribe(final Context context, String[] topic, EwanPushCallback callback) {
		if (!isInitSuc()) {
			ewanToast(context, "尚未初始化，请重新初始化~");
			return;
		}
		if (topic == null || topic.length <= 0) {
			ewanToast(context, "取消订阅主题为空~~~~~");
			return;
		}
		EwanPushCliendApi.getInstance(context).unSubscribe(topic, callback);
	}

	private void runOnMainThread(Runnable runnable) {
		mMainThreadHandler.post(runnable);
	}

	/**
	 * 发送消息
	 * 
	 * @param context
	 * @param topic
	 * @param message
	 */
	public void EwanPushPublish(final Context context, String topic, String message, EwanPushCallback callback) {
		if (!isInitSuc()) {
			ewanToast(context, "尚未初始化，请重新初始化~");
			return;
		}
		if (StringUtils.isEmpty(topic)) {
			ewanToast(context, "发送订阅主题为空~~~~~");
			return;
		}
		if (StringUtils.isEmpty(message)) {
			ewanToast(context, "发送消息为空~~~~~");
			return;
		}
		EwanPushCliendApi.getInstance(context).publish(topic, message, callback);

	}

	/**
	 * 断开长连接
	 * 
	 * @param context
	 */
	public void EwanPushDisConnect(Context context) {
		// The flag is cleared before disconnecting, so every gated call is refused from this point
		// on.
		setInitSuc(false);
		EwanPushCliendApi.getInstance(context).disConnect();
	}

	/**
	 * Toast提示
	 * 
	 * @param context
	 * @param csq
	 */
	private void ewanToast(Context context, String csq) {
		// Copied into final locals so the posted Runnable can use them; the toast is always shown
		// on the main thread.
		final Context ctx = context;
		final String msg = csq;
		runOnMainThread(new Runnable() {
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public boolean isInitSuc() {
		LogUtil.i("isInitSuc", "initSuc ===" + initSuc);
		return initSuc;
	}

	public void setInitSuc(boolean initSuc) {
		LogUtil.i("setInitSuc", "initSuc ===" + initSuc);
		this.initSuc = initSuc;
	}

	public EwanPushDataCallback getDataCallback() {
		return dataCallback;
	}

	public void setDataCallback(EwanPushDataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

}

/*
 * Central controller for social sharing. init stores credentials and orientation in AppConfig,
 * picks a server URL and sends a hashed device fingerprint to the server; ShareAuthCallback then
 * sets shared and starts loading the default share image. share captures a screenshot, stores the
 * caller's ShareCallback and opens ShareBoardActivity. The single instance holds the share text,
 * URLs, bitmap and callbacks between these calls, exposed through the getters and setters.
 */
package com.example.ewansocialsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.example.ewansocialsdk.activity.ShareBoardActivity;
import com.example.ewansocialsdk.api.RequestSender;
import com.example.ewansocialsdk.support.ScreenshotProvider;
import com.example.ewansocialsdk.image.ImageLoader;
import com.example.ewansocialsdk.listener.DialogListener;
import com.example.ewansocialsdk.util.AppConfig;

import java.security.MessageDigest;

import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.ServerHost;

/**
 * 
 * Socialsdk分享业务的核心控制类
 * 
 */
public class ShareManager {

	protected static final String TAG = ShareManager.class.getSimpleName();
	private static ShareManager instance;
	/**
	 * SDK 图片工具类
	 */
	ImageLoader api;
	/**
	 * 分享回调接口
	 */
	private ShareCallback shareCallback;

	/**
	 * Private and never assigned in this class, so getFallbackCallback returns null.
	 */
	private ShareCallback fallbackCallback;

	private DialogListener listener;

	/**
	 * Like appId and openId below, never assigned in this class: getShareType returns 0 and
	 * getAppId and getOpenId return null. init writes its appId to AppConfig.appId, not to this
	 * object.
	 */
	private int shareType;
	/**
	 * 分享的标题
	 */
	private String title;
	/**
	 * 分享的内容描述
	 */
	private String description;
	/**
	 * 分享的图片的url
	 */
	private String imageUrl;
	/**
	 * 分享的链接
	 */
	private String url;
	/**
	 * 合作商开发者所分配的
	 */
	private String appId;
	/**
	 * 第三方获取微信,qq 的唯一标识
	 */
	private String openId;

	/**
	 * 合作商自定义信息
	 */
	private String customInfo;
	/**
	 * 判断sdk初始化是否进行完成
	 */
	boolean shared = false;
	private ScreenshotProvider shareHelper = null;
	/**
	 * 分享的截屏图片
	 */
	private Bitmap bitmap = null;

	private ShareManager() {
		listener = new ShareManagerListener(this);
	}

	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * 初始化 Social SDK相关参数
	 * 
	 * @param appId
	 *            开发者注册的ID
	 * @param appSecret
	 *            开发者注册的key
	 * @param shareType
	 *            分享的方向
	 */
	public void init(Context context, String appId, String appSecret,
			int testType, ShareType shareType) {
		// Reset so isShared stays false until this init's request succeeds.
		shared = false;
		AppConfig.appId = appId;
		AppConfig.appSecret = appSecret;
		AppConfig.orientation = shareType;
		// testType selects the server: 0, 1 and 3 each resolve a fixed URL, any unlisted value
		// resolves the same URL as 1, and 2 keeps whatever serverUrl already holds.
		switch (testType) {
		case 0:
			AppConfig.serverUrl = ServerHost.resolve("http://test.social.example/SocialSdkInterface/social");
			break;
		case 1:
			AppConfig.serverUrl = ServerHost.resolve("http://interface.socialsdk.example/social");
			break;
		case 2:
			// 不修改服务器地址
			break;
		case 3:
			AppConfig.serverUrl = ServerHost.resolve("http://192.168.1.75:8080/Weplay-Interface/weplay?");
			break;
		default:
			AppConfig.serverUrl = ServerHost.resolve("http://interface.socialsdk.example/social");
			break;
		}

		// The fingerprint is appId, device id, MAC address and Android id joined with pipes.
		StringBuilder sb = new StringBuilder();
		sb.append(AppConfig.appId).append("|")
				.append(DeviceUtils.getDeviceId(context)).append("|")
				.append(DeviceUtils.getMacAddress(context)).append("|")
				.append(DeviceUtils.getAndroidId(context));

		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sb.toString().getBytes("UTF-8"));
			final byte[] messageDigest = md.digest();
			StringBuffer hexString = new StringBuffer();
			// Masking with 0xff and OR-ing 0xffffff00 always gives an eight-digit hex string, so
			// substring(6) keeps the last two digits with any leading zero: byte 0x0a becomes
			// ffffff0a and then 0a. The digest becomes 32 lowercase hex characters.
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(messageDigest[i] & 0xff | 0xffffff00)
						.substring(6));

			RequestSender.requestInit(context, hexString.toString(),
					new ShareAuthCallback(this, context));

		} catch (Exception e) {

			// Any failure, including a missing MD5 algorithm, skips the request entirely, so
			// shared stays false.
			e.printStackTrace();
		}

	}

	/**
	 * 进行社会化分享
	 * 
	 * @param customInfo
	 *            客户自定义数据
	 * @param cb
	 *            分享后的回调
	 */
	public void share(Context context, String openId, int serverId,
			String customInfo, ShareCallback cb) {
		// context must be an Activity; otherwise the cast throws before any state changes.
		shareHelper = new ScreenshotProvider((Activity) context);
		// A bitmap set through setBitmap takes priority over a fresh screenshot; if both are null,
		// AppConfig.screenshotBitmap keeps its previous value.
		if (this.getBitmap() != null) {
			AppConfig.screenshotBitmap = this.getBitmap();
		} else {
			if (shareHelper.getScreenshot() != null) {
				AppConfig.screenshotBitmap = shareHelper.getScreenshot();
			}
		}

		this.setShareCallback(cb);

		Intent intent = new Intent();
		// If a ShareBoardActivity is already in the task, the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, ShareBoardActivity.class);

		// serverId travels as a string extra.
		intent.putExtra("server_id", serverId + "");
		intent.putExtra("custom_info", customInfo);
		intent.putExtra("open_id", openId);
		context.startActivity(intent);

	}

	/**
	 * 判断sdk初始化是否完全成功的状态
	 */
	public boolean isShared() {
		// True once the server has answered init's request; every init call resets it.
		return shared;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 设置分享的标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取分享的标题
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 设置分享的描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 获取分享的描述
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * 指定分享的图片
	 */
	public void setImageUrl(String imgUrl) {
		this.imageUrl = imgUrl;
	}

	/**
	 * 获取分享的图片的URL
	 */
	public String getImageUrl() {
		return this.imageUrl;
	}

	/**
	 * 设置分享之后跳转的URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取分享跳转的URL
	 */
	public String getUrl() {
		return this.url;
	}

	public void setCustomInfo(String sharedInfo) {
		this.customInfo = sharedInfo;
	}

	public String getCustomInfo() {
		return this.customInfo;
	}

	public int getShareType() {
		return shareType;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getOpenId() {
		return this.openId;
	}

	public void setShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	public ShareCallback getShareCallback() {
		return shareCallback;
	}

	public ShareCallback getFallbackCallback() {
		return fallbackCallback;
	}

}

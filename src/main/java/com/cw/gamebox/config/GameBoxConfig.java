/*
 * Holds process-wide static state: the last known location, the session, user, channel, version
 * and push-token strings, and helpers that find the download directory on external storage. It
 * also declares request spec arrays laid out as {protocol, toServer flag, result class}. The
 * GBResponseHandler constructor reads these as spec[0], spec[1] and spec[2]. GBResponseHandler
 * also writes the session ID after each successful response and sends the user ID with every POST,
 * so these fields are shared between request code and the rest of the app.
 */
package com.cw.gamebox.config;

import android.content.Context;
import android.os.Environment;

import cn.mibetia.common.utility.SharedPreferencesUtil;
import com.cw.gamebox.model.ArchivesInfoBean;
import com.cw.gamebox.model.BBSWebURLBean;
import com.cw.gamebox.model.GameInfoBean;
import com.cw.gamebox.model.GameNewsBean;
import com.cw.gamebox.model.GiftPackBean;
import com.cw.gamebox.model.GiftPackInfoBean;
import com.cw.gamebox.model.InitializationBean;
import com.cw.gamebox.model.ListModuleFrame;
import com.cw.gamebox.model.PushBean;
import com.cw.gamebox.model.SearchBean;
import com.cw.gamebox.model.UserInfoBean;

import java.io.File;
import java.io.IOException;

/**
 * @ClassName: GameBoxConfig
 * @Description: 常量设置类
 */
public class GameBoxConfig {
	/**
	 * Both coordinates stay 0.0 until a setter is called.
	 */
	private static double lastLatitude = 0.0D; // 最后获取到的纬度
	private static double lastLongitude = 0.0D; // 最后获取到的经度

	/**
	 * Overwritten by GBResponseHandler.onResponse on every response whose frame status is 200.
	 */
	private static String sessionId = ""; // 接口返回的sessionID
	/**
	 * Passed as the last argument of each POST made by GBResponseHandler.
	 */
	private static String userId = ""; // user ID
	private static String channelCode = "";
	private static String appVersion = "";
	private static String pushToken = "";

	public static double getLastLatitude() {
		return lastLatitude;
	}

	public static void setLastLatitude(double lastLatitude) {
		GameBoxConfig.lastLatitude = lastLatitude;
	}

	public static double getLastLongitude() {
		return lastLongitude;
	}

	public static void setLastLongitude(double lastLongitude) {
		GameBoxConfig.lastLongitude = lastLongitude;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		GameBoxConfig.sessionId = sessionId;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		GameBoxConfig.userId = userId;
	}

	public static String getChannelCode() {
		return channelCode;
	}

	public static void setChannelCode(String channelCode) {
		GameBoxConfig.channelCode = channelCode;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		GameBoxConfig.appVersion = appVersion;
	}

	public static String getPushToken() {
		return pushToken;
	}

	public static void setPushToken(String pushToken) {
		GameBoxConfig.pushToken = pushToken;
	}

	/**
	 * Builds the directory path under external storage without creating the directory. If
	 * canonicalizing the storage root throws IOException, it falls back to the absolute path.
	 */
	public static String getDownloadDirPath() {
		String downloadDirPath = "";
		try {
			downloadDirPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath() + File.separator + "GameBoxDownload";
		} catch (IOException e) {
			e.printStackTrace();
			downloadDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "GameBoxDownload";
		}

		return downloadDirPath;
	}

	/**
	 * Resolves the same GameBoxDownload path as getDownloadDirPath, with the same
	 * canonical-to-absolute fallback, and creates the directory with mkdirs when it is absent.
	 * DownloadService.getLocalApks lists this directory and handles a null listing.
	 */
	public static File getDownloadDir() {
		File fileDirPath = null;
		try {
			fileDirPath = new File(Environment.getExternalStorageDirectory()
					.getCanonicalPath() + File.separator + "GameBoxDownload");
			if (!fileDirPath.exists()) {
				fileDirPath.mkdirs();
			}

		} catch (IOException e) {
			e.printStackTrace();
			fileDirPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "GameBoxDownload");
			if (!fileDirPath.exists()) {
				fileDirPath.mkdirs();
			}
		}

		return fileDirPath;
	}

	/**
	 * Reads the stored "packetid" string through the shared-preferences helper.
	 */
	public static String getPacketId(Context context) {
		return SharedPreferencesUtil.getInstance(context, null).getString("packetid");
	}

	/**
	 * Each spec has three slots. The first becomes the protocol string and a common parameter. The
	 * second must be a Boolean, and true adds "?protocol=" plus the protocol to the URL. The third
	 * is the class the response's JSON data is parsed into.
	 */
	public static final Object[] initSpec = { "", false,
			InitializationBean.class };// 初始化接口spec

	public static final Object[] adListSpec = { "", false, ListModuleFrame.ADListExt.class };

	public static final Object[] archivesListSpec = { "", false,
			ListModuleFrame.ArchivesListExt.class };

	public static final Object[] gameListSpec = { "", false, ListModuleFrame.GameListExt.class };

	public static final Object[] archivesListSpec2 = { "", false,
			ListModuleFrame.ArchivesListExt.class };

	public static final Object[] giftPackListSpec = { "", false,
			ListModuleFrame.GiftPackListExt.class };

	public static final Object[] archivesListSpec3 = { "", false,
			ListModuleFrame.ArchivesListExt.class };

	public static final Object[] postsListSpec = { "", false,
			ListModuleFrame.PostsListExt.class };

	public static final Object[] newGameListSpec = { "", false,
			ListModuleFrame.NewGameListExt.class };

	public static final Object[] archivesListSpec4 = { "", false,
			ListModuleFrame.ArchivesListExt.class };

	public static final Object[] archivesInfoSpec = { "", false,
			ArchivesInfoBean.class };

	public static final Object[] gameListSpec2 = { "", false, ListModuleFrame.GameListExt.class };

	public static final Object[] gameInfoSpec = { "", false, GameInfoBean.class };

	public static final Object[] gameNewsSpec = { "", false, GameNewsBean.class };

	public static final Object[] giftPackListSpec2 = { "", false,
			ListModuleFrame.GiftPackListExt.class };

	public static final Object[] giftPackListSpec3 = { "", false,
			ListModuleFrame.GiftPackListExt.class };

	public static final Object[] giftPackInfoSpec = { "", false,
			GiftPackInfoBean.class };

	public static final Object[] giftPackSpec = { "", false, GiftPackBean.class };

	public static final Object[] bbsWebUrlSpec = { "", false, BBSWebURLBean.class }; // 论坛地址对象

	public static final Object[] newGameListSpec2 = { "", false,
			ListModuleFrame.NewGameListExt.class };

	public static final Object[] pushSpec = { "", false, PushBean.class };

	/**
	 * A result class of Object.class makes Gson build generic maps, lists or primitives. Because
	 * the class is non-null, onSuccess always receives a null message string with it.
	 */
	public static final Object[] objectSpec = { "", false, Object.class };

	public static final Object[] objectSpec2 = { "", false, Object.class };

	public static final Object[] objectSpec3 = { "", false, Object.class };

	public static final Object[] objectSpec4 = { "", false, Object.class };

	public static final Object[] gameListSpec3 = { "", false, ListModuleFrame.GameListExt.class };

	public static final Object[] searchSpec = { "", false, SearchBean.class }; // 搜索返回对象

	public static final Object[] objectSpec5 = { "", false, Object.class };

	/**
	 * The second slot is true here and in the specs below, so these requests carry the protocol in
	 * the URL query and pass toServer to requestPost.
	 */
	public static final Object[] userInfoSpec = { "", true,
			UserInfoBean.class };

	public static final Object[] userInfoSpec2 = { "", true,
			UserInfoBean.class };

	public static final Object[] giftPackListSpec4 = { "", true,
			ListModuleFrame.GiftPackListExt.class };

	public static final Object[] objectSpec6 = { "", true, Object.class };

	public static final Object[] objectSpec7 = { "", true, Object.class };

	public static final Object[] objectSpec8 = { "", true, Object.class };

	public static final Object[] objectSpec9 = { "", true, Object.class };

	public static final Object[] objectSpec10 = { "", true, Object.class };

	public static final Object[] objectSpec11 = { "", true, Object.class };

	/**
	 * Maps the code strings "0" to "3" to verification purposes.
	 */
	public enum VerificationCodeType {

		FORGOT_PASSWORD("0"), BINDING_PHONE("1"), RESET_BINDING_PHONE("2"), BINDING_NEW_PHONE(
				"3");

		public final String value;

		private VerificationCodeType(String value) {
			this.value = value;
		}

		/**
		 * An unknown code, or null, falls through the loop, because value.equals(null) is false.
		 * It returns BINDING_PHONE rather than failing.
		 */
		public static VerificationCodeType fromValue(String v) {
			for (VerificationCodeType c : VerificationCodeType.values()) {
				if (c.value.equals(v)) {
					return c;
				}
			}
			return BINDING_PHONE;
		}
	}
}

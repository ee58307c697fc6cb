/*
 * Reads and writes the app's settings and login data as keyed values through one
 * SharedPreferencesUtil instance. Every accessor fetches that instance with the application
 * context, so no caller's context is kept. JSON responses are cached as files under the app files
 * directory rather than as preference values. A background thread writes these files to a
 * temporary file and then renames it. Reads and writes take the same class-wide lock, so a read
 * does not overlap a write in progress.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.text.TextUtils;

import com.cw.gamebox.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.mibetia.common.utility.SharedPreferencesUtil;

/**
 * 应用设置与登录信息的本地保存（SharedPreferencesUtil，字符串以 Base64 保存），以及接口返回 JSON 的本地缓存。
 */
public class AppPrefs {

	private static final String KEY_DO_NOT_UPDATE_VERSION = "donotupdateversion";
	private static final String KEY_USER_INFO = "userinfo";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SYS_USER_ID = "sysuserid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PUSH_MSG_ID = "pushmsgid";
	private static final String KEY_JUST_WIFI_DOWNLOAD = "justwifidownload";
	private static final String KEY_DELETE_AFTER_INSTALL = "deleteafterinstall";
	private static final String KEY_PUSH_UPDATE_TIPS = "pushupdatetips";
	private static final String KEY_ENCRYPT_KEY = "encryptkey";
	private static final String KEY_BBS_LOGIN_URL = "bbsloginurl";
	private static final String KEY_BBS_LOGIN_KEY = "bbsloginkey";
	private static final String KEY_USER_PRO_URL = "userprourl";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LATITUDE = "latitude";

	/** JSON 缓存文件所在目录（应用文件目录下，不在图片缓存目录中） */
	private static final String JSON_CACHE_DIR = "jsoncache";

	/**
	 * The application context is used so that an activity passed in is not held by the shared
	 * instance.
	 */
	private static SharedPreferencesUtil prefs(Context context) {
		return SharedPreferencesUtil.getInstance(context.getApplicationContext(), null);
	}

	/** 用户选择“不再提示”的版本号，没有时为 -1 */
	public static int getDoNotUpdateVersion(Context context) {
		return prefs(context).getInteger(KEY_DO_NOT_UPDATE_VERSION, -1);
	}

	public static void setDoNotUpdateVersion(Context context, int versionId) {
		prefs(context).saveInteger(KEY_DO_NOT_UPDATE_VERSION, versionId);
	}

	/** 登录用户的信息，保存的是服务器返回的整份 JSON */
	public static void saveUserInfo(Context context, UserInfo info) {
		// A null info is stored as an empty string, which getUserInfo then reads as no logged-in
		// user.
		prefs(context).saveString(KEY_USER_INFO, info == null ? "" : info.getRawJson());
	}

	/** 没有保存或无法解析时为 null */
	public static UserInfo getUserInfo(Context context) {
		String json = prefs(context).getString(KEY_USER_INFO);
		// Covers both a key never written and the empty string left by clearUserInfo or
		// saveUserInfo(null).
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// The saved raw JSON is parsed again on each call, so every call returns a new
			// UserInfo object.
			return new UserInfo(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void clearUserInfo(Context context) {
		prefs(context).saveString(KEY_USER_INFO, "");
	}

	/** 最近一次登录的用户名 */
	public static void setUsername(Context context, String username) {
		prefs(context).saveString(KEY_USERNAME, username);
	}

	public static String getUsername(Context context) {
		return prefs(context).getString(KEY_USERNAME);
	}

	/** 最近一次登录的密码 */
	public static void setPassword(Context context, String password) {
		prefs(context).saveString(KEY_PASSWORD, password);
	}

	public static String getPassword(Context context) {
		return prefs(context).getString(KEY_PASSWORD);
	}

	public static void clearPassword(Context context) {
		prefs(context).saveString(KEY_PASSWORD, "");
	}

	public static void setSysUserId(Context context, long userId) {
		prefs(context).saveLong(KEY_SYS_USER_ID, userId);
	}

	public static long getSysUserId(Context context) {
		return prefs(context).getLong(KEY_SYS_USER_ID);
	}

	public static void setToken(Context context, String token) {
		prefs(context).saveString(KEY_TOKEN, token);
	}

	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN);
	}

	public static void clearToken(Context context) {
		prefs(context).saveString(KEY_TOKEN, "");
	}

	public static void setPushMsgId(Context context, long msgId) {
		prefs(context).saveLong(KEY_PUSH_MSG_ID, msgId);
	}

	public static long getPushMsgId(Context context) {
		return prefs(context).getLong(KEY_PUSH_MSG_ID);
	}

	/** 仅在 WiFi 下下载，默认关 */
	public static void setJustWifiDownload(Context context, boolean enable) {
		prefs(context).saveBoolean(KEY_JUST_WIFI_DOWNLOAD, enable);
	}

	public static boolean isJustWifiDownload(Context context) {
		return prefs(context).getBoolean(KEY_JUST_WIFI_DOWNLOAD, false);
	}

	/** 安装后删除安装包，默认关 */
	public static void setDeleteAfterInstall(Context context, boolean enable) {
		prefs(context).saveBoolean(KEY_DELETE_AFTER_INSTALL, enable);
	}

	public static boolean isDeleteAfterInstall(Context context) {
		return prefs(context).getBoolean(KEY_DELETE_AFTER_INSTALL, false);
	}

	/** 推送更新提示，默认开 */
	public static void setPushUpdateTips(Context context, boolean enable) {
		prefs(context).saveBoolean(KEY_PUSH_UPDATE_TIPS, enable);
	}

	public static boolean isPushUpdateTips(Context context) {
		return prefs(context).getBoolean(KEY_PUSH_UPDATE_TIPS, true);
	}

	/** 初始化下发的加密密钥 */
	public static void setEncryptKey(Context context, String key) {
		prefs(context).saveString(KEY_ENCRYPT_KEY, key);
	}

	public static String getEncryptKey(Context context) {
		return prefs(context).getString(KEY_ENCRYPT_KEY);
	}

	/** 论坛登录地址和密钥 */
	public static void setBbsLogin(Context context, String url, String key) {
		prefs(context).saveString(KEY_BBS_LOGIN_URL, url);
		// The URL and the key are two separate saves under their own keys.
		prefs(context).saveString(KEY_BBS_LOGIN_KEY, key);
	}

	public static String getBbsLoginUrl(Context context) {
		return prefs(context).getString(KEY_BBS_LOGIN_URL);
	}

	public static String getBbsLoginKey(Context context) {
		return prefs(context).getString(KEY_BBS_LOGIN_KEY);
	}

	/** 用户协议地址 */
	public static void setUserProUrl(Context context, String url) {
		prefs(context).saveString(KEY_USER_PRO_URL, url);
	}

	public static String getUserProUrl(Context context) {
		return prefs(context).getString(KEY_USER_PRO_URL);
	}

	/** 最近一次定位的经纬度 */
	public static void setLocation(Context context, double longitude, double latitude) {
		// Stored as text through String.valueOf, so 113.25 is kept as "113.25". The getters return
		// these strings, and callers parse them.
		prefs(context).saveString(KEY_LONGITUDE, String.valueOf(longitude));
		prefs(context).saveString(KEY_LATITUDE, String.valueOf(latitude));
	}

	public static String getLongitude(Context context) {
		return prefs(context).getString(KEY_LONGITUDE);
	}

	public static String getLatitude(Context context) {
		return prefs(context).getString(KEY_LATITUDE);
	}

	private static File cacheFile(Context context, String key) {
		// The path is filesDir/jsoncache/<key>; the key is used directly as the file name.
		return new File(new File(context.getApplicationContext().getFilesDir(), JSON_CACHE_DIR), key);
	}

	/** 读取 cacheJsonAsync 保存的 JSON，没有缓存或无法解析时为 null */
	public static JSONObject getCachedJson(Context context, String key) {
		File file = cacheFile(context, key);
		if (!file.exists()) {
			return null;
		}
		// The exists check above runs before the lock, so a file written meanwhile is missed until
		// the next call. Inside the lock, the reader never sees a temporary file being renamed.
		synchronized (AppPrefs.class) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// The buffer is sized to the file length read now. The loop stops early at end of
				// stream, and only the bytes actually read are decoded.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				// Decoded as UTF-8 to match how cacheJsonAsync encodes the file.
				return new JSONObject(new String(data, 0, read, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/** 在后台线程把 JSON 写入缓存，之后 getCachedJson 以同一个 key 读取 */
	public static void cacheJsonAsync(Context context, final String key, final JSONObject json) {
		final File file = cacheFile(context, key);
		// Each call starts its own thread. Concurrent writes for one key run one at a time under
		// the lock, and the one that gets the lock last wins, not the one called last.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (AppPrefs.class) {
					FileOutputStream out = null;
					// Writing to a sibling ".tmp" file and renaming it lets readers see either the
					// old whole file or the new one.
					File tmp = new File(file.getPath() + ".tmp");
					try {
						// Creates the jsoncache directory on the first write.
						file.getParentFile().mkdirs();
						out = new FileOutputStream(tmp);
						out.write(json.toString().getBytes("UTF-8"));
						out.close();
						// The stream is already closed, so clearing it stops the finally block
						// from closing it twice.
						out = null;
						// When the rename fails, the temporary file is deleted and any earlier
						// cache file for the key is left unchanged.
						if (!tmp.renameTo(file)) {
							tmp.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}).start();
	}
}

/*
 * Holds process-wide state and helpers for the app. onCreate sets up the crash handler, location,
 * account screens, sharing, the image loader, downloads and push, but only in the main process,
 * and most static helpers go through the instance it sets. Start-up runs as a chain of requests:
 * requestRegion sends the init request, and its handler stores the reply here, sets initState, and
 * then either tries an automatic login or reports installed games and calls requestConfig. That
 * last handler fills in the site addresses and sets configState. Settings and login values live in
 * AppPrefs, and some are cached in static fields where -1 or null means not yet read.
 */
package com.cw.gamebox;

import cn.mibetia.common.utility.FileUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cw.download.manager.DownloadService;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.AccountFileReader;
import com.cw.gamebox.common.AppInfo;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.LocationHelper;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.account.activity.FindPasswordActivity;
import com.cw.gamebox.account.activity.PhoneRegisterActivity;
import com.cw.gamebox.account.activity.RegisterActivity;
import com.cw.gamebox.account.activity.UnbindPhoneConfirmActivity;
import com.cw.gamebox.account.activity.UnbindPhoneSuccessActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.model.AppUpdate;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.HomePage;
import com.cw.gamebox.model.PackageQuery;
import com.cw.gamebox.model.UpdateInfo;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.push.PushRegistrar;
import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.share.ShareType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.example.ewansocialsdk.util.StringUtils;

public class GameBoxApplication extends Application implements
		BDLocationListener {
	/**
	 * Null before onCreate and in processes other than the main one; static helpers that
	 * dereference it will then throw, except the showToast variants, which catch the
	 * NullPointerException.
	 */
	private static GameBoxApplication instance;
	Map downloadedFiles = new HashMap();
	private BroadcastReceiver pcr;

	/**
	 * A package counts as a game when its name contains any of these substrings; for example
	 * com.example.cw.app matches ".cw".
	 */
	private static final String[] keys = { ".ewan", ".yiwan", ".changwan",
			".cw", ".yj", ".u6", "_changwan", "_cw" };

	private static String token = null;
	/**
	 * These three caches use -1 for not yet read from AppPrefs, 1 for true and 0 for false.
	 */
	private static int enableWifi = -1;
	private static int deleteApk = -1;
	private static int enablePush = -1;
	private static String channel = null;
	/**
	 * Every user app, each with an empty packet id; refreshGameList rebuilds it in place.
	 */
	private List installedGames = new ArrayList();

	/**
	 * Gift packs, merged by id in addGame and shared statically between screens.
	 */
	private static List gameList = new ArrayList();
	/**
	 * Only the apps that pass isGamePackage, each with the packet id read from its APK; this is
	 * the list sent by reportGames.
	 */
	List rawGames = new ArrayList();
	private LocationHelper lc;
	private UpdateInfo ui;
	private HomePage hp;
	public VerificationCountdown topTimer;
	public VerificationCountdown actTimer;
	public VerificationCountdown endTimer;
	public String regionCode;
	/**
	 * Filled from the config replies through the setLocation* setters: for example, locationCity
	 * holds the config's recommend words, locationDistrict its BBS home, and locationProvince
	 * InitRequest's default keywords.
	 */
	private long locationTime = 0;
	private String locationAddress = "";
	private String locationProvince = "";
	private String locationCity = "";
	private String locationStreet = "";
	private String locationDistrict = "";

	private String locationPoi = "";
	private String locationRegion = "";
	private String locationCountry = "";
	private String locationCode = "";
	private String locationCityCode = "";
	private String locationDetail = "";

	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * Default order until the init reply's model sort replaces it.
	 */
	String sortOrder = "3,4,2,1,5,6,8";

	private static Toast toast;

	/**
	 * initState: -1 not started or failed, 0 request in flight, 1 done. configState: 0 never
	 * requested or in flight, 1 done, -1 failed.
	 */
	int initState = -1;
	int configState = 0;
	boolean ready = false;

	/**
	 * Set from the init reply's SDK content.
	 */
	private String appKey = "";

	/** Set by FlagCallback: true once the server accepted the installed-games report. */
	boolean flag = false;
	/** Held while the game lists shared between screens are changed. */
	public static final Object dataLock = new Object();

	// A web page asked for a login, register, phone binding or payment screen; the web tab
	// answers the page when it resumes and clears the mark.
	private boolean loginPending = false;
	private boolean registerPending = false;
	private boolean phoneBindingPending = false;
	private boolean payPending = false;
	// Menu items a web page hides (its onInitMenu message).
	private boolean hideShareTab = false;
	private boolean hideRefreshTab = false;
	private boolean hideSubscribeTab = false;
	private boolean helpVisited = false;
	private boolean provisionOpened = false;
	private boolean keepScreenOn = false;
	private boolean agreementDismissed = false;
	private int currentTab = 0;
	private int downloadEntry = 0;
	private List<ModuleBean> gameModules = new ArrayList<ModuleBean>();
	/** Notification id -> topic id of the topic-message notifications shown. */
	private final SparseIntArray notificationTopicMap = new SparseIntArray();
	/** Minutes a cached topic is shown before it is loaded again. */
	private static final int TOPIC_CACHE_MINUTES = 5;

	// Site addresses and texts of the config response (110022) besides SiteConfig's.
	String helpUrl = "";
	String customerServiceUrl = "";
	String ticketMoreUrl = "";
	String informationUrl = "";
	String consumptionRemindText = "";
	String consumptionRemindUrl = "";
	/**
	 * Stays null until a config reply carries reportreasons.
	 */
	String[] reportReasons = null;

	public static GameBoxApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only the main process continues. In other processes, location, instance, the crash
		// handler, sharing, the image loader and the download service are never set up.
		String currentProcName = PackageUtils.getCurrentProcessName(this);
		// A null process name is treated like any other process and stops setup here.
		if (currentProcName == null
				|| !currentProcName.equals(getPackageName())) {
			return;
		}
		// Installed first, so exceptions from the remaining setup steps reach it.
		CrashHandler.getInstance().init(getApplicationContext());
		// Must be set before anything below: getToken at the account check dereferences it.
		instance = this;
		// Location starts only in the main process, once instance is set.
		lc = new LocationHelper(this, this);
		lc.start();
		AppConfig.getInstance().init(this);
		initAccountScreens();
		// the followed users and topics, once the account is known: after each sign-in and now with a saved one
		new AccountChangeListener(this) {
			@Override
			public void onLogin() {
				FollowManager.refresh(context);
			}
		}.register();
		if (!TextUtils.isEmpty(getToken())) {
			FollowManager.refresh(this);
		}
		String packetId = PacketConfig.loadPacketId(this);
		ShareManager.getInstance().init(this, "10003", packetId, 1,
				ShareType.vertical);

		GameBoxApplication.initImageLoader(getApplicationContext());

		// Announces that the main process has started.
		Intent intent = new Intent();
		intent.setAction("ewgamebox.action.ON_START");
		sendBroadcast(intent);
		startService(new Intent(this, DownloadService.class));
		new PushRegistrar(getApplicationContext()).register(this);
		GameUtils.restoreDownloads(this);
	}

	/**
	 * The account screens' links and buttons: the agreement and privacy links open their page in
	 * WebActivity, 联系客服 the customer service page, the unbind pages' buttons leave the page.
	 */
	private static void initAccountScreens() {
		// One callback object serves four screens; pageId is ignored and the given url opens in
		// WebActivity.
		AccountHelper.AccountCallback pages = new AccountHelper.AccountCallback() {
			@Override
			public void open(Activity activity, String pageId, String url) {
				WebActivity.start(activity, url, "0", null, 0, false);
			}

			@Override
			public void onCallback(Activity activity) {
				activity.finish();
			}
		};
		RegisterActivity.setAgreementListener(pages);
		PhoneRegisterActivity.setAgreementListener(pages);
		UnbindPhoneConfirmActivity.setCallback(pages);
		UnbindPhoneSuccessActivity.setCallback(pages);
		// its link hands over the user id, not an address
		FindPasswordActivity.setNavigationListener(new AccountHelper.AccountCallback() {
			@Override
			public void open(Activity activity, String pageId, String userId) {
				// customerServiceUrl is empty until a config reply has arrived; the userId
				// argument is not passed on.
				instance.setHelpVisited(true);
				WebActivity.start(activity, instance.getCustomerServiceUrl(), "0", null, 0, false);
			}

			@Override
			public void onCallback(Activity activity) {
			}
		});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * The LIFO queue loads the most recently requested images first. Only one size of each image
	 * stays in the memory cache, and disk cache files are named by the MD5 of the image URI.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);

	}

	public int getInitState() {
		return initState;
	}

	public int getConfigState() {
		return configState;
	}

	/**
	 * The check and the set happen under the lock, so only one init request is in flight at a
	 * time; a call made while initState is 0 returns. The region code is sent as "0", and the real
	 * one arrives as the reply's message, which InitRequest stores in regionCode.
	 */
	public synchronized void requestRegion(int position) {
		if (initState == 0)
			return;
		initState = 0;
		Map params = new HashMap();
		params.put("regioncode", "0");
		params.put("position", Integer.toString(position));
		new InitRequest(this, this, PacketConfig.CODE_110001, params);

	}

	/**
	 * Sends regionCode, which is null until an init reply has set it.
	 */
	final void requestConfig() {
		configState = 0;
		Map params = new HashMap();
		params.put("regioncode", this.regionCode);
		new ConfigRequest(this, this, PacketConfig.CODE_110022, params);
	}

	/**
	 * Runs at most once per install. The LoginBySDK flag defaults to true and is cleared before
	 * any other check, so an attempt that fails is never retried. It returns true only after
	 * sending a login request. It returns false when a token already exists, when no saved account
	 * exists, or when the first entry does not decrypt to exactly two parts split by #:
	 * "name#pass" logs in, while "a#b#c" gives three parts and returns false.
	 */
	public final boolean tryAutoLogin() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!pref.getBoolean("LoginBySDK", true)) {
			return false;
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("LoginBySDK", false);
		editor.commit();

		if (!StringUtils.isEmpty(getToken()))
			return false;
		AccountFileReader reader = new AccountFileReader(
				GameBoxApplication.getInstance());
		String[] user = reader.readAccountInfo();
		if (user == null || user.length <= 0) {
			return false;
		}

		String user1 = null;
		try {
			// A failed decryption leaves user1 null, and the method then returns false.
			user1 = cn.mibetia.common.utility.CryptoUtil.decrypt(cn.mibetia.common.utility.CipherType.AES, user[0], AccountHelper.getInstance(this).getCipherKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((user1 == null) || !user1.contains("#")) {
		} else {
			String[] ss = user1.split("#");
			if (ss.length == 2) {
				loginWithCredentials(ss[0], ss[1]);
				return true;
			}
		}
		return false;
	}

	private void loginWithCredentials(String username, String password) {
		Map params = new HashMap();
		params.put("regioncode", this.regionCode);
		params.put("username", username);
		params.put("password", password);
		// InitCallback gets the credentials as well as the request parameters.
		new InitCallback(this, this, PacketConfig.CODE_210001, params,
				username, password);
	}

	/**
	 * Joins each PackageQuery's query string into a bracketed list of braced items and skips empty
	 * ones; for example, parts a, an empty one and b give [{a},{b}]. If no part is non-empty, the
	 * games parameter is left out, but the request still goes out with only regioncode.
	 */
	void reportGames(final List games) {
		Map params = new HashMap();
		params.put("regioncode", this.regionCode);
		if (games != null && games.size() > 0) {
			String gs = "";
			Iterator iter = games.iterator();
			while (iter.hasNext()) {
				PackageQuery app = (PackageQuery) iter.next();
				String part = app.toQueryString();
				if (part.length() <= 0)
					continue;
				if (gs.length() == 0) {
					gs += "[";
				} else {
					gs += ",";
				}
				gs += "{" + part + "}";
			}
			if (gs.length() != 0)
				params.put("games", gs + "]");
		}
		new FlagCallback(this, this, PacketConfig.CODE_110019, params);
	}

	public void refreshGameList() {
		List apps = PackageUtils.getUserApps(this);
		// Both lists are cleared and refilled in place, so the list returned by getInstalledGames
		// shows the new contents.
		installedGames.clear();
		rawGames.clear();
		Iterator iter = apps.iterator();
		while (iter.hasNext()) {
			AppInfo info = (AppInfo) iter.next();
			installedGames.add(new PackageQuery(info.packageName,
					info.versionName, ""));
			if (!isGamePackage(info.packageName))
				continue;
			String packetId = PackageUtils.readPacketIdFromApk(info.sourceDir);
			rawGames.add(new PackageQuery(info.packageName, info.versionName,
					packetId));
		}
		PackageFinishReceiver.sendPackageFinished(this);
		// Games are reported here only after init succeeded; before that, InitRequest reports
		// rawGames once its reply arrives.
		if (initState == 1)
			reportGames(rawGames);
	}

	public void checkUpdate() {
		// Only stops the location helper started in onCreate.
		lc.stop();
	}

	public List<PackageQuery> getInstalledGames() {
		return installedGames;
	}

	/**
	 * The package data scheme is needed for package added and removed broadcasts to match.
	 * unregisterPackageReceiver does nothing when no receiver is held.
	 */
	public void registerPackageReceiver() {
		pcr = new PackageChangeReceiver(this);
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(pcr, filter);
	}

	public void unregisterPackageReceiver() {
		if (pcr != null) {
			unregisterReceiver(pcr);
			pcr = null;
		}
	}

	/**
	 * Null gives false; otherwise the first key found as a substring gives true.
	 */
	private static boolean isGamePackage(String pkg) {
		if (pkg != null) {
			String[] patterns = keys;
			int count = patterns.length;
			for (int index = 0; index < count; index++) {
				String key = patterns[index];
				if (pkg.contains(key))
					return true;
			}
		}
		return false;
	}

	public static void reportDownload(int appId, String packageName, int gameId,
			int source, String sourceUrl) {
		Map params = new HashMap();
		params.put("appid", Integer.toString(appId));
		params.put("packagename", packageName);
		// gameId is sent as type and source as downloadtype.
		params.put("type", Integer.toString(gameId));
		params.put("downloadtype", Integer.toString(source));
		params.put("downloadurl", sourceUrl);
		new ErrorLogCallback(getInstance(), PacketConfig.CODE_110012, params);
	}

	public void putDownloadedFile(String packageName, File file) {
		downloadedFiles.put(packageName, file);
	}

	/**
	 * A missing file returns without doing anything. FLAG_ACTIVITY_NEW_TASK is required because
	 * the installer is started from the application context, not from an activity.
	 */
	public static void installApk(String path) {
		File file = new File(path);
		if (!file.exists())
			return;
		AppInfo info = PackageUtils.getApkInfo(getInstance(), path);
		if (info != null && info.packageName != null)
			getInstance().putDownloadedFile(info.packageName, file);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		getInstance().startActivity(intent);
	}

	/**
	 * Merges by gift pack id: an entry with the same id takes the new record id, pack code and
	 * type and keeps its other fields, and an unknown id is appended. A null game or null list
	 * does nothing.
	 */
	public static void addGame(GiftPack game) {
		if (gameList == null || game == null)
			return;
		Iterator iterator = gameList.iterator();
		boolean flag = false;
		while (iterator.hasNext()) {
			GiftPack gift = (GiftPack) iterator.next();
			if (gift.getGiftPackId() == game.getGiftPackId()) {
				gift.setRecordId(game.getRecordId());
				gift.setPackCode(game.getPackCode());
				gift.setType(game.getType());
				flag = true;
				break;
			}
		}
		if (!flag)
			gameList.add(game);
	}

	public static List<GiftPack> getGameList() {
		return gameList;
	}

	public static void clearGameList() {
		gameList.clear();
	}

	public void setUpdateInfo(UpdateInfo updateInfo) {
		ui = updateInfo;
	}

	public UpdateInfo getUpdateInfo() {
		return ui;
	}

	/** The home page buoy the start-up reply announced ("buoy"); null when it announced none. */
	AppUpdate.BuoyItem buoyItem;

	public AppUpdate.BuoyItem getBuoyItem() {
		return buoyItem;
	}

	public HomePage getAccount() {
		return hp;
	}

	public void setAccount(HomePage homePage) {
		hp = homePage;
	}

	public static void showUpdateDialog(Activity act, boolean manual,
			boolean force) {
		UpdateInfo ui = getInstance().getUpdateInfo();
		if (ui == null)
			return;
		// Status 0 shows the title as a toast only when manual is set. Status 1 shows a
		// cancellable three-button dialog, unless the user chose to skip this version id and force
		// is not set. Status 2 shows a dialog that cannot be cancelled and has only the update
		// button. Any other status shows nothing.
		switch (ui.getStatus()) {
		case 0:
			if (manual) {
				showToast(ui.getTitle());
			}
			break;
		case 1:
			if (AppPrefs.getDoNotUpdateVersion(act) != ui.getVersionId()
					|| force) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(ui.getTitle())
						.setCancelable(true)
						.setMessage(ui.getContent())
						.setPositiveButton(R.string.string_to_update,
								new UpdateClickListener(ui, act))
						.setNegativeButton(R.string.string_not_update,
								new DismissListener())
						.setNeutralButton(R.string.string_donot_update,
								new ActivityClickListener(act, ui));
				builder.create().show();
			}

			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(ui.getTitle()).setCancelable(false)
					.setMessage(ui.getContent())
					.setPositiveButton(R.string.string_to_update,
							new ForceUpdateClickListener(ui, act));
			builder.create().show();
			break;
		}
	}

	public static String getCacheSize() {
		// Returned when the image loader has not been initialised, since getDiskCache then throws
		// IllegalStateException.
		String ret = "未知";
		try {
			ret = FileUtil.formetFileSize(FileUtil.getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
		} catch (IllegalStateException ee) {
		}
		return ret;
	}

	public static void clearImageCache() {
		try {
			ImageLoader.getInstance().clearDiskCache();
		} catch (IllegalStateException ee) {
		}
	}

	public static void showToast(String text) {
		// Shows nothing when instance is null. The toast is kept so handleRequestFailure can
		// cancel it.
		try {
			toast = Toast.makeText(instance.getApplicationContext(), text,
					Toast.LENGTH_SHORT);
			toast.show();
		} catch (NullPointerException ee) {
		}
	}

	public static void showToast(int resId) {
		try {
			toast = Toast.makeText(instance.getApplicationContext(), resId,
					Toast.LENGTH_SHORT);
			toast.show();
		} catch (NullPointerException ee) {
		}
	}

	public static String getAppVersion() {
		try {
			PackageInfo info = PackageUtils.getPackageInfo(instance,
					instance.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static void setUserInfo(UserInfo info) {
		AppPrefs.saveUserInfo(instance.getApplicationContext(), info);
	}

	public static UserInfo getUserInfo() {
		return AppPrefs.getUserInfo(instance.getApplicationContext());
	}

	public static void clearUserInfo() {
		AppPrefs.clearUserInfo(instance.getApplicationContext());
		AccountHelper.init(instance);
	}

	public static void setLoginName(String userName) {
		AppPrefs.setUsername(instance.getApplicationContext(), userName);
	}

	public static String getLoginName() {
		return AppPrefs.getUsername(instance.getApplicationContext());
	}

	public static void setUserName(String userId) {
		AppPrefs.setPassword(instance.getApplicationContext(), userId);
	}

	public static String getUserName() {
		return AppPrefs.getPassword(instance.getApplicationContext());
	}

	public static void clearLoginSession() {
		AppPrefs.clearPassword(instance.getApplicationContext());
	}

	public static void setLoginTime(long loginTime) {
		AppPrefs.setSysUserId(instance.getApplicationContext(), loginTime);
	}

	public static long getLoginTime() {
		return AppPrefs.getSysUserId(instance.getApplicationContext());
	}

	/**
	 * Writes to prefs only when the value differs from the cached one, so getToken reads prefs
	 * only while the cache is null.
	 */
	public static void setToken(String tk) {
		if (token == null || !tk.equals(token)) {
			token = tk;
			AppPrefs.setToken(instance.getApplicationContext(), tk);
		}
	}

	public static String getToken() {
		if (token == null)
			token = AppPrefs.getToken(instance.getApplicationContext());
		return token;
	}

	public static void clearToken() {
		AppPrefs.clearToken(instance.getApplicationContext());
		// Set to empty rather than null, so getToken returns an empty string without reading prefs
		// again.
		token = "";
	}

	public static void setLastSyncTime(long time) {
		AppPrefs.setPushMsgId(instance.getApplicationContext(), time);
	}

	public static long getLastSyncTime() {
		return AppPrefs.getPushMsgId(instance.getApplicationContext());
	}

	public static void setWifiOnly(boolean downloadInWifi) {
		// This parses as (enableWifi == 1) != downloadInWifi: prefs are written when the cache is
		// unread or the value changes.
		if ((enableWifi == -1) || enableWifi == 1 != downloadInWifi) {
			enableWifi = downloadInWifi ? 1 : 0;
			AppPrefs.setJustWifiDownload(instance.getApplicationContext(),
					downloadInWifi);
		}
	}

	public static boolean isWifiOnly() {
		if (enableWifi == -1) {
			enableWifi = (AppPrefs.isJustWifiDownload(instance
					.getApplicationContext())) ? 1 : 0;
		}
		return (enableWifi == 1) ? true : false;
	}

	/**
	 * Cached in enablePush and saved with AppPrefs.setDeleteAfterInstall; isAutoInstall reads the
	 * same pair.
	 */
	public static void setAutoInstall(boolean autoInstall) {
		if ((enablePush == -1) || enablePush == 1 != autoInstall) {
			enablePush = autoInstall ? 1 : 0;
			AppPrefs.setDeleteAfterInstall(instance.getApplicationContext(),
					autoInstall);
		}
	}

	public static boolean isAutoInstall() {
		if (enablePush == -1) {
			enablePush = (AppPrefs.isDeleteAfterInstall(instance
					.getApplicationContext())) ? 1 : 0;
		}
		return (enablePush == 1) ? true : false;
	}

	/**
	 * Cached in deleteApk and saved as the push update tips setting; isPushEnabled reads the same
	 * pair.
	 */
	public static void setPushEnabled(boolean enable) {
		if ((deleteApk == -1) || deleteApk == 1 != enable) {
			deleteApk = enable ? 1 : 0;
			AppPrefs.setPushUpdateTips(instance.getApplicationContext(), enable);
		}
	}

	public static boolean isPushEnabled() {
		if (deleteApk == -1) {
			deleteApk = (AppPrefs.isPushUpdateTips(instance
					.getApplicationContext())) ? 1 : 0;
		}
		return (deleteApk == 1) ? true : false;
	}

	public static String getChannel() {
		// Kept in AppPrefs under the encrypt key and read again while the cached value is empty.
		if (StringUtils.isEmpty(channel)) {
			channel = AppPrefs.getEncryptKey(instance.getApplicationContext());
		}
		return channel;
	}

	public static void setChannel(String cn) {
		if (StringUtils.isEmpty(channel) || !channel.equals(cn)) {
			channel = cn;
			AppPrefs.setEncryptKey(instance.getApplicationContext(), cn);
		}
	}

	public static String getBbsLoginUrl() {
		return AppPrefs.getBbsLoginUrl(instance.getApplicationContext());
	}

	public static void saveSetting(String mobileDomain, String tel) {
		AppPrefs.setBbsLogin(instance.getApplicationContext(), mobileDomain,
				tel);
	}

	/**
	 * Reads the BBS login key that saveSetting stored, while setRegistrationId writes the user-pro
	 * URL that getOpenId reads.
	 */
	public static String getRegistrationId() {
		return AppPrefs.getBbsLoginKey(instance.getApplicationContext());
	}

	public static String getOpenId() {
		return AppPrefs.getUserProUrl(instance.getApplicationContext());
	}

	public static void setRegistrationId(String userProUrl) {
		AppPrefs.setUserProUrl(instance.getApplicationContext(), userProUrl);
	}

	/**
	 * getSessionKey and getAdId return the longitude and latitude stored by saveLocation.
	 */
	public static String getSessionKey() {
		return AppPrefs.getLongitude(instance.getApplicationContext());
	}

	public static String getAdId() {
		return AppPrefs.getLatitude(instance.getApplicationContext());
	}

	public static void saveLocation(double longitude, double latitude) {
		AppPrefs.setLocation(instance.getApplicationContext(), longitude,
				latitude);
	}

	public void setLocation(long time, String address) {
		locationTime = time;
		locationAddress = address;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public long getLocationTime() {
		return locationTime;
	}

	public String getLocationProvince() {
		return locationProvince;
	}

	public void setLocationProvince(String province) {
		this.locationProvince = province;
	}

	public String getLocationCity() {
		return locationCity;
	}

	public void setLocationCity(String city) {
		this.locationCity = city;
	}

	public void setLocationStreet(String sComposePrivStreet) {
		locationStreet = sComposePrivStreet;
	}

	public String getLocationDistrict() {
		return locationDistrict;
	}

	public void setLocationDistrict(String sComposePrivCounty) {
		locationDistrict = sComposePrivCounty;
	}

	public String getLocationPoi() {
		return locationPoi;
	}

	public void setLocationPoi(String locationPoi) {
		this.locationPoi = locationPoi;
	}

	public String getLocationRegion() {
		return locationRegion;
	}

	public void setLocationRegion(String locationRegion) {
		this.locationRegion = locationRegion;
	}

	public String getLocationCountry() {
		return locationCountry;
	}

	public void setLocationCountry(String sComposePrivCountry) {
		locationCountry = sComposePrivCountry;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String sComposePrivCtrycode) {
		locationCode = sComposePrivCtrycode;
	}

	public String getLocationCityCode() {
		return locationCityCode;
	}

	public void setLocationCityCode(String sComposePrivCtycode) {
		locationCityCode = sComposePrivCtycode;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	public void setLocationDetail(String sComposePrivDistinct) {
		locationDetail = sComposePrivDistinct;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Each fix overwrites the saved coordinates; a null location is ignored.
		if (location != null) {
			saveLocation(location.getLongitude(), location.getLatitude());
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
		if (location != null) {
			saveLocation(location.getLongitude(), location.getLatitude());
		}
	}

	public String getAppKey() {
		return this.appKey;
	}

	public void setAppKey(String sdkContent) {
		this.appKey = sdkContent;
	}

	/** The logged-in account (AccountHelper's saved account JSON), null when there is none. */
	public static UserAccount getUserAccount() {
		String json = AccountHelper.getAccountJson(instance);
		if (TextUtils.isEmpty(json))
			return null;
		try {
			return new UserAccount(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setUserAccount(UserAccount account) {
		// account must not be null.
		AccountHelper.saveAccountJson(instance, account.toJson());
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * longDuration shows the toast for the long time. Like showToast(String), a missing instance
	 * shows nothing.
	 */
	public static void showToast(String text, boolean longDuration) {
		try {
			toast = Toast.makeText(instance.getApplicationContext(), text,
					longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			toast.show();
		} catch (NullPointerException ee) {
		}
	}

	/** A failed request withdraws the tip still showing, so the failure tip that follows shows at once. */
	public static void handleRequestFailure() {
		if (toast != null)
			toast.cancel();
	}

	/**
	 * An address of the app's own BBS site (the host of the site config's BBS home or of the BBS
	 * login address) opens through the BBS login address with the encrypted post content.
	 */
	public boolean isInternalUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host))
			return false;
		String bbsHome = getLocationDistrict();
		String bbsLoginUrl = getBbsLoginUrl();
		return (!TextUtils.isEmpty(bbsHome) && host.equalsIgnoreCase(Uri.parse(bbsHome).getHost()))
				|| (!TextUtils.isEmpty(bbsLoginUrl) && host.equalsIgnoreCase(Uri.parse(bbsLoginUrl).getHost()));
	}

	public String[] getReportReasons() {
		return reportReasons;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public String getCustomerServiceUrl() {
		return customerServiceUrl;
	}

	public String getTicketMoreUrl() {
		return ticketMoreUrl;
	}

	public String getInformationUrl() {
		return informationUrl;
	}

	public String getConsumptionRemindText() {
		return consumptionRemindText;
	}

	public String getConsumptionRemindUrl() {
		return consumptionRemindUrl;
	}

	public int getCacheExpireMinutes() {
		// Always 5.
		return TOPIC_CACHE_MINUTES;
	}

	public SparseIntArray getNotificationTopicMap() {
		return notificationTopicMap;
	}

	public boolean isLoginPending() {
		return loginPending;
	}

	public void setLoginPending(boolean pending) {
		loginPending = pending;
	}

	public boolean isRegisterPending() {
		return registerPending;
	}

	public void setRegisterPending(boolean pending) {
		registerPending = pending;
	}

	public boolean isPhoneBindingPending() {
		return phoneBindingPending;
	}

	public void setPhoneBindingPending(boolean pending) {
		phoneBindingPending = pending;
	}

	public boolean isPayPending() {
		return payPending;
	}

	public void setPayPending(boolean pending) {
		payPending = pending;
	}

	public void setHideShareTab(boolean hide) {
		hideShareTab = hide;
	}

	public void setHideRefreshTab(boolean hide) {
		hideRefreshTab = hide;
	}

	public void setHideSubscribeTab(boolean hide) {
		hideSubscribeTab = hide;
	}

	/** The help (FAQ, customer service) page was opened. */
	public void setHelpVisited(boolean visited) {
		helpVisited = visited;
	}

	/** The user agreement page was opened. */
	public void setProvisionOpened(boolean opened) {
		provisionOpened = opened;
	}

	public boolean isKeepScreenOn() {
		return keepScreenOn;
	}

	public boolean isAgreementDismissed() {
		return agreementDismissed;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/** Where the next download was started from (a DownloadConstants source). */
	public void setDownloadEntry(int entry) {
		downloadEntry = entry;
	}

	public void setGameModules(List<ModuleBean> modules) {
		gameModules = modules;
	}

	/** Build values of the Android emulator images. */
	public boolean isEmulator(Activity activity) {
		// Any single marker is enough, except brand and device, which must both start with
		// generic. The activity argument is not used.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.PRODUCT.contains("sdk")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
	}

}

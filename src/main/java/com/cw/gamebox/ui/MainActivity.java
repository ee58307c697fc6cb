/*
 * Home screen that hosts four tab fragments, switched by a FragmentSwitcher bound to the tab
 * RadioGroup, plus a floating "buoy" menu whose items fan out from a rotating button. onCreate
 * registers the download, exit-cleanup and init listeners, and onDestroy unregisters them, while
 * the static running flag is true. PushActivity reads that flag to decide whether to start from
 * the splash screen. Each resume opens the introduction if it has not been finished for this
 * version and applies any tab queued through setPendingTab. Leaving by back needs two presses
 * within 3 seconds.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cw.download.manager.DownloadManager;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.FragmentSwitcher;
import com.cw.gamebox.common.ListAnimations;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.db.MessageDao;
import com.cw.gamebox.model.gson.MsgModel;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.receiver.ConfigBroadcastRegistrar;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.base.TrackedFragmentActivity;
import com.cw.gamebox.ui.dialog.DialogActionListener;
import com.cw.gamebox.ui.dialog.FeedbackTipsDialog;
import com.cw.gamebox.ui.home.GameTabFragment;
import com.cw.gamebox.ui.home.ManageFragment;
import com.cw.gamebox.ui.home.MineFragment;
import com.cw.gamebox.ui.home.TabHomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends TrackedFragmentActivity
		implements View.OnClickListener
{
	/**
	 * Fragment order matches tab index: 0 home, 1 manage, 2 game tab, 3 mine; selectTab(3) shows
	 * the mine fragment.
	 */
	TabHomeFragment homeFragment; ManageFragment giftFragment; GameTabFragment communityFragment; MineFragment profileFragment;
	/**
	 * True from onCreate until onDestroy; PushActivity uses it to choose between opening content
	 * directly and going through SplashActivity.
	 */
	public static boolean running = false;
	boolean destroyed;
	View topBarView;
	ViewGroup buoyLayout; ViewGroup buoyItemLayout; private View buoyMenuButton;
	float buoyAngleStep;
	float buoyItemMargin;
	private ConfigBroadcastRegistrar initManager;
	private FragmentSwitcher tabAdapter;
	private RadioGroup tabGroup;
	private DownloadReceiver updateChecker;
	private PackageFinishReceiver updateManager;
	private long lastBackPressTime = 0L;
	/**
	 * -1 means no queued tab. It is static so it can be set before this screen exists, and the
	 * next onResume consumes it.
	 */
	private static int pendingTabIndex = -1;
	private List fragments = new ArrayList();

	String regionCode = "0";

	long lastMessageId = 0L;
	String pendingUrl = "";

	FeedbackTipsDialog feedbackDialog;
	DialogActionListener dialogCallback = new MainFeedbackDialogListener(this);
	boolean buoyMenuOpen = false;

	/**
	 * Duration in milliseconds for the buoy menu open and close animations.
	 */
	private int animDuration = 300;
	boolean initialized = false;

	private View.OnTouchListener buoyTouchListener = new MainTouchListener(this);

	private View.OnClickListener buoyClickListener = new MainBuoyMenuClickListener(this);

	/**
	 * super is not called, so nothing is written to the bundle; after recreation onCreate builds
	 * new fragments instead of restoring saved ones.
	 */
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		BaseActivity.pushActivity(this);
		setContentView(R.layout.activity_main);
		setPageId("2");
		setupInitManager();
		initViews();

		this.updateChecker = new MainDownloadListener(this, this);
		this.updateChecker.register();

		GameBoxApplication.getInstance().registerPackageReceiver();
		running = true;
		this.homeFragment = new TabHomeFragment();
		this.giftFragment = new ManageFragment();
		this.communityFragment = new GameTabFragment();
		this.profileFragment = new MineFragment();
		this.fragments.add(this.homeFragment);
		this.fragments.add(this.giftFragment);
		this.fragments.add(this.communityFragment);
		this.fragments.add(this.profileFragment);
		// The list order must match the radio buttons in tabGroup, because tab indexes are used
		// for both.
		this.tabAdapter = new FragmentSwitcher(this, this.fragments, 
				R.id.main_tab_content, this.tabGroup, false);
		this.tabAdapter.setListener(new MainTabChangeListener(this));
		this.buoyLayout.setOnTouchListener(this.buoyTouchListener);
		for (int i = 0; i < this.buoyItemLayout.getChildCount(); i++) {
			this.buoyItemLayout.getChildAt(i).setOnClickListener(this.buoyClickListener);
		}
		this.buoyMenuButton.setOnClickListener(new MainOverlayClickListener(this));
		this.updateManager = new MainExitCleanupTask(this, this);
		this.updateManager.register();
		// If the application finished init before this screen existed, the listener missed that
		// event, so its callbacks are run here directly; configuration is only checked once init
		// has succeeded.
		if (GameBoxApplication.getInstance().getInitState() == 1) {
			this.initManager.onInitialized();
			if (GameBoxApplication.getInstance().getConfigState() == 1)
				this.initManager.onConfigured();
		}
		// The red point shows whenever the download manager has at least one running task.
		setRedPointVisible((DownloadManager.runningTasks != null) && (DownloadManager.runningTasks.size() > 0));
	}

	private void setupInitManager() {
		this.initManager = new LaunchIntentHandler(this, this);
		this.initManager.startListening();
	}

	private void initViews() {

		this.topBarView = findViewById(R.id.main_topbar_layout);
		this.tabGroup = ((RadioGroup)findViewById(R.id.main_tabs_radiogroup));
		this.buoyLayout = ((ViewGroup)findViewById(R.id.buoy_layout));
		this.buoyItemLayout = ((ViewGroup)findViewById(R.id.buoy_item_layout));
		this.buoyMenuButton = findViewById(R.id.btn_home_buoy_menu_main);
		// Spreads the items over a quarter circle: step = π / (2·(n−1)), so with 4 items the step
		// is π/6 (30°) and the items sit at 0°, 30°, 60° and 90°.
		this.buoyAngleStep = (3.1415927F / ((this.buoyItemLayout.getChildCount() - 1) * 2));
		this.buoyItemMargin = getResources().getDimensionPixelSize(R.dimen.main_buoy_item_margin);
		// Placement waits for a pre-draw pass, when the item views have been measured.
		this.buoyItemLayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
	}

	protected void onResume()
	{
		super.onResume();
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			PackageInfo info = PackageUtils.getPackageInfo(this,
					getPackageName(), 0);
			String key = info.versionName;
			// Defaults to true, so the first resume after installing or updating to a new version
			// name opens the introduction until it stores false.
			boolean flag = sp.getBoolean(key, true);
			if (flag) {
				Intent intent = new Intent(this, IntroductionActivity.class);
				startActivity(intent);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		// Consumed once: reset to -1 so later resumes keep whatever tab the user picks.
		if (pendingTabIndex != -1) {
			((RadioButton)this.tabGroup.getChildAt(pendingTabIndex)).setChecked(true);
			pendingTabIndex = -1;
		}
	}

	protected void onDestroy()
	{
		LogUtil.i("onDestroy", "onDestroy");
		GameBoxApplication.getInstance().checkUpdate();
		GameBoxApplication.getInstance().unregisterPackageReceiver();
		this.updateChecker.unregister();
		this.updateChecker = null;
		this.initManager.stopListening();
		// Null-checked here, unlike the other listeners, before unregistering.
		if (this.updateManager != null) {
			this.updateManager.unregister();
		}
		running = false;
		this.destroyed = true;
		BaseActivity.popActivity(this);
		super.onDestroy();
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean bool = true;
		// Only the first ACTION_DOWN of a back press counts. An open buoy menu is closed first.
		// Otherwise the first press shows a toast and records the time, and a press within 3000 ms
		// goes to super and leaves. For example, presses at 0 ms and 2000 ms leave, while a press
		// at 3500 ms only shows the toast again.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
		{
			if (this.buoyMenuOpen) {
				toggleBuoyMenu(true);
				return true;
			}
			if (System.currentTimeMillis() - this.lastBackPressTime > 3000L) {
				GameBoxApplication.showToast(R.string.tips_exit);
				this.lastBackPressTime = System.currentTimeMillis();
			}
			else {
				bool = super.dispatchKeyEvent(event);
			}
		}
		else
			bool = super.dispatchKeyEvent(event);
		return bool;
	}

	void setRedPointVisible(boolean visible)
	{
		if (visible)
			findViewById(R.id.ic_red_point).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.ic_red_point).setVisibility(View.GONE);
	}

	/**
	 * Sends request CODE_110014 with the message id and this screen's region code.
	 */
	void markMessageRead(long messageid)
	{
		Map params = new HashMap();
		params.put("msgid", Long.toString(messageid));
		params.put("regioncode", this.regionCode);
		new MainRequestCallback(this, this, 
				PacketConfig.CODE_110014, params);
	}

	public static void setPendingTab(int index)
	{
		pendingTabIndex = index;
	}

	/**
	 * Checking the radio button switches the tab. The isInitReady result is ignored; it is called
	 * for its side effect of requesting the region again when init has failed.
	 */
	public void selectTab(int index) {
		((RadioButton)this.tabGroup.getChildAt(index)).setChecked(true);
		isInitReady(false);
	}

	/**
	 * Init state 0 means loading, 1 means ready (the only true case), and -1 means failed, which
	 * also retries with requestRegion(0). Any other state returns false without a toast.
	 */
	public synchronized boolean isInitReady(boolean showToast) {
		boolean flag = false;
		switch (GameBoxApplication.getInstance().getInitState()) {
		case 0:
			if (showToast)
				GameBoxApplication.showToast(R.string.tips_check_init_loading);
			break;
		case 1:
			flag = true;
			break;
		case -1:
			if (showToast)
				GameBoxApplication.showToast(R.string.tips_check_init_failure);
			GameBoxApplication.getInstance().requestRegion(0);
		}
		return flag;
	}

	/**
	 * Red dot beside the text of the tab at index: shown for a count above 0, hidden otherwise.
	 */
	public void setTabBadge(int index, int count) {
		((RadioButton)this.tabGroup.getChildAt(index)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
				count > 0 ? R.drawable.tab_badge_dot : 0, 0);
	}

	/**
	 * Unread messages of all stored topics (none while logged out).
	 */
	public int getUnreadMessageCount() {
		int count = 0;
		// Counts only while a session exists; each stored message model adds its own unread count.
		if (!UserSession.isLoggedOut(this)) {
			for (MsgModel msg : MessageDao.queryAll())
				count += msg.getUnread();
		}
		return count;
	}

	/**
	 * Items newer than the top of a feed shown in a tab. This screen polls no feed, so it knows of
	 * none: a feed learns of new items on its own refresh.
	 */
	public int countNewItems(List<?> shown) {
		return 0;
	}

	/**
	 * With forceClose true it only closes an open menu. With false it toggles. Opening rotates the
	 * button from 0° to −135° and dims the background; closing rotates it back and clears the
	 * background.
	 */
	final void toggleBuoyMenu(boolean forceClose)
	{
		if (forceClose) {
			if (this.buoyMenuOpen) {
				ListAnimations.animateOut(this.buoyItemLayout, this.animDuration);
				this.buoyMenuButton.startAnimation(ListAnimations.createRotateAnimation(-135.0F, 0.0F, this.animDuration));
				this.buoyMenuOpen = (!this.buoyMenuOpen);
				this.buoyLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		else {
			if (!this.buoyMenuOpen) {
				ListAnimations.animateIn(this.buoyItemLayout, this.animDuration);
				this.buoyMenuButton.startAnimation(ListAnimations.createRotateAnimation(0.0F, -135.0F, this.animDuration));
				this.buoyLayout.setBackgroundColor(getResources().getColor(R.color.public_dialog_backgroup_color));
			} else {
				ListAnimations.animateOut(this.buoyItemLayout, this.animDuration);
				this.buoyMenuButton.startAnimation(ListAnimations.createRotateAnimation(-135.0F, 0.0F, this.animDuration));
				this.buoyLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			this.buoyMenuOpen = (!this.buoyMenuOpen);
		}
	}

	public void onClick(View view)
	{
		// Clicks are handled only when InitThreadLauncher.startOnce() returns true. The download
		// and search buttons also need a successful init, which shows a toast otherwise.
		if (InitThreadLauncher.startOnce()) {
			if (view.getId() == R.id.btn_main_topbar_download) {
				if (isInitReady(true)) {
					Intent intent = new Intent(this, DownloadManageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else if (view.getId() == R.id.btn_main_topbar_me) {
				selectTab(3);
			} else if ((view.getId() == R.id.public_topbar_search_layout) && 
					(isInitReady(true)))
				startActivity(new Intent(this, 
						SearchGameActivity.class));
		}
	}
}

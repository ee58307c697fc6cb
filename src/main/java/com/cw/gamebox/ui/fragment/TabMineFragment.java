/*
 * The "mine" tab screen: it shows the user header, wallet balance, strips of icons for my games,
 * tickets and gift packs, the app-update row and two red dots, and it turns taps into screen
 * launches. onActivityCreated settles the region code, binds every view in initViews, registers
 * seven listeners whose callbacks call loadAssetSummary, loadBalance or refreshUserInfo, and posts
 * a first refreshMineView 100 ms later. Network replies come back through HttpClient callbacks and
 * are written straight into the views. assetSummary, lastToken and the static vipRedCount carry
 * state between calls. onDestroyView unregisters the same listeners.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.listener.AssetRefreshListener;
import com.cw.gamebox.listener.BalanceRefreshListener;
import com.cw.gamebox.listener.LoginStateListener;
import com.cw.gamebox.listener.ReloadListener;
import com.cw.gamebox.listener.SettingRedPointListener;
import com.cw.gamebox.listener.UserInfoListener;
import com.cw.gamebox.listener.UserUpdateListener;
import com.cw.gamebox.model.UpdateInfo;
import com.cw.gamebox.model.AssetSummary;
import com.cw.gamebox.model.WalletInfo;
import com.cw.gamebox.model.MineData;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.UserUpdateEvent;
import com.cw.gamebox.model.ThirdPartyAccount;
import com.cw.gamebox.ui.BindWechatActivity;
import com.cw.gamebox.ui.ChooseAmountActivity;
import com.cw.gamebox.ui.GiftPackListActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.MyGameListTabActivity;
import com.cw.gamebox.ui.SettingActivity;
import com.cw.gamebox.ui.TicketListActivity;
import com.cw.gamebox.ui.TransactionListActivity;
import com.cw.gamebox.ui.UserFollowListActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.WalletInfoActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.helper.BorderTransformation;
import com.cw.gamebox.view.StableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click handler for every tappable view, a reserve-list listener so it can
 * redraw the game strip, and a no-op scroll listener.
 */
public class TabMineFragment extends Fragment implements View.OnClickListener, MyGameListReserveFragment.ReserveListener, StableScrollView.ScrollListener {

	/**
	 * "0" counts as unset. Both onActivityCreated and refreshMineView replace an empty or "0"
	 * value with the application's region code, and every request and launched screen receives
	 * this value as "regioncode".
	 */
	private String regionCode = "0";// 区域编码
	private View rootView;
	private LoginStateListener loginStateListener;
	private ReloadListener reloadListener;
	private AssetRefreshListener assetRefreshListener;
	private UserUpdateListener userUpdateListener;
	private BalanceRefreshListener balanceRefreshListener;
	private SettingRedPointListener settingRedPointListener;
	private UserInfoListener userInfoListener;

	/**
	 * Static, so it is shared by every instance and outlives the view. setVipRedCount writes it,
	 * refreshMineView reads it to show the VIP dot, and a tap on the VIP entry resets it to 0.
	 */
	private static int vipRedCount;

	private ViewGroup mygameIconLayout;
	/**
	 * Sized in initViews to the child count of the matching layout, so the number of icons that
	 * can show equals the number of ImageViews in the layout, whatever the server sends.
	 */
	private ImageView mygameIcons[];
	private TextView mygameBalanceText;
	private int mygameIconCount;

	private ViewGroup ticketIconLayout;
	private ImageView ticketIcons[];
	private TextView ticketBalanceText;
	private int ticketIconCount;

	private ViewGroup giftpackIconLayout;
	private ImageView giftpackIcons[];
	private TextView giftpackBalanceText;
	private int giftpackIconCount;

	private TextView nicknameText;
	private TextView userIdText;
	private TextView vipLevelText;
	private TextView bindPhoneText;
	private View bindPhoneButton;
	private TextView bindWechatText;
	private View bindWechatButton;
	private TextView introText;
	private View unloginView;
	private TextView updateKeyText;
	private View genderIcon;

	private TextView balanceText;

	private ImageView headIcon;
	private TextView headOverlayText;
	/**
	 * The session token seen at the end of the last refreshUserInfo. It stays null until the first
	 * call, and a change in it is what triggers an asset reload.
	 */
	private String lastToken;

	private TextView rechargeText;
	private TextView rechargeRecordText;

	private LinearLayout updateInfoLayout;
	private TextView currentVersionText;
	private TextView newVersionText;
	private View updateArrow;

	private View settingRedPoint;
	private View vipRedPoint;
	private StableScrollView scrollView;
	/**
	 * The last my-game summary passed to showMyGameIcons, kept so that onDataChanged can rebuild
	 * the strip when only the reserve list changed. clearDisplayedData sets it to null.
	 */
	private AssetSummary assetSummary;

	private boolean resumed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated tree is kept and returned again if the view is recreated, so the bound view
		// fields and their shown values survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine, container,
					false);
		}
		return rootView;
	}

	public static void setVipRedCount(int vipRedCount) {
		// The new count is only shown on the next refreshMineView; the dot is not updated here.
		TabMineFragment.vipRedCount = vipRedCount;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Precedence for the region: first a non-null "regioncode" intent extra, then the
		// application's code if the result is still empty or "0". For example, with no extra the
		// field stays "0" and is replaced by the application value.
		if (getActivity() != null && getActivity().getIntent() != null) {
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null && bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
				this.regionCode = bundle.getString("regioncode");
			}
		}
		if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
			regionCode = GameBoxApplication.getInstance().regionCode;
		}

		// Must run before the listeners are registered and before updateSettingRedPoint, because
		// those touch view fields that are null until initViews assigns them.
		initViews();
		updateSettingRedPoint();
		loginStateListener = new LoginStateListener(getActivity()) {
			@Override
			public void onLogout() {
				// On logout only the asset and balance figures are reset; the header is redrawn by
				// refreshUserInfo through the reload or user-info callbacks.
				clearDisplayedData();
			}
		};
		loginStateListener.register();
		reloadListener = new ReloadListener(getActivity()) {
			@Override
			public void onReload() {
				// A general reload refetches both assets and balance, while onUserReload only
				// redraws the header, which itself refetches the balance when logged in.
				loadAssetSummary();
				loadBalance();
			}

			@Override
			public void onUserReload() {
				refreshUserInfo();
			}
		};
		reloadListener.register();
		assetRefreshListener = new AssetRefreshListener(getActivity()) {
			@Override
			public void onRefresh() {
				loadAssetSummary();
			}
		};
		assetRefreshListener.register();
		userUpdateListener = new UserUpdateListener(getActivity()) {
			@Override
			public void onUserUpdated(UserUpdateEvent userUpdateEvent) {
				loadAssetSummary();
			}
		};
		userUpdateListener.register();
		balanceRefreshListener = new BalanceRefreshListener(getActivity()) {
			@Override
			public void onRefresh() {
				loadBalance();
			}
		};
		balanceRefreshListener.register();
		settingRedPointListener = new SettingRedPointListener(getActivity()) {
			@Override
			public void onRefresh() {
				// This callback only hides the settings dot; it is shown again only through
				// updateSettingRedPoint.
				settingRedPoint.setVisibility(View.GONE);
			}
		};
		settingRedPointListener.register();
		userInfoListener = new UserInfoListener(getActivity()) {
			@Override
			public void onRefresh() {
				refreshUserInfo();
			}
		};
		userInfoListener.register();
		// Lets onDataChanged redraw the game strip when the reserve list changes. The listener is
		// removed in onDestroyView.
		MyGameListReserveFragment.addListener(this);
		// Deferred by 100 ms on the main thread. The isAdded check matters because getResources
		// and getString need an attached fragment and would throw after detachment.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					updateKeyText.setText(getResources().getString(R.string.mine_item_update, GameBoxApplication.getAppVersion()));
					refreshMineView();
				}
			}
		}, 100);
	}

	/**
	 * Text shows "0" and every icon is hidden, but the three icon layouts keep their visibility.
	 * Dropping assetSummary means a later onDataChanged counts only reserve games.
	 */
	private void clearDisplayedData() {
		assetSummary = null;
		balanceText.setText("0");

		mygameBalanceText.setText("0");
		ticketBalanceText.setText("0");
		giftpackBalanceText.setText("0");
		for (ImageView icon: mygameIcons) {
			icon.setVisibility(View.GONE);
		}
		for (ImageView icon: ticketIcons) {
			icon.setVisibility(View.GONE);
		}
		for (ImageView icon: giftpackIcons) {
			icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the region to the mine-info endpoint. A reply that is not a JSONObject is ignored
	 * silently, and a failure shows a toast only when the callback's showMessage flag is set.
	 */
	private void loadAssetSummary() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCode);
		HttpClient.request(getActivity(), ApiUrls.MINE_INFO, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object data, String raw) {
				dismissProgressBar();
				if(data instanceof JSONObject) {
					MineData mineSummary = new MineData((JSONObject) data);
					showAssetSummary(mineSummary);
				}
			}

			@Override
			public void onFailure(int errorCode, boolean showMessage, int status, String msg) {
				dismissProgressBar();
				if (showMessage) {
					GameBoxApplication.showToast(msg);
				}
			}

			private void dismissProgressBar() {
			}
		});
	}

	private void loadBalance() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCode);
		HttpClient.request(getActivity(), ApiUrls.WALLET_INFO, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object data, String raw) {
				dismissProgressBar();
				if(data instanceof JSONObject) {
					WalletInfo balanceResponse = new WalletInfo((JSONObject) data);
					WalletInfo.WalletBalance balanceInfo = balanceResponse.getBalanceInfo();
					// A null balance block or an empty balance string leaves the previous text in
					// place, for example the "0" written by clearDisplayedData.
					if (balanceInfo != null && !TextUtils.isEmpty(balanceInfo.getBalance())) {
						balanceText.setText(balanceInfo.getBalance());
					}
				}
			}

			@Override
			public void onFailure(int errorCode, boolean showMessage, int status, String msg) {
				dismissProgressBar();
				if (showMessage) {
					GameBoxApplication.showToast(msg);
				}
			}

			private void dismissProgressBar() {
			}
		});
	}

	private void showMyGameIcons(AssetSummary ucAssetsummary) {
		// Cached before any check, so even a null summary replaces the earlier one.
		assetSummary = ucAssetsummary;
		List<String> iconList = new ArrayList<>();
		// The count adds the server's total, not its icon count, to the number of reserve games,
		// while the icon list is the server URLs followed by reserve URLs. Example: total 5 with 3
		// URLs plus 2 reserve games shows "7" and queues 5 URLs, of which only as many as there
		// are ImageViews appear.
		int reserveSize = 0;
		// A server summary with no icon URLs contributes nothing, not even its total.
		if (ucAssetsummary != null && ucAssetsummary.getIconUrls().size() > 0) {
            reserveSize += ucAssetsummary.getTotal();
            iconList.addAll(ucAssetsummary.getIconUrls());
		}
		// Reads MyGameListReserveFragment's static fields directly and skips them while it is
		// still loading, so the strip can briefly show server games only until onDataChanged
		// fires.
		if (!MyGameListReserveFragment.loading && MyGameListReserveFragment.reserveGames != null && MyGameListReserveFragment.reserveGames.size() > 0) {
			reserveSize += MyGameListReserveFragment.reserveGames.size();
			for (GameInfo2 reserveGame : MyGameListReserveFragment.reserveGames) {
				// Null games are skipped for icons but were already counted in reserveSize above.
				if (reserveGame != null) {
					iconList.add(reserveGame.getIconUrl());
				}
			}
		}
		// When nothing qualifies, the method returns without touching the views, so the old count
		// and icons stay on screen.
		if (reserveSize > 0 && iconList.size() > 0) {
			mygameIconLayout.setVisibility(View.VISIBLE);
			mygameBalanceText.setText(getString(R.string.int2string, reserveSize));
			for (int i = 0; i < mygameIcons.length; i++) {
				if (i < iconList.size()) {
					// When images may not load, the view is still made visible with whatever
					// drawable it already holds.
					if (NetworkUtils.canLoadImage(mygameIcons[i])) {
						Glide.with(mygameIcons[i]).load(iconList.get(i))
								.placeholder(R.drawable.bg_icon_on_loading)
								.error(R.drawable.bg_icon_on_loading)
								.fallback(R.drawable.bg_icon_on_loading)
								.apply(NetworkUtils.getImageOptions())
								.into(mygameIcons[i]);
					}
					mygameIcons[i].setVisibility(View.VISIBLE);
				} else {
					mygameIcons[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void showGiftPackIcons(AssetSummary giftpackAssetsummary) {
		// Same pattern as the game strip but server-only. A null summary or one with no URLs
		// leaves the previous state, and the count shown is getTotal, which may exceed the number
		// of icons.
		if (giftpackAssetsummary != null && giftpackAssetsummary.getIconUrls().size() > 0) {
			giftpackIconLayout.setVisibility(View.VISIBLE);
			giftpackBalanceText.setText(getString(R.string.int2string, giftpackAssetsummary.getTotal()));
			for (int i = 0; i < giftpackIcons.length; i++) {
				if (i < giftpackAssetsummary.getIconUrls().size()) {
					if (NetworkUtils.canLoadImage(giftpackIcons[i])) {
						Glide.with(giftpackIcons[i])
								.load(giftpackAssetsummary.getIconUrls().get(i))
								.placeholder(R.drawable.bg_icon_on_loading)
								.error(R.drawable.bg_icon_on_loading)
								.fallback(R.drawable.bg_icon_on_loading)
								.apply(NetworkUtils.getImageOptions())
								.into(giftpackIcons[i]);
					}
					giftpackIcons[i].setVisibility(View.VISIBLE);
				} else {
					giftpackIcons[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void showTicketIcons(AssetSummary ticketAssetsummary) {
		if (ticketAssetsummary != null && ticketAssetsummary.getIconUrls().size() > 0) {
			ticketIconLayout.setVisibility(View.VISIBLE);
			// Unlike the other two strips, the count is made by string concatenation rather than
			// the int2string resource.
			ticketBalanceText.setText("" + ticketAssetsummary.getTotal());
			for (int i = 0; i < ticketIcons.length; i++) {
				if (i < ticketAssetsummary.getIconUrls().size()) {
					if (NetworkUtils.canLoadImage(ticketIcons[i])) {
						Glide.with(ticketIcons[i])
								.load(ticketAssetsummary.getIconUrls().get(i))
								.placeholder(R.drawable.bg_icon_on_loading)
								.error(R.drawable.bg_icon_on_loading)
								.fallback(R.drawable.bg_icon_on_loading)
								.apply(NetworkUtils.getImageOptions())
								.into(ticketIcons[i]);
					}
					ticketIcons[i].setVisibility(View.VISIBLE);
				} else {
					ticketIcons[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void showAssetSummary(MineData mineSummary) {
		if (mineSummary == null) {
			return;
		}
		// Each strip is filled independently, and a null MineData returns before any strip is
		// touched.
		AssetSummary ticketAssetsummary = mineSummary.getTicketSummary();
		AssetSummary giftpackAssetsummary = mineSummary.getGiftPackSummary();
		showMyGameIcons(mineSummary.getMyGameSummary());
		showGiftPackIcons(giftpackAssetsummary);
		showTicketIcons(ticketAssetsummary);
	}

	// 缓存达到 500MB 时显示设置红点
	public void updateSettingRedPoint() {
		// Only sizes containing "MB" are handled, by dropping the last two characters. For
		// example, "512.3MB" becomes 512.3, which is at least 500, so the dot shows; "80MB" hides
		// it. Other strings leave the dot as it was, and text that then fails to parse hides it.
		String clearedSize = GameBoxApplication.getCacheSize();
		if (clearedSize.contains("MB")) {
			clearedSize = clearedSize.substring(0, clearedSize.length() - 2);
			try {
				double clearedSizeM = Double.parseDouble(clearedSize);
				if (clearedSizeM >= 500) {
					settingRedPoint.setVisibility(View.VISIBLE);
				} else {
					settingRedPoint.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				settingRedPoint.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		// The host must be MainActivity, because the cast at the end of this method throws
		// ClassCastException otherwise.
		super.onResume();
		resumed = true;
        // Runs 500 ms later and gives up if the view is gone or not visible, so a tab that is
        // hidden at that moment does not refresh.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getView() == null || !isVisible()) {
                    return;
                }
                refreshUserInfo();
                // A session that is not logged out while the application holds no account is
                // treated as broken. It is logged out, the cached user, game list and session are
                // cleared, and the login screen opens.
                if (!UserSession.isLoggedOut(getActivity()) && GameBoxApplication.getUserAccount() == null) {
                    UserSession.logout(getActivity());
                    GameBoxApplication.clearUserInfo();
                    GameBoxApplication.clearGameList();
                    GameBoxApplication.clearLoginSession();
                    GameBoxApplication.showToast(R.string.tips_account_abnormal);
                    LoginActivity.start(getActivity(), regionCode);
                }
            }
        }, 500);
		((MainActivity) getActivity()).isInitReady(false);
	}

	public void refreshMineView() {
		// Does nothing unless the application's init state is 1. Update status 0 or 3 shows the
		// plain version row, 1 or 2 shows the current and new version with an arrow, and any other
		// value leaves the rows as they were.
		if (GameBoxApplication.getInstance().getInitState() == 1) {
			if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
				regionCode = GameBoxApplication.getInstance().regionCode;
			}
			UpdateInfo versionInfo = GameBoxApplication.getInstance().getUpdateInfo();
			if (versionInfo != null) {
				if (versionInfo.getStatus() == 0) {
					updateKeyText.setVisibility(View.VISIBLE);
					updateInfoLayout.setVisibility(View.GONE);
					updateArrow.setVisibility(View.GONE);
				} else if (versionInfo.getStatus() == 1 || versionInfo.getStatus() == 2) {
					updateKeyText.setVisibility(View.GONE);
					updateInfoLayout.setVisibility(View.VISIBLE);
					updateArrow.setVisibility(View.VISIBLE);
					currentVersionText.setText("版本 " + GameBoxApplication.getAppVersion());
					newVersionText.setText(versionInfo.getTitle());
				} else if (versionInfo.getStatus() == 3) {
					updateKeyText.setVisibility(View.VISIBLE);
					updateInfoLayout.setVisibility(View.GONE);
					updateArrow.setVisibility(View.GONE);
				}
			}
			// Both fetches are asynchronous, so the balance and the strips may fill in either
			// order.
			loadBalance();
			loadAssetSummary();
			if (vipRedCount > 0) {
				vipRedPoint.setVisibility(View.VISIBLE);
			} else {
				vipRedPoint.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		// Requires getView() to be non-null, which holds once onCreateView has returned. Every
		// child of the three icon layouts is cast to ImageView, so any other child type would
		// throw ClassCastException.
		mygameIconLayout = (ViewGroup) getView().findViewById(R.id.mine_item_mygame_icon_layout);
		mygameIconCount = mygameIconLayout.getChildCount();
		mygameIcons = new ImageView[mygameIconCount];
		for (int i = 0; i < mygameIconCount; i++) {
			mygameIcons[i] = (ImageView) mygameIconLayout.getChildAt(i);
		}

		ticketIconLayout = (ViewGroup) getView().findViewById(R.id.ticket_game_icon_layout);
		ticketIconCount = ticketIconLayout.getChildCount();
		ticketIcons = new ImageView[ticketIconCount];
		for (int i = 0; i < ticketIconCount; i++) {
			ticketIcons[i] = (ImageView) ticketIconLayout.getChildAt(i);
		}

		giftpackIconLayout = (ViewGroup) getView().findViewById(R.id.giftpack_game_icon_layout);
		giftpackIconCount = giftpackIconLayout.getChildCount();
		giftpackIcons = new ImageView[giftpackIconCount];
		for (int i = 0; i < giftpackIconCount; i++) {
			giftpackIcons[i] = (ImageView) giftpackIconLayout.getChildAt(i);
		}

		nicknameText = (TextView) getView().findViewById(R.id.head_usename_id);
		vipLevelText = (TextView) getView().findViewById(R.id.head_vip_level);
		userIdText = (TextView) getView().findViewById(R.id.head_userid);
		bindPhoneText = (TextView) getView().findViewById(R.id.head_bindphone);
		bindPhoneButton = getView().findViewById(R.id.head_bindphone_btn);
		bindWechatText = (TextView) getView().findViewById(R.id.head_bindwechat);
		bindWechatButton = getView().findViewById(R.id.head_bindwechat_btn);
		introText = (TextView) getView().findViewById(R.id.head_user_introduction);
		unloginView = getView().findViewById(R.id.head_unlogin_id);
		updateKeyText = (TextView) getView().findViewById(R.id.mine_item_update_key);
		genderIcon = getView().findViewById(R.id.head_user_gender);

		updateInfoLayout = (LinearLayout) getView().findViewById(R.id.mine_item_update_info_layout);
		currentVersionText = (TextView) getView().findViewById(R.id.mine_item_update_info_current_version);
		newVersionText = (TextView) getView().findViewById(R.id.mine_item_update_info_new_version);
		updateArrow = getView().findViewById(R.id.mine_item_update_arrow);

		rechargeText = (TextView) getView().findViewById(R.id.purse_recharge);
		rechargeRecordText = (TextView) getView().findViewById(R.id.check_recharge_record_txt);
		balanceText = (TextView) getView().findViewById(R.id.purse_balance);
		headIcon = (ImageView) getView().findViewById(R.id.head_icon_id);
		headOverlayText = (TextView) getView().findViewById(R.id.head_icon_overlay);
		settingRedPoint = getView().findViewById(R.id.setting_red_point);
		vipRedPoint = getView().findViewById(R.id.mine_item_vip_center_red_point);
		scrollView = (StableScrollView) getView().findViewById(R.id.mine_layout_scrollview);
		mygameBalanceText = (TextView) getView()
				.findViewById(R.id.mygame_balance);
		ticketBalanceText = (TextView) getView()
				.findViewById(R.id.ticket_balance);
		giftpackBalanceText = (TextView) getView()
				.findViewById(R.id.giftpack_balance);
		// Every listener set here points to onClick, which dispatches on the view id.
		headIcon.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		vipLevelText.setOnClickListener(this);
		introText.setOnClickListener(this);
		bindPhoneButton.setOnClickListener(this);
		bindWechatButton.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		rechargeRecordText.setOnClickListener(this);
		unloginView.setOnClickListener(this);
		getView().findViewById(R.id.mine_item_dynamic).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_vip_center).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_user_follow).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_binging_wechat).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_giftpack).setOnClickListener(this);
		getView().findViewById(R.id.btn_public_topbar_setting).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_update).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_mygame).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_ticket).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_wallet).setOnClickListener(this);
		getView().findViewById(R.id.mine_item_help).setOnClickListener(this);

		scrollView.setOnScrollListener(this);
		scrollView.setCanScrollVertically(true);
	}

	@Override
	public void onClick(View v) {
		// Taps first pass the shared ClickGuard throttle and then the host's init check; either
		// one failing drops the tap silently.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		if (!((MainActivity) getActivity()).isInitReady(true)) {
			return;
		}
		// Handled before the other branches, and it opens the bind screen without any login check.
		if (v.getId() == R.id.mine_item_binging_wechat || v.getId() == R.id.head_bindwechat_btn) {
			BindWechatActivity.start(getActivity(), regionCode);
			return;
		}
		if (v.getId() == R.id.head_icon_id) {
			UserAccount account = GameBoxApplication.getUserAccount();
			// A profile needs both an application account and a session that is not logged out;
			// otherwise the user gets a toast and the login screen.
			if (account != null && !UserSession.isLoggedOut(getActivity())) {
				UserHomepageActivity.launch(getActivity(), account.getUserId(),
						regionCode);
			} else {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), regionCode);
			}
		} else if (v.getId() == R.id.mine_item_giftpack) {// 我的礼包
			// Gift packs and tickets check only the session state, not the application account.
			if (UserSession.isLoggedOut(getActivity())) {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), regionCode);
			} else {
				Intent giftIntent = new Intent(getActivity(), GiftPackListActivity.class);
				giftIntent.putExtra("ismygiftpack", true);
				giftIntent.putExtra("regioncode", regionCode);
				getActivity().startActivity(giftIntent);
			}
		} else if (v.getId() == R.id.btn_public_topbar_setting) {// 设置
			Intent setIntent = new Intent(getActivity(), SettingActivity.class);
			setIntent.putExtra("regioncode", regionCode);
			getActivity().startActivity(setIntent);
		} else if (v.getId() == R.id.mine_item_update) {// 版本更新
			// After the dialog is requested, the row is synced with the same status mapping as
			// refreshMineView.
			GameBoxApplication.showUpdateDialog(getActivity(), true, true);
			UpdateInfo versionInfo = GameBoxApplication.getInstance().getUpdateInfo();
			if (versionInfo != null) {
				if (versionInfo.getStatus() == 0) {
					updateKeyText.setVisibility(View.VISIBLE);
					updateInfoLayout.setVisibility(View.GONE);
					updateArrow.setVisibility(View.GONE);
				} else if (versionInfo.getStatus() == 1
						|| versionInfo.getStatus() == 2) {
					updateKeyText.setVisibility(View.GONE);
					updateInfoLayout.setVisibility(View.VISIBLE);
					updateArrow.setVisibility(View.VISIBLE);
					currentVersionText.setText("版本" + GameBoxApplication.getAppVersion());
					newVersionText.setText(versionInfo.getTitle());
				} else if (versionInfo.getStatus() == 3) {
					updateKeyText.setVisibility(View.VISIBLE);
					updateInfoLayout.setVisibility(View.GONE);
					updateArrow.setVisibility(View.GONE);
				}
			}
		} else if (v.getId() == R.id.mine_item_help) {// 帮助
			String weburl = GameBoxApplication.getInstance().getHelpUrl();
			// The help URL comes from the application, and visiting it is recorded there before
			// the web screen opens.
			GameBoxApplication.getInstance().setHelpVisited(true);
			Intent webIntent = new Intent(getActivity(), WebActivity.class);
			webIntent.putExtra("weburlkey", weburl);
			getActivity().startActivity(webIntent);
		} else if (v.getId() == R.id.mine_item_mygame) {// 我的游戏
			// My games, wallet, recharge and settings open with no login check.
			MyGameListTabActivity.start(getActivity(), regionCode);
		} else if (v.getId() == R.id.mine_item_ticket) {// 优惠券
			if (UserSession.isLoggedOut(getActivity())) {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), regionCode);
			} else {
				Intent ticketIntent = new Intent(getActivity(),
						TicketListActivity.class);
				ticketIntent.putExtra("regioncode", regionCode);
				getActivity().startActivity(ticketIntent);
			}
		} else if (v.getId() == R.id.mine_item_wallet) {// 我的钱包
			Intent walletIntent = new Intent(getActivity(),
					WalletInfoActivity.class);
			walletIntent.putExtra("regioncode", regionCode);
			getActivity().startActivity(walletIntent);
		} else if (v.getId() == R.id.head_bindphone_btn) {// 绑定手机号
			// Opens only for a logged-in account with an empty phone; in every other case the tap
			// does nothing.
			if(!UserSession.isLoggedOut(getActivity())){
				UserAccount account = GameBoxApplication.getUserAccount();
				if (account != null && TextUtils.isEmpty(account.getPhone())) {
					Intent bindingPhoneIntent = new Intent(getActivity(), BindingPhoneActivity.class);
					bindingPhoneIntent.putExtra("jumpFlag", true);
					bindingPhoneIntent.putExtra("regioncode", regionCode);
					getActivity().startActivity(bindingPhoneIntent);
				}
			}
		} else if (v.getId() == R.id.head_unlogin_id) {
			LoginActivity.start(getActivity(), regionCode);
		} else if (v.getId() == R.id.purse_recharge) { // 充值
			Intent intent = new Intent(getActivity(),
					ChooseAmountActivity.class);
			intent.putExtra("regioncode", regionCode);
			// Launched with the fragment's startActivity instead of the activity's, unlike most
			// branches.
			startActivity(intent);
		} else if (v.getId() == R.id.check_recharge_record_txt) {  // 充值记录
			Intent intent = new Intent(getActivity(),
					TransactionListActivity.class);
			intent.putExtra("TransactionTypeKey", 1);
			intent.putExtra("regioncode", regionCode);
			startActivity(intent);
		} else if(v.getId() == R.id.head_usename_id|| v.getId() == R.id.head_user_introduction) {
			UserAccount account = GameBoxApplication.getUserAccount();
			if (account != null && !UserSession.isLoggedOut(getActivity())) {
				UserHomepageActivity.launch(getActivity(), account.getUserId(), regionCode);
			} else {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), regionCode);
			}
		} else if (v.getId() == R.id.mine_item_dynamic) {
			UserAccount account = GameBoxApplication.getUserAccount();
			if (account != null && !UserSession.isLoggedOut(getActivity())) {
				UserHomepageActivity.launch(getActivity(), account.getUserId(), regionCode);
			} else {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), regionCode);
			}
		} else if (v.getId() == R.id.mine_item_vip_center || v.getId() == R.id.head_vip_level) {
			// Clearing the static count keeps the dot hidden through later refreshMineView calls
			// until setVipRedCount sets it again.
			VipCenterActivity.start(getActivity(), regionCode);
			vipRedCount = 0;
			vipRedPoint.setVisibility(View.GONE);
		} else if (v.getId() == R.id.mine_item_user_follow) {
			if (GameBoxApplication.getUserAccount() != null && !UserSession.isLoggedOut(getActivity())) {
				UserFollowListActivity.start(getActivity(), regionCode);
			} else {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getActivity(), regionCode);
			}
		}
	}

	/**
	 * The account is rebuilt from the AccountHelper JSON rather than taken from the application. A
	 * JSON failure falls through to the logged-out layout even while the session is logged in.
	 */
	private void refreshUserInfo() {
		// Three outcomes: a logged-in session with parseable JSON gets the full header and a
		// balance fetch, while a parse failure or a logged-out session gets the same guest layout.
		if (!UserSession.isLoggedOut(getActivity())) {
			UserAccount account = null;
			try {
				AccountHelper.init(getActivity());
				account = new UserAccount(new JSONObject(AccountHelper.getAccountJson(getActivity())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (account != null) {
				userIdText.setVisibility(View.VISIBLE);
				nicknameText.setVisibility(View.VISIBLE);
				vipLevelText.setVisibility(View.VISIBLE);
				introText.setVisibility(View.VISIBLE);
				unloginView.setVisibility(View.GONE);
				// A null nickname becomes "", and an empty nickname shows the "not set" hint
				// instead of text.
				String nickname = account.getNickname() == null ? "" : account.getNickname();
				userIdText.setText(
						"ID: " + account.getUserId());
				nicknameText.setText(nickname);
				if (nickname.length() == 0) {
					nicknameText
							.setHint(R.string.string_nickname_not_set);
				} else {
					nicknameText.setHint("");
				}
				if (account.getVipLevel() != null) {
					vipLevelText.setVisibility(View.VISIBLE);
					vipLevelText.setText("V" + account.getVipLevel());
					// Backgrounds step by tier: 13 and above, 9 to 12, 5 to 8, 1 to 4, and
					// anything lower. For example, V10 gets the level-9 background.
					if (account.getVipLevel() >= 13) {
						vipLevelText
								.setBackgroundResource(R.drawable.bg_vip_level_13);
					} else if (account.getVipLevel() >= 9) {
						vipLevelText
								.setBackgroundResource(R.drawable.bg_vip_level_9);
					} else if (account.getVipLevel() >= 5) {
						vipLevelText
								.setBackgroundResource(R.drawable.bg_vip_level_5);
					} else if (account.getVipLevel() >= 1) {
						vipLevelText
								.setBackgroundResource(R.drawable.bg_vip_level_1);
					} else {
						vipLevelText
								.setBackgroundResource(R.drawable.bg_vip_level_0);
					}
				} else {
					vipLevelText.setVisibility(View.GONE);
				}
				introText.setText(account.getIntroduction() != null ? account.getIntroduction() : "");
				if (!TextUtils.isEmpty(account.getPhone())) {
					bindPhoneText.setVisibility(View.VISIBLE);
					bindPhoneButton.setVisibility(View.GONE);
					// Keeps the first three characters and masks the next four. For example,
					// "12345678901" becomes "123****8901"; a phone shorter than 7 characters shows
					// as an empty string.
					bindPhoneText.setText(maskMiddle(account.getPhone(), 3, 4));
				} else {
					bindPhoneText.setVisibility(View.GONE);
					bindPhoneButton.setVisibility(View.VISIBLE);
				}
				ThirdPartyAccount wechatInfo = account.getThirdPartyAccount();
				if (wechatInfo != null && !TextUtils.isEmpty(wechatInfo.getNickname())) {
					bindWechatText.setVisibility(View.VISIBLE);
					bindWechatButton.setVisibility(View.GONE);
					bindWechatText.setText(wechatInfo.getNickname());
				} else {
					bindWechatText.setVisibility(View.GONE);
					bindWechatButton.setVisibility(View.VISIBLE);
				}
				// The avatar is circle-cropped, then given a 1 dp white border. If images may not
				// load, the previous picture stays.
				if (!TextUtils.isEmpty(account.getAvatarUrl())) {
					if (NetworkUtils.canLoadImage(headIcon)) {
						Glide.with(headIcon)
								.asBitmap()
								.load(account.getAvatarUrl())
								.placeholder(
										R.drawable.ic_mine_head_default)
								.error(R.drawable.ic_mine_head_default)
								.fallback(R.drawable.ic_mine_head_default)
								.apply(RequestOptions.circleCropTransform())
								.transform(
										new BorderTransformation(
												BorderTransformation
														.dpToPx(
																headIcon.getContext(),
																1),
												ContextCompat
														.getColor(
																headIcon.getContext(),
																R.color.public_color_white)))
								.into(headIcon);
					}
				} else {
					headIcon.setImageResource(R.drawable.ic_mine_head_default);
				}
				if (account.getGender() == 1) {
					genderIcon.setVisibility(View.VISIBLE);
					genderIcon.setBackgroundResource(R.drawable.ic_male);
				} else if (account.getGender() == 2) {
					genderIcon.setVisibility(View.VISIBLE);
					genderIcon.setBackgroundResource(R.drawable.ic_female);
				} else {
					genderIcon.setVisibility(View.GONE);
				}
				// Verify states other than the three handled leave the overlay as it was.
				if (account.getVerifyState() == UserAccount.VERIFY_PASSED) {
					headOverlayText.setVisibility(View.GONE);
				} else if (account.getVerifyState() == UserAccount.VERIFY_FAILED) {// 审核失败
					headOverlayText.setVisibility(View.VISIBLE);
					headOverlayText.setText(R.string.string_verify_failure);
					headOverlayText.setBackgroundResource(R.drawable.bg_round_image_overlay_red);
				} else if (account.getVerifyState() == UserAccount.VERIFY_PENDING) {// 等待审核
					headOverlayText.setVisibility(View.VISIBLE);
					headOverlayText.setText(R.string.string_verify_doing);
					headOverlayText.setBackgroundResource(R.drawable.bg_round_image_overlay_black);
				}
				// Only the logged-in path fetches the balance here.
				loadBalance();
			} else {
				nicknameText.setVisibility(View.GONE);
				vipLevelText.setVisibility(View.GONE);
				introText.setVisibility(View.GONE);
				userIdText.setVisibility(View.GONE);
				genderIcon.setVisibility(View.GONE);
				bindPhoneText.setVisibility(View.GONE);
				bindPhoneButton.setVisibility(View.GONE);
				bindWechatText.setVisibility(View.GONE);
				bindWechatButton.setVisibility(View.GONE);
				unloginView.setVisibility(View.VISIBLE);
				headOverlayText.setVisibility(View.GONE);
				headIcon.setImageResource(R.drawable.ic_mine_head_default);
			}
		} else {
			nicknameText.setVisibility(View.GONE);
			vipLevelText.setVisibility(View.GONE);
			introText.setVisibility(View.GONE);
			userIdText.setVisibility(View.GONE);
			genderIcon.setVisibility(View.GONE);
			bindPhoneText.setVisibility(View.GONE);
			bindPhoneButton.setVisibility(View.GONE);
			bindWechatText.setVisibility(View.GONE);
			bindWechatButton.setVisibility(View.GONE);
			unloginView.setVisibility(View.VISIBLE);
			headOverlayText.setVisibility(View.GONE);
			headIcon.setImageResource(R.drawable.ic_mine_head_default);
		}

		// 登录状态变化时重新加载资产
		if (lastToken == null && UserSession.isLoggedOut(getActivity())) {
			// Assets reload on the first call while logged out, or whenever the token differs from
			// the last one seen. A first call while logged in does not reload here, because
			// lastToken is still null.
			loadAssetSummary();
		} else if (lastToken != null
				&& !lastToken.equals(UserSession.getToken(getActivity()))) {
			loadAssetSummary();
		}
		// Stored after the comparison so that the next call compares against this one.
		lastToken = UserSession.getToken(getActivity());
	}

	/**
	 * Returns "" when the input is null, when start or length is not positive, or when the string
	 * is shorter than start + length. Otherwise the characters at positions start to start +
	 * length - 1 become '*'. For example, ("abcdefg", 3, 4) gives "abc****".
	 */
	public static String maskMiddle(String org, int start, int length) {
		StringBuilder result = new StringBuilder();
		if (org != null && org.length() >= start + length && start > 0 && length > 0) {
			for (int i = 0; i < org.length(); i++) {
				if (start <= i && i < start + length) {
					result.append('*');
				} else {
					result.append(org.charAt(i));
				}
			}
		}
		return result.toString();
	}

	@Override
	public void onDestroyView() {
		// Each field is set to null after unregistering, so a repeated call skips it instead of
		// unregistering twice.
		if (loginStateListener != null) {
			loginStateListener.unregister();
			loginStateListener = null;
		}
		if (reloadListener != null) {
			reloadListener.unregister();
			reloadListener = null;
		}
		if (assetRefreshListener != null) {
			assetRefreshListener.unregister();
			assetRefreshListener = null;
		}
		if (userUpdateListener != null) {
			userUpdateListener.unregister();
			userUpdateListener = null;
		}
		if (balanceRefreshListener != null) {
			balanceRefreshListener.unregister();
			balanceRefreshListener = null;
		}
		if (settingRedPointListener != null) {
			settingRedPointListener.unregister();
			settingRedPointListener = null;
		}
		if (userInfoListener != null) {
			userInfoListener.unregister();
			userInfoListener = null;
		}
		// Stops the reserve list from calling onDataChanged on this fragment once its view is
		// gone.
		MyGameListReserveFragment.removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDataChanged(List<GameInfo2> mList) {
		// Ignores the argument and rebuilds from the cached server summary plus
		// MyGameListReserveFragment's static reserve list.
		showMyGameIcons(assetSummary);
	}

	@Override
	public void onScrollChanged(int scrollY) {
	}

}

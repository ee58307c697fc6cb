/*
 * Shows one gift pack's details and, when one is supplied, the game it belongs to, and lets the
 * user claim the pack, copy its code, share it or open related screens. A GiftPack passed in the
 * launching intent is drawn at once by bindData, and each resume or pull-to-refresh sends a fresh
 * info request through refreshInfo. Results arrive through bindWrapper, handleReceiveResult and
 * onSelected, which write back into the shared giftPackInfo and gameInfo fields and the views. Two
 * receivers are registered in onCreate and must be unregistered in onDestroy, so that pair of
 * calls has to stay balanced.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.account.activity.LoginActivity;
import com.example.ewansocialsdk.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.EWJavascriptWebViewClient;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.model.HomeInfo;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.receiver.PackageFinishReceiver;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.example.ewansocialsdk.share.ShareManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GiftPackInfoActivity extends TrackedActivity implements
		View.OnClickListener, GiftPackSelectListener, OnRefreshListener {
	private RelativeLayout giftpackCodeLayout;

	private TextView codeText;

	private TextView codeCopyButton;

	private RelativeLayout entryGameInfoButton;

	private ImageView moreButton;

	/**
	 * Bitmap used for sharing; shareGift does nothing while it is null, and bindData sets it to
	 * null when the pack has no share icon URL.
	 */
	Bitmap shareBitmap;

	private ImageView itemIcon;

	private TextView itemName;

	private TextView itemButton;

	private TextView itemRemark;

	private ProgressBar itemProgressBar;

	private TextView itemProgressText;

	private SwipeRefreshLayout refreshLayout;

	private TextView infoTitle;

	private TextView infoSource;

	private TextView contentSource;

	private TextView deadlineSource;

	private WebView infoWebView;

	private View downloadLayout;

	TextView downloadButton;

	ProgressBar downloadProgressBar;

	ProgressDialog progressDialog;

	// view data

	GiftPack giftPackInfo;

	/**
	 * Game attached to the pack; stays null until bindData receives a game, which is why the
	 * game-related click branches check it first.
	 */
	Game gameInfo;

	// receiver and network request

	private DownloadReceiver infoLoader;

	private PackageFinishReceiver statusLoader;

	private DisplayImageOptions imageOptions;

	/**
	 * Set by refreshInfo; hideRefreshProgress does nothing while this is true.
	 */
	boolean requestStarted = false;

	private boolean showGamekey = true;

	/**
	 * Region code from the intent's "regioncode" extra; sent with the info request and forwarded
	 * to the game info screen.
	 */
	private String regionCode = "0";

	// region code

	String pageRegionCode = "0";

	/**
	 * Whether onResume has already run once; only the first resume shows the full-screen refresh
	 * progress view.
	 */
	private boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftpack_info);
		setPageId("11");
		// Passes this page's id, set on the line above, so the order of these two calls matters.
		PhotoActivity.setPendingRegionCode(pageId);

		// Views must be looked up before bindData runs below, because bindData writes into them.
		initViews();

		imageOptions = (new DisplayImageOptions.Builder())
				.showImageOnLoading(R.drawable.bg_icon_on_loading).cacheInMemory(true).cacheOnDisk(true).build();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			if (extras.containsKey("regioncode")) {
				// A present key can still map to null, so the default "0" is kept in that case.
				if (extras.getString("regioncode") != null) {
					regionCode = extras.getString("regioncode");
				}
			}

			if (extras.containsKey("GiftPackinfoShowGamekey")) {
				showGamekey = extras.getBoolean("GiftPackinfoShowGamekey", true);
			}

			if (extras.containsKey("GiftPackinfokey")) {
				giftPackInfo = (GiftPack) extras.getSerializable("GiftPackinfokey");
				// Game is passed as null here, so the download area stays in its layout default
				// until a later bind supplies a game.
				bindData(giftPackInfo, null);
			}
		}

		infoLoader = new GiftPackInfoDownloadListener(this, this);
		infoLoader.register();

		statusLoader = new GiftPackInfoRetryTask(this, this);
		statusLoader.register();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (giftPackInfo != null) {

			// Later resumes rely on the swipe layout's own spinner instead of the larger progress
			// view.
			if (!resumed) {
				findViewById(R.id.refresh_progress).setVisibility(
						View.VISIBLE);
			}

			refreshLayout.setRefreshing(true);

			refreshInfo(giftPackInfo.getGiftPackId());
		}
		// Runs on every resume, even without a pack, so the button reflects download or install
		// changes made while the screen was away; it does nothing while gameInfo is null.
		updateDownloadButton(this, gameInfo, downloadButton,
				downloadProgressBar);

		resumed = true;
	}

	@Override
	protected void onDestroy() {
		// Fields are cleared after unregistering so the activity no longer holds the listener
		// objects.
		infoLoader.unregister();
		infoLoader = null;

		statusLoader.unregister();
		statusLoader = null;

		super.onDestroy();
	}

	@SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
	private void initViews() {
		giftpackCodeLayout = (RelativeLayout) findViewById(R.id.giftpack_code_layout);
		itemIcon = (ImageView) findViewById(R.id.item_icon);
		itemButton = (TextView) findViewById(R.id.item_btn);
		itemName = (TextView) findViewById(R.id.item_name);
		itemRemark = (TextView) findViewById(R.id.item_remark);
		itemProgressBar = (ProgressBar) findViewById(R.id.item_progress_bar);
		itemProgressText = (TextView) findViewById(R.id.item_progress_txt);

		entryGameInfoButton = (RelativeLayout) findViewById(R.id.giftpack_entry_gameinfo_btn);
		moreButton = (ImageView) findViewById(R.id.giftpack_more_btn);

		giftpackCodeLayout = (RelativeLayout) findViewById(R.id.giftpack_code_layout);
		codeText = (TextView) findViewById(R.id.giftpack_code_txt);
		codeCopyButton = (TextView) findViewById(R.id.giftpack_code_copy_btn);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

		infoTitle = (TextView) findViewById(R.id.giftpack_info_title);
		infoSource = (TextView) findViewById(R.id.giftpack_info_source);
		contentSource = (TextView) findViewById(R.id.giftpack_content_source);
		deadlineSource = (TextView) findViewById(R.id.giftpack_deadline_source);
		infoWebView = (WebView) findViewById(R.id.giftpack_info_web);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout
				.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		// Default font size for the pack detail HTML comes from a dimension resource in pixels.
		infoWebView.getSettings()
				.setDefaultFontSize(
						getResources().getDimensionPixelSize(
								R.dimen.public_web_textsize_small));

		WebSettings settings = infoWebView.getSettings();
		settings.setAppCacheEnabled(false);

		settings.setSaveFormData(true);

		settings.setPluginState(WebSettings.PluginState.OFF);

		settings.setPluginsEnabled(false);

		settings.setAllowFileAccess(false);

		// JavaScript is turned on so the page can call the interface registered below under the
		// name "OnImageClickListener"; the same client object also serves as the WebViewClient.
		settings.setJavaScriptEnabled(true);

		EWJavascriptWebViewClient client = new EWJavascriptWebViewClient(this);
		infoWebView.addJavascriptInterface(client, "OnImageClickListener");
		infoWebView.setWebViewClient(client);

		itemButton.setOnClickListener(this);

		codeCopyButton.setOnClickListener(this);

		entryGameInfoButton.setOnClickListener(this);

		moreButton.setOnClickListener(this);

		downloadLayout = findViewById(R.id.giftpack_info_download_layout);

		downloadButton = (TextView) findViewById(R.id.btn_game_info_download);

		downloadProgressBar = (ProgressBar) findViewById(R.id.progress_game_info_download);
	}

	/**
	 * Unpacks a combined result into its pack and game and binds both at once.
	 */
	void bindWrapper(HomeInfo info) {
		bindData(info.getGiftPack(), info.getGame());
	}

	/**
	 * Each section is skipped when its argument is null, so a call with only one of them leaves
	 * the other section's views unchanged.
	 */
	private void bindData(GiftPack giftPack, Game game) {

		/*
		 * Gift pack info
		 */

		if (giftPack != null) {
			giftPackInfo = giftPack;

			String deadlineSourceStr = "";

			if (giftPack.getEndDate() != null) {
				// Shown as a plain date by default; the check below replaces it with the long-term
				// text.
				deadlineSourceStr = TimeUtil.format(
						giftPack.getEndDate(), "yyyy-MM-dd");
				SimpleDateFormat dateformat1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					// An all-zero timestamp marks a pack with no expiry; the default lenient
					// SimpleDateFormat parses it to a real Date instead of throwing, and an end
					// date equal to that Date switches the text to the long-term string.
					date = dateformat1.parse("0000-00-00 00:00:00");
					if (giftPack.getEndDate().equals(date)) {
						deadlineSourceStr = getString(R.string.string_long_term_effective);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			deadlineSource.setText(getString(R.string.giftpack_validity_txt,
					deadlineSourceStr));

			// giftpack detail
			String infoSourceStr = null;

			if (!StringUtils.isEmpty(giftPack.getOpenHours())) {
				// Comma-separated open hours are shown one per line, for example "a,b" becomes "a"
				// and "b" on two lines.
				if (giftPack.getOpenHours().indexOf(",") != -1) {
					infoSourceStr = giftPack.getOpenHours().replaceAll(",",
							"\n");
				} else {
					infoSourceStr = giftPack.getOpenHours();
				}
			}
			infoSource.setText(infoSourceStr);

			// contentSource
			contentSource.setText(giftPack.getRemark());

			String packDetail = giftPack.getPackDetail();

			// Empty or whitespace-only detail leaves the web view with whatever it already shows.
			if (!(packDetail == null || packDetail.trim().length() == 0)) {
				// Wraps the server HTML in a div that sets line height and text color; with a null
				// base URL, relative links in the detail have nothing to resolve against.
				StringBuilder marginBuilder = new StringBuilder(
						"<div style='line-height:20px;color:#404040;'>");
				marginBuilder.append(packDetail).append("</div>");
				String margin = marginBuilder.toString();
				infoWebView.loadDataWithBaseURL(null, margin, "text/html",
						"utf-8", null);
			}

			ImageLoader
					.getInstance()
					.displayImage(giftPackInfo.getPackIconUrl(), itemIcon, imageOptions);

			// With a share icon URL a background loader thread is started; without one the bitmap
			// is cleared so sharing stays off.
			if (!StringUtils.isEmpty(giftPackInfo.getShareIconUrl())) {
				new Thread(new GiftPackInfoLoader(this)).start();
			} else {
				shareBitmap = null;
			}

			itemName.setText(giftPackInfo.getPackName());

			itemRemark.setText(giftPackInfo.getRemark());

			GameUtils.setGiftPackButton(this, itemButton,
					giftPackInfo.getType());

			if (!StringUtils.isEmpty(giftPackInfo.getPackCode())) {
				giftpackCodeLayout.setVisibility(View.VISIBLE);
				String content = getResources().getString(
						R.string.giftpack_receive_code_tip,
						giftPackInfo.getPackCode());
				// Finds where the code sits inside the formatted tip so only the code is colored;
				// for code "AB12" in "Code: AB12" the span covers positions 6 to 10.
				int statInt = content.indexOf(giftPackInfo.getPackCode());
				Spannable span = new SpannableString(content);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.public_main_color_2)), statInt, statInt
						+ giftPackInfo.getPackCode().length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				codeText.setText(span);
			} else {
				giftpackCodeLayout.setVisibility(View.GONE);
			}

			// Bar max is the total count and progress the claimed count, so the bar fills as more
			// packs are taken.
			itemProgressBar.setMax(giftPackInfo.getTotalNums());
			itemProgressBar.setProgress(giftPackInfo.getExpNums());

			String progressString = itemProgressText.getContext().getString(
					R.string.giftpack_progress_txt, 0);

			if (giftPackInfo.getTotalNums() != 0) {
				// Integer percentage; with 1 of 300 claimed, 100/300 rounds down to 0, and the
				// check below raises it to 1 so any claim shows as at least 1%.
				int per = giftPackInfo.getExpNums() * 100
						/ giftPackInfo.getTotalNums();

				if (per == 0 && giftPackInfo.getExpNums() > 0) {
					per = 1;
				}
				progressString = itemProgressText.getContext().getString(
						R.string.giftpack_progress_txt, per);
			} else {
				progressString = itemProgressText.getContext().getString(
						R.string.giftpack_progress_txt, 0);
			}

			itemProgressText.setText(progressString);
		}

		/*
		 * Game Info
		 */
		if (game != null) {
			// The download area only becomes visible once a game is known.
			downloadLayout.setVisibility(View.VISIBLE);
			gameInfo = game;

			// The game is prepared with its app name and download state before the button reads
			// that state.
			DownloadHelper.fillAppName(gameInfo);
			DownloadHelper.attachDownloadBean(gameInfo);

			updateDownloadButton(this, gameInfo, downloadButton,
					downloadProgressBar);
		}
	}

	private void requestGiftPackInfo(long giftPackId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCode);
		params.put("giftpackid", Long.toString(giftPackId));

		// Info request with command CODE_110008; the callback object is built with this activity
		// and not stored.
		new GiftPackInfoRequestCallback(this, this, PacketConfig.CODE_110008,
				params);
	}

	/**
	 * Routes a claim result by status: 0 and 7 show the server message or a default text, the
	 * other listed codes open the claim popup, and any unlisted status is ignored.
	 */
	void handleReceiveResult(GiftRecord result) {

		switch (result.getStatus()) {
		case 0:
			String tip = result.getInfo();
			GameBoxApplication.showToast(tip == null ? "领取失败" : tip);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
			// The popup gets this activity as its result listener and this page's id before it
			// starts, so its result comes back through onSelected.
			GiftPackReceivePopupActivity.setResultListener(this);
			GiftPackReceivePopupActivity.setRegionCode(pageId);
			Intent intent = new Intent(GiftPackInfoActivity.this,
					GiftPackReceivePopupActivity.class);
			intent.putExtra("GiftPackReceiveKey", result);
			startActivity(intent);
			break;
		case 7: // 用户被锁定
			String content = result.getInfo();
			GameBoxApplication.showToast(content == null ? "您的帐号被锁定" : content);
			break;
		}
	}

	private void receiveGiftPack(long giftPackId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("giftpackid", Long.toString(giftPackId));
		params.put("regioncode", pageRegionCode);
		// Verification and change codes are sent empty.
		params.put("validcode", "");
		params.put("changecode", "");

		// Any dialog from an earlier claim is closed first so only one is on screen.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		// The dialog cannot be cancelled by the user, so it stays until code elsewhere dismisses
		// it.
		progressDialog = ProgressDialog.show(GiftPackInfoActivity.this, null,
				getString(R.string.tips_processing), false, false);
		// Claim request with command CODE_110009.
		new GiftPackReceiveCallback(GiftPackInfoActivity.this, this,
				PacketConfig.CODE_110009, params);
	}

	private void refreshInfo(long giftPackId) {
		// Flag is set before the request goes out, so hideRefreshProgress returns early while it
		// stays set.
		this.requestStarted = true;

		requestGiftPackInfo(giftPackId);
	}

	/**
	 * Stops the swipe spinner and, when the big progress view is showing, shrinks it to its center
	 * over 100 ms and hides it.
	 */
	final void hideRefreshProgress() {
		if (requestStarted) {
			return;
		}

		refreshLayout.setRefreshing(false);

		View view = findViewById(R.id.refresh_progress);

		if (view.getVisibility() == View.VISIBLE) {
			ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
					.5f);
			anim.setDuration(100);
			view.setAnimation(anim);
			anim.startNow();
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets label, background and progress from the game's download status; a null game leaves the
	 * views unchanged, and any status with no case here keeps the current label.
	 */
	final void updateDownloadButton(Context context, Game game,
			TextView button, ProgressBar progressBar) {
		if (game != null) {
			int status = DownloadHelper.getGameStatus(context, game);

			// Status 0, downloading, has no case here; its label is set further down together with
			// the percentage.
			switch (status) {
			case 1: // paused
				button.setText("继续");
				break;
			case 2: // downloaded
				button.setText("安装");
				button.setBackgroundResource(R.drawable.bg_game_info_download_btn_not_installed);
				break;
			case 3: // installed
				button.setText("打开");
				button.setBackgroundResource(R.drawable.bg_game_info_download_btn_installed);
				break;
			case 4: // update available
				button.setText("升级");
				button.setBackgroundResource(R.drawable.bg_game_info_download_btn_not_installed);
				break;
			}

			// 0 is downloading, 1 is paused: both show the progress bar
			if (status == 0 || status == 1) {
				// Progress is read from the game's download task for both the downloading and the
				// paused state.
				long pos = game.getDownloadTask().getDownloadingSize();
				long len = game.getDownloadTask().getTotalSize();

				float percentage = 0;
				// A zero total leaves the percentage at 0 and avoids dividing by zero.
				if (len != 0) {
					// Percentage in float; 512 of 2048 bytes gives 25.0, shown as "下载中25.00%" and
					// as 25 on the bar.
					percentage = pos * 100f / len;
				}

				progressBar.setVisibility(View.VISIBLE);
				// The background is cleared so the progress bar behind the button shows through.
				button.setBackgroundColor(Color.TRANSPARENT);
				progressBar.setProgress((int) percentage);

				if (status == 0) {
					button.setText("下载中"
							+ new DecimalFormat("0.00").format(percentage) + "%");
				}
			} else {
				// INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
				// move.
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// All click handling is skipped when this call returns false.
		if (InitThreadLauncher.startOnce()) {
			if (v.getId() == R.id.btn_public_topbar_back
					|| v.getId() == R.id.topbar_title) {
				onBackPressed();
			} else if (v.getId() == R.id.btn_game_info_download) {

				if (gameInfo != null) {
					DownloadHelper.onGameMainButtonClick(this, gameInfo,
							Game.LEVEL_ONE, pageRegionCode);
				}

			} else if (v.getId() == R.id.giftpack_code_copy_btn) {
				// An empty token means no login, so the user is sent to login with this page's
				// region code.
				if (GameBoxApplication.getToken().isEmpty()) {
					GameBoxApplication.showToast(R.string.tips_please_login);
					Intent intent = new Intent(GiftPackInfoActivity.this,
							LoginActivity.class);
					intent.putExtra("regioncode", this.pageRegionCode);
					startActivity(intent);
				} else {
					// With a code already held the button copies it; with no code it starts a
					// claim instead.
					if (giftPackInfo.getPackCode() != null
							&& giftPackInfo.getPackCode().length() > 0) {
						// Devices older than Honeycomb only offer the older text clipboard
						// service.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(giftPackInfo.getPackCode());
						} else {
							android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData = ClipData.newPlainText(
									"acmegiftpack", giftPackInfo.getPackCode());
							clip.setPrimaryClip(clipData);
						}
						GameBoxApplication
								.showToast(R.string.string_has_copy);
					} else {
						receiveGiftPack(giftPackInfo.getGiftPackId());
					}
				}
			} else if (v.getId() == R.id.btn_public_topbar_share) {
				// shareBitmap may still be null here, in which case shareGift does nothing.
				if (giftPackInfo != null) {
					shareGift(giftPackInfo.getShareTitle(),
							giftPackInfo.getShareText(),
							giftPackInfo.getShareUrl(), shareBitmap,
							giftPackInfo.getShareIconUrl());
				}
			} else if (v.getId() == R.id.giftpack_entry_gameinfo_btn) {
				if (gameInfo != null) {
					Intent intent = new Intent(GiftPackInfoActivity.this,
							GameInfoActivity.class);
					intent.putExtra("regioncode", this.regionCode);
					intent.putExtra("index", 0);
					intent.putExtra("gameinfokey", gameInfo);
					startActivity(intent);
				}
			} else if (v.getId() == R.id.giftpack_more_btn) {
				if (gameInfo != null) {
					Intent intent = new Intent(GiftPackInfoActivity.this,
							GiftPackListActivity.class);
					intent.putExtra("regioncode", this.pageRegionCode);
					intent.putExtra("AppID", gameInfo.getAppId());
					intent.putExtra("GiftPackTagName", "0");
					intent.putExtra("GiftPackSearchWords", "");
					intent.putExtra("TopbarTitle", gameInfo.getAppName());
					startActivity(intent);
				}
			} else if (v.getId() == R.id.item_btn) {
				if (GameBoxApplication.getToken().isEmpty()) {
					GameBoxApplication.showToast(R.string.tips_please_login);
					Intent intent = new Intent(GiftPackInfoActivity.this,
							LoginActivity.class);
					intent.putExtra("regioncode", pageRegionCode);
					startActivity(intent);
				} else {
					// A claim request is sent only when GameUtils reports the pack as available.
					if (GameUtils.isGiftAvailable(giftPackInfo)) {
						receiveGiftPack(giftPackInfo.getGiftPackId());
					}
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Without a pack there is nothing to reload, so the spinner the gesture started is stopped
		// at once.
		if (giftPackInfo == null) {
			refreshLayout.setRefreshing(false);
			return;
		}
		refreshInfo(giftPackInfo.getGiftPackId());
	}

	private void shareGift(String title, String description, String url,
			Bitmap bitmap, String iconUrl) {

		// Nothing is shared until a share bitmap exists.
		if (bitmap != null) {
			// Image URL is reset first so a null iconUrl does not keep the URL from an earlier
			// share.
			ShareManager.getInstance().setImageUrl("");

			if (title != null) {
				ShareManager.getInstance().setTitle(title);
			}

			if (description != null) {
				ShareManager.getInstance().setDescription(description);
			}

			if (url != null) {
				ShareManager.getInstance().setUrl(url);
				ShareManager.getInstance().setCustomInfo(url);
			}

			if (bitmap != null) {
				ShareManager.getInstance().setBitmap(bitmap);
			}

			if (iconUrl != null) {
				ShareManager.getInstance().setImageUrl(iconUrl);
			}

			// Sharing only starts when the share manager reports it is ready; otherwise a toast
			// says setup has not finished.
			if (ShareManager.getInstance().isShared()) {
				ShareManager.getInstance().share(this, "", 17, "",
						new GiftPackShareListener(this));
			} else {
				GameBoxApplication.showToast("初始化没完成!");
			}

		}

	}

	/**
	 * Popup result: status 1 for this same pack stores the new record, code and fetch type, then
	 * redraws the button and code area the same way bindData does; status 1 for another pack is
	 * ignored, and any other status goes to handleReceiveResult.
	 */
	@Override
	public void onSelected(GiftRecord data) {
		if (data.getStatus() == 1) {
			if (data.getGiftPackId() == giftPackInfo.getGiftPackId()) {
				giftPackInfo.setRecordId(data.getRecordId());
				giftPackInfo.setPackCode(data.getPackCode());
				giftPackInfo.setType(data.getFetchType());

				// The updated pack is passed to the application's store after its new record id,
				// code and type are set.
				GameBoxApplication.addGame(giftPackInfo);

				GameUtils.setGiftPackButton(this, itemButton,
						data.getFetchType());

				if (!StringUtils.isEmpty(giftPackInfo.getPackCode())) {
					giftpackCodeLayout.setVisibility(View.VISIBLE);
					String content = getResources().getString(
							R.string.giftpack_receive_code_tip,
							giftPackInfo.getPackCode());
					int statInt = content.indexOf(giftPackInfo.getPackCode());
					Spannable span = new SpannableString(content);
					span.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.public_main_color_2)), statInt,
							statInt + giftPackInfo.getPackCode().length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					codeText.setText(span);
				} else {
					giftpackCodeLayout.setVisibility(View.GONE);
				}
			}
		} else {
			handleReceiveResult(data);
		}
	}
}

/*
 * Builds and drives a module of up to eight game slots, each with an icon, name, install button,
 * progress bar and gift marker. The constructor inflates the layout, fills the parallel slot
 * arrays, attaches an IconSpacingListener and registers a RecommendationDownloadListener, which
 * stays active until release(). bindData fills the slots from a GameListResult and tags each
 * slot's views with its Game. onClick and the download listener later read those tags back.
 * updateButtonState maps a DownloadHelper status to button text, colours and progress, and
 * refreshButtons reruns it for every bound game.
 */
package com.cw.gamebox.ui.module;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.home.GameTabFragment;

import java.util.List;

public class RecommendationModule implements View.OnClickListener {
	private GameListResult moduleData;
	/**
	 * Package-visible so the download listener can update entries; stays null until bindData
	 * receives a non-null list, and only its first eight games are shown.
	 */
	List<Game> games;

	private TextView titleView;
	private TextView moreView;
	/**
	 * Slot i in each of these parallel arrays belongs to the same game, and both listener classes
	 * rely on that index match.
	 */
	ImageView[] iconViews;
	private TextView[] nameViews;
	TextView[] installButtons;
	ProgressBar[] progressBars;
	View widthReferenceView;
	private View[] giftPacketIcons;
	private DownloadReceiver downloadListener;
	private View rootView;
	private DisplayImageOptions imageOptions = null;
	/**
	 * Passed to the detail screen and to DownloadHelper on clicks; stays "0" unless setRegionCode
	 * is called.
	 */
	private String regionCode = "0";
	boolean spacingAdjusted = false;
	Activity activity;

	public RecommendationModule(Activity activity) {
		this.activity = activity;
		this.rootView = LayoutInflater
				.from(this.activity).inflate(
						R.layout.view_module_recommendation, null);
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_icon_on_loading).cacheInMemory(true).cacheOnDisk(true).build();
		this.bindViews();
		// Must follow bindViews, because the listener reads widthReferenceView and iconViews.
		widthReferenceView.getViewTreeObserver().addOnPreDrawListener(new IconSpacingListener(this));
		this.downloadListener = new RecommendationDownloadListener(this,
				activity);
		// The receiver stays registered for the life of the module until release() is called.
		this.downloadListener.register();
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	private void bindViews() {
		this.titleView = (TextView) this.rootView
				.findViewById(R.id.module_title);
		this.moreView = (TextView) this.rootView
				.findViewById(R.id.module_more);
		this.widthReferenceView = this.rootView.findViewById(R.id.item_content_width_view);
		this.iconViews = new ImageView[] {
				(ImageView) this.rootView.findViewById(R.id.item_icon1),
				(ImageView) this.rootView.findViewById(R.id.item_icon2),
				(ImageView) this.rootView.findViewById(R.id.item_icon3),
				(ImageView) this.rootView.findViewById(R.id.item_icon4),
				(ImageView) this.rootView.findViewById(R.id.item_icon5),
				(ImageView) this.rootView.findViewById(R.id.item_icon6),
				(ImageView) this.rootView.findViewById(R.id.item_icon7),
				(ImageView) this.rootView.findViewById(R.id.item_icon8) };
		this.nameViews = new TextView[] {
				(TextView) this.rootView.findViewById(R.id.item_gamename1),
				(TextView) this.rootView.findViewById(R.id.item_gamename2),
				(TextView) this.rootView.findViewById(R.id.item_gamename3),
				(TextView) this.rootView.findViewById(R.id.item_gamename4),
				(TextView) this.rootView.findViewById(R.id.item_gamename5),
				(TextView) this.rootView.findViewById(R.id.item_gamename6),
				(TextView) this.rootView.findViewById(R.id.item_gamename7),
				(TextView) this.rootView.findViewById(R.id.item_gamename8) };
		this.installButtons = new TextView[] {
				(TextView) this.rootView.findViewById(R.id.item_install1),
				(TextView) this.rootView.findViewById(R.id.item_install2),
				(TextView) this.rootView.findViewById(R.id.item_install3),
				(TextView) this.rootView.findViewById(R.id.item_install4),
				(TextView) this.rootView.findViewById(R.id.item_install5),
				(TextView) this.rootView.findViewById(R.id.item_install6),
				(TextView) this.rootView.findViewById(R.id.item_install7),
				(TextView) this.rootView.findViewById(R.id.item_install8) };
		this.progressBars = new ProgressBar[] {
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar1),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar2),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar3),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar4),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar5),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar6),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar7),
				(ProgressBar) this.rootView.
						findViewById(R.id.item_progress_bar8)};
		this.giftPacketIcons = new View[] {
			this.rootView.findViewById(R.id.icon_has_giftpacket1),
			this.rootView.findViewById(R.id.icon_has_giftpacket2),
			this.rootView.findViewById(R.id.icon_has_giftpacket3),
			this.rootView.findViewById(R.id.icon_has_giftpacket4),
			this.rootView.findViewById(R.id.icon_has_giftpacket5),
			this.rootView.findViewById(R.id.icon_has_giftpacket6),
			this.rootView.findViewById(R.id.icon_has_giftpacket7),
			this.rootView.findViewById(R.id.icon_has_giftpacket8)};
	}

	/**
	 * Call it at most once, because the receiver field is cleared after unregistering.
	 */
	public void release() {
		this.downloadListener.unregister();
		this.downloadListener = null;
	}

	public void bindData(GameListResult moduleData) {
		this.moduleData = moduleData;
		// A null result or a null inner list returns early, so the title, the slots and the "more"
		// listener keep whatever they had before.
		if (this.moduleData == null || this.moduleData.getList() == null) {
			return;
		}
		this.games = this.moduleData.getList().getList();
		if (this.games != null) {
			// Download beans are attached before any slot is drawn, so updateButtonState sees the
			// current download state.
			DownloadHelper.fillAppNames(this.games);
			DownloadHelper.attachDownloadBeans(this.games);
			for (int i = 0; i < this.iconViews.length; i++) {
				// Tags are cleared first so an emptied slot no longer carries a game from an
				// earlier bind for onClick or the download listener to act on.
				this.iconViews[i].setTag(null);
				this.nameViews[i].setTag(null);
				this.installButtons[i].setTag(null);
				this.progressBars[i].setTag(null);
				this.giftPacketIcons[i].setTag(null);
				// Example: with five games, slots 0 to 4 show games and slots 5 to 7 are hidden;
				// INVISIBLE keeps their space in the layout.
				if (i < this.games.size()) {
					Game game = this.games.get(i);
					this.iconViews[i].setVisibility(View.VISIBLE);
					this.nameViews[i].setVisibility(View.VISIBLE);
					this.installButtons[i].setVisibility(View.VISIBLE);
					// The bar starts hidden; updateButtonState shows it only for status 0 or 1.
					this.progressBars[i].setVisibility(View.INVISIBLE);
					this.giftPacketIcons[i].setVisibility(
							game.isGiftPack() ? View.VISIBLE : View.INVISIBLE);
					ImageLoader.getInstance().displayImage(game.getIcon(),
							this.iconViews[i], this.imageOptions);
					this.nameViews[i].setText(game.getAppName());
					this.iconViews[i].setOnClickListener(this);
					this.nameViews[i].setOnClickListener(this);
					this.installButtons[i].setOnClickListener(this);
					this.iconViews[i].setTag(game);
					this.nameViews[i].setTag(game);
					this.installButtons[i].setTag(game);
					this.progressBars[i].setTag(game);
					this.giftPacketIcons[i].setTag(game);
					this.updateButtonState(this.activity, game,
							this.installButtons[i], this.progressBars[i]);
				} else {
					this.iconViews[i].setVisibility(View.INVISIBLE);
					this.nameViews[i].setVisibility(View.INVISIBLE);
					this.installButtons[i].setVisibility(View.INVISIBLE);
					this.progressBars[i].setVisibility(View.INVISIBLE);
					this.giftPacketIcons[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		this.titleView.setText(this.moduleData.getTitle());
		this.moreView.setOnClickListener(this);
	}

	public View getViewWithDescription(String description) {
		this.rootView.setContentDescription(description);
		return rootView;
	}

	/**
	 * Does nothing for a null game. Statuses 2 and 4 use the blue button and 3 the gray one. For 0
	 * and 1 the button gets white text, a transparent background and a visible bar. Any other
	 * status leaves the button untouched and only hides the bar.
	 */
	final void updateButtonState(Context context, Game game,
			TextView button, ProgressBar bar) {
		if (game != null) {
			// 0 downloading, 1 paused, 2 not installed, 3 installed, 4 update available
			int state = DownloadHelper.getGameStatus(context, game);
			switch (state) {
				case 2:
					button.setText("安装");
					button.setTextColor(0xffffffff);
					button.setBackgroundResource(R.drawable.bg_public_btn_blue);
					break;
				case 3:
					button.setText("打开");
					button.setTextColor(this.activity.getResources().
							getColor(R.color.public_textcolor_gray_dark));
					button.setBackgroundResource(R.drawable.bg_public_btn_gray_gradual);
					break;
				case 4:
					button.setText("升级");
					button.setTextColor(0xffffffff);
					button.setBackgroundResource(R.drawable.bg_public_btn_blue);
					break;
				case 0:
					button.setText("暂停");
					button.setTextColor(0xffffffff);
					break;
				case 1:
					button.setText("继续");
					button.setTextColor(0xffffffff);
					break;
				default:
					break;
			}
			if (state == 0 || state == 1) {
				bar.setVisibility(View.VISIBLE);
				button.setBackgroundColor(Color.TRANSPARENT);
				// Assumes the game has a download task whenever the status is 0 or 1.
				long temp1 = game.getDownloadTask().getDownloadingSize();
				long temp2 = game.getDownloadTask().getTotalSize();
				float progress = 0;
				// Percentage example: 30 of 120 bytes gives 100 * 30 / 120 = 25, and 25.9 would be
				// cut to 25 by the cast; a total size of 0 leaves progress at 0 instead of
				// dividing by zero.
				if (temp2 != 0) {
					progress = 100 * (float)temp1 / (float)temp2;
				}
				bar.setProgress((int)progress);
			} else {
				bar.setVisibility(View.INVISIBLE);
			}
		}
		return;
	}

	@Override
	public void onClick(View v) {
		// If InitThreadLauncher.startOnce() returns false, the click is dropped.
		if (!InitThreadLauncher.startOnce()) {
			return;
		}
		// Outside MainActivity the readiness check is skipped; inside it, isInitReady(true) must
		// report ready or the click is dropped.
		boolean isReady = !(activity instanceof MainActivity)
				|| ((MainActivity)activity).isInitReady(true);
		if (!isReady) {
			return;
		}
		// Slot views carry their Game as the tag from bindData; emptied slots have a null tag and
		// are ignored below.
		Object data = v.getTag();
		switch (v.getId()) {
			case R.id.module_more:
				// "More" acts only inside MainActivity, where the pending tab is set on
				// GameTabFragment before tab 2 is selected.
				if(activity instanceof MainActivity) {
					GameTabFragment.setPendingTab(2);
					((MainActivity) activity).selectTab(2);
				}
				break;
			case R.id.item_icon1:
			case R.id.item_gamename1:
			case R.id.item_icon2:
			case R.id.item_gamename2:
			case R.id.item_icon4:
			case R.id.item_gamename4:
			case R.id.item_icon3:
			case R.id.item_gamename3:
			case R.id.item_icon5:
			case R.id.item_gamename5:
			case R.id.item_icon6:
			case R.id.item_gamename6:
			case R.id.item_icon7:
			case R.id.item_gamename7:
			case R.id.item_icon8:
			case R.id.item_gamename8:
				if (data != null && data instanceof Game) {
					Game game = (Game)data;
					// The detail screen receives the game under "gameinfokey" and the region code
					// under "regioncode".
					Intent intent = new Intent(this.activity,
							GameInfoActivity.class);
					intent.putExtra("gameinfokey", game);
					intent.putExtra("regioncode", regionCode);
					this.activity.startActivity(intent);
				}
				break;
			case R.id.item_install1:
			case R.id.item_install2:
			case R.id.item_install4:
			case R.id.item_install3:
			case R.id.item_install5:
			case R.id.item_install6:
			case R.id.item_install7:
			case R.id.item_install8:
				if (data != null && data instanceof Game) {
					Game game = (Game)data;
					if (game == null) {
						return;
					}
					// The install button passes the tagged game, LEVEL_ONE and the region code to
					// DownloadHelper.
					DownloadHelper.onGameMainButtonClick(this.activity,
							game, game.LEVEL_ONE, this.regionCode);
				}
				break;
			default:
				break;
		}
		return;
	}

	/**
	 * Redraws buttons and bars for the first eight games without touching images, names or tags,
	 * and unlike bindData it does not reattach download beans.
	 */
	public void refreshButtons() {
		if (this.games != null) {
			DownloadHelper.fillAppNames(this.games);
			for (int i = 0; i < this.iconViews.length; i++) {
				if (i < this.games.size()) {
					Game game = this.games.get(i);
					this.updateButtonState(this.activity, game,
							this.installButtons[i], this.progressBars[i]);
				}
			}
		}
		return;
	}
}

/*
 * Shows a pull-to-refresh list of gift packs, headed by up to four game shortcuts, and lets the
 * user open or claim a pack. loadGiftPacks sends a list request whose GiftPackListCallback clears
 * the refreshing or loadingMore flag and passes the result to showGiftPacks, which merges it into
 * giftPacks and keeps firstId and lastId as paging anchors. Claiming goes through receiveGiftPack,
 * whose dialog stays up until GiftPackReceiveCallback hands the record to handleReceiveResult; the
 * popup may report back through onSelected. Later resumes post a RefreshTask that compares the
 * cached account with the current token.
 */
package com.cw.gamebox.ui.home;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.adapter.GiftPackAdapter2;
import com.cw.gamebox.adapter.GiftPackListener;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.GiftPackReceivePopupActivity;
import com.cw.gamebox.ui.GiftPackSelectListener;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for header clicks, list item clicks, per-pack buttons from the adapter,
 * popup results and swipe refreshes, all wired up in initViews.
 */
public class GiftPackFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, GiftPackListener,
		GiftPackSelectListener, OnRefreshListener {

	SwipeRefreshLayout refreshLayout; // 下拉列表控件
	GiftPackAdapter2 adapter; // 礼包列表适配器
	private View footerView; // 礼包列表底部状态条
	private TextView footerText; // 底部状态条提示信息

	/**
	 * Game objects for the header; only the first four are shown, one per slot.
	 */
	private List headerGames;
	/**
	 * Its measured width is the total space PreDrawLayoutListener shares out among the four icons.
	 */
	View contentWidthView;
	ImageView[] icons; // 刷选游戏图标控件列表
	private TextView[] gameNameViews; // 刷选游戏名称控件列表
	private TextView[] remarkViews; // 刷选游戏备注控件列表

	/**
	 * At most one exists at a time: receiveGiftPack cancels any earlier one, and
	 * GiftPackReceiveCallback cancels and clears it.
	 */
	ProgressDialog progressDialog; // 领礼进度对话框
	/**
	 * Token seen at the last foreground check; RefreshTask compares it with the current token to
	 * choose between a full reload and only syncing claimed states.
	 */
	String lastAccount;

	/**
	 * Set by showGiftPacks from each response's size against its maxCount; when true the footer
	 * shows the no-more text, otherwise the loading text.
	 */
	boolean hasMore = false; // 为true时表示已没有更多
	List giftPacks = new ArrayList(); // 礼包列表
	/**
	 * Anchor for refresh requests; 0 until the first non-empty response.
	 */
	long firstId = 0; // 列表第一个礼包的id
	/**
	 * Anchor for load-more requests; while it is 0, loadMore sends nothing.
	 */
	long lastId = 0; // 列表最后一个礼包的id
	/**
	 * The callback clears this before calling hideRefreshProgress, which does nothing while the
	 * flag is set.
	 */
	boolean refreshing = false; // 刷新中
	boolean loadingMore = false; // 加载更多中
	/**
	 * Replaced by the string argument of each list response; claim requests and launched
	 * activities carry it.
	 */
	String regionCode = "0"; // 区域码
	/**
	 * Sent with every list request; stays "0" unless the host intent supplies a non-null value.
	 */
	private String intentRegionCode = "0"; // 从intent中获取的要加载的区域Code
	boolean layoutAdjusted = false; // 刷选游戏图标间距是否已经调整
	private DisplayImageOptions imageLoadOptions = null; // 网络图片加载配置
	private boolean resumed = false; // 实现onResume的标识符

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_item_giftpack, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a non-null regioncode extra replaces the default.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null && bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
			intentRegionCode = bundle.getString("regioncode");
		}

		// Header icons show a placeholder while loading and are cached in memory and on disk.
		imageLoadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_icon_on_loading).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// initViews must run before refresh, because refresh uses refreshLayout.
		initViews();
		// The centered progress view covers the first load; hideRefreshProgress shrinks it and
		// hides it.
		getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
		refresh();

	}

	// 第一次显示不做网络刷新，后台进入前台，判断用户是否有切换
	@Override
	public void onResume() {
		// Later resumes defer the account check by 500 ms through RefreshTask.
		if (!resumed) {
			lastAccount = GameBoxApplication.getToken();
		} else {
			new Handler().postDelayed(new RefreshTask(this), 500);
		}
		resumed = true;

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the swipe spinner and asks for packs relative to firstId, which is 0 on the first
	 * load.
	 */
	public void refresh() {
		refreshLayout.setRefreshing(true);
		requestRefresh(firstId);
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
		ListView giftPacksListView = (ListView) getView().findViewById(R.id.giftpack_list);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View listViewHeader = inflater.inflate(R.layout.header_manager_list_choice_game, null);
		contentWidthView = listViewHeader.findViewById(R.id.item_content_width_view);
		// The three arrays are index-aligned: slot i of each belongs to the same header game, and
		// setHeaderGames relies on this.
		icons = new ImageView[] { (ImageView) listViewHeader.findViewById(R.id.item_icon1),
				(ImageView) listViewHeader.findViewById(R.id.item_icon2),
				(ImageView) listViewHeader.findViewById(R.id.item_icon3),
				(ImageView) listViewHeader.findViewById(R.id.item_icon4) };
		gameNameViews = new TextView[] { (TextView) listViewHeader.findViewById(R.id.item_gamename1),
				(TextView) listViewHeader.findViewById(R.id.item_gamename2),
				(TextView) listViewHeader.findViewById(R.id.item_gamename3),
				(TextView) listViewHeader.findViewById(R.id.item_gamename4) };
		remarkViews = new TextView[] { (TextView) listViewHeader.findViewById(R.id.item_remark1),
				(TextView) listViewHeader.findViewById(R.id.item_remark2),
				(TextView) listViewHeader.findViewById(R.id.item_remark3),
				(TextView) listViewHeader.findViewById(R.id.item_remark4) };
		contentWidthView.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
		// The header is added with null data, so onItemClick gets null for it and ignores it.
		giftPacksListView.addHeaderView(listViewHeader, null, true);
		footerView = inflater.inflate(R.layout.footer_public_list_loading, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
		giftPacksListView.addFooterView(footerView);
		// The adapter shares the giftPacks list, so every change to it needs notifyDataSetChanged.
		adapter = new GiftPackAdapter2(giftPacks, false, this);
		giftPacksListView.setAdapter(adapter);
		giftPacksListView.setOnItemClickListener(this);
		giftPacksListView.setOnScrollListener(new GiftPackScrollListener(this));
	}

	/**
	 * The flag is set before the load, so a finishing call that arrives first cannot stop the
	 * spinner early.
	 */
	void requestRefresh(long giftPackId) {
		refreshing = true;
		loadGiftPacks(giftPackId, LoadType.REFRESH);
	}

	private void requestLoadMore(long giftPackId) {
		loadingMore = true;
		loadGiftPacks(giftPackId, LoadType.LOADMORE);
	}

	// 隐藏礼包刷新进度条
	final void hideRefreshProgress() {
		// Callbacks can arrive after the view is gone, and then there is nothing to update.
		if ((getActivity() == null) || (getView() == null)) {
			return;
		}
		
		// 如果还有转圈刷新，就等待转圈刷新完成
		if (refreshing) {
			return;
		}
		
		refreshLayout.setRefreshing(false);

		// The view shrinks to its center over 100 ms and is then set to GONE, so only the first
		// completed refresh animates it.
		View refreshProgressBar = getView().findViewById(R.id.refresh_progress);
		if (refreshProgressBar.getVisibility() == View.VISIBLE) {
			final float fromValue = 1;
			final float toValue = 0;
			final int fromXType = Animation.RELATIVE_TO_SELF;
			final float fromXValue = 0.5f;
			final int fromYType = Animation.RELATIVE_TO_SELF;
			final float fromYValue = 0.5f;
			final Animation anim = new ScaleAnimation(fromValue, toValue, fromValue, 
					toValue, fromXType, fromXValue, fromYType, fromYValue);
			anim.setDuration(100);
			refreshProgressBar.setAnimation(anim);
			anim.startNow();
			refreshProgressBar.setVisibility(View.GONE);
		}
	}

	// 结束加载更多
	final void finishLoadMore() {
		// Same guard as hideRefreshProgress, for responses that arrive after detach.
		if ((getActivity() == null) || (getView() == null)) {
			return;
		}

		// 如果还在加载更多，等待加载更多完成
		if (loadingMore) {
			return;
		}
		refreshLayout.setRefreshing(false);
	}

	// 显示礼包
	void showGiftPacks(GiftPackListResult result) {
		if ((getActivity() == null) || (getView() == null)) {
			return;
		}

		// A response without a list leaves the packs, anchors and footer as they were.
		if (result.getList() != null && result.getList().getList() != null) {

			footerView.setVisibility(View.VISIBLE);
			// 加载更多
			if (result.getList().getLoadType().equals(LoadType.LOADMORE)) {
				hasMore = result.getList().getList().size() >= result.getList().getMaxCount() ? false : true;
				giftPacks.addAll(result.getList().getList());
			}
			// 下拉刷新
			else if (result.getList().getLoadType().equals(LoadType.REFRESH)) {
				if (result.getList().getList().size() < result.getList().getMaxCount()) {
					if (giftPacks.size() == 0) {
						hasMore = true;
					}
				} else {
					giftPacks.clear();
					if (giftPacks.size() == 0) {
						hasMore = false;
					}
				}
				giftPacks.addAll(0, result.getList().getList());
			}

			footerText.setText(hasMore ? R.string.string_footer_no_more : R.string.string_footer_loading);

			// The anchors are read after the merge: the first pack's id feeds the next refresh and
			// the last pack's id feeds the next load-more.
			if (giftPacks.size() > 0) {
				firstId = ((GiftPack) giftPacks.get(0)).getGiftPackId();
				lastId = ((GiftPack) giftPacks.get(giftPacks.size() - 1)).getGiftPackId();
			} else {
				footerText.setText(R.string.string_footer_no_date);
			}

			adapter.notifyDataSetChanged();
		}
	}

	// 处理礼包领取的返回结果
	void handleReceiveResult(GiftRecord result) {
		if ((getActivity() == null) || (getView() == null)) {
			return;
		}

		// Statuses 0 and 7 only show a toast, using the server info or fixed text; 1–6 and 8 open
		// the receive popup; any other status does nothing.
		int status = result.getStatus();
		switch (status) {
		case 0:
			GameBoxApplication.showToast(result.getInfo() == null ? "领取失败" : result.getInfo());
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
			// The listener is registered before the popup starts, so the popup's choice comes back
			// through onSelected.
			GiftPackReceivePopupActivity.setResultListener(this);
			Intent intent = new Intent(getActivity(), GiftPackReceivePopupActivity.class);
			intent.putExtra("GiftPackReceiveKey", result);
			startActivity(intent);
			break;
		case 7:
			GameBoxApplication.showToast(result.getInfo() == null ? "您的帐号被锁定" : result.getInfo());
			break;
		}
	}

	// 加载礼包列表数据
	private void loadGiftPacks(long id, LoadType type) {
		// Until the application's init state is 1, no request is sent; the matching flag is still
		// cleared and its finishing method run, so the spinners stop.
		if (GameBoxApplication.getInstance().getInitState() != 1) {
			((MainActivity) getActivity()).isInitReady(false);

			if (type.equals(LoadType.REFRESH)) {
				refreshing = false;
				hideRefreshProgress();
			} else if (type.equals(LoadType.LOADMORE)) {
				loadingMore = false;
				finishLoadMore();
			}

			return;
		}

		// Refresh and load-more differ only in the anchor id and in the actiontype taken from
		// type.value; each request asks for 20 packs.
		Map params = new HashMap();
		params.put("giftpackid", String.valueOf(id));
		params.put("tagid", "0");
		params.put("actiontype", Integer.toString(type.value));
		params.put("appid", "0");
		params.put("maxcount", Integer.toString(20));
		params.put("words", "");
		params.put("position", "2");
		params.put("regioncode", intentRegionCode);

		// No reference is kept; the reply comes back through the callback's onJsonResult or
		// onStatus.
		new GiftPackListCallback(this, getActivity(), PacketConfig.CODE_110007, params, type);
	}

	// 领取礼包
	private void receiveGiftPack(long giftPackId) {
		// Claims use regionCode from the last list response, not intentRegionCode.
		Map params = new HashMap();
		params.put("regioncode", regionCode);
		params.put("giftpackid", Long.toString(giftPackId));
		params.put("validcode", "");
		params.put("changecode", "");

		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}

		// The dialog cannot be cancelled by the user, so it stays until the callback hides it.
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.tips_processing), false, false);
		new GiftPackReceiveCallback(this, getActivity(), PacketConfig.CODE_110009, params);
	}

	public void setHeaderGames(List games) {
		headerGames = games;
		// If this is called before initViews, the games are only stored and not shown.
		if (headerGames == null || icons == null) {
			return;
		}

		for (int i = 0; i < icons.length; i++) {
			// Tags are cleared first, so a slot with no game, or a remark with no gift text, has
			// no stale Game for onClick.
			icons[i].setTag(null);
			gameNameViews[i].setTag(null);
			remarkViews[i].setTag(null);

			if (i < headerGames.size()) {
				Game game = (Game) headerGames.get(i);

				icons[i].setVisibility(View.VISIBLE);
				gameNameViews[i].setVisibility(View.VISIBLE);
				remarkViews[i].setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(game.getIcon(), icons[i], imageLoadOptions);
				icons[i].setTag(game);
				icons[i].setOnClickListener(this);
				gameNameViews[i].setText(game.getAppName());
				gameNameViews[i].setTag(game);
				gameNameViews[i].setOnClickListener(this);
				// The remark is clickable only when there is non-empty gift text; otherwise its
				// tag stays null and onClick ignores it.
				if (game.getNums() != null && game.getNums().getGift() != null
						&& game.getNums().getGift().length() > 0) {
					remarkViews[i].setText(game.getNums().getGift());
					remarkViews[i].setTag(game);
					remarkViews[i].setOnClickListener(this);
				} else {
					remarkViews[i].setText("暂无礼包");
				}

			} else {
				// Unused slots become INVISIBLE and keep their space; with two games, slots 2 and
				// 3 are hidden.
				icons[i].setVisibility(View.INVISIBLE);
				gameNameViews[i].setVisibility(View.INVISIBLE);
				remarkViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onRefresh() {
		requestRefresh(firstId);
	}

	// 加载下一页
	public void loadMore() {
		// Nothing has been loaded yet, so only the spinner is stopped.
		if (lastId == 0) {
			refreshLayout.setRefreshing(false);
		} else {
			requestLoadMore(lastId);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!InitThreadLauncher.startOnce()) {
			return;
		}

		// The parent adapter also covers header and footer rows, and the instanceof check filters
		// them out.
		Object object = parent.getAdapter().getItem(position);
		if (object != null && object instanceof GiftPack) {
			GiftPack giftPack = (GiftPack) object;
			if (giftPack != null) {
				Intent intent = new Intent(getActivity(), GiftPackInfoActivity.class);
				intent.putExtra("regioncode", regionCode);
				intent.putExtra("GiftPackinfokey", giftPack);
				intent.putExtra("GiftPackinfoShowGamekey", true);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onGiftPackClick(GiftPack giftPack) {
		if (!InitThreadLauncher.startOnce() || getActivity() == null) {
			return;
		}

		if (getView() == null || !((MainActivity) getActivity()).isInitReady(true)) {
			return;
		}

		// An empty token sends the user to login; otherwise a claimable pack is claimed and any
		// other pack opens its details.
		if (GameBoxApplication.getToken().isEmpty()) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("regioncode", regionCode);
			startActivity(intent);
		} else if (GameUtils.isGiftAvailable(giftPack)) {
			receiveGiftPack(giftPack.getGiftPackId());
		} else if (giftPack != null) {
			Intent intent = new Intent(getActivity(), GiftPackInfoActivity.class);
			intent.putExtra("regioncode", regionCode);
			intent.putExtra("GiftPackinfokey", giftPack);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// 防抖动，加载异常的情况不允许点击
		if (!InitThreadLauncher.startOnce() || !((MainActivity) getActivity()).isInitReady(true)) {
			return;
		}

		// Only the twelve header views are handled, and each carries its slot's Game tag.
		if (view.getId() == R.id.item_icon1 || view.getId() == R.id.item_icon2 || view.getId() == R.id.item_icon3
				|| view.getId() == R.id.item_icon4 || view.getId() == R.id.item_gamename1
				|| view.getId() == R.id.item_gamename2 || view.getId() == R.id.item_gamename3
				|| view.getId() == R.id.item_gamename4 || view.getId() == R.id.item_remark1
				|| view.getId() == R.id.item_remark2 || view.getId() == R.id.item_remark3
				|| view.getId() == R.id.item_remark4) {

			Object object = view.getTag();

			if (object != null && object instanceof Game) {
				Game game = (Game) object;
				Intent intent = new Intent(getActivity(), GameInfoActivity.class);
				intent.putExtra("regioncode", regionCode);
				intent.putExtra("index", 1);
				intent.putExtra("gameinfokey", game);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onSelected(GiftRecord result) {
		// On status 1 the record's id, code and fetch type are copied into each matching pack,
		// which is also passed to addGame; any other status goes through handleReceiveResult.
		if (result.getStatus() == 1) {
			for (GiftPack gamePack : (List<GiftPack>) giftPacks) {
				if (result.getGiftPackId() == gamePack.getGiftPackId()) {
					gamePack.setRecordId(result.getRecordId());
					gamePack.setPackCode(result.getPackCode());
					gamePack.setType(result.getFetchType());
					GameBoxApplication.addGame(gamePack);
				}
			}

			adapter.notifyDataSetChanged();
		} else {
			handleReceiveResult(result);
		}

	}

}

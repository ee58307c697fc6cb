/*
 * Shows a paged, pull-to-refresh list of games fetched from the server for the list parameter
 * given to setFlagId, and sends taps on rows and their buttons to detail, download or uninstall
 * screens. refresh, onRefresh and the scroll-to-bottom loadMore all go through requestGames, which
 * hands a GameListRequest a reference to this fragment. That request's callbacks clear
 * isRefreshing or isLoadingMore, call finishRefresh or finishLoadMore, and pass page data to
 * applyGameList. gameList is shared with the adapter and with DownloadProgressListener, which
 * writes download state into its items. setFlagId has to be called before onActivityCreated,
 * because the initial load and refresh() run only for a nonzero flag.
 */
package com.cw.gamebox.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameActionListener;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.receiver.DownloadReceiver;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.ewansocialsdk.util.StringUtils;

/**
 * 游戏列表
 */
public class GameListFragment extends Fragment implements AdapterView.OnItemClickListener,
		GameActionListener, OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;// 刷新控件布局
	ListView gameListView;
	com.cw.gamebox.adapter.GameListAdapter2 adapter;
	private View footerView;// listView底部栏
	private TextView footerText;// 底部栏文字
	private DownloadReceiver downloadListener;// 下载事件监听
	/**
	 * Set from page sizes in applyGameList. While true, reaching the bottom of the list does not
	 * request another page.
	 */
	boolean noMore = false;// 没有更多数据
	/**
	 * Sent as "flagid" in every request. With 0, the initial load and refresh() do nothing.
	 */
	private Integer flagId = 0;
	/**
	 * App id of the first listed game, sent as "appid" on refresh. It stays 0 until a page
	 * arrives.
	 */
	private int firstItemId = 0;// 列表第一款游戏的id
	/**
	 * App id of the last listed game, sent as "appid" on load-more. While it is 0,
	 * scroll-triggered paging is off and loadMore only stops the spinner.
	 */
	private int lastItemId = 0;// 列表最后一款游戏的id（用于分页）
	/**
	 * Raw list of Game objects. The adapter reads it directly, so changes show only after
	 * adapter.refresh().
	 */
	List gameList = new ArrayList();
	boolean isRefreshing = false;
	boolean isLoadingMore = false;
	/**
	 * Region code reported by the last server response. It is forwarded to the screens opened from
	 * this list.
	 */
	String regionCode = "0";
	/**
	 * Region code from the host activity's intent. It is sent with every list request and stays
	 * "0" when the extra is absent or null.
	 */
	private String initialRegionCode = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_item_game, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("regioncode")) {
				if (bundle.getString("regioncode") != null) {
					initialRegionCode = bundle.getString("regioncode");
				}
			}
		}
		initViews();// 初始化界面
		// If onActivityCreated runs again, the old receiver is unregistered first, so only one
		// listener writes into gameList.
		if (downloadListener != null) {
			downloadListener.unregister();
		}
		downloadListener = new DownloadProgressListener(this, getActivity());
		downloadListener.register();
		// 初始化时加载数据
		if (!flagId.equals(0)) {
			getView().findViewById(R.id.refresh_progress).setVisibility(
					View.VISIBLE);
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Relies on onActivityCreated having created the listener. The field is nulled so the
		// receiver no longer holds this fragment.
		downloadListener.unregister();
		downloadListener = null;
		super.onDestroy();
	}

	public void refresh() {
		if (!flagId.equals(0)) {
			refreshLayout.setRefreshing(true);
			refreshGames(firstItemId, flagId);
		}
	}

	/**
	 * 设置列表参数
	 */
	public void setFlagId(Integer id) {
		flagId = id;
	}

	/**
	 * 初始化游戏列表界面
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout
				.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		gameListView = (ListView) getView().findViewById(R.id.game_list);

		// footer
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_public_list_loading, null);
		footerText = (TextView) footerView
				.findViewById(R.id.footer_loading_txt);
		// The footer is added before setAdapter, which older ListView versions require.
		gameListView.addFooterView(footerView);

		// The adapter is given gameList itself rather than a copy, and this fragment receives its
		// button callbacks.
		adapter = new com.cw.gamebox.adapter.GameListAdapter2(gameList, this,
				false, false);
		gameListView.setAdapter(adapter);
		gameListView.setOnItemClickListener(this);
		gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (refreshLayout != null) {
					// Pull-to-refresh is enabled only while the first row is at the top, so
					// scrolling up inside the list does not start a refresh.
					refreshLayout.setEnabled(firstVisibleItem == 0);
				}

				if (getView() != null) {
					if (lastItemId != 0) {
						// totalItemCount includes the footer. For example, with 20 games plus the
						// footer, firstVisibleItem 15 and 6 visible rows give 21 >= 21, which
						// triggers loadMore.
						if (totalItemCount > 0
								&& firstVisibleItem + visibleItemCount >= totalItemCount
								&& !isLoadingMore && !noMore) { // 滑到底部后自动加载新的数据
							loadMore();
						}
					}
				}
			}

		});
	}

	/**
	 * 刷新游戏列表
	 * 
	 * @param lowerID
	 *            列表起始游戏ID
	 * @param flagID
	 *            列表参数
	 */
	private void refreshGames(int lowerID, int flagID) {
		// The flag is set before the request so that finishRefresh ignores calls until a callback
		// clears it.
		isRefreshing = true;
		requestGames(lowerID, flagID, LoadType.REFRESH);
	}

	/**
	 * 分页加载更多游戏
	 * 
	 * @param lowerID
	 *            列表起始游戏ID
	 * @param flagID
	 *            列表参数
	 */
	private void loadMoreGames(int lowerID, int flagID) {
		isLoadingMore = true;
		requestGames(lowerID, flagID, LoadType.LOADMORE);
	}

	/**
	 * 结束列表刷新
	 */
	final void finishRefresh() {
		if (getActivity() == null)
			return;
		if (getView() == null)
			return;
		// 刷新步骤：结束下拉刷新状态；结束加载进度条
		if (!isRefreshing) {
			refreshLayout.setRefreshing(false);
			View refreshLoading = getView()
					.findViewById(R.id.refresh_progress);
			if (refreshLoading.getVisibility() == View.VISIBLE) {
				ScaleAnimation anin = new ScaleAnimation(1, 0, 1, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anin.setDuration(100);
				refreshLoading.setAnimation(anin);
				anin.startNow();
				refreshLoading.setVisibility(View.GONE);
			}
			return;
		}
	}

	/**
	 * 结束列表加载更多
	 */
	final void finishLoadMore() {
		if (getActivity() == null)
			return;
		if (getView() == null)
			return;
		// 结束加载更多步骤
		if (!isLoadingMore) {
			refreshLayout.setRefreshing(false);
			return;
		}
	}

	/**
	 * 列表内容刷新
	 * 
	 * @param result
	 *            服务器返回 游戏列表对象
	 */
	void applyGameList(GameListResult result) {
		if (getActivity() == null)
			return;
		if (getView() == null)
			return;
		// A result without a list leaves the current items and the footer untouched.
		if (result.getList() == null || result.getList().getList() == null)
			return;
		footerView.setVisibility(View.VISIBLE);
		// Names and download beans are attached before the items join gameList, so rows show
		// download state on first draw.
		DownloadHelper.fillAppNames(result.getList().getList());
		DownloadHelper.attachDownloadBeans(result.getList().getList());
		if (result.getList().getLoadType().equals(LoadType.LOADMORE)) {
			// For example, with a max count of 20, a load-more page of 12 games sets noMore to
			// true and a page of 20 sets it to false. The page is appended at the end.
			noMore = (result.getList().getList().size() < result.getList().getMaxCount());
			gameList.addAll(result.getList().getList());
		} else if (result.getList().getLoadType().equals(LoadType.REFRESH)) {
			// A short refresh page (for example 5 games against 20) keeps the existing items and
			// places the new ones in front. noMore becomes true only if nothing was listed before.
			// A full page clears the old list and resets noMore to false.
			if (result.getList().getList().size() < result.getList().getMaxCount()) {
				if (gameList.toArray().length == 0) {
					noMore = true;
				}
			} else {
				gameList.clear();
				if (gameList.toArray().length == 0) {
					noMore = false;
				}
			}
			gameList.addAll(0, result.getList().getList());
		}
		footerText
				.setText(noMore ? R.string.string_footer_no_more
						: R.string.string_footer_loading);

		// The first and last app ids are recomputed after every merge. They become the "appid"
		// boundary for the next refresh and load-more.
		if (gameList.toArray().length > 0) {
			firstItemId = ((Game) gameList.get(0)).getAppId();
			lastItemId = ((Game) gameList.get(gameList.toArray().length - 1))
					.getAppId();
		} else {
			// An empty list overrides the footer with the no-data text.
			footerText.setText(R.string.string_footer_no_date);
		}

		// 刷新显示列表
		adapter.refresh();
	}

	/**
	 * 从服务器获取游戏列表
	 * 
	 * @param lowerID
	 *            列表起始游戏ID
	 * @param flagID
	 *            列表参数
	 * @param action
	 *            请求响应action
	 */
	private void requestGames(int lowerID, int flagID, LoadType action) {
		// Requests go out only when application init state is 1. Otherwise
		// MainActivity.isInitReady(false) is called and the matching loading flag is cleared, so
		// the spinners stop at once.
		if (GameBoxApplication.getInstance().getInitState() == 1) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("flagid", Integer.toString(flagID));
			// "appid" is the boundary game id, and "maxcount" asks for pages of 20.
			param.put("appid", Integer.toString(lowerID));
			param.put("typeid", "0");
			param.put("actiontype",
					Integer.toString(action.value));
			param.put("maxcount",
					Integer.toString(20));
			param.put("words", "");
			param.put("position", "2");
			param.put("regioncode", initialRegionCode);
			// The request object is not kept. Its callbacks reach this fragment through the
			// reference passed here.
			new GameListRequest(this, getActivity(),
					PacketConfig.CODE_110005, param, action);
		} else {
			((MainActivity) getActivity()).isInitReady(false);
			if (action.equals(LoadType.REFRESH)) {
				isRefreshing = false;
				finishRefresh();
			} else if (action.equals(LoadType.LOADMORE)) {
				isLoadingMore = false;
				finishLoadMore();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Unlike refresh(), this does not check flagId and does not set the spinner itself.
		refreshGames(firstItemId, flagId);
	}

	public void loadMore() {
		if (lastItemId == 0) {
			refreshLayout.setRefreshing(false);
			return;
		}
		loadMoreGames(lastItemId, flagId);
	}

	/**
	 * 列表点击事件，点击列表项，打开游戏详情页
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Every click handler here returns early unless InitThreadLauncher.startOnce() returns true.
		if (!InitThreadLauncher.startOnce())
			return;
		// Tapping the footer gives a null item here, because it was added without data.
		Object item = parent.getAdapter().getItem(position);
		if (item == null) {
			return;
		}
		if (item instanceof Game) {
			Game game = (Game) item;
			if (game == null)
				return;
			Intent intent = new Intent(getActivity(), GameInfoActivity.class);
			// The Game goes into the intent as the "gameinfokey" extra, along with the region code
			// from the last response.
			intent.putExtra("gameinfokey", game);
			intent.putExtra("regioncode", regionCode);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 列表下载键点击事件
	 */
	@Override
	public void onActionClick(Game game) {
		if (!InitThreadLauncher.startOnce())
			return;
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		if (game == null)
			return;
		// The main row button passes Game.LEVEL_ONE and the region code to DownloadHelper, which
		// decides the action for the game's state.
		DownloadHelper.onGameMainButtonClick(getActivity(), game,
				Game.LEVEL_ONE,
				regionCode);
	}

	@Override
	public void onPrefectureClick(Game game) {
		if (!InitThreadLauncher.startOnce())
			return;
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		Intent intent = new Intent(getActivity(), GameInfoActivity.class);
		intent.putExtra("regioncode", regionCode);
		// The "index" extra tells GameInfoActivity which section to open: 0 here for prefecture, 1
		// for gift, 2 for raiders and 3 for bbs in the handlers below.
		intent.putExtra("index", 0);
		intent.putExtra("gameinfokey", game);
		startActivity(intent);
	}

	@Override
	public void onGiftClick(Game game) {
		if (!InitThreadLauncher.startOnce())
			return;
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		Intent intent = new Intent(getActivity(), GameInfoActivity.class);
		intent.putExtra("regioncode", regionCode);
		intent.putExtra("index", 1);
		intent.putExtra("gameinfokey", game);
		startActivity(intent);
	}

	@Override
	public void onRaidersClick(Game game) {
		if (!InitThreadLauncher.startOnce())
			return;
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		Intent intent = new Intent(getActivity(), GameInfoActivity.class);
		intent.putExtra("regioncode", regionCode);
		intent.putExtra("index", 2);
		intent.putExtra("gameinfokey", game);
		startActivity(intent);
	}

	@Override
	public void onBbsClick(Game game) {
		if (!InitThreadLauncher.startOnce())
			return;
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		Intent intent = new Intent(getActivity(), GameInfoActivity.class);
		intent.putExtra("regioncode", regionCode);
		intent.putExtra("index", 3);
		intent.putExtra("gameinfokey", game);
		startActivity(intent);
	}

	@Override
	public void onUninstallClick(Game game) {
		if (!InitThreadLauncher.startOnce())
			return;
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		if (game == null)
			return;
		// Without a package name no uninstall URI can be built, so the tap is ignored.
		if (StringUtils.isEmpty(game
				.getPackageName())) {
			return;
		}
		Uri packageUri = Uri.parse("package:"
				+ game.getPackageName());
		// ACTION_DELETE with a "package:" URI asks the system to uninstall that package. NEW_TASK
		// lets it start outside this task.
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Redraws rows from gameList without fetching anything, for example after download state has
	 * changed.
	 */
	public void refreshAdapter() {
		adapter.refresh();
	}
}

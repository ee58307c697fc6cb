/*
 * Shows a swipe-to-refresh, endlessly scrolling list of archived messages for the current tab,
 * fetched page by page from the message archives API. A pull or the delayed first load calls
 * refresh with the newest known id, and scrolling near the bottom calls loadMore with the oldest
 * known id. Both go through requestMessages, whose callback clears the matching in-flight flag and
 * hands parsed pages to handleResult. handleResult merges the page into the shared messageList,
 * updates the footer and the first and last id anchors, and notifies the adapter.
 */
package com.cw.gamebox.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.MessageAdapter3;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TabMessageArchivesItemFragment extends GameTabItemBaseFragment implements SwipeRefreshLayout.OnRefreshListener, MessageAdapter3.MessageItemListener {
	private SwipeRefreshLayout refreshLayout;

	private MessageAdapter3 adapter;
	private View footerView;
	private TextView footerText;
	/**
	 * Set once a page comes back shorter than the requested size; it stops the scroll listener
	 * from asking for further pages.
	 */
	private boolean noMoreData = false;

	private List<ArticleMessage> messageList = new ArrayList<ArticleMessage>();
	/**
	 * Id anchors taken from the list ends after each result: the first is sent on refresh, the
	 * last on load-more; 0 means nothing has loaded yet.
	 */
	private int firstMessageId = 0;
	private int lastMessageId = 0;
	/**
	 * In-flight flags set before each request and cleared in the callback, so scrolling cannot
	 * start a second overlapping request.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Raw body of the most recent successful response, passed on to Navigator when an item is
	 * clicked.
	 */
	private String lastResponse = "0";
	
	@Override
    public void loadData() {
        super.loadData();
        // 首次加载时延迟200ms自动刷新
		if (!initialLoadDone) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					if (tabIndex == 0) {
						return;
					}
					if (getActivity() == null || getView() == null) {
						return;
					}
					refresh(firstMessageId, tabIndex);
					
					getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
		            getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
				}
			}, 200);
        	
			// Set at once rather than inside the runnable, so repeated loadData calls during the
			// 200ms delay schedule only one refresh.
			initialLoadDone = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_game_item_message_archives);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		ListView lv = (ListView) getView().findViewById(R.id.message_archives_list);
		// Adds the footer only if the list has none, so running initViews again does not stack
		// footers.
		if (lv.getFooterViewsCount() == 0) {
			footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
			footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
			lv.addFooterView(footerView);
		}
		adapter = new MessageAdapter3(messageList, this);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!loadingMore && !refreshing && !noMoreData && totalItemCount != 2) {
					// 距离底部不足9项时加载下一页
					if ((totalItemCount - firstVisibleItem - visibleItemCount) < 9) {
						loadNextPage();
					}
				}
			}
		});
	}

	@Override
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
	
	private boolean initialLoadDone = false;

	/**
	 * Flag is set before the request so the scroll listener sees the load as busy straight away.
	 */
	private void refresh(int messageId, int sourceId) {
		refreshing = true;
		requestMessages(messageId, sourceId, LoadType.REFRESH);
	}

	private void loadMore(int messageId, int sourceId) {
		loadingMore = true;
		requestMessages(messageId, sourceId, LoadType.LOADMORE);
	}

	private void hideRefreshProgress() {
		if (getActivity() != null && getView() != null) {
			// Callers clear refreshing before calling this, so the spinner and progress overlay
			// are hidden only after the refresh has finished.
			if (!refreshing) {
				refreshLayout.setRefreshing(false);
				getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
				ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
			}
		}
	}

	private void endRefresh() {
		if (getActivity() != null && getView() != null) {
			if (!loadingMore) {
				refreshLayout.setRefreshing(false);
			}
		}
	}

	private void handleResult(GameListResponse.MessageListResponse res) {
		if (getActivity() == null || getView() == null) {
			return;
		}

		if (res.getList() == null || res.getList().getList() == null) {
			return;
		}
		
		footerView.setVisibility(View.VISIBLE);
		
		// A load-more page is appended; a page shorter than maxCount (27 as requested) marks the
		// end.
		if (res.getList().getLoadType().equals(LoadType.LOADMORE)) {
			noMoreData = res.getList().getList().size() < res.getList().getMaxCount();
			messageList.addAll(res.getList().getList());
		} else if(res.getList().getLoadType().equals(LoadType.REFRESH)) {
			// 设置noMoreData
			if (res.getList().getList().size() < res.getList().getMaxCount()) {
				if (messageList.size() == 0) {
					noMoreData = true;
				}
			} else {
				// 返回满页时清空列表
				messageList.clear();
				if (messageList.size() == 0) {
					noMoreData = false;
				}
			}

			// 添加下拉刷新数据
			messageList.addAll(0, res.getList().getList());
		}

		footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

		if (messageList.size() > 0) {
			firstMessageId = messageList.get(0).getId();
			lastMessageId = messageList.get(messageList.size() - 1).getId();
		} else {
			// An empty list overrides the footer text set above with the no-data message.
			footerText.setText(R.string.string_footer_no_date);
		}

		adapter.notifyDataSetChanged();
	}

	private void requestMessages(int messageId, int sourceId, final LoadType loadType) {
		// Requests only once the application reports init state 1; otherwise MainActivity is
		// notified and the flag is cleared so later loads are not blocked.
		if (GameBoxApplication.getInstance().getInitState() == 1) {

			// param
			Map<String, String> params = new HashMap<String, String>();
			params.put("regioncode", regionCode);
			params.put("messageid", Integer.toString(messageId));
			params.put("appid", Integer.toString(sourceId));
			params.put("actiontype", Integer.toString(loadType.value));
			params.put("maxcount", Integer.toString(27));

			// request
			HttpClient.request(getActivity(), ApiUrls.MESSAGE_ARCHIVES, params, new ResponseCallback() {

				@Override
				public void onSuccess(Object result, String response) {
					// Runs before parsing, so a response that is not a JSON object still frees the
					// in-flight flag.
					reset();
					lastResponse = response;
					if (result instanceof JSONObject) {
						GameListResponse.MessageListResponse res = new GameListResponse.MessageListResponse((JSONObject) result);
						handleResult(res);
					}

				}

				@Override
				public void onFailure(int statusCode, boolean needFeedback, int errorCode, String errorMsg) {
					reset();
					LogUtil.e("TabMessageArchivesItemFragment", errorMsg);
					if (needFeedback) {
						GameBoxApplication.showToast(errorMsg);
					}
				}

				private void reset() {
					if (loadType.equals(LoadType.REFRESH)) {
						refreshing = false;
						hideRefreshProgress();
					} else if (loadType.equals(LoadType.LOADMORE)) {
						loadingMore = false;
						endRefresh();
					}
				}
			});
		} else {
			((MainActivity) getActivity()).isInitReady(false);

			if (loadType.equals(LoadType.REFRESH)) {
				refreshing = false;
				hideRefreshProgress();
			} else if (loadType.equals(LoadType.LOADMORE)) {
				loadingMore = false;
				endRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		refresh(firstMessageId, tabIndex);
	}

	public void loadNextPage() {
		// No oldest id yet means there is nothing to page from, so only the spinner is stopped.
		if (lastMessageId == 0) {
			refreshLayout.setRefreshing(false);
		} else {
			loadMore(lastMessageId, tabIndex);
		}

	}

	@Override
	public void onItemClick(ArticleMessage item) {
		// ClickGuard can reject rapid repeated taps; items without link info do nothing.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}

		if (item != null) {
			DynamicLinkInfo.AttachmentInfo appInfo = item.getLinkInfo();
			if (appInfo != null) {
				Navigator.open(getActivity(), null, null, appInfo.getType(), appInfo.getValue(), lastResponse);
			}
		}
	}
}

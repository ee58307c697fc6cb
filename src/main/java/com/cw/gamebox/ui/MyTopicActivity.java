/*
 * Shows the signed-in user's followed topics as a vertical stack of section views inside a
 * pull-to-refresh layout. onResume acts as a login gate. The first time it finds no session, it
 * opens the login screen. If the user returns still logged out, it closes the page. When logged in
 * with nothing shown yet, it starts a load. loadTopics sends the current region code, and on
 * success showTopics rebuilds the container and the list is cached through FollowManager. The
 * spinner stops when a response arrives or when any section reports that it has loaded. Every view
 * kept in topicViews receives activity results and is destroyed when the page is destroyed or the
 * list is rebuilt.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.TopicSection;
import com.cw.gamebox.ui.view.BaseModuleView;
import com.cw.gamebox.ui.view.TopicSectionView;
import com.cw.gamebox.view.beta.CustomSwipeToRefresh;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyTopicActivity extends BaseActivity2 implements BaseModuleView.OnModuleChangeListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Region code sent with each list request; it starts at "0" and is replaced by the value the
	 * server returns with each successful response.
	 */
	private String regionCode = "0";
	/**
	 * Set when onResume launches the login screen, so that coming back still logged out closes the
	 * page instead of prompting again; cleared once a session is found.
	 */
	private boolean loginPrompted = false;
	private List<BaseModuleView> topicViews;
	private LinearLayout containerLayout;
	private CustomSwipeToRefresh refreshLayout;
	/**
	 * True while a request is in flight; finishRefreshIfLoaded stops the spinner only after a
	 * response has cleared it.
	 */
	private boolean loading = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic);
		setPageId("47");
		setRightButtonVisibility(View.GONE);
		setSecondRightButtonVisibility(View.GONE);
		setSecondRightButtonVisibility(View.GONE);
		setTitle("我的关注");
		initViews();
		initRefresh();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Only launches made through startWithAction force a reload on an already running
		// instance; any other intent is just stored.
		if (intent.getAction() != null && intent.getAction().equals("ACTION_MY_TOPIC_ACTIVITY")) {
			LogUtil.e("MyTopicActivity", "onNewIntent");
			refreshLayout.setRefreshing(true);
			loadTopics();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UserSession.isLoggedOut(this) || GameBoxApplication.getUserAccount() == null) {
			if (loginPrompted) {
				closePage();
			} else {
				loginPrompted = true;
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(this, "0");
			}
		} else {
			// An empty list means nothing has been shown yet, for example on the first visit or
			// right after login, so a load starts; it is posted 50 ms later on the container
			// rather than run inline.
			if (topicViews.size() == 0) {
				loginPrompted = false;
				containerLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
						loadTopics();
					}
				}, 50);
			} else {
				loginPrompted = false;
			}
		}
	}

	public static void startMyTopic(Context context) {
		Intent intent = new Intent(context, MyTopicActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Sets the action that onNewIntent checks before reloading.
	 */
	public static void startWithAction(Context context) {
		Intent intent = new Intent(context, MyTopicActivity.class);
		intent.setAction("ACTION_MY_TOPIC_ACTIVITY");
		context.startActivity(intent);
	}

	@Override
	protected void onBackClick() {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		closePage();
	}

	@Override
	protected void onRightButtonClick() {
	}

	protected void onTitleRightClick() {
	}

	@Override
	protected void onSecondRightButtonClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (BaseModuleView view : topicViews) {
			if (view != null)
				view.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every section gets the result, with -1 as the first argument, before the base class
		// handles it.
		for (BaseModuleView view : topicViews) {
			if (view != null) {
				view.dispatchActivityResult(-1, requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		topicViews = new ArrayList<BaseModuleView>();
		containerLayout = (LinearLayout) findView(R.id.linear_my_topic_container);
		refreshLayout = (CustomSwipeToRefresh) findView(R.id.refresh_layout_my_topic);
	}

	private void initRefresh() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
	}

	private void loadTopics() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCode);
		HttpClient.request(this, ApiUrls.MY_TOPIC_LIST, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object data, String region_code) {
				loading = false;
				regionCode = region_code;
				if (data instanceof JSONObject) {
					// A missing list at either nesting level leaves the current views untouched,
					// but the spinner is still stopped below.
					GameListResponse.TopicListResponse llr = new GameListResponse.TopicListResponse((JSONObject) data);
					if (llr.getList() != null && llr.getList().getList() != null) {
						showTopics(llr.getList().getList());
						FollowManager.cacheTopics(MyTopicActivity.this, llr.getList().getList());
					}
				}
				finishRefreshIfLoaded();
			}

			@Override
			public void onFailure(int errCode, boolean toast, int statusCode, String message) {
				loading = false;
				LogUtil.e("MyTopicActivity", message);
				if (toast && !TextUtils.isEmpty(message)) {
					GameBoxApplication.showToast(message);
				}
				finishRefreshIfLoaded();
			}
		});
	}

	private void finishRefreshIfLoaded() {
		if (!loading) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Destroys and detaches every existing section before rebuilding, so no stale view stays in
	 * the container. A section is skipped if it is null or has no items, or if the page is
	 * finishing; for example, sections with 2, 0 and 5 items produce two views.
	 */
	public void showTopics(List<TopicSection> sections) {
		for (BaseModuleView view : topicViews) {
			if (view != null)
				view.destroy();
		}
		topicViews.clear();
		containerLayout.removeAllViews();
		for (TopicSection s : sections) {
			if (s != null && !this.isFinishing() && s.getItems() != null && s.getItems().size() > 0) {
				TopicSectionView sv = new TopicSectionView(this, containerLayout, s.getTitle(), s.getTitle(), s.getTopicId(),
						"");
				sv.setOnModuleChangeListener(this);
				topicViews.add(sv);
				addTopicView(sv);
				sv.setItems(s.getItems());
			}
		}
	}

	/**
	 * A view that still has a parent is detached first, because ViewGroup.addView throws if the
	 * child already belongs to another parent.
	 */
	private synchronized void addTopicView(BaseModuleView view) {
		if (this.isFinishing()) {
			return;
		}
		if (view.getView() == null)
			return;
		if (view.getView().getParent() != null) {
			((ViewGroup) view.getView().getParent()).removeView(view.getView());
		}
		containerLayout.addView(view.getView());
	}

	@Override
	public void onRefresh() {
		// Marks a request as in flight so the spinner is stopped only when this request answers.
		loading = true;
		loadTopics();
	}

	@Override
	public void onModuleChanged() {
		// 只要有一个模块加载完成就结束下拉刷新
		boolean dataLoaded = false;
		// Once the flag is set it stays true, so the result is the same as checking whether any
		// section is loaded; an empty list leaves the spinner to the network response.
		for (BaseModuleView sv : topicViews) {
			if (dataLoaded || sv.isLoaded()) {
				dataLoaded = true;
			}
		}
		if (dataLoaded) {
			refreshLayout.setRefreshing(false);
		}
	}
}

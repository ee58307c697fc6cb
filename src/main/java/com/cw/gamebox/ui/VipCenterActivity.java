/*
 * Shows a screen built from server-configured modules. On create it registers account and data
 * listeners, then requests a module list for a region code and turns each returned ModuleBean into
 * a module view stacked in a scrolling layout. The response text, or the region code if none
 * arrived, is passed to every module's loadData. The pull-to-refresh spinner and loading state
 * stay up until every module reports it is loaded through onModuleChanged or onScrollEnd.
 * Lifecycle calls, login changes, data changes and activity results are forwarded to each view in
 * moduleViews, and later refreshes reuse the cached moduleBeans and only reload module data.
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
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.listener.DataListener;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.view.BannerModuleView;
import com.cw.gamebox.ui.view.BaseModuleView;
import com.cw.gamebox.ui.view.CarouselModuleView;
import com.cw.gamebox.ui.view.FooterModuleView;
import com.cw.gamebox.ui.view.GridModuleView;
import com.cw.gamebox.ui.view.ListModuleView;
import com.cw.gamebox.ui.view.ModuleView;
import com.cw.gamebox.ui.view.NoticeModuleView;
import com.cw.gamebox.ui.view.TabModuleView;
import com.cw.gamebox.ui.view.TitleModuleView;
import com.cw.gamebox.view.StableScrollView;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipCenterActivity extends BaseActivity2 implements
		View.OnClickListener, BaseModuleView.OnModuleChangeListener,
		StableScrollView.ScrollListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Forwards login and logout to each current module view; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private AccountChangeListener lifecycleListener;
	private DataListener dataListener;

	/**
	 * An empty or null regionCode adds no extra, so the activity keeps its default region code
	 * "0".
	 */
	public static void start(Context context, String regionCode) {
		Intent starter = new Intent(context, VipCenterActivity.class);
		if (!TextUtils.isEmpty(regionCode)) {
			starter.putExtra("regioncode", regionCode);
		}
		context.startActivity(starter);
	}

	private SwipeRefreshLayout refreshLayout;
	private StableScrollView scrollView;
	private LinearLayout moduleLayout;

	/**
	 * Module views in display order; buildModules rebuilds this list and every forwarding callback
	 * walks it.
	 */
	private List<ModuleView> moduleViews = new ArrayList<ModuleView>();
	private boolean isLoading = false;

	/**
	 * Scroll offset saved in onPause and restored in onResume.
	 */
	private int scrollY = 0;

	private String regionCode = "0";
	/**
	 * Raw text of the last module response; while it is still "0", bindModules passes regionCode
	 * to the modules instead.
	 */
	private String responseData = "0";

	/**
	 * Stays null until the module request returns a list; while null, buildModules and onRefresh
	 * send the request instead of building views.
	 */
	public ArrayList<ModuleBean> moduleBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vip_center);

		setPageId("63");
		setRightButtonVisibility(View.GONE);
		setSecondRightButtonVisibility(View.GONE);

		setTitle(this.getString(R.string.string_vip_center));

		// These listeners walk moduleViews, which is empty until the module list arrives, so
		// events before then reach no module.
		lifecycleListener = new AccountChangeListener(this) {

			@Override
			public void onLogin() {
				for (ModuleView moduleView : moduleViews) {
					if (moduleView != null) {
						moduleView.onLogin();
					}
				}
			}

			@Override
			public void onLogout() {
				for (ModuleView moduleView : moduleViews) {
					if (moduleView != null) {
						moduleView.onLogout();
					}
				}
			}
		};

		dataListener = new DataListener(this) {
			@Override
			public void onDataChanged() {
				for (ModuleView moduleView : moduleViews) {
					if (moduleView != null) {
						moduleView.onDataChanged();
					}
				}
			}
		};
		dataListener.register();

		lifecycleListener.register();

		initViews();

		// Only a non-null extra replaces the default, and it must be set before buildModules sends
		// it in the request.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("regioncode")
				&& extras.getString("regioncode") != null) {
			this.regionCode = extras.getString("regioncode");
		}

		// Remembers the user id at creation so onResume can detect an account switch.
		currentRegion = UserSession.getUserId(this);
		showLoading();

		// The spinner stays on until finishRefresh runs while loadingModules is false.
		refreshLayout.setRefreshing(true);
		buildModules();

	}

	@Override
	public void onResume() {
		scrollView.smoothScrollTo(0, scrollY);

		// Rebuilds all modules when the stored user id differs from the current one, for example
		// after signing in as another user; when both are empty nothing is rebuilt.
		if ((!TextUtils.isEmpty(currentRegion) || !TextUtils
				.isEmpty(UserSession.getUserId(this)))
				&& !UserSession.getUserId(this).equals(currentRegion)) {
			currentRegion = UserSession.getUserId(this);
			refreshLayout.setRefreshing(true);
			buildModules();
		} else if (!TextUtils.isEmpty(currentRegion)) {

		}

		for (ModuleView moduleView : moduleViews) {
			if (moduleView != null) {
				moduleView.onResume();
			}
		}
		// A logged-out session triggers an automatic login attempt on every resume.
		if (UserSession.isLoggedOut(this)) {
			GameBoxApplication.getInstance().tryAutoLogin();
		}
		super.onResume();
	}

	@Override
	public void onPause() {

		if (scrollView != null) {
			// Captured here so onResume can scroll back to the same position.
			scrollY = scrollView.getScrollY();
		}

		for (ModuleView moduleView : moduleViews) {
			if (moduleView != null) {
				moduleView.onPause();
			}
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Module views are destroyed before the listeners are unregistered, which leaves no
		// listener forwarding events to destroyed views.
		for (ModuleView moduleView : moduleViews) {
			if (moduleView != null) {
				moduleView.destroy();
			}
		}

		if (lifecycleListener != null) {
			lifecycleListener.unregister();
			lifecycleListener = null;
		}

		if (dataListener != null) {
			dataListener.unregister();
			dataListener = null;
		}

		super.onDestroy();
	}

	protected void reload() {
		// Repeated calls blocked by ClickGuard are dropped without refreshing.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}

		onRefresh();
	}

	protected void onInitData() {

	}

	protected void onShowEmpty() {

	}

	protected void onShowError() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		for (ModuleView moduleView : moduleViews) {
			if (moduleView != null) {
				// Each module receives the result with a fixed first argument of -1 ahead of the
				// original request code, result code and intent.
				moduleView.dispatchActivityResult(-1, requestCode, resultCode, data);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout
				.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		scrollView = (StableScrollView) findViewById(R.id.center_layout_module_scrollview);
		moduleLayout = (LinearLayout) findViewById(R.id.center_layout_module);

		scrollView.setOnScrollListener(this);

	}

	/**
	 * On the first call there is no list, so this only sends the request; the success callback
	 * stores moduleBeans and calls this method again. On that second pass it destroys the old
	 * views, clears the layout, builds one view per recognised type id and binds data. Null beans,
	 * unrecognised ids or a finishing activity produce no view.
	 */
	public void buildModules() {
		// 若第一次请求尚未返回并解析moduleBeans则重新请求；若已经返回并解析则直接从ArrayList中configModules

		if (moduleBeans == null) {
			requestModules();
		} else {

			for (ModuleView moduleView : moduleViews) {
             if (moduleView != null){
            	 moduleView.destroy();
             }				
			}

			moduleViews.clear();
			moduleLayout.removeAllViews();

			for (ModuleBean moduleBean : moduleBeans) {
                // 如果移除后Activity被finish
				if (moduleBean == null || isFinishing()) {
					continue;
				}

				ModuleView moduleView = null;
				if (moduleBean.getModelTypeId() == 7001) {
					moduleView = new BannerModuleView(this, this.moduleLayout,
							moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7003) {
					moduleView = new GridModuleView(this, this.moduleLayout,
							moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7005) {
					moduleView = new ListModuleView(this, this.moduleLayout,
							moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7004) {
					moduleView = new CarouselModuleView(this,
							this.moduleLayout, moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7002) {
					moduleView = new TitleModuleView(this, this.moduleLayout,
							moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7009) {
					moduleView = new FooterModuleView(this, this.moduleLayout,
							moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7006) {
					moduleView = new TabModuleView(this, this.moduleLayout,
							moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7008) {
					// Types 7008 and 7007 both build a NoticeModuleView.
					moduleView = new NoticeModuleView(this,
							this.moduleLayout, moduleBean, responseData);
				} else if (moduleBean.getModelTypeId() == 7007) {
					moduleView = new NoticeModuleView(this,
							this.moduleLayout, moduleBean, responseData);
				} else {
					// do nothing
				}
				if (moduleView != null) {
					moduleView.setOnModuleChangeListener(this);
					moduleViews.add(moduleView);
					addModuleView(moduleView);
				}

			}

			// Data is loaded only after every view has been added to the layout.
			bindModules();
		}
	}

	/**
	 * Android refuses to add a view that already has a parent, so the view is detached from its
	 * old parent first.
	 */
	private synchronized void addModuleView(BaseModuleView view) {
		if (isFinishing()) {
			return;
		}

		if (view.getView() == null) {
			return;
		}

		// 先从原父布局中移除，再添加到模块布局
		if (view.getView().getParent() != null) {
			((ViewGroup) view.getView().getParent()).removeView(view.getView());
		}

		moduleLayout.addView(view.getView());
	}

	private void requestModules() {
		// Sends the region code, a fixed type "7", zero card id and max count, and the refresh
		// action type.
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", this.regionCode);
		params.put("type", "7");

		params.put("cardid", Integer.toString(0));
		params.put("maxcount", "0");

		params.put("actiontype",
				Integer.toString(LoadType.REFRESH.value));

		HttpClient.request(this, ApiUrls.VIP_MODULE_LIST, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object content, String responsedata) {

						// Stored before building, because the module views created in buildModules
						// receive this text.
						responseData = responsedata;

						if (content instanceof JSONObject) {
							GameListResponse.CardPage response = new GameListResponse.CardPage(
									(JSONObject) content);

							// A missing list leaves moduleBeans null, so the check below ends the
							// refresh instead of building modules.
							if (response.getList() != null
									&& response.getList().getList() != null) {
								moduleBeans = (ArrayList<ModuleBean>) response
										.getList().getList();
								buildModules();
							}
						}
						if (moduleBeans == null) {
							VipCenterActivity.this.finishRefresh();
						}
					}

					@Override
					public void onFailure(int statusCode, boolean succ,
							int errCode, String content) {
						// Calls the local finish helper below, which only ends the refresh; the
						// activity stays open.
						finish();

						LogUtil.e("VipCenterActivity", content);

						if (succ) {
							// A toast is shown only when the callback reports succ as true.
							GameBoxApplication.showToast(content);
						}

					}

					private void finish() {
						VipCenterActivity.this.finishRefresh();
					}

				});
	}

	private void bindModules() {
		// loadingModules is set before the loads start, so any finishRefresh call from the request
		// path cannot hide the spinner while modules are loading. With no modules, the refresh
		// ends at once.
		if (moduleViews.size() > 0) {
			loadingModules = true;
			for (int i = 0; i < moduleViews.size(); i++) {
				moduleViews.get(i)
						.loadData(responseData.equals("0") ? this.regionCode : responseData);
			}

		} else {
			finishRefresh();
		}
	}

	// 模块加载中时为 true，此时不结束刷新
	private boolean loadingModules = false;

	/**
	 * Does nothing while modules are loading; onScrollEnd clears the flag once all modules have
	 * loaded and then calls this again.
	 */
	private void finishRefresh() {
		if (!loadingModules) {
			refreshLayout.setRefreshing(false);
			hideLoading();
		}

	}

	/**
	 * Reloads the existing module views; the module list itself is requested again only if it
	 * has not been loaded yet.
	 */
	@Override
	public void onRefresh() {
		// With no list yet, this takes the request path; otherwise only module data is reloaded
		// and the views are kept.
		if (moduleBeans == null) {
			buildModules();
		} else {
			bindModules();
		}

	}

	@Override
	public void onClick(View v) {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
	}

	private String currentRegion;

	@Override
	public void onModuleChanged() {
		// Any module change reruns the all-loaded check in onScrollEnd.
		onScrollEnd();
	}

	@Override
	public void onModuleIndexChanged(int tabIndex) {

	}

	@Override
	public void onScrollEnd() {

		// allEnd stays true only if every module reports isLoadFinished.
		boolean allEnd = true;
		// One module that is not loaded keeps the spinner up; for example, with three modules of
		// which two are loaded, loadingModules stays true until the third reports loaded and a
		// later change or scroll end repeats this check.
		for (ModuleView moduleView : moduleViews) {
			if (!moduleView.isLoaded()) {
				allEnd = false;
			}
		}
		if (allEnd) {
			loadingModules = false;
			finishRefresh();
		}

	}

}

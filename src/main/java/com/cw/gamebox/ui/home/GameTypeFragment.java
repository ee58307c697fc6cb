/*
 * Shows the game category list with pull-to-refresh. On creation it reads the region code from the
 * host intent, builds the list and loads categories at once. loadGameTypes sets isRefreshing and,
 * once app init is done, creates a GameTypeRequest whose callbacks clear the flag, end the
 * spinners through finishRefresh and replace gameTypes through applyGameTypes. Tapping a category
 * opens GameListActivity for that category.
 */
package com.cw.gamebox.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ItemClickListener2;
import com.cw.gamebox.adapter.TabGameTypeAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.model.GameType;
import com.cw.gamebox.model.GameTypeResult;
import com.cw.gamebox.ui.GameListActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏分类
 */
public class GameTypeFragment extends Fragment implements ItemClickListener2,
		OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;// 刷新控件布局
	private com.cw.gamebox.adapter.TabGameTypeAdapter adapter;

	/**
	 * Shared with TabGameTypeAdapter and replaced in full by each result. There is no paging.
	 */
	private List gameTypes = new ArrayList();
	boolean isRefreshing = false;
	/**
	 * Region code reported by the last response, passed on to GameListActivity. initialRegionCode,
	 * taken from the intent, is what gets sent to the server.
	 */
	String regionCode = "0";
	private String initialRegionCode = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_item_gametype, container,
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
		getView().findViewById(R.id.refresh_progress).setVisibility(
				View.VISIBLE);
		// Unlike the game list, categories load on creation without any precondition.
		refresh();
	}

	public void refresh() {
		refreshLayout.setRefreshing(true);
		loadGameTypes();
	}

	/**
	 * 初始化游戏分类界面
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout
				.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

		ListView listView = (ListView) getView()
				.findViewById(R.id.gametype_list);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_all_list_empty, null);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(view);

		adapter = new TabGameTypeAdapter(gameTypes, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 刷新游戏分类列表
	 */
	private void loadGameTypes() {
		// Set before the request so finishRefresh does nothing until GameTypeRequest or the init
		// check clears it.
		isRefreshing = true;
		requestGameTypes();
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
	 * 列表内容刷新
	 * 
	 * @param result
	 *            服务器返回 游戏分类对象
	 */
	void applyGameTypes(GameTypeResult result) {
		if (getActivity() == null)
			return;
		if (getView() == null)
			return;
		// A result without a list keeps the categories already shown.
		if (result.getList() == null || result.getList().getList() == null) {
			return;
		}
		// Cleared and refilled in place, because the adapter holds this same list.
		gameTypes.clear();
		gameTypes.addAll(result.getList().getList());
		adapter.notifyDataSetChanged();// 刷新显示列表
	}

	/**
	 * 从服务器获取游戏分类
	 */
	private void requestGameTypes() {
		// Without init state 1 no request is made. The flag is cleared and finishRefresh stops the
		// spinners right away.
		if (GameBoxApplication.getInstance().getInitState() == 1) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("regioncode", initialRegionCode);
			new GameTypeRequest(this, getActivity(),
					PacketConfig.CODE_110016, param);
		} else {
			((MainActivity) getActivity()).isInitReady(false);
			isRefreshing = false;
			finishRefresh();
		}
	}

	@Override
	public void onRefresh() {
		loadGameTypes();
	}

	@Override
	public void onItemClick(GameType item) {
		if (!InitThreadLauncher.startOnce())
			return;
		// Both the init check and MainActivity.isInitReady(true) must pass before a category
		// opens.
		if (!((MainActivity) getActivity())
				.isInitReady(true))
			return;
		if (item != null) {
			Intent intent = new Intent(getActivity(), GameListActivity.class);
			// Passes flag 0, the category's type id and empty search words, so the opened list is
			// chosen by type.
			intent.putExtra("GameFlagID", 0);
			intent.putExtra("GameTypeID",
					item.getTypeId());
			intent.putExtra("GameSearchWords", "");
			intent.putExtra("regioncode", regionCode);
			intent.putExtra("TopbarTitle", item.getTitle());
			getActivity().startActivity(intent);
		}
	}
}

package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.http.GBResponseHandler;
import com.cw.gamebox.model.ListFrame.ActionType;
import com.cw.gamebox.model.ListModuleFrame.NewGameListExt;

import java.util.Map;

/**
 * The new games list request of NewGameListActivity: a page is bound on success; either way the
 * refresh or load-more spinner of its action type stops.
 */
class ListRequestTask extends GBResponseHandler<NewGameListExt> {

	private final NewGameListActivity activity;
	private final ActionType actionType;

	ListRequestTask(NewGameListActivity activity, Context context, Object[] spec, Map<String, String> params,
			ActionType actionType) {
		super(context, spec, params);
		this.activity = activity;
		this.actionType = actionType;
	}

	@Override
	public void onSuccess(NewGameListExt data, String code, String msg) {
		activity.defaultRegionCode = code;
		finish();
		activity.bindList(data);
	}

	@Override
	public void onFailure(boolean toastPrompt, String msg) {
		finish();
		if (toastPrompt) {
			GameBoxApplication.showToast(msg);
		}
	}

	private void finish() {
		if (actionType == ActionType.LOADMORE) {
			activity.loadingMore = false;
			activity.finishLoadMore();
		} else {
			activity.refreshing = false;
			activity.finishRefresh();
		}
	}
}

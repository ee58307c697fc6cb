package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Callback method for loading archive data.
 */
class ArchivesLoadCallback extends ResponseHandler {
	/**
	 * Carries one archive request's outcome to the fragment. refreshType picks which loading flag
	 * is cleared.
	 */
	final ArchivesListFragment fragment;
	private final LoadType refreshType;
	
	/**
	 * Constructor method.
	 * @param dest target object.
	 * @param context Context.
	 * @param returnCodes packet configuration.
	 * @param parameters request parameter map.
	 * @param refreshType refresh type, refresh(top refresh), loadmore(scroll to bottom).
	 */
	ArchivesLoadCallback(final ArchivesListFragment dest, final Context context, final Object[] returnCodes, final Map parameters, final LoadType refreshType) {
		super(context, returnCodes, parameters);
		this.fragment = dest;
		this.refreshType = refreshType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onJsonResult(final JSONObject json, final String server) {
		// Flags are cleared before the data is applied, on success and failure alike, so the
		// spinners stop in both cases.
		finishLoading();
		
		// Stored even when json is null.
		fragment.serverToken = server;

		if (json != null) {
			final ArchivesResponse data = new ArchivesResponse(json);
			fragment.applyArchives(data);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStatus(final boolean toastPrompt, final String prompt) {
		finishLoading();
		
		LogUtil.e("TabArchivesItemFragment", prompt);

		if (toastPrompt) {
			GameBoxApplication.showToast(prompt);
		}
	}
	
	/**
	 * Stop pull-to-refresh, or loading more.
	 */
	private void finishLoading() {
		// Each flag is cleared before its hide call, since those calls return early while it is
		// set.
		if (refreshType.equals(LoadType.REFRESH)) {
			fragment.refreshing = false;
			fragment.hideRefreshProgress();
		} else if (refreshType.equals(LoadType.LOADMORE)) {
			fragment.loadingMore = false;
			fragment.stopRefreshing();	
		}
	}
}

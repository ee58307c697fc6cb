/*
 * Receives the response to GameTabFragment's installed-games request. A JSON body is cached under
 * "InstalledGames", which loadInstalledGames reads when the app is not initialised; it then
 * replaces installedGames and triggers mergeGameLists. Errors are logged and optionally shown as a
 * toast. Both paths first clear installedLoading.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Callback method for loading installed games' data.
 */
class InstalledGamesCallback extends ResponseHandler {
	final GameTabFragment fragment;

	/**
	 * Constructor method.
	 * @param dest target object.
	 * @param context Context.
	 * @param returnCodes packet configuration.
	 * @param parameters request parameter map.
	 */
	InstalledGamesCallback(final GameTabFragment dest, final Context context, final Object[] returnCodes, final Map parameters) {
		super(context, returnCodes, parameters);
		this.fragment = dest;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onJsonResult(final JSONObject json, final String server) {
		// Called first so the flag is reset whatever the body holds.
		finishLoading();

		if (json != null) {
			AppPrefs.cacheJsonAsync(GameBoxApplication.getInstance(), "InstalledGames", json);

			final GameListResult data = new GameListResult(json);
			if (data != null && data.getList() != null && data.getList().getList() != null) {
				// Replaced rather than appended, so repeated loads keep one copy of each game.
				fragment.installedGames.clear();
				fragment.installedGames.addAll(data.getList().getList());
				fragment.mergeGameLists();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStatus(final boolean toastPrompt, final String prompt) {
		finishLoading();
		
		// Uses the same log tag as GameListCallback.
		LogUtil.e("TabGameFragment", prompt);

		if (toastPrompt) {
			GameBoxApplication.showToast(prompt);
		}
	}
	
	/**
	 * Stop loading.
	 */
	private void finishLoading() {
		fragment.installedLoading = false;
	}
}

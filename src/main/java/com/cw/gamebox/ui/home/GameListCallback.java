/*
 * Receives the response to GameTabFragment's game list request. On success it caches the JSON
 * under the key that loadGameList reads when the app is not initialised, replaces the fragment's
 * gameList and calls mergeGameLists. On either outcome it first clears gameListLoading.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Callback method for game list.
 */
class GameListCallback extends ResponseHandler {
	final GameTabFragment fragment;
	
	/**
	 * Constructor method.
	 * @param dest target object.
	 * @param context Context.
	 * @param returnCodes packet configuration.
	 * @param parameters request parameter map.
	 */
	GameListCallback(final GameTabFragment dest, final Context context, final Object[] returnCodes, final Map parameters) {
		super(context, returnCodes, parameters);
		this.fragment = dest;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onJsonResult(final JSONObject json, final String server) {
		// Called first so the flag is reset even when json is null.
		finishLoading();

		if (json != null) {
			// Same key, "GameList" + Game.RESULT_201, that loadGameList reads back from AppPrefs.
			AppPrefs.cacheJsonAsync(GameBoxApplication.getInstance(), "GameList" + Game.RESULT_201, json);

			final GameListResult data = new GameListResult(json);
			// serverToken is updated only when a JSON body arrived.
			fragment.serverToken = server;

			if (data != null && data.getList() != null && data.getList().getList() != null) {
				// Replaced rather than appended, so repeated loads do not duplicate games.
				fragment.gameList.clear();
				fragment.gameList.addAll(data.getList().getList());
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
		
		LogUtil.e("TabGameFragment", prompt);

		if (toastPrompt) {
			GameBoxApplication.showToast(prompt);
		}
	}
	
	/**
	 * Stop loading.
	 */
	private void finishLoading() {
		// Only the flag is cleared; the merge itself happens in onJsonResult.
		fragment.gameListLoading = false;
	}
}

/*
 * Wraps a home-screen JSON object holding an optional gift pack and game; each is parsed on its
 * own, so a missing or bad part only leaves that getter returning null.
 */
package com.cw.gamebox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfo {
	private GiftPack giftPack;
	private Game game;

    public HomeInfo() {
    }

	public HomeInfo(JSONObject json){
		try {
			if (json.has("giftpack")) {
				giftPack = new GiftPack(json.getJSONObject("giftpack"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (json.has("game")) {
                game = new Game(json.getJSONObject("game"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public GiftPack getGiftPack() {
		return giftPack;
	}
	
	public Game getGame() {
		return game;
	}
}

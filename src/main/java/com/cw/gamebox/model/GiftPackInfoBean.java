package com.cw.gamebox.model;

/**
 * Pairs a gift pack with its game. Both stay null until set or parsed.
 */
public class GiftPackInfoBean {

	private GameBean game;	//游戏
	private GiftPackBean giftpack;	//礼包
	
	public GameBean getGame() {
		return game;
	}
	public GiftPackBean getGiftpack() {
		return giftpack;
	}
	public void setGame(GameBean game) {
		this.game = game;
	}
	public void setGiftpack(GiftPackBean giftpack) {
		this.giftpack = giftpack;
	}
}

/*
 * Wraps one GameBean, given to the constructor and replaceable later through setGame.
 */
package com.cw.gamebox.model;

public class GameInfoBean {
	
	private GameBean game;	//游戏

	public GameInfoBean(GameBean game) {
		this.game = game;
	}

	public GameBean getGame() {
		return game;
	}

	public void setGame(GameBean game) {
		this.game = game;
	}

	
}

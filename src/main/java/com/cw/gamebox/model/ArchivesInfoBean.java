/*
 * Pairs one ArchivesBean with its GameBean in a mutable holder; each field stays null until its
 * setter runs.
 */
package com.cw.gamebox.model;

public class ArchivesInfoBean {
	
	private ArchivesBean archives;	//攻略
	private GameBean game;	//游戏

	public ArchivesBean getArchives() {
		return archives;
	}

	public GameBean getGame() {
		return game;
	}

	public void setArchives(ArchivesBean archives) {
		this.archives = archives;
	}

	public void setGame(GameBean game) {
		this.game = game;
	}

	
}

/*
 * Holds search results split into three titled lists, for guides, games and gift packs, each read
 * by Gson from its own JSON key. A list whose key is absent stays null.
 */
package com.cw.gamebox.model;

import com.cw.gamebox.model.ListModuleFrame.ArchivesListExt;
import com.cw.gamebox.model.ListModuleFrame.GameListExt;
import com.cw.gamebox.model.ListModuleFrame.GiftPackListExt;
import com.google.gson.annotations.SerializedName;

public class SearchBean {
	
	/**
	 * Codes 0 to 3 name the search type, with 0 for all kinds; they are boxed Integers, not ints.
	 */
	public static final Integer SEARCH_TYPE_ALL		= 0;
	public static final Integer SEARCH_TYPE_GAME		= 1;
	public static final Integer SEARCH_TYPE_ARCHIVES	= 2;
	public static final Integer SEARCH_TYPE_GIFTPACK	= 3;

	/**
	 * The JSON key is archivelist, singular, while the field is archivesList; only the annotation
	 * decides which key is read.
	 */
	@SerializedName("archivelist")
	private ArchivesListExt archivesList;	//攻略列表
	@SerializedName("gamelist")
    private GameListExt gameList;	//游戏列表
	@SerializedName("giftlist")
    private GiftPackListExt giftPackList;	//礼包列表

	public ArchivesListExt getArchivesList() {
		return archivesList;
	}
	public GameListExt getGameList() {
		return gameList;
	}
	public GiftPackListExt getGiftPackList() {
		return giftPackList;
	}
	public void setArchivesList(ArchivesListExt archivesList) {
		this.archivesList = archivesList;
	}
	public void setGameList(GameListExt gameList) {
		this.gameList = gameList;
	}
	public void setGiftPackList(GiftPackListExt giftPackList) {
		this.giftPackList = giftPackList;
	}
	
	
}

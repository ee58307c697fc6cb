/*
 * Holds a news page response as Gson reads it: an activity guide list, a hot post list and a hot
 * guide list, each a titled ListModuleFrame. A module-order string read from modelsort sits
 * alongside them. A list whose key is absent from the JSON stays null, so callers must check
 * before use.
 */
package com.cw.gamebox.model;

import com.cw.gamebox.model.ListModuleFrame.ArchivesListExt;
import com.cw.gamebox.model.ListModuleFrame.PostsListExt;
import com.google.gson.annotations.SerializedName;

public class GameNewsBean {
	
	/**
	 * Kept as the raw string; nothing in this class parses it into an order.
	 */
	@SerializedName("modelsort")
	private String modelSort;	//模块顺序
	@SerializedName("activitylist")
    private ArchivesListExt activityList;	//活动攻略列表
	@SerializedName("hotbbslist")
    private PostsListExt postsList;	//热点帖子列表
	@SerializedName("hotgllist")
    private ArchivesListExt raidersList;	//热门攻略列表

	public ArchivesListExt getActivityList() {
		return activityList;
	}
	public String getModelSort() {
		return modelSort;
	}
	public PostsListExt getPostsList() {
		return postsList;
	}
	public ArchivesListExt getRaidersList() {
		return raidersList;
	}
	public void setActivityList(ArchivesListExt activityList) {
		this.activityList = activityList;
	}
	public void setModelSort(String modelSort) {
		this.modelSort = modelSort;
	}
	public void setPostsList(PostsListExt postsList) {
		this.postsList = postsList;
	}
	public void setRaidersList(ArchivesListExt raidersList) {
		this.raidersList = raidersList;
	}
	
	
}

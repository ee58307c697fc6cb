/*
 * Holds one game category entry parsed from JSON: a numeric type id plus a title, picture, remark
 * and app count, all read by key through JsonUtil. The app count is kept as a string, and the
 * getters are read-only.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class GameType {
	private int typeId; //游戏类型编号
	private String title; //游戏类型标题
	private String pic; //游戏类型形象
	private String remark; //游戏简介
	private String appNums;
	
	public GameType(JSONObject object) {
		this.typeId = JsonUtil.getInt(object, "typeid");
		this.title = JsonUtil.getString(object, "title");
		this.pic = JsonUtil.getString(object, "pic");
		this.remark = JsonUtil.getString(object, "remark");
		this.appNums =JsonUtil.getString(object, "appnums");
	}

	public int getTypeId() {
		return typeId;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getRemark() {
		return remark;
	}
}

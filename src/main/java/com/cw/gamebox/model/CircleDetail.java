package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 游戏圈详情: 圈子、分类标签、置顶帖、功能按钮和分享内容。
 */
public class CircleDetail implements Serializable {
    private GameCircle circle;
    private List<GameCircleTag2> tagList = new ArrayList<GameCircleTag2>();
    private List<Article> topArticles = new ArrayList<Article>();
    private List<PublicButton> publicButtons = new ArrayList<PublicButton>();
    private ShareInfo shareInfo;

    public CircleDetail(JSONObject object) {
        JSONObject circleObj = object.optJSONObject("gamecircle");
        if (circleObj != null) {
            this.circle = new GameCircle(circleObj);
        }
        JSONArray array = object.optJSONArray("tags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    tagList.add(new GameCircleTag2(item));
                }
            }
        }
        array = object.optJSONArray("toparticles");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    topArticles.add(new Article(item));
                }
            }
        }
        array = object.optJSONArray("buttons");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    publicButtons.add(new PublicButton(item));
                }
            }
        }
        JSONObject shareObj = object.optJSONObject("share");
        if (shareObj != null) {
            this.shareInfo = new ShareInfo(shareObj);
        }
    }

    public GameCircle getCircle() {
        return circle;
    }

    public List<GameCircleTag2> getTagList() {
        return tagList;
    }

    public List<Article> getTopArticles() {
        return topArticles;
    }

    public List<PublicButton> getPublicButtons() {
        return publicButtons;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * 游戏圈页的功能按钮(如版主招募), 点击按 actionType/actionParam 跳转。
     */
    public static class PublicButton implements Serializable {
        public int id;
        public String title;
        public String iconUrl;
        public int actionType;
        public String actionParam;

        public PublicButton(JSONObject object) {
            this.id = JsonUtil.getInt(object, "id");
            this.title = JsonUtil.getString(object, "title");
            this.iconUrl = JsonUtil.getString(object, "icon");
            this.actionType = JsonUtil.getInt(object, "actiontype");
            this.actionParam = JsonUtil.getString(object, "actionparam");
        }
    }
}

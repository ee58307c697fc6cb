/*
 * Builds the data for a circle detail screen from one JSON object. The constructor parses the
 * circle, its tags, pinned articles and buttons right away. Moderators are kept as JSON text and
 * only become UserAccount objects when getModerators is called. A missing array leaves its list
 * empty, and entries that are not JSON objects are skipped, so every list getter returns a
 * non-null list in server order. Circle and share info stay null when their objects are missing.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;
import com.cw.gamebox.account.model.UserAccount;

/**
 * 游戏圈详情: 圈子、分类标签、置顶帖、功能按钮和分享内容。
 */
public class CircleDetail implements Serializable {
    private GameCircle circle;
    private List<GameCircleTag2> tagList = new ArrayList<GameCircleTag2>();
    private List<Article> topArticles = new ArrayList<Article>();
    private List<PublicButton> publicButtons = new ArrayList<PublicButton>();
    private ShareInfo shareInfo;
    // 版主列表按 JSON 文本保存, 详情随 Intent 传给版主列表页时也能带上
    private String moderatorsJson;

    public CircleDetail(JSONObject object) {
        JSONObject circleObj = object.optJSONObject("gamecircle");
        if (circleObj != null) {
            this.circle = new GameCircle(circleObj);
        }
        // Each array loop uses optJSONObject, so a null or non-object entry is dropped instead of
        // throwing. The same pattern repeats for toparticles and buttons.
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
        // Only the array's text is kept here. When moderators is absent the field stays null and
        // getModerators returns an empty list.
        array = object.optJSONArray("moderators");
        if (array != null) {
            this.moderatorsJson = array.toString();
        }
        // Share info is parsed at once, like the circle, and stays null when share is missing or
        // is not an object.
        JSONObject shareObj = object.optJSONObject("share");
        if (shareObj != null) {
            this.shareInfo = new ShareInfo(shareObj);
        }
    }

    /**
     * 圈子的版主, 没有时为空列表。
     */
    public List<UserAccount> getModerators() {
        // A new list is built on every call, so each call parses the text again and changes made
        // to a returned list are not kept.
        List<UserAccount> list = new ArrayList<UserAccount>();
        if (moderatorsJson != null) {
            try {
                JSONArray array = new JSONArray(moderatorsJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        list.add(new UserAccount(item));
                    }
                }
            } catch (JSONException e) {
                // 保存的就是 JSONArray 的文本
            }
        }
        return list;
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

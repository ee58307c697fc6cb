package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * A menu of a topic (message) page: its name, the action a tap runs (action data with extra
 * data), and the sub menus it opens instead when it has any.
 */
public class MenuGroup {
    private int topicId;
    private int menuId;
    private String name;
    private String actionData;
    private String extraData;
    private List<MenuGroup> subMenus;

    /**
     * subMenus is never null after this; entries that are not JSON objects are skipped.
     */
    public MenuGroup(JSONObject object) {
        this.topicId = JsonUtil.getInt(object, "topicid");
        this.menuId = JsonUtil.getInt(object, "menuid");
        this.name = JsonUtil.getString(object, "name");
        this.actionData = JsonUtil.getString(object, "actiondata");
        this.extraData = JsonUtil.getString(object, "extradata");
        this.subMenus = new ArrayList<MenuGroup>();
        JSONArray arr = object.optJSONArray("submenus");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    subMenus.add(new MenuGroup(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public int getTopicId() {
        return topicId;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public String getActionData() {
        return actionData;
    }

    public String getExtraData() {
        return extraData;
    }

    public List<MenuGroup> getSubMenus() {
        return subMenus;
    }
}

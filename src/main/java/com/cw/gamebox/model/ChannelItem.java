package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 文章频道 (an article tag shown as a tab). Its id is the tag id the article list is asked for.
 */
public class ChannelItem {
    private int id;
    private String name;
    /**
     * 1 the follow channel: it needs a login and shows the dynamics of followed users and
     * officials.
     */
    private int type;
    /**
     * 1 a channel split into sub tags (tagIds): its list is loaded by the unread sub tags.
     */
    private int tabType;
    /**
     * Article type bits this channel accepts; a new article needs all of them.
     */
    private int typeMask;
    /**
     * 频道的特定标签id，按英文逗号分隔
     */
    private String tagIds;

    public ChannelItem(JSONObject object) {
        this.id = JsonUtil.getInt(object, "tagid");
        this.name = JsonUtil.getString(object, "name");
        this.type = JsonUtil.getInt(object, "type");
        this.tabType = JsonUtil.getInt(object, "tabtype");
        this.typeMask = JsonUtil.getInt(object, "typemask");
        this.tagIds = JsonUtil.getString(object, "tagids");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getTabType() {
        return tabType;
    }

    public int getTypeMask() {
        return typeMask;
    }

    public String getTagIds() {
        return tagIds;
    }

    /**
     * The follow channel is the channel of type 1.
     */
    public boolean isFollowChannel() {
        return type == 1;
    }

    /**
     * 频道下的一个标签及其已读状态 (read 1 = its articles were loaded once), kept locally by
     * DialogPrefs.
     */
    public static class TagItem {
        public long id;
        public int read;

        public TagItem(long id, int read) {
            this.id = id;
            this.read = read;
        }
    }
}

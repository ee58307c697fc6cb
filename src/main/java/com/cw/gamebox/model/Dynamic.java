/*
 * Holds one dynamic parsed from a JSON object: the plain fields first, then three optional arrays
 * turned into lists of DynamicMedia, Article.ArticleLink and DynamicComment. Each list starts
 * empty and gains one entry per JSON object in its array, in array order. A missing array or
 * non-object entries therefore just give fewer items. The comments can be replaced as a whole
 * through setComments, and each DynamicComment's like state and count can be changed in place.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 动态(订阅号或用户发的一条短内容), 带图片/视频、跳转动作和评论。
 */
public class Dynamic implements Serializable {
    /**
     * Read from the dynid key.
     */
    private int id;
    private int userId;
    private String name;
    private String iconUrl;
    private String content;
    private String time;
    // 0 允许评论
    private int commentForbidden;
    /**
     * Initialised here so the getters return an empty list, not null, when the JSON has no
     * matching array.
     */
    private List<DynamicMedia> mediaList = new ArrayList<DynamicMedia>();
    // 动态附带的链接卡片
    private List<Article.ArticleLink> actions = new ArrayList<Article.ArticleLink>();
    private List<DynamicComment> comments = new ArrayList<DynamicComment>();

    public Dynamic(JSONObject object) {
        this.id = JsonUtil.getInt(object, "dynid");
        this.userId = JsonUtil.getInt(object, "userid");
        this.name = JsonUtil.getString(object, "name");
        this.iconUrl = JsonUtil.getString(object, "icon");
        this.content = JsonUtil.getString(object, "content");
        this.time = JsonUtil.getString(object, "time");
        this.commentForbidden = JsonUtil.getInt(object, "commentforbidden");
        // The array variable is reused for medias, actions and comments. optJSONObject drops null
        // and non-object entries, so one bad item does not stop the rest from being read.
        JSONArray array = object.optJSONArray("medias");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    mediaList.add(new DynamicMedia(item));
                }
            }
        }
        array = object.optJSONArray("actions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    actions.add(new Article.ArticleLink(item));
                }
            }
        }
        array = object.optJSONArray("comments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    comments.add(new DynamicComment(item));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getCommentForbidden() {
        return commentForbidden;
    }

    public List<DynamicMedia> getMediaList() {
        return mediaList;
    }

    public List<Article.ArticleLink> getActions() {
        return actions;
    }

    public List<DynamicComment> getComments() {
        return comments;
    }

    /**
     * Replaces the list reference without copying it, so later changes to the caller's list show
     * through getComments. Passing null makes getComments return null.
     */
    public void setComments(List<DynamicComment> comments) {
        this.comments = comments;
    }

    /**
     * 动态的一条评论。type 1 为自己刚发的评论, 2 为高亮的评论; likeState 0 未赞, 1 已赞, 2 不能赞。
     */
    public static class DynamicComment implements Serializable {
        private int id;
        private String content;
        private int type;
        private int likeState;
        private int likeCount;

        /**
         * Builds a comment without JSON. likeCount is not a parameter, so it starts at 0.
         */
        public DynamicComment(int id, String content, int type, int likeState) {
            this.id = id;
            this.content = content;
            this.type = type;
            this.likeState = likeState;
        }

        /**
         * Unlike the four-argument constructor, this one also fills likeCount from the server.
         */
        public DynamicComment(JSONObject object) {
            this.id = JsonUtil.getInt(object, "commentid");
            this.content = JsonUtil.getString(object, "content");
            this.type = JsonUtil.getInt(object, "type");
            this.likeState = JsonUtil.getInt(object, "likestate");
            this.likeCount = JsonUtil.getInt(object, "likecount");
        }

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public int getLikeState() {
            return likeState;
        }

        /**
         * Takes any int; the three states listed above are not checked here.
         */
        public void setLikeState(int likeState) {
            this.likeState = likeState;
        }

        public int getLikeCount() {
            return likeCount;
        }

        /**
         * Set independently of likeState; nothing here keeps the count and the state in step.
         */
        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }
    }

    /**
     * 动态里的一张图片或一段视频(视频时 imageUrl 为封面)。
     */
    public static class DynamicMedia implements Serializable {
        /**
         * Read from the url key, while videoUrl comes from videourl.
         */
        private String imageUrl;
        private String videoUrl;
        private String title;

        public DynamicMedia(JSONObject object) {
            this.imageUrl = JsonUtil.getString(object, "url");
            this.videoUrl = JsonUtil.getString(object, "videourl");
            this.title = JsonUtil.getString(object, "title");
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}

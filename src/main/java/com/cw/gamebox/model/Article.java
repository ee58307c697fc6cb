/*
 * Turns one post's JSON object into a mutable model. The constructor reads scalars through
 * JsonUtil, builds nested objects (game circle, message, share data) only when they are present,
 * and fills the image, link and comment lists from arrays. After loading, a screen can update like
 * state, counts and flag bits in place. hasVideo scans the images to decide whether the post
 * carries a video. The nested EssayImage and ArticleLink types are built by this constructor's
 * loops.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 帖子(文章)。Passed between screens as a Serializable ("ArticleKey"), so every member type is
 * Serializable too.
 */
public class Article implements Serializable {

    private long id;
    private long sysArtId;
    private int type;
    private int typeMask;
    private int belongType;
    // 0 正常, 2 审核中
    private int state;
    // 0 允许评论
    private int commentStatus;
    // 2 不允许分享
    private int shareStatus;
    private int show;
    private String title;
    private String label;
    private String content;
    // 0 图文
    private int contentStyle;
    private String date;
    private int authorId;
    private String authorName;
    private String authorIcon;
    /**
     * Boxed so that a missing level can be told apart from level 0.
     */
    private Integer vipLevel;
    // 订阅号(官方号)id, 0 为普通用户的帖子
    private int topicId;
    private int gameId;
    private int circleId;
    private GameCircle gameCircle;
    // 0x0001 加精, 0x0002 置顶
    private int flags;
    private boolean liked;
    private int likeCount;
    private int commentCount;
    /**
     * The three lists are created at declaration, before the constructor body runs, so they are
     * never null, and a post without the matching array simply has an empty list.
     */
    private List<EssayImage> images = new ArrayList<EssayImage>();
    private List<ArticleLink> links = new ArrayList<ArticleLink>();
    private ArticleMessage message;
    private List<ArticleComment> comments = new ArrayList<ArticleComment>();
    private ShareInfo shareInfo;

    /**
     * Several keys differ from the field names: id comes from "articleid", authorId from "userid",
     * authorName from "nickname", authorIcon from "avatar" and circleId from "gamecircleid".
     */
    public Article(JSONObject object) {
        this.id = JsonUtil.getLong(object, "articleid");
        this.sysArtId = JsonUtil.getLong(object, "sysartid");
        this.type = JsonUtil.getInt(object, "type");
        this.typeMask = JsonUtil.getInt(object, "typemask");
        this.belongType = JsonUtil.getInt(object, "belongtype");
        this.state = JsonUtil.getInt(object, "state");
        this.commentStatus = JsonUtil.getInt(object, "commentstatus");
        this.shareStatus = JsonUtil.getInt(object, "sharestatus");
        this.title = JsonUtil.getString(object, "title");
        this.label = JsonUtil.getString(object, "label");
        this.content = JsonUtil.getString(object, "content");
        this.contentStyle = JsonUtil.getInt(object, "contentstyle");
        this.date = JsonUtil.getString(object, "date");
        this.authorId = JsonUtil.getInt(object, "userid");
        this.authorName = JsonUtil.getString(object, "nickname");
        this.authorIcon = JsonUtil.getString(object, "avatar");
        // 没有 viplevel 的帖子不显示 VIP 标识
        if (object.has("viplevel")) {
            // vipLevel stays null unless the key exists, so callers of getVipLevel must check for
            // null before unboxing. A value of 0 still counts as present.
            this.vipLevel = JsonUtil.getInt(object, "viplevel");
        }
        this.topicId = JsonUtil.getInt(object, "topicid");
        this.gameId = JsonUtil.getInt(object, "gameid");
        // circleId is read on its own and does not depend on the "gamecircle" object below, so it
        // can be set while gameCircle stays null.
        this.circleId = JsonUtil.getInt(object, "gamecircleid");
        // optJSONObject gives null when the key is missing or holds no object, which leaves
        // gameCircle null.
        JSONObject circleObj = object.optJSONObject("gamecircle");
        if (circleObj != null) {
            this.gameCircle = new GameCircle(circleObj);
        }
        this.flags = JsonUtil.getInt(object, "flags");
        this.liked = JsonUtil.getBoolean(object, "liked");
        this.likeCount = JsonUtil.getInt(object, "likecount");
        this.commentCount = JsonUtil.getInt(object, "commentcount");
        // Entries that are not objects are skipped, so positions in images need not match those in
        // the JSON array: [{a}, "x", {b}] gives two images.
        JSONArray imageArray = object.optJSONArray("images");
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject item = imageArray.optJSONObject(i);
                if (item != null) {
                    images.add(new EssayImage(item));
                }
            }
        }
        JSONArray linkArray = object.optJSONArray("links");
        if (linkArray != null) {
            for (int i = 0; i < linkArray.length(); i++) {
                JSONObject item = linkArray.optJSONObject(i);
                if (item != null) {
                    links.add(new ArticleLink(item));
                }
            }
        }
        // message and shareInfo, like gameCircle, stay null when their objects are absent, so
        // getMessage and getShareInfo can return null.
        JSONObject messageObj = object.optJSONObject("message");
        if (messageObj != null) {
            this.message = new ArticleMessage(messageObj);
        }
        // Comments follow the same skip-non-object rule. commentCount is read separately and is
        // not derived from this list.
        JSONArray commentArray = object.optJSONArray("comments");
        if (commentArray != null) {
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject item = commentArray.optJSONObject(i);
                if (item != null) {
                    comments.add(new ArticleComment(item));
                }
            }
        }
        JSONObject shareObj = object.optJSONObject("share");
        if (shareObj != null) {
            this.shareInfo = new ShareInfo(shareObj);
        }
    }

    public long getId() {
        return id;
    }

    public long getSysArtId() {
        return sysArtId;
    }

    public int getType() {
        return type;
    }

    public int getTypeMask() {
        return typeMask;
    }

    public int getBelongType() {
        return belongType;
    }

    public int getState() {
        return state;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public int getContentStyle() {
        return contentStyle;
    }

    public String getDate() {
        return date;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getCircleId() {
        return circleId;
    }

    public GameCircle getGameCircle() {
        return gameCircle;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Sets bits without touching the others: with flags 0x0001, addFlag(0x0002) gives 0x0003, and
     * adding a bit that is already set changes nothing.
     */
    public void addFlag(int flag) {
        this.flags |= flag;
    }

    /**
     * Clears only the given bits: 0x0003 with removeFlag(0x0001) gives 0x0002, and clearing an
     * unset bit leaves flags as they were.
     */
    public void removeFlag(int flag) {
        this.flags &= ~flag;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Only the stored value changes; likeCount is set on its own and is not adjusted here.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Stored as given. This does not touch the comments list, whose size can differ from the
     * count.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the list field itself rather than a copy, so changes made through it show in this
     * post.
     */
    public List<EssayImage> getImages() {
        return images;
    }

    /**
     * 帖子带视频: 有一项附件是视频。
     */
    public boolean hasVideo() {
        // Returns at the first image with a non-empty videoUrl. A null videoUrl and an empty one
        // both count as no video, and an empty image list gives false.
        for (EssayImage image : images) {
            if (image.getVideoUrl() != null && image.getVideoUrl().length() > 0) {
                return true;
            }
        }
        return false;
    }

    public List<ArticleLink> getLinks() {
        return links;
    }

    public ArticleMessage getMessage() {
        return message;
    }

    public List<ArticleComment> getComments() {
        return comments;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * 帖子里的一张图片或一段视频(视频时 imageUrl 为封面)。
     */
    public static class EssayImage implements Serializable {
        /**
         * Read from the "url" key rather than "imageurl".
         */
        private String imageUrl;
        private String videoUrl;
        private long duration;
        private String title;
        private String linkUrl;

        /**
         * Every key is read unconditionally, and what missing ones become is left to JsonUtil.
         */
        public EssayImage(JSONObject object) {
            this.imageUrl = JsonUtil.getString(object, "url");
            this.videoUrl = JsonUtil.getString(object, "videourl");
            this.duration = JsonUtil.getLong(object, "duration");
            this.title = JsonUtil.getString(object, "title");
            this.linkUrl = JsonUtil.getString(object, "linkurl");
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public long getDuration() {
            return duration;
        }

        public String getTitle() {
            return title;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    /**
     * 帖子里附带的链接卡片。
     */
    public static class ArticleLink implements Serializable {
        private String title;
        private String subtitle;
        private String keyword;
        private String iconUrl;
        private DynamicLinkInfo.AttachmentInfo linkInfo;

        public ArticleLink(JSONObject object) {
            this.title = JsonUtil.getString(object, "title");
            this.subtitle = JsonUtil.getString(object, "subtitle");
            this.keyword = JsonUtil.getString(object, "keyword");
            this.iconUrl = JsonUtil.getString(object, "icon");
            // linkInfo stays null when the "link" key is missing or not an object, while the other
            // four fields are always read.
            JSONObject linkObj = object.optJSONObject("link");
            if (linkObj != null) {
                this.linkInfo = new DynamicLinkInfo.AttachmentInfo(linkObj);
            }
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public DynamicLinkInfo.AttachmentInfo getLinkInfo() {
            return linkInfo;
        }
    }
}

/*
 * Represents one article read from JSON. The constructor copies the keyed fields and turns the
 * "pubdate" text into a Date, and the getters return the values unchanged. A null object yields an
 * empty Archive, the same as the no-argument constructor. setId and setCategory let callers fill
 * in an id and a type without any JSON.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.gamebox.common.TimeUtil;

public class Archive implements Serializable {
    private int id;
    /**
     * Numeric article type. When it is set through setCategory it holds a Category code (1, 2, 3,
     * 4 or 7), while the JSON "atype" value is stored as given.
     */
    private int type;
    private String title;
    private String imgUrl;
    private Date pubDate;
    private String writer;
    private String description;
    private String content;
    private String redirectUrl;
    private String tagName;
    private String flag;
    private int searchFlag;
    private String shareUrl;
    private String shareTitle;
    private String shareText;
    private String shareIconUrl;

    public Archive() {
    }

    public Archive(JSONObject object) {
        // This guard lets a caller pass a missing object, in which case every field keeps its
        // default of 0 or null.
        if (object != null) {
            this.id = JsonUtil.getInt(object, "aid");
            this.type = JsonUtil.getInt(object, "atype");
            this.title = JsonUtil.getString(object, "title");
            this.imgUrl = JsonUtil.getString(object, "imgurl");

            // Only a non-blank string is parsed, using the pattern yyyy-MM-dd HH:mm:ss. A blank
            // value such as "  " is skipped, and an unparseable one throws ParseException, which
            // is caught. In both cases pubDate stays null, so getPubDate() can return null.
            try {
                String pubDateString = JsonUtil.getString(object, "pubdate");
                if (pubDateString != null && pubDateString.trim().length() > 0) {
                    this.pubDate = TimeUtil.parse(pubDateString, "yyyy-MM-dd HH:mm:ss").getTime();
                }
            } catch (ParseException e) {
            }

            this.writer = JsonUtil.getString(object, "writer");
            this.description = JsonUtil.getString(object, "description");
            this.content = JsonUtil.getString(object, "content");
            this.redirectUrl = JsonUtil.getString(object, "redirecturl");
            this.tagName = JsonUtil.getString(object, "tagname");
            this.flag = JsonUtil.getString(object, "flag");
            this.searchFlag = JsonUtil.getInt(object, "searchflag");
            this.shareUrl = JsonUtil.getString(object, "shareurl");
            this.shareTitle = JsonUtil.getString(object, "sharetitle");
            this.shareText = JsonUtil.getString(object, "sharetext");
            this.shareIconUrl = JsonUtil.getString(object, "shareiconurl");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores only the category's numeric code, so getType() returns an int that Category.fromCode
     * can map back. A null category throws NullPointerException here.
     */
    public void setCategory(Category category) {
        this.type = category.code;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getWriter() {
        return writer;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getFlag() {
        return flag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }
}

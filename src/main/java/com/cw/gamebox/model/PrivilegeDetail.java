/*
 * Parses a privilege detail from one JSON object: its type, limit text, description, a list of
 * PrivilegeLink entries and an optional PrivilegeContent. The outer constructor reads the scalar
 * fields, then builds links from the "links" array and content from the "content" object.
 * PrivilegeContent in turn builds a SignInInfo, GiftPackItem entries and TicketInfo entries from
 * its own keys. All nested objects are parsed at construction, and the getters return the stored
 * lists themselves. source is a public field with no getter, so callers read and write it
 * directly.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 特权详情: 使用限制、说明、相关链接，以及按类型展示的特权内容。
 */
public class PrivilegeDetail {
    /**
     * Sent on with every route the privilege page opens.
     */
    public String source;
    /**
     * 0 image, 1 sign-in, 2 gift packs, 3 ticket, 4 ticket behind a real-name check, 5 week/month
     * card.
     */
    private int type;
    private String limitText;
    private String description;
    private List<PrivilegeLink> links = new ArrayList<PrivilegeLink>();
    private PrivilegeContent content;

    /**
     * links is never null after this; content is null when the response has none.
     */
    public PrivilegeDetail(JSONObject object) {
        this.source = JsonUtil.getString(object, "source");
        this.type = JsonUtil.getInt(object, "type");
        // Read from the "limit" key as a String, so it is shown as given and never compared as a
        // number.
        this.limitText = JsonUtil.getString(object, "limit");
        this.description = JsonUtil.getString(object, "description");
        JSONArray arr = object.optJSONArray("links");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, so such entries
                // are skipped without raising an exception.
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    links.add(new PrivilegeLink(item));
                }
            }
        }
        // content stays null when the key is missing or is not an object, so callers must check it
        // before reading the image, sign-in, gift packs or tickets.
        JSONObject contentObj = object.optJSONObject("content");
        if (contentObj != null) {
            this.content = new PrivilegeContent(contentObj);
        }
    }

    public int getType() {
        return type;
    }

    public String getLimitText() {
        return limitText;
    }

    public String getDescription() {
        return description;
    }

    public List<PrivilegeLink> getLinks() {
        return links;
    }

    public PrivilegeContent getContent() {
        return content;
    }

    /**
     * 特权链接: 文字和跳转 (linkType/url, as Navigator.open takes them).
     */
    public static class PrivilegeLink {
        private String text;
        private int linkType;
        private String url;

        public PrivilegeLink(JSONObject object) {
            this.text = JsonUtil.getString(object, "text");
            this.linkType = JsonUtil.getInt(object, "linktype");
            this.url = JsonUtil.getString(object, "url");
        }

        public String getText() {
            return text;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 特权内容. Which part is filled depends on the detail type: the image for 0 and 5, the
     * sign-in for 1, the gift packs for 2, the tickets for 3 and 4.
     */
    public static class PrivilegeContent {
        private String imageUrl;
        private SignInInfo signInInfo;
        /**
         * Both lists start empty and stay empty when their keys are absent, so a content that
         * fills only the image or the sign-in still returns empty lists rather than null.
         */
        private List<GiftPackItem> giftPacks = new ArrayList<GiftPackItem>();
        private List<TicketInfo> tickets = new ArrayList<TicketInfo>();

        public PrivilegeContent(JSONObject object) {
            this.imageUrl = JsonUtil.getString(object, "imageurl");
            // signInInfo stays null unless "signin" holds an object.
            JSONObject signInObj = object.optJSONObject("signin");
            if (signInObj != null) {
                this.signInInfo = new SignInInfo(signInObj);
            }
            JSONArray arr = object.optJSONArray("giftpacks");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item != null) {
                        giftPacks.add(new GiftPackItem(item));
                    }
                }
            }
            // arr is reused and reassigned here before any use, so a missing "tickets" key gives
            // null and leaves tickets empty whatever the gift-pack array held.
            arr = object.optJSONArray("tickets");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item != null) {
                        tickets.add(new TicketInfo(item));
                    }
                }
            }
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public SignInInfo getSignInInfo() {
            return signInInfo;
        }

        public List<GiftPackItem> getGiftPacks() {
            return giftPacks;
        }

        public List<TicketInfo> getTickets() {
            return tickets;
        }
    }
}

/*
 * Models one chat or notification message parsed from a JSON object, with an optional recipient
 * ("to") and an optional body that can hold a list of sub-messages, each with its own target. The
 * top-level constructor builds ToModel and BodyModel from nested objects, and BodyModel builds its
 * CmsgModel list; a nested value of the wrong type is logged and left null. toJsonString walks the
 * same tree back into a JSON string but writes only a subset of the fields. Most string getters
 * return "" in place of null. Three small Notice classes separately parse topic, dynamic and
 * article notices.
 */
package com.cw.gamebox.model.gson;

import cn.mibetia.common.utility.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MsgModel implements Serializable {

    /**
     * Kept constant so that Java serialization does not derive a new identifier from the class
     * shape; the nested Serializable types do the same.
     */
    private static final long serialVersionUID = 1L;

    private int unread;
    private int topicid;//话题ID
    private String topicno;
    private String name;
    private String icon;
    private int typeid;
    private int notice;
    private long sendtime;
    private long receivetime;
    /**
     * Not read by the JSON constructor and not written by toJsonString, so only setIsGroup changes
     * it.
     */
    private int isGroup;
    private ToModel to;
    private BodyModel body;

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * Reads every scalar field except isGroup from its matching lowercase key, then builds to and
     * body only when their keys exist.
     */
    public MsgModel(JSONObject obj) {
        this.unread = JsonUtil.getInt(obj, "unread");
        this.topicid = JsonUtil.getInt(obj, "topicid");
        this.topicno = JsonUtil.getString(obj, "topicno");
        this.name = JsonUtil.getString(obj, "name");
        this.icon = JsonUtil.getString(obj, "icon");
        this.typeid = JsonUtil.getInt(obj, "typeid");
        this.notice = JsonUtil.getInt(obj, "notice");
        this.sendtime = JsonUtil.getLong(obj, "sendtime");
        this.receivetime = JsonUtil.getLong(obj, "receivetime");
        // A receivetime of 0 falls back to sendtime. For example, sendtime 1500 with receivetime 0
        // leaves both at 1500, so getReceivetime reports 0 only when sendtime is also 0.
        if (this.receivetime == 0) {
            this.receivetime = this.sendtime;
        }
        // has() guards against absence. If "to" exists but is not an object, getJSONObject throws,
        // the trace is printed and to stays null.
        if (obj.has("to")) {
            try {
                this.to = new ToModel(obj.getJSONObject("to"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same guard as for "to": a present but non-object "body" is printed and leaves body null,
        // so getBody callers must handle null in both cases.
        if (obj.has("body")) {
            try {
                this.body = new BodyModel(obj.getJSONObject("body"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves every field at its default, with to and body null; toJsonString still emits empty
     * "to" and "body" objects for such an instance.
     */
    public MsgModel() {

    }

    /**
     * Serializes topicid, topicno, name, icon, typeid, notice, sendtime, to and body into a JSON
     * string; unread, receivetime and isGroup are not written. Each top-level put has its own try,
     * so one failed key does not stop the rest.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("topicid", this.topicid);
        } catch (JSONException e1) {
        }

        try {
            obj.put("topicno", this.topicno);
        } catch (JSONException e1) {
        }
        try {
            obj.put("name", this.name);
        } catch (JSONException e1) {
        }
        try {
            obj.put("icon", this.icon);
        } catch (JSONException e1) {
        }
        try {
            obj.put("typeid", this.typeid);
        } catch (JSONException e1) {
        }
        try {
            obj.put("notice", this.notice);
        } catch (JSONException e1) {
        }
        try {
            obj.put("sendtime", this.sendtime);
        } catch (JSONException e1) {
        }

        // "to" is always present in the output. It is an empty object when to is null; otherwise
        // it holds type and data, with data reading "" for a null value.
        try {
            JSONObject toObj = new JSONObject();
            if (this.to != null) {
                toObj.put("type", this.to.getType());
                toObj.put("data", this.to.getData());
            }
            obj.put("to", toObj);
        } catch (JSONException e1) {
        }

        // The whole body block shares one try, so an exception on any body key skips the remaining
        // keys and leaves "body" out of the result entirely.
        try {
            JSONObject bodyObj = new JSONObject();
            if (this.body != null) {
                // Values come from the getters, so a null msgid, imgurl, videourl, money, edate,
                // title or cont is written as "". noticetitle, noticecont and data pass through as
                // stored.
                bodyObj.put("msgid", this.body.getMsgid());
                bodyObj.put("imgurl", this.body.getImgurl());
                bodyObj.put("videourl", this.body.getVideourl());
                bodyObj.put("giftpackid", this.body.getGiftpackid());
                bodyObj.put("money", this.body.getMoney());
                bodyObj.put("edate", this.body.getEdate());
                bodyObj.put("cid", this.body.getCid());
                bodyObj.put("title", this.body.getTitle());
                bodyObj.put("cont", this.body.getCont());
                bodyObj.put("noticetitle", this.body.getNoticetitle());
                bodyObj.put("noticecont", this.body.getNoticecont());

                bodyObj.put("type", this.body.getType());

                // The cmsg array is written only for a non-empty list; a null or empty list omits
                // the key rather than writing an empty array.
                if (this.body.getCmsg() != null && this.body.getCmsg().size() > 0) {
                    try {
                        JSONArray jsnArr = new JSONArray();
                        // Each sub-message contributes msgid, imgurl, title and a "to" object that
                        // is empty when its target is null; cont is not written.
                        for (BodyModel.CmsgModel model : this.body.getCmsg()) {
                            JSONObject cmsgobj = new JSONObject();
                            cmsgobj.put("msgid", model.getMsgid());
                            cmsgobj.put("imgurl", model.getImgurl());
                            cmsgobj.put("title", model.getTitle());
                            // This nested try means a failure while building one target drops only
                            // that "to" key, and the sub-message is still appended.
                            try {
                                JSONObject cmsgtoObj = new JSONObject();
                                if (model.getTo() != null) {
                                    cmsgtoObj.put("type", model.getTo().getType());
                                    cmsgtoObj.put("data", model.getTo().getData());
                                }

                                cmsgobj.put("to", cmsgtoObj);
                            } catch (JSONException e) {
                            }
                            jsnArr.put(cmsgobj);

                        }
                        bodyObj.put("cmsg", jsnArr);

                    } catch (JSONException e) {
                    }
                }

                // Written after the cmsg block, whose own try catches its failures, so data and
                // the keys already put still reach the body object.
                bodyObj.put("data", this.body.getData());

            }
            obj.put("body", bodyObj);
        } catch (JSONException e1) {
        }
        return obj.toString();
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getTopicid() {
        return topicid;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    /**
     * Like getName and getIcon, this substitutes "" for a null field so callers need no null
     * check; the numeric getters return the raw value.
     */
    public String getTopicno() {
        return null == this.topicno ? "" : topicno;
    }

    public void setTopicno(String topicno) {
        this.topicno = topicno;
    }

    public String getName() {
        return null == this.name ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return null == this.icon ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getReceivetime() {
        return receivetime;
    }

    public void setReceivetime(long receivetime) {
        this.receivetime = receivetime;
    }

    public ToModel getTo() {
        return to;
    }

    public void setTo(ToModel to) {
        this.to = to;
    }

    public BodyModel getBody() {
        return body;
    }

    public void setBody(BodyModel body) {
        this.body = body;
    }

    /**
     * Recipient of the top-level message, with type and data read from the "to" object. It is
     * distinct from CmsgModel.ToModel, which has the same shape, and the two are not
     * interchangeable.
     */
    public static class ToModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private int type;
        private String data;

        public ToModel(JSONObject obj) {
            this.type = JsonUtil.getInt(obj, "type");
            this.data = JsonUtil.getString(obj, "data");
        }

        public ToModel() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getData() {
            return null == this.data ? "" : data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Message payload parsed from the "body" object. Most string getters return "" for null, but
     * getNoticetitle, getNoticecont, getData and getCmsg return the stored value, which can be
     * null.
     */
    public static class BodyModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String msgid;
        private String imgurl;
        private String videourl;
        private int giftpackid;
        private String money;
        private String edate;
        private int cid;
        private String title;
        private String cont;
        private String noticetitle;
        private String noticecont;

        private int type; // 消息类型
        private List<CmsgModel> cmsg;
        private String data;

        public BodyModel(JSONObject obj) {
            this.msgid = JsonUtil.getString(obj, "msgid");
            this.imgurl = JsonUtil.getString(obj, "imgurl");
            this.videourl = JsonUtil.getString(obj, "videourl");
            this.giftpackid = JsonUtil.getInt(obj, "giftpackid");
            this.money = JsonUtil.getString(obj, "money");
            this.edate = JsonUtil.getString(obj, "edate");
            this.cid = JsonUtil.getInt(obj, "cid");
            this.type = JsonUtil.getInt(obj, "type");
            this.title = JsonUtil.getString(obj, "title");
            this.cont = JsonUtil.getString(obj, "cont");
            this.noticetitle = JsonUtil.getString(obj, "noticetitle");
            this.noticecont = JsonUtil.getString(obj, "noticecont");
            // The list is created as soon as the key exists, before getJSONArray runs. If "cmsg"
            // is not an array, the exception is printed and cmsg stays an empty list, whereas a
            // missing key leaves it null.
            if (obj.has("cmsg")) {
                try {
                    this.cmsg = new ArrayList<CmsgModel>();
                    JSONArray arr = obj.getJSONArray("cmsg");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            // This per-element try means an entry that is not an object is printed
                            // and skipped; an array of three with one bad entry yields two
                            // CmsgModels.
                            try {
                                this.cmsg.add(new CmsgModel(arr.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Read regardless of how cmsg parsing went, since the cmsg tries catch their own
            // exceptions.
            this.data = JsonUtil.getString(obj, "data");
        }

        public BodyModel() {
        }

        public String getMsgid() {
            return null == this.msgid ? "" : msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public String getImgurl() {
            return null == this.imgurl ? "" : imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getVideourl() {
            return null == videourl ? "" : videourl;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public int getGiftpackid() {
            return giftpackid;
        }

        public void setGiftpackid(int giftpackid) {
            this.giftpackid = giftpackid;
        }

        public String getMoney() {
            return null == this.money ? "" : money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getEdate() {
            return null == this.edate ? "" : edate;
        }

        public void setEdate(String edate) {
            this.edate = edate;
        }

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public String getTitle() {
            return null == title ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCont() {
            return null == cont ? "" : cont;
        }

        public void setCont(String cont) {
            this.cont = cont;
        }

        public String getNoticetitle() {
            return noticetitle;
        }

        public void setNoticetitle(String noticetitle) {
            this.noticetitle = noticetitle;
        }

        public String getNoticecont() {
            return noticecont;
        }

        public void setNoticecont(String noticecont) {
            this.noticecont = noticecont;
        }

        public List<CmsgModel> getCmsg() {
            return cmsg;
        }

        public void setCmsg(List<CmsgModel> cmsg) {
            this.cmsg = cmsg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * One sub-message inside a body, with its own optional target. Apart from getTo, its
         * getters return "" for null strings.
         */
        public static class CmsgModel implements Serializable {
            private static final long serialVersionUID = 1L;
            private String msgid;
            private String imgurl;
            private String title;
            private String cont;
            private ToModel to;

            public CmsgModel(JSONObject obj) {
                this.msgid = JsonUtil.getString(obj, "msgid");
                this.imgurl = JsonUtil.getString(obj, "imgurl");
                this.title = JsonUtil.getString(obj, "title");
                this.cont = JsonUtil.getString(obj, "cont");
                // A missing "to" leaves to null, and a "to" that is not an object is printed and
                // also leaves it null.
                try {
                    if (obj.has("to")) {
                        this.to = new ToModel(obj.getJSONObject("to"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public CmsgModel() {
            }

            public String getMsgid() {
                return null == msgid ? "" : msgid;
            }

            public void setMsgid(String msgid) {
                this.msgid = msgid;
            }

            public String getImgurl() {
                return null == imgurl ? "" : imgurl;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }

            public String getTitle() {
                return null == title ? "" : title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCont() {
                return null == cont ? "" : cont;
            }

            public void setCont(String cont) {
                this.cont = cont;
            }

            public ToModel getTo() {
                return to;
            }

            public void setTo(ToModel to) {
                this.to = to;
            }

            /**
             * Inside CmsgModel this class shadows MsgModel.ToModel, so CmsgModel.to, getTo and
             * setTo use it; an instance of the outer ToModel cannot be passed to setTo.
             */
            public static class ToModel implements Serializable {
                private static final long serialVersionUID = 1L;
                private int type;
                private String data;

                public ToModel(JSONObject obj) {
                    this.type = JsonUtil.getInt(obj, "type");
                    this.data = JsonUtil.getString(obj, "data");
                }

                public ToModel() {
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getData() {
                    return null == this.data ? "" : data;
                }

                public void setData(String data) {
                    this.data = data;
                }
            }
        }
    }

    /**
     * Notice that carries only a topic id, read from "topicid". Unlike the message classes, none
     * of the three Notice types is Serializable.
     */
    public static class NoticeOfNewTopic {
        private int topicId;

        public NoticeOfNewTopic(JSONObject obj) {
            this.topicId = JsonUtil.getInt(obj, "topicid");
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }
    }

    /**
     * Notice of new dynamic posts, read from the lowercase keys dynid, topicid, isrecommend and
     * nums.
     */
    public static class NoticeOfNewDynamic {
        private int dynId;//动态ID
        private int topicId;//话题ID
        private int isRecommend;
        private int nums;

        public NoticeOfNewDynamic(JSONObject obj) {
            this.dynId = JsonUtil.getInt(obj, "dynid");
            this.topicId = JsonUtil.getInt(obj, "topicid");
            this.isRecommend = JsonUtil.getInt(obj, "isrecommend");
            this.nums = JsonUtil.getInt(obj, "nums");
        }

        public int getDynId() {
            return dynId;
        }

        public void setDynId(int dynId) {
            this.dynId = dynId;
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public int getIsRecommend() {
            return isRecommend;
        }

        public void setIsRecommend(int isRecommend) {
            this.isRecommend = isRecommend;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }
    }

    /**
     * Notice of new articles. userId and show have getters only, so they can change only through a
     * fresh parse.
     */
    public static class NoticeOfNewArticle {
        private int articleId;//帖子ID
        private int topicId;//话题ID
        private int isRecommend;
        private int nums;
        private int userId;

        private int show;

        public NoticeOfNewArticle(JSONObject obj) {
            this.articleId = JsonUtil.getInt(obj, "articleid");
            this.topicId = JsonUtil.getInt(obj, "topicid");
            this.isRecommend = JsonUtil.getInt(obj, "isrecommend");
            this.nums = JsonUtil.getInt(obj, "nums");
            // Unlike the lowercase keys around it, this key is the camel-case "userId".
            this.userId = JsonUtil.getInt(obj, "userId");
            this.show = JsonUtil.getInt(obj, "show");
        }

        public int getArticleId() {
            return articleId;
        }

        public void setArticleId(int articleId) {
            this.articleId = articleId;
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public int getIsRecommend() {
            return isRecommend;
        }

        public void setIsRecommend(int isRecommend) {
            this.isRecommend = isRecommend;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        public int getUserId() {
            return userId;
        }

        public int getShow() {
            return show;
        }
    }
}

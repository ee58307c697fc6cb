/*
 * Models a game ticket (coupon) parsed from one JSON object: its ids, received status and flags,
 * coupon type and display text, a VIP limit and its validity. There are two ways to build one. The
 * JSON constructor fills every field. The no-argument constructor leaves the fields at 0, false or
 * null, and callers then set the id, app id and platform type, and optionally status, receivable
 * and pinned, through setters. activityId, couponType and the text fields have no setters, so only
 * parsing fills them.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * A ticket (coupon) of a game: what it is worth, how long it holds, and whether the user has
 * received it. The no-argument constructor with the setters lets a screen build the key (ticket
 * id, app id, platform type) before the details are requested.
 */
public class TicketInfo implements Serializable {
    private int id;
    private int appId;
    private int platType;
    private int activityId;
    /**
     * 0 not received yet, 1 received.
     */
    private int status;
    private boolean receivable;
    private boolean pinned;
    private int couponType;
    private String typeName;
    private String title;
    private String iconUrl;
    private String validity;
    /**
     * faceValue and balance are kept as the strings received; this class does no arithmetic on
     * them.
     */
    private String faceValue;
    private String balance;
    private int vipLimit;
    private String receiveTips;
    private boolean valid;

    /**
     * Every field starts at 0, false or null. The text fields have no setters, so on this path
     * their getters return null.
     */
    public TicketInfo() {
    }

    public TicketInfo(JSONObject object) {
        // The ticket id comes from the "cid" key and the activity id from "actid", so the JSON
        // names differ from the field names.
        this.id = JsonUtil.getInt(object, "cid");
        this.appId = JsonUtil.getInt(object, "appid");
        this.platType = JsonUtil.getInt(object, "plattype");
        this.activityId = JsonUtil.getInt(object, "actid");
        this.status = JsonUtil.getInt(object, "status");
        this.receivable = JsonUtil.getBoolean(object, "receivable");
        this.pinned = JsonUtil.getBoolean(object, "pinned");
        this.couponType = JsonUtil.getInt(object, "coupontype");
        this.typeName = JsonUtil.getString(object, "typename");
        this.title = JsonUtil.getString(object, "title");
        this.iconUrl = JsonUtil.getString(object, "icon");
        this.validity = JsonUtil.getString(object, "validity");
        this.faceValue = JsonUtil.getString(object, "facevalue");
        this.balance = JsonUtil.getString(object, "balance");
        this.vipLimit = JsonUtil.getInt(object, "viplimit");
        this.receiveTips = JsonUtil.getString(object, "receivetips");
        this.valid = JsonUtil.getBoolean(object, "valid");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getPlatType() {
        return platType;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * status, receivable and pinned are the only parsed flags with setters, so they can change
     * after parsing without a new JSON object.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isReceivable() {
        return receivable;
    }

    public void setReceivable(boolean receivable) {
        this.receivable = receivable;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getCouponType() {
        return couponType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getValidity() {
        return validity;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public String getBalance() {
        return balance;
    }

    public int getVipLimit() {
        return vipLimit;
    }

    public String getReceiveTips() {
        return receiveTips;
    }

    public boolean isValid() {
        return valid;
    }
}

package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * Serializable; every field is a primitive or String, so a new field of another type must also be
 * serializable.
 */
public class GiftRecord implements Serializable {
    private int recordId;
    private long giftPackId;
    private String packCode;
    private int status;
    private String info;
    private int fetchType;
    private int remainCount;

    public GiftRecord(JSONObject json) {
        this.recordId = JsonUtil.getInt(json, "recordid");
        // Read as long, unlike the int record id.
        this.giftPackId = JsonUtil.getLong(json, "giftpackid");
        this.packCode = JsonUtil.getString(json, "packcode");
        this.status = JsonUtil.getInt(json, "status");
        this.info = JsonUtil.getString(json, "info");
        // fetchType comes from the key "gettype", not "fetchtype".
        this.fetchType = JsonUtil.getInt(json, "gettype");
        // Packs left after this receive.
        this.remainCount = JsonUtil.getInt(json, "remaincount");
    }

    public int getRecordId() {
        return recordId;
    }

    public long getGiftPackId() {
        return giftPackId;
    }

    public String getPackCode() {
        return packCode;
    }

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public int getFetchType() {
        return fetchType;
    }

    public int getRemainCount() {
        return remainCount;
    }
}

package com.cw.gamebox.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.gamebox.common.TimeUtil;

/**
 * Serializable; every field is a primitive, String or Date, so a new field of another type must
 * also be serializable.
 */
public class GiftRecord implements Serializable {
    private int recordId;
    private long giftPackId;
    private String packCode;
    private int status;
    private String info;
    private int fetchType;
    private int remainCount;
    private Date endDate;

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
        // The received pack's end date, in the same yyyy-MM-dd HH:mm:ss form as GiftPack's. A
        // missing, blank or badly formatted value leaves it null.
        try {
            String endDateString = JsonUtil.getString(json, "enddate");
            if (endDateString != null && endDateString.trim().length() > 0) {
                endDate = TimeUtil.parse(endDateString, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        } catch (ParseException e) {
            // ignore
        }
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

    public Date getEndDate() {
        return endDate;
    }
}

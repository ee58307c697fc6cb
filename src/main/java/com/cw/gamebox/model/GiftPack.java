/*
 * Models one gift pack from JSON together with the record tied to it. The constructor copies the
 * counts, code, status, share fields and text, then parses three date strings. A few setters let
 * callers change the id, record id, code, status, remaining count, type and end date without
 * re-parsing. Since the class is Serializable, every field, including the Dates, is written out
 * with the object.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.gamebox.common.TimeUtil;

public class GiftPack implements Serializable {
    /**
     * Read with JsonUtil.getInt and widened to long, so a parsed value is always in int range.
     * setGiftPackId can store any long.
     */
    private long giftPackId; //礼包编号
    private String packName; //礼包名称
    private String packIconUrl; //礼包图标
    private String packCode; //礼包码
    private int totalNums; //礼包总数
    private int expNums; //礼包剩余数量
    /**
     * Also read with getInt and widened to long. It can be replaced later through setRecordId.
     */
    private long recordId;//礼包记录id
    private String packDetail; //礼包内容详情
    private int status;
    private String remark; //礼包领取说明
    /**
     * 礼包领取类型
     */
    private int type;
    private int taoFlag;
    private String info; //礼包信息
    private String tag;

    private String shareUrl; //分享链接
    private String shareTitle; //分享标题
    private String shareText; //分享描述
    private String shareIconUrl; //分享图标url

    /**
     * Kept as the raw string sent; it is not parsed into times.
     */
    private String openHours;    //礼包开放时间
    private int searchFlag;

    /**
     * Each Date is null unless its matching JSON string was non-blank and matched yyyy-MM-dd
     * HH:mm:ss.
     */
    private Date startDate;
    private Date endDate;
    private Date pubDate;



    /**
     * Leaves every field at its default: ids and counts 0, strings and Dates null.
     */
    public GiftPack() {
    }

    public GiftPack(JSONObject object) {
        this.giftPackId = JsonUtil.getInt(object, "giftpackid");
        this.packName = JsonUtil.getString(object, "packname");
        this.packIconUrl = JsonUtil.getString(object, "packiconurl");
        this.packCode = JsonUtil.getString(object, "packcode");
        this.totalNums = JsonUtil.getInt(object, "totalnums");
        this.expNums = JsonUtil.getInt(object, "expnums");
        this.recordId = JsonUtil.getInt(object, "recordid");
        this.packDetail = JsonUtil.getString(object, "packdetail");
        this.status = JsonUtil.getInt(object, "status");
        this.remark = JsonUtil.getString(object, "remark");
        // The pack's type comes from the key "gettype", not "type".
        this.type = JsonUtil.getInt(object, "gettype");
        this.taoFlag = JsonUtil.getInt(object, "taoflag");
        this.info = JsonUtil.getString(object, "info");
        this.tag = JsonUtil.getString(object, "tag");

        this.shareUrl = JsonUtil.getString(object, "shareurl");
        this.shareTitle = JsonUtil.getString(object, "sharetitle");
        this.shareText = JsonUtil.getString(object, "sharetext");
        this.shareIconUrl = JsonUtil.getString(object, "shareiconurl");

        this.openHours = JsonUtil.getString(object, "openhours");
        this.searchFlag = JsonUtil.getInt(object, "searchflag");

        // Each of the three date blocks runs on its own. A blank or unparseable string leaves only
        // that one Date null, so a bad startdate still lets enddate and pubdate be filled.
        try {
            String startDateString = JsonUtil.getString(object, "startdate");
            if (startDateString != null && startDateString.trim().length() > 0) {
                startDate = TimeUtil.parse(startDateString, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        } catch (ParseException e) {
            // ignore
        }
        try {
            String endDateString = JsonUtil.getString(object, "enddate");
            if (endDateString != null && endDateString.trim().length() > 0) {
                endDate = TimeUtil.parse(endDateString, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        } catch (ParseException e) {
            // ignore
        }
        try {
            String pubDateString = JsonUtil.getString(object, "pubdate");
            if (pubDateString != null && pubDateString.trim().length() > 0) {
                pubDate = TimeUtil.parse(pubDateString, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        } catch (ParseException e) {
            // ignore
        }
    }

    public long getGiftPackId() {
        return giftPackId;
    }

    public void setGiftPackId(long giftPackId) {
        this.giftPackId = giftPackId;
    }

    public String getPackName() {
        return packName;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getPackIconUrl() {
        return packIconUrl;
    }

    public String getPackCode() {
        return packCode;
    }

    public void setPackCode(String packCode) {
        this.packCode = packCode;
    }

    public int getTotalNums() {
        return totalNums;
    }


    public int getExpNums() {
        return expNums;
    }

    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    public void setExpNums(int expNums) {
        this.expNums = expNums;
    }

    /**
     * The receive status; 1 once the user has received this pack.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public long getRecordId() {
        return recordId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * May be null when "enddate" was blank, absent or unparseable.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Stores the given Date reference itself. Date is mutable, so later changes to the passed
     * object show through getEndDate().
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    public String getPackDetail() {
        return packDetail;
    }


    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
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

    public String getOpenHours() {
        return openHours;
    }

    public int getSearchFlag() {
        return searchFlag;
    }
}

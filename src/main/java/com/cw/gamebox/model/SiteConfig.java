/*
 * Holds site-wide settings read once from a JSON object: links, display text, domains and contact
 * details, all as strings except userShowTime. Each field is set in the constructor and exposed by
 * a getter with no setter, so a SiteConfig is fixed once built.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class SiteConfig {
    private String userProUrl;
    private long userShowTime;
    private String userShowContent;
    /**
     * Kept as the single raw string sent; this class does not split it into separate words.
     */
    private String recommendWords;
    private String pcDomain;
    private String mobileDomain;
    private String weixinAccount;
    private String customerPhone;
    private String customerQq;
    private String feedbackUrl;
    private String validUrl;
    private String bbsHome;

    /**
     * There is no null check on object. optLong is called on it directly, so a null object ends in
     * a NullPointerException no later than that call.
     */
    public SiteConfig(JSONObject object){
        this.userProUrl = JsonUtil.getString(object, "userprourl");
        // Read with org.json's optLong, so a missing or non-numeric "usershowtime" gives 0 rather
        // than an exception. The unit of the number is not fixed by this class.
        this.userShowTime = object.optLong("usershowtime");
        this.userShowContent = JsonUtil.getString(object, "usershowcontent");
        this.recommendWords = JsonUtil.getString(object, "recommendwords");
        this.pcDomain = JsonUtil.getString(object, "pcdomain");
        this.mobileDomain = JsonUtil.getString(object, "mobiledomain");
        this.weixinAccount = JsonUtil.getString(object, "weixinaccount");
        this.customerPhone = JsonUtil.getString(object, "customerphone");
        this.customerQq = JsonUtil.getString(object, "customerqq");
        this.feedbackUrl = JsonUtil.getString(object, "feedbackurl");
        this.validUrl = JsonUtil.getString(object, "validurl");
        this.bbsHome = JsonUtil.getString(object, "bbshome");
    }

    public String getUserProUrl() {
        return userProUrl;
    }

    public long getUserShowTime() {
        return userShowTime;
    }

    public String getUserShowContent() {
        return userShowContent;
    }

    public String getRecommendWords() {
        return recommendWords;
    }

    public String getPcDomain() {
        return pcDomain;
    }

    public String getMobileDomain() {
        return mobileDomain;
    }

    public String getWeixinAccount() {
        return weixinAccount;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerQq() {
        return customerQq;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public String getValidUrl() {
        return validUrl;
    }

    public String getBbsHome() {
        return bbsHome;
    }
}

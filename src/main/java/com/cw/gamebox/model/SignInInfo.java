/*
 * Parses the sign-in state for the sign-in privilege: a list of per-day counts, the number of days
 * signed, today's status and a rule page URL. The constructor fills every field once from a JSON
 * object.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 签到特权的签到信息: 七天里每天的签到次数、已签到天数、今天是否已签到和签到规则页。
 */
public class SignInInfo {
    private List<Integer> days = new ArrayList<Integer>();
    private int signedCount;
    /**
     * 0 today not signed in yet, otherwise signed in.
     */
    private int status;
    private String ruleUrl;

    /**
     * days is never null after this; entries that are not numbers are skipped.
     */
    public SignInInfo(JSONObject object) {
        JSONArray arr = object.optJSONArray("days");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // opt returns the raw element, and the instanceof check keeps only numbers. A
                // double such as 2.7 is cut to 2 by intValue, and null or string entries are
                // dropped, so days can be shorter than the array.
                Object value = arr.opt(i);
                if (value instanceof Number) {
                    days.add(((Number) value).intValue());
                }
            }
        }
        this.signedCount = JsonUtil.getInt(object, "signedcount");
        this.status = JsonUtil.getInt(object, "status");
        this.ruleUrl = JsonUtil.getString(object, "ruleurl");
    }

    public List<Integer> getDays() {
        return days;
    }

    public int getSignedCount() {
        return signedCount;
    }

    public int getStatus() {
        return status;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }
}

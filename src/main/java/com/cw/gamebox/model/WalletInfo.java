package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 钱包信息: the e-coin balance and the wallet notices. The balance request answers with the
 * balance part only.
 */
public class WalletInfo {
    private WalletBalance balanceInfo;
    private List<WalletNotice> notices = new ArrayList<WalletNotice>();

    /**
     * balanceInfo stays null when the response has none; notices is never null.
     */
    public WalletInfo(JSONObject object) {
        JSONObject balanceObj = object.optJSONObject("balanceinfo");
        if (balanceObj != null) {
            this.balanceInfo = new WalletBalance(balanceObj);
        }
        JSONArray arr = object.optJSONArray("notices");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    notices.add(new WalletNotice(item));
                }
            }
        }
    }

    public WalletBalance getBalanceInfo() {
        return balanceInfo;
    }

    public List<WalletNotice> getNotices() {
        return notices;
    }

    /**
     * 余额, as the text to show.
     */
    public static class WalletBalance {
        private String balance;

        public WalletBalance(JSONObject object) {
            this.balance = JsonUtil.getString(object, "balance");
        }

        public String getBalance() {
            return balance;
        }
    }

    /**
     * 钱包公告. Type 1 opens url as a web page, type 2 opens the recharge screen.
     */
    public static class WalletNotice {
        private int type;
        private String text;
        private String url;

        public WalletNotice(JSONObject object) {
            this.type = JsonUtil.getInt(object, "type");
            this.text = JsonUtil.getString(object, "text");
            this.url = JsonUtil.getString(object, "url");
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}

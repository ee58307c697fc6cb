/*
 * Builds one wallet transaction from a JSON object and turns the "time" text into a Date. The
 * amounts and payment method are kept as the server's strings. Every field is read once in the
 * constructor and exposed read-only through getters, so a record never changes after parsing.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.gamebox.common.TimeUtil;

/**
 * One wallet transaction (a charge or a payment). Serializable, so the list can hand it to the
 * detail screen.
 */
public class TransactionRecord implements Serializable {
    /**
     * JSON keys are the lower-case forms of the field names: "ordernum" feeds orderNum, "paytype"
     * feeds payType, and so on.
     */
    private String orderNum;
    /**
     * 1 charge, 2 payment.
     */
    private int type;
    private int status;
    private String name;
    private String title;
    /**
     * ecoin and bill stay text exactly as the server sent them, and no arithmetic is done on them
     * here, so any formatting in them is kept.
     */
    private String ecoin;
    private String bill;
    private String payType;
    private Date time;

    /**
     * time stays null when "time" is absent or not in yyyy-MM-dd HH:mm:ss form.
     */
    public TransactionRecord(JSONObject object) {
        this.orderNum = JsonUtil.getString(object, "ordernum");
        this.type = JsonUtil.getInt(object, "type");
        this.status = JsonUtil.getInt(object, "status");
        this.name = JsonUtil.getString(object, "name");
        this.title = JsonUtil.getString(object, "title");
        this.ecoin = JsonUtil.getString(object, "ecoin");
        this.bill = JsonUtil.getString(object, "bill");
        this.payType = JsonUtil.getString(object, "paytype");
        String timeString = JsonUtil.getString(object, "time");
        // A null, empty or whitespace-only value skips the parser entirely, for example a "time"
        // of three spaces.
        if (timeString != null && timeString.trim().length() > 0) {
            try {
                // TimeUtil.parse returns an object whose getTime() yields the Date. The pattern
                // needs all six parts, year through seconds, separated exactly as shown.
                this.time = TimeUtil.parse(timeString, "yyyy-MM-dd HH:mm:ss").getTime();
            } catch (ParseException e) {
                // ignore
            }
        }
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getEcoin() {
        return ecoin;
    }

    public String getBill() {
        return bill;
    }

    public String getPayType() {
        return payType;
    }

    public Date getTime() {
        return time;
    }
}

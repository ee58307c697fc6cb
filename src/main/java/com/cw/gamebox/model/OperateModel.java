package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 操作(如预约)的返回: the operation the server recorded ("operate"), whose id is followed up.
 */
public class OperateModel {
    private Operate operate;

    /**
     * operate stays null when the response has none.
     */
    public OperateModel(JSONObject object) {
        JSONObject operateObj = object.optJSONObject("operate");
        if (operateObj != null) {
            this.operate = new Operate(operateObj);
        }
    }

    public Operate getOperate() {
        return operate;
    }

    /**
     * 一次操作.
     */
    public static class Operate {
        private int id;

        public Operate(JSONObject object) {
            this.id = JsonUtil.getInt(object, "id");
        }

        public int getId() {
            return id;
        }
    }

    /**
     * 操作结果页的标题和内容. Serializable, so it travels in the intent of the result page.
     */
    public static class OperateResult implements Serializable {
        private String title;
        private String content;

        public OperateResult(JSONObject object) {
            this.title = JsonUtil.getString(object, "title");
            this.content = JsonUtil.getString(object, "content");
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}

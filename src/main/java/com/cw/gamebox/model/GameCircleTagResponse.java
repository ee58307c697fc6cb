package com.cw.gamebox.model;

import org.json.JSONObject;

/**
 * 游戏圈分类标签接口的返回。The tag list is read the same way as in a circle detail ("tags").
 */
public class GameCircleTagResponse {
    private CircleDetail data;

    public GameCircleTagResponse(JSONObject object) {
        this.data = new CircleDetail(object);
    }

    public CircleDetail getData() {
        return data;
    }
}

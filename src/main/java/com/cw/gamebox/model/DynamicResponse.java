/*
 * Wraps the "dynamic" object of a detail reply in a Dynamic model; getDynamic() is null when that
 * key is absent or not a JSON object.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

/**
 * 动态详情接口的返回: "dynamic" 对象。
 */
public class DynamicResponse {
    private Dynamic dynamic;

    public DynamicResponse(JSONObject object) {
        JSONObject dynamicObj = object.optJSONObject("dynamic");
        if (dynamicObj != null) {
            this.dynamic = new Dynamic(dynamicObj);
        }
    }

    public Dynamic getDynamic() {
        return dynamic;
    }
}

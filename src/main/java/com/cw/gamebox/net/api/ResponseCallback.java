package com.cw.gamebox.net.api;

/**
 * HttpClient 请求结果回调，两个方法都在主线程调用。
 */
public interface ResponseCallback {

    /**
     * 服务器返回成功（status 200）。
     *
     * @param result     返回的 data：JSONObject 或 JSONArray，没有 data 时为 null
     * @param regionCode 返回的 regioncode，下一次请求原样带回
     */
    void onSuccess(Object result, String regionCode);

    /**
     * 请求失败。
     *
     * @param statusCode    返回的 status；没有拿到返回时为 HTTP 状态码，连不上时为 0
     * @param responseError true 表示服务器给出了错误（errorMessage 是服务器的提示，可直接显示），
     *                      false 表示本地错误（网络不可用、连接失败、数据有误）
     * @param errorCode     服务器的 errorcode，或本地错误码（见 app.net.http.ErrorCodes）
     * @param errorMessage  服务器的 errormsg，或本地错误码对应的提示
     */
    void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage);
}

package com.cw.gamebox.http;

/** 请求结果回调接口 */
public interface RequestCallback {

    /** 返回请求结果 */
    public abstract void onResult(String apiId, Object result);

    /** 返回请求错误 */
    public abstract void onError(int apiId, Exception e);
}

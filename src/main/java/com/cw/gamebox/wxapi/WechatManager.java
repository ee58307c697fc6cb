/*
 * Holds the registered WeChat API handle and passes sign-in authorisation results to listeners.
 * sendAuthRequest marks a binding request as pending and sends it through api. The answer reaches
 * onAuthResp on the singleton, which routes it by error code and then clears the pending flag.
 */
package com.cw.gamebox.wxapi;

import com.cw.gamebox.GameBoxApplication;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信开放平台接口（WeChat opensdk）：分享页第一次分享到微信时注册 {@link #api}。
 */
public class WechatManager {

    /** 已注册的微信接口，没注册时为 null */
    public static IWXAPI api;

    /** 手机上是否装了微信（还没注册接口时算没装） */
    public static boolean isWxInstalled() {
        // api is checked first, so before registration the answer is false without calling the
        // SDK.
        return api != null && api.isWXAppInstalled();
    }

    /** 微信授权（登录授权）结果的接收方 */
    public interface WechatListener {
        void onAuthSuccess(SendAuth.Resp resp);

        void onAuthCancel(SendAuth.Resp resp);

        void onAuthError(SendAuth.Resp resp);
    }

    private static final WechatManager instance = new WechatManager();
    /** 绑定微信发出的授权请求还在等回复时为 true */
    private static boolean bindingAuth = false;
    private final List<WechatListener> listeners = new ArrayList<WechatListener>();

    public static WechatManager getInstance() {
        return instance;
    }

    public void addListener(WechatListener listener) {
        // Null and already-added listeners are ignored, so each listener gets a result at most
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WechatListener listener) {
        listeners.remove(listener);
    }

    /** 绑定微信：向微信请求授权码，结果由 WXEntryActivity 交给 {@link #onAuthResp} */
    public static void sendAuthRequest() {
        if (!isWxInstalled()) {
            GameBoxApplication.showToast("请先安装微信客户端~");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bindwechat";
        // Set before sendReq so the flag already holds when the answer comes back; isWxInstalled
        // above has just proved api non-null.
        bindingAuth = true;
        api.sendReq(req);
    }

    /** 当前收到的授权结果是否属于绑定微信的请求 */
    public static boolean isBindingAuth() {
        return bindingAuth;
    }

    /** 微信回来的授权结果，按结果码分给各接收方 */
    public void onAuthResp(SendAuth.Resp resp) {
        // The copy lets a listener add or remove listeners inside its callback without disturbing
        // this loop.
        List<WechatListener> temp = new ArrayList<WechatListener>(listeners);
        for (WechatListener listener : temp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onAuthSuccess(resp);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onAuthCancel(resp);
            } else {
                listener.onAuthError(resp);
            }
        }
        // Cleared only after every listener ran, so they can still ask isBindingAuth while
        // handling the result.
        bindingAuth = false;
    }
}

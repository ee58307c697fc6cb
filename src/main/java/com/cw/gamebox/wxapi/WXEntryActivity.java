package com.cw.gamebox.wxapi;

import com.example.ewansocialsdk.weixin.WXCallbackActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Share callbacks are handled by WXCallbackActivity; auth results go to WechatManager.
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        // 授权（绑定微信）的结果交给 WechatManager，分享的结果照旧
        if (baseResp instanceof SendAuth.Resp) {
            WechatManager.getInstance().onAuthResp((SendAuth.Resp) baseResp);
            finish();
            return;
        }
        super.onResp(baseResp);
    }
}

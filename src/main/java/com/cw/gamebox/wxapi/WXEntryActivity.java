package com.cw.gamebox.wxapi;

import com.example.ewansocialsdk.weixin.WXCallbackActivity;

/**
 * Adds no behaviour of its own; every callback is handled by WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}

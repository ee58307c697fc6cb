/*
 * Stand-in for the Sina Weibo Android SDK's SsoHandler (com.sina.weibo.sdk, not served by any
 * registry). No Weibo app sign-in runs in this build, so there is never a result to hand on.
 */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

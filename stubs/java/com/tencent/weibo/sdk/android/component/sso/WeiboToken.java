/*
 * Stand-in for the Tencent Weibo Android SDK's WeiboToken (com.tencent.weibo.sdk.android, not
 * served by any registry): the token an app sign-in hands back. Only the fields this project reads.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

    public String accessToken;
    public long expiresIn;
    public String openID;
}

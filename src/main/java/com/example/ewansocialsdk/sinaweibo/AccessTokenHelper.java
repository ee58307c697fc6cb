/*
 * Returns the Weibo OAuth token that TokenStore loads for the given context.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenHelper {

    public static Oauth2AccessToken getAccessToken(Context context) {
        return TokenStore.load(context);
    }

}

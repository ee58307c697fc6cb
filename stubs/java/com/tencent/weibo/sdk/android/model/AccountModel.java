/*
 * Stand-in for the Tencent Weibo Android SDK's AccountModel (com.tencent.weibo.sdk.android, not
 * served by any registry): the access token API calls are made with.
 */
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

    private final String accessToken;

    public AccountModel(String accessToken) {
        this.accessToken = accessToken;
    }
}

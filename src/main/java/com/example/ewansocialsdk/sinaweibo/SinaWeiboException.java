/*
 * WeiboException subtype that stores an integer code, set once at construction, next to its
 * message.
 */
package com.example.ewansocialsdk.sinaweibo;

import com.sina.weibo.sdk.exception.WeiboException;

public class SinaWeiboException extends WeiboException {

    private final int code;

    public SinaWeiboException(String msg, int code) {
        super(msg);
        this.code = code;
    }

}

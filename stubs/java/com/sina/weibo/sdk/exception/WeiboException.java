/*
 * Stand-in for the Sina Weibo Android SDK's WeiboException (com.sina.weibo.sdk, not served by any
 * registry). Only the members this project calls.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}

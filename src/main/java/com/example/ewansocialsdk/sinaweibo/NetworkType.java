/*
 * Names the three connection states: mobile, Wi-Fi or none.
 */
package com.example.ewansocialsdk.sinaweibo;

public enum NetworkType {
    /**
     * 移动网络.
     */
    Mobile,
    /**
     * Wi-Fi网络.
     */
    WIFI,
    /**
     * 无网络.
     */
    NOWAY
}

/*
 * Stand-in for the Sina Weibo Android SDK's WeiboParameters (com.sina.weibo.sdk, not served by any
 * registry): the ordered name/value pairs of a Weibo API request.
 */
package com.sina.weibo.sdk.auth;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    /** The value of the first pair named key, or null. */
    public String getValue(String key) {
        int location = keys.indexOf(key);
        return location < 0 ? null : values.get(location);
    }

    public String getKey(int location) {
        return keys.get(location);
    }

    public String getValue(int location) {
        return values.get(location);
    }

    public int size() {
        return keys.size();
    }
}

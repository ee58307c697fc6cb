/*
 * String helpers: parsing URL query parameters, copying text to the clipboard and matching
 * keywords with plain case-sensitive containment.
 */
package com.cw.gamebox.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    /**
     * 解析 url 的查询参数，如 "http://a/b.jpg?w=720&h=1280" 得到 {w=720, h=1280}。
     * url 为空或没有 "?" 时返回 null；没有 "=" 的参数值为 ""。
     */
    public static Map<String, String> parseUrlParams(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        String query = url.substring(start + 1);
        // Cuts off a fragment so that "a=1#top" gives a=1 and not "1#top".
        int end = query.indexOf('#');
        if (end >= 0) {
            query = query.substring(0, end);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // The key is not URL-decoded; only the value is.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                // IllegalArgumentException covers malformed escapes such as "%zz". When decoding
                // fails, the raw text is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // 解码失败时保留原值
            }
            // For a repeated key the last value wins. For example, "?a=1&a=2" gives a=2.
            params.put(key, value);
        }
        return params;
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * 搜索匹配：text 中包含 keyword 时为 true
     */
    public static boolean containsKeyword(String text, String keyword) {
        return text != null && keyword != null && text.contains(keyword);
    }
}

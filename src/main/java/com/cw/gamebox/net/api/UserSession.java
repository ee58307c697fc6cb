/*
 * Reads login state from the token and login name held by GameBoxApplication, and turns null into
 * "" so callers can compare saved values with equals. It also builds request signatures by joining
 * parts with "|" and hashing the result with MD5. logout clears only the token, so getUserId may
 * still return the old name afterwards.
 */
package com.cw.gamebox.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.cw.gamebox.GameBoxApplication;

import java.security.MessageDigest;

/**
 * 登录会话（新接口一代的界面用）。登录状态就是 GameBoxApplication 里保存的登录 token：
 * token 为空即未登录。界面记下 getUserId/getToken 的值，回到前台时比较，不同就说明登录状态变了。
 */
public class UserSession {

    /** 没有有效登录（未登录或已退出）时为 true */
    public static boolean isLoggedOut(Context context) {
        return TextUtils.isEmpty(GameBoxApplication.getToken());
    }

    /** 当前登录的用户标识，未登录时为 "" */
    public static String getUserId(Context context) {
        String userId = GameBoxApplication.getLoginName();
        return userId == null ? "" : userId;
    }

    /** 当前登录 token，未登录时为 "" */
    public static String getToken(Context context) {
        String token = GameBoxApplication.getToken();
        return token == null ? "" : token;
    }

    /** 退出本地会话：清掉登录 token，账号资料由调用方自己清 */
    public static void logout(Context context) {
        GameBoxApplication.clearToken();
    }

    /** 签名：各段以 "|" 连接后取 MD5，32 位小写十六进制 */
    public static String sign(String[] parts) {
        // For {"a","b","c"} the signed text is "a|b|c"; no separator goes before the first part.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append("|");
            }
            sb.append(parts[i]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x always gives two
                // digits: byte -1 becomes "ff", not a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Turns a hex-encoded image string from JSON into an Android Bitmap. The constructor stores the
 * "validcode" text, and toBitmap converts it to bytes with hexToBytes before handing them to
 * BitmapFactory.
 */
package com.cw.gamebox.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class ValidCode {

    private String validCode;

    public ValidCode(JSONObject object) {
        this.validCode = JsonUtil.getString(object, "validcode");
    }

    /**
     * Returns null when the text is null or empty, when hexToBytes rejects it, or when
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap toBitmap() {
        Bitmap bitmap = null;
        if (validCode != null && validCode.length() != 0) {
            byte[] bitmapBytes = hexToBytes(validCode);
            if (bitmapBytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            }
        }
        return bitmap;
    }

    /**
     * Trims the input, then requires an even, non-zero length. Each two-character pair becomes one
     * byte through Integer.decode with a 0X prefix, cast down to a byte, so "0aFF" yields {10,
     * -1}. A pair that is not hex throws inside the loop and makes the method return null, and
     * null input also gives null.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] result = null;
        if (hexString != null) {
            hexString = hexString.trim();
            int len = hexString.length();
            if (len == 0 || len % 2 == 1) {
                return null;
            }
            try {
                byte[] b = new byte[len / 2];
                for (int i = 0; i < hexString.length(); i += 2) {
                    b[i / 2] = (byte) Integer.decode("0X" + hexString.substring(i, i + 2)).intValue();
                }
                return b;
            } catch (Exception e) {
                // ignore
            }
        }
        return result;
    }
}

/*
 * Keeps the packet id in memory, reads it from a bundled asset, and saves it to or loads it from a
 * file at the root of external storage, and also holds the gameapp protocol pairs. The two file
 * methods share a path and an AES key through CryptoUtil, so a value written by savePacketIdToFile
 * comes back from loadPacketIdFromFile. A file that is missing, empty or does not decrypt is read
 * back as an empty string. loadPacketId does not touch the in-memory value; setPacketId is the
 * only shown writer of it.
 */
package com.cw.gamebox.account;

import com.cw.gamebox.common.FileUtils;
import com.example.ewansocialsdk.util.StringUtils;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

import android.content.Context;
import android.os.Environment;

import com.cw.gamebox.common.AssetUtils;

import java.io.File;

public class PacketConfig {
    /**
     * Starts empty, and only setPacketId changes it, so getPacketId returns "" until a caller
     * stores a value.
     */
    private static String packetId = "";

    // Protocol codes of the gameapp interface: {protocol id, encrypted} (see request.ResponseHandler)
    public static final Object[] CODE_110001 = {"110001", true};
    public static final Object[] CODE_110002 = {"110002", true};
    public static final Object[] CODE_110003 = {"110003", true};
    public static final Object[] CODE_110004 = {"110004", true};
    public static final Object[] CODE_110005 = {"110005", true};
    public static final Object[] CODE_110006 = {"110006", true};
    public static final Object[] CODE_110007 = {"110007", true};
    public static final Object[] CODE_110008 = {"110008", true};
    public static final Object[] CODE_110009 = {"110009", true};
    public static final Object[] CODE_110010 = {"110010", true};
    public static final Object[] CODE_110011 = {"110011", true};
    public static final Object[] CODE_110012 = {"110012", true};
    public static final Object[] CODE_110013 = {"110013", true};
    public static final Object[] CODE_110014 = {"110014", true};
    public static final Object[] CODE_110015 = {"110015", true};
    public static final Object[] CODE_110016 = {"110016", true};
    public static final Object[] CODE_110017 = {"110017", true};
    public static final Object[] CODE_110018 = {"110018", true};
    public static final Object[] CODE_110019 = {"110019", true};
    public static final Object[] CODE_110020 = {"110020", true};
    public static final Object[] CODE_110021 = {"110021", true};
    public static final Object[] CODE_110022 = {"110022", true};
    public static final Object[] CODE_110023 = {"110023", true};
    public static final Object[] CODE_110024 = {"110024", true};
    public static final Object[] CODE_110025 = {"110025", true};
    public static final Object[] CODE_210010 = {"210010", true};
    public static final Object[] CODE_210011 = {"210011", true};
    public static final Object[] CODE_210001 = {"210001", true};
    public static final Object[] CODE_210002 = {"210002", true};
    public static final Object[] CODE_210003 = {"210003", true};
    public static final Object[] CODE_210004 = {"210004", true};
    public static final Object[] CODE_210005 = {"210005", true};
    public static final Object[] CODE_210006 = {"210006", true};
    public static final Object[] CODE_210007 = {"210007", true};
    public static final Object[] CODE_210008 = {"210008", true};
    public static final Object[] CODE_210009 = {"210009", true};

    /** Reads the packet id bundled in the assets. */
    public static String loadPacketId(Context context) {
        // The asset text is returned as read; it is not stored in packetId here.
        return AssetUtils.readAssetText(context, "cw_packetid.txt");
    }

    public static String getPacketId() {
        return packetId;
    }

    public static void setPacketId(String value) {
        packetId = value;
    }

    /** Reads and decrypts the value stored on external storage; empty if nothing is stored. */
    public static String loadPacketIdFromFile() {
        // The file sits at the root of external storage, outside the app's private directory.
        // savePacketIdToFile uses the same path, and both must change together.
        String value = FileUtils.readFile(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))
                .append(File.separator).append("bootmmgresu.db").toString());
        // Only a non-empty read is decrypted; every other read is turned into "", so callers never
        // get null from this method.
        if (!StringUtils.isEmpty(value)) {
            try {
                // The file's text is Base64-decoded, then decrypted with AES/ECB; the key's 16
                // ASCII characters are 16 UTF-8 bytes and are used without padding or cutting.
                // savePacketIdToFile must use the same key.
                value = CryptoUtil.decrypt(CipherType.AES, value, "YOUR_AES_KEY_16B");
            } catch (Exception e) {
                // Damaged Base64, a wrong key or bad padding all end here, so a file that cannot
                // be read looks the same as no file.
                value = "";
            }
        } else {
            value = "";
        }
        return value;
    }

    /** Encrypts the value and stores it on external storage. */
    public static void savePacketIdToFile(String value) {
        // A null or empty value writes nothing, so a file already stored keeps its old content.
        if (value != null && value.length() != 0) {
            try {
                // Produces the Base64 text that loadPacketIdFromFile decodes and decrypts.
                value = CryptoUtil.encrypt(CipherType.AES, value, "YOUR_AES_KEY_16B");
            } catch (Exception e) {}
            FileUtils.writeFile(value, new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))
                    .append(File.separator).append("bootmmgresu.db").toString());
        }
    }
}

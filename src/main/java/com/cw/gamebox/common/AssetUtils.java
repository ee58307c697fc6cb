package com.cw.gamebox.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetUtils {
    /** Reads an asset file as UTF-8 text; empty on failure. */
    public static String readAssetText(Context context, String fileName) {
        // Never returns null. A missing asset gives "", which PacketConfig.loadPacketId passes on
        // unchanged.
        AssetManager assets = context.getResources().getAssets();
        String text = "";
        try {
            InputStream stream = assets.open(fileName);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            text = EncodingUtils.getString(bytes, "UTF-8");
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}

/*
 * Encodes bitmaps to bytes, decodes bytes back to bitmaps, saves bitmaps to files and scales them
 * to a target long edge. Each method works on its own, and no state is shared.
 */
package com.cw.gamebox.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图的编码、解码、保存和缩放。
 */
public class BitmapUtils {

    /** 以最高质量压缩成 format 格式的字节。 */
    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 asks JPEG and WEBP for the least loss; PNG is lossless and ignores this
        // value.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /** 从字节解码；不是图片时为 null。 */
    public static Bitmap decodeBitmap(byte[] data) {
        // BitmapFactory returns null when the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** 保存到 path，扩展名为 png 时存 PNG，否则存 JPEG；成功返回 true。 */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // The extension check ignores case, so "a.PNG" is saved as PNG. Any other extension, such
        // as ".webp", is saved as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            boolean ok = bitmap.compress(format, 100, out);
            // compress's own result is returned. An IOException from opening, writing or flushing
            // the file returns false instead.
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 等比缩放，使长边为 size 像素。 */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The scale makes the longer edge equal size. For example, 400×200 with size 100 gives a
        // scale of 0.25 and a result of 100×50.
        float scale = (float) size / Math.max(width, height);
        // Each edge is kept at least 1 pixel. For example, 1000×1 scaled to 100 gives a height of
        // round(0.1) = 0, which is raised to 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /** 包一层的 Drawable，绘制和状态都交给被包的 drawable。 */
    public static class DrawableWrapper extends android.graphics.drawable.DrawableWrapper {
        /**
         * The platform DrawableWrapper is abstract; this subclass adds nothing, so it lets callers
         * wrap a drawable directly.
         */
        public DrawableWrapper(Drawable drawable) {
            super(drawable);
        }
    }
}

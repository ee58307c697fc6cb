/*
 * Reads and writes whole files as UTF-8, deletes and checks paths, picks a storage root, and turns
 * picker Uris into filesystem paths. Failures come back as "", false or null instead of
 * exceptions, so callers must check those values. Streams and cursors are closed in finally
 * blocks.
 */
package com.cw.gamebox.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写与路径。
 */
public class FileUtils {

    /** 以 UTF-8 读出整个文件；文件不存在或读失败时为空串。 */
    public static String readFile(String path) {
        File file = new File(path);
        // A directory or a missing path gives "" without opening anything. An empty file and a
        // read error give the same result, so callers cannot tell these cases apart.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Bytes are decoded once at the end, not per chunk, so a multi-byte UTF-8 character
            // split across two 4096-byte reads stays intact.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    /** 以 UTF-8 写入（覆盖）文件，需要时先建上级目录；写成功返回 true。 */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the directory still cannot be made, the
            // FileOutputStream below throws and the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so old content is replaced, not
            // appended to. A null content throws NullPointerException, which is not caught here.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** 删除文件；path 为空或文件不存在时什么也不做。 */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** 应用存文件的根目录，末尾带 "/"：外存可用时为外存根目录，否则为应用私有目录。 */
    public static String getAppDir(Context context) {
        // Only MEDIA_MOUNTED counts, so read-only or removed media falls back to the private files
        // directory. The trailing "/" lets callers append a name directly.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** 把选择器返回的 Uri 换成本地文件路径；取不到时为 null。 */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Ids here look like "primary:Download/a.apk", which maps to Download/a.apk under
                // the external storage root. Other volumes, or an id with no path part, give null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id like "image:42" picks the table from the part before the colon and matches
                // 42 against _ID. Other kinds give null.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested, so index 0 is that column, and only the first
            // row is read.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException e) {
            // 该 provider 没有 _data 列
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Close errors are swallowed so they cannot replace the result already chosen in the try
     * block.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

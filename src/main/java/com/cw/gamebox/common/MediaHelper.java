/*
 * Reads local images, albums and videos from the system media store on background threads and
 * hands the results to the main thread. Each load method of MediaLoader starts its own Thread and
 * queries the ContentResolver newest-modified first. It builds a list of MediaInfo or AlbumItem
 * values and posts that list to the LoadListener through a Handler bound to the main Looper.
 * loadPhotos and loadAlbumPhotos share queryImages, which adds a bucket filter only when an album
 * id is given. getVideoDuration stands apart and reads one file's metadata directly. Because every
 * call gets its own thread, overlapping calls can deliver their callbacks in any order.
 */
package com.cw.gamebox.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取本地图片、相册和视频。
 */
public class MediaHelper {

    /** 媒体类型：图片。 */
    public static final int TYPE_IMAGE = 0;
    /** 媒体类型：视频。 */
    public static final int TYPE_VIDEO = 1;

    /** 图片列表首项是拍照入口，路径为这个标记。 */
    private static final String CAMERA_PATH = "#camera_path#";

    /** 视频时长（毫秒），读不出时为 0。 */
    public static long getVideoDuration(String path) {
        // A new retriever is made for each call, and the finally block releases it even when
        // setDataSource or parsing throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is a decimal string of milliseconds. A file with no duration key
            // gives null, which maps to 0 instead of reaching parseLong.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            // Catches an IllegalArgumentException from setDataSource on an unreadable path and a
            // NumberFormatException from parseLong, since both are RuntimeExceptions. Either case
            // gives the same 0 as missing metadata.
            return 0;
        } finally {
            try {
                // Release has its own try so that an exception while releasing cannot replace the
                // value already being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** 一个本地图片或视频。 */
    public static class MediaInfo {
        private final String path;
        private final long size;
        private final int type;

        public MediaInfo(String path, long size, int type) {
            this.path = path;
            this.size = size;
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        /** 文件大小（字节）。 */
        public long getSize() {
            return size;
        }

        /** {@link #TYPE_IMAGE} 或 {@link #TYPE_VIDEO}。 */
        public int getType() {
            return type;
        }
    }

    /** 一个相册（媒体库的 bucket）；id 为 0 的是“全部图片”。 */
    public static class AlbumItem {
        private final long id;
        private final String name;
        /**
         * The only mutable field; it starts false and is changed only through setSelected.
         */
        private boolean selected;

        public AlbumItem(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /** 加载结果，都在主线程回调。 */
    public interface LoadListener {
        void onPhotosLoaded(List<MediaInfo> list);

        void onAlbumPhotosLoaded(List<MediaInfo> list);

        void onAlbumsLoaded(List<AlbumItem> list);

        void onVideosLoaded(List<MediaInfo> list);
    }

    /** 在后台线程查询媒体库，按时间从新到旧排列。 */
    public static class MediaLoader {
        private final Context context;
        private final LoadListener listener;
        /**
         * Bound to the main Looper, so every posted callback runs on the UI thread whichever
         * thread built the loader.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public MediaLoader(Context context, LoadListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** 全部图片，只取不超过 maxSize 字节的；首项是拍照入口。 */
        public void loadPhotos(final long maxSize) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<MediaInfo> list = new ArrayList<MediaInfo>();
                    // The camera entry has size 0 and goes in before the query results. Index 0 is
                    // therefore never a real file, and the list holds at least one item even when
                    // the query finds nothing.
                    list.add(new MediaInfo(CAMERA_PATH, 0, TYPE_IMAGE));
                    // A null album id means queryImages applies no bucket filter, only the size
                    // limit.
                    list.addAll(queryImages(null, maxSize));
                    // The worker does not touch the list after posting it, so the main thread is
                    // its only user from then on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPhotosLoaded(list);
                        }
                    });
                }
            }).start();
        }

        /** 某个相册里的图片，只取不超过 maxSize 字节的。 */
        public void loadAlbumPhotos(final long albumId, final long maxSize) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The id is boxed to a non-null Long, so the bucket filter is always added,
                    // even for id 0. The list of all images comes from loadPhotos.
                    final List<MediaInfo> list = queryImages(albumId, maxSize);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAlbumPhotosLoaded(list);
                        }
                    });
                }
            }).start();
        }

        /** 相册列表，首项是 id 为 0 的“全部图片”。 */
        public void loadAlbums() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<AlbumItem> list = new ArrayList<AlbumItem>();
                    list.add(new AlbumItem(0, "全部图片"));
                    // The query returns one row per image, not per bucket, so the map removes
                    // duplicates. LinkedHashMap keeps first-insertion order, which puts albums in
                    // order of their most recently modified image.
                    Map<Long, String> buckets = new LinkedHashMap<Long, String>();
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                            null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    // query can return null. In that case the list holds only the synthetic "all
                    // images" entry.
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                long bucketId = cursor.getLong(0);
                                // Only the first row of each bucket is kept. For example, rows
                                // (5,"Camera"), (7,"Screenshots"), (5,"Camera") give: all images,
                                // Camera, Screenshots.
                                if (!buckets.containsKey(bucketId)) {
                                    buckets.put(bucketId, cursor.getString(1));
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    for (Map.Entry<Long, String> entry : buckets.entrySet()) {
                        list.add(new AlbumItem(entry.getKey(), entry.getValue()));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAlbumsLoaded(list);
                        }
                    });
                }
            }).start();
        }

        /** 视频，只取时长不超过 maxDuration 毫秒、大小不超过 maxSize 字节的。 */
        public void loadVideos(final int maxDuration, final long maxSize) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<MediaInfo> list = new ArrayList<MediaInfo>();
                    // Both limits are filtered in SQL through bound arguments. For example,
                    // maxDuration 60000 and maxSize 52428800 keep a 30-second, 10 MB video and
                    // drop a 90-second one.
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
                            MediaStore.Video.Media.SIZE + "<=? AND " + MediaStore.Video.Media.DURATION + "<=?",
                            new String[]{String.valueOf(maxSize), String.valueOf(maxDuration)},
                            MediaStore.Video.Media.DATE_MODIFIED + " DESC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                // Column 0 is the file path and column 1 the size in bytes. The
                                // duration column is used only by the filter.
                                list.add(new MediaInfo(cursor.getString(0), cursor.getLong(1), TYPE_VIDEO));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVideosLoaded(list);
                        }
                    });
                }
            }).start();
        }

        /** albumId 为 null 时查全部图片。 */
        private List<MediaInfo> queryImages(Long albumId, long maxSize) {
            List<MediaInfo> list = new ArrayList<MediaInfo>();
            String selection = MediaStore.Images.Media.SIZE + "<=?";
            String[] args;
            if (albumId == null) {
                args = new String[]{String.valueOf(maxSize)};
            } else {
                // The argument order must match the placeholders: size first, then bucket id.
                selection += " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
                args = new String[]{String.valueOf(maxSize), String.valueOf(albumId)};
            }
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                    selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        list.add(new MediaInfo(cursor.getString(0), cursor.getLong(1), TYPE_IMAGE));
                    }
                } finally {
                    cursor.close();
                }
            }
            // Returns an empty list when the cursor is null or has no rows. It never returns null.
            return list;
        }
    }
}

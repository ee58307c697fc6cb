/*
 * start stores the caller's callback in a static field and launches the page with the need_bitmap
 * extra. onCreate reuses the single-media layout, hides its album list, overlay and button bar,
 * and fills the grid from MediaHelper's photo loader. Tapping or opening an item both go through
 * deliver, which hands the result to the callback and then leaves via closePage; onDestroy drops
 * the static reference. A page opened without start has no callback, so a pick simply closes it.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.MediaGridAdapter;
import com.cw.gamebox.common.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one photo from the gallery. With needBitmap the photo is decoded and handed over as a
 * Bitmap with its path (for cropping); otherwise the file itself is handed over. The page closes
 * after a pick. The callback is static for the same reason as in the other pickers.
 */
public class SelectPhotoSingleActivity extends BaseActivity2 implements MediaGridAdapter.MediaGridListener {

    public interface SelectPhotoSingleCallback {
        void onBitmapSelected(Bitmap bitmap, String path);

        void onFileSelected(File file);
    }

    /**
     * Shared by all instances and overwritten by each start call; it has to be set before the page
     * opens because deliver reads it.
     */
    private static SelectPhotoSingleCallback callback;

    public static void start(Activity activity, boolean needBitmap, SelectPhotoSingleCallback l) {
        callback = l;
        Intent intent = new Intent(activity, SelectPhotoSingleActivity.class);
        intent.putExtra("need_bitmap", needBitmap);
        activity.startActivity(intent);
    }

    /** Decoded photos are scaled down to at most this many pixels on the long side. */
    private static final int MAX_BITMAP_SIDE = 1080;

    private boolean needBitmap;
    private MediaGridAdapter adapter;
    /**
     * Handed to MediaGridAdapter at creation and refilled in place by onPhotosLoaded, followed by
     * notifyDataSetChanged.
     */
    private final List<MediaHelper.MediaInfo> mediaItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media_single);
        // Shows in the top bar through BaseActivity2.onTitleChanged.
        setTitle(R.string.select_photo_title);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        needBitmap = getIntent().getBooleanExtra("need_bitmap", false);
        // The shared layout also carries album controls; this single-photo mode hides them and
        // uses only the grid.
        findView(R.id.select_album_listview).setVisibility(View.GONE);
        findView(R.id.select_album_list_overlay).setVisibility(View.GONE);
        findView(R.id.select_album_btn_layout).setVisibility(View.GONE);
        ListView listView = findView(R.id.select_photo_gridview);
        adapter = new MediaGridAdapter(mediaItems, this);
        listView.setAdapter(adapter);
        new MediaHelper.MediaLoader(getApplicationContext(), new MediaHelper.LoadListener() {
            @Override
            public void onPhotosLoaded(List<MediaHelper.MediaInfo> list) {
                // Clearing first makes a repeated callback replace the grid contents; a null list
                // leaves the grid empty.
                mediaItems.clear();
                if (list != null) {
                    for (MediaHelper.MediaInfo info : list) {
                        // The camera tile of the gallery list is left out here.
                        if (!"#camera_path#".equals(info.getPath())) {
                            mediaItems.add(info);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAlbumPhotosLoaded(List<MediaHelper.MediaInfo> list) {
            }

            @Override
            public void onAlbumsLoaded(List<MediaHelper.AlbumItem> list) {
            }

            @Override
            public void onVideosLoaded(List<MediaHelper.MediaInfo> list) {
            }
        }).loadPhotos(Long.MAX_VALUE);
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference so the callback is not kept after the page is gone.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onMediaSelect(MediaHelper.MediaInfo info) {
        // Selecting an item and opening it do the same thing here: pick it and close.
        deliver(info);
    }

    @Override
    public void onMediaOpen(MediaHelper.MediaInfo info) {
        deliver(info);
    }

    private void deliver(MediaHelper.MediaInfo info) {
        if (callback != null) {
            if (needBitmap) {
                Bitmap bitmap = decode(info.getPath());
                // When decoding fails, the page stays open and shows a toast so another photo can
                // be picked.
                if (bitmap == null) {
                    GameBoxApplication.showToast("图片读取失败");
                    return;
                }
                callback.onBitmapSelected(bitmap, info.getPath());
            } else {
                callback.onFileSelected(new File(info.getPath()));
            }
        }
        // Runs whether or not a callback was set.
        closePage();
    }

    /**
     * Reads only the image size first, then decodes with the smallest power-of-two sample that
     * brings the long side down to MAX_BITMAP_SIDE or less. For 4000x3000, 4000/1 and 4000/2
     * exceed 1080 but 4000/4 = 1000 does not, so the sample is 4 and the bitmap is about 1000x750.
     * An unreadable file reports sizes of -1, the loop is skipped, and the second decode returns
     * null.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Integer division: for 2160x1000 the loop stops at sample 2, because 2160/2 = 1080 is not
        // greater than the limit.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_BITMAP_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

/*
 * Video picker screen that lists every device video in a grid, returns one chosen item to a static
 * listener and then closes. MediaLoader reports through loadCallback into mediaItems, the same
 * list the adapter was built with. Selecting an item delivers it, while opening it or tapping a
 * list row plays it full screen; all three paths ignore videos over the adapter's size limit.
 * Callers should open it through start so the listener is set first; onDestroy clears it.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.MediaGridAdapter;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.MediaHelper;
import com.cw.gamebox.view.EwJzvdStd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectVideoSingleActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, MediaGridAdapter.MediaGridListener {

    public interface VideoSelectListener {
        void onItemSelected(MediaHelper.MediaInfo item);
    }

    /**
     * Static single slot: a later start replaces it, and after onDestroy sets it to null a
     * delivery is skipped.
     */
    private static VideoSelectListener callback;

    public static void setCallback(VideoSelectListener callback) {
        SelectVideoSingleActivity.callback = callback;
    }

    public static void start(Context context, VideoSelectListener l) {
        setCallback(l);
        context.startActivity(new Intent(context, SelectVideoSingleActivity.class));
    }

    private TextView titleView;
    private ListView listView;
    private MediaGridAdapter adapter;
    private MediaHelper.MediaLoader mediaLoader;

    private List<MediaHelper.MediaInfo> mediaItems = new ArrayList<>();

    @Override
    protected void onBackClick() {
        // Back presses are throttled by ClickGuard before closing.
        if (!ClickGuard.isClickAllowed()) return;
        closePage();
    }

    @Override
    protected void onSecondRightButtonClick() { }
    protected void onTitleMenuClick() { }
    protected void onTitleExtraClick() { }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media_single);
        setPageId("57");
        initViews();
        setTitle(R.string.select_video_title);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        mediaLoader = new MediaHelper.MediaLoader(getApplicationContext(), loadCallback);
        // Passes the largest int and long values as the loader's two arguments; the loading
        // indicator stays up until onVideosLoaded hides it.
        mediaLoader.loadVideos(Integer.MAX_VALUE, Long.MAX_VALUE);
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @Override
    protected void onDestroy() {
        callback = null;
        super.onDestroy();
    }

    private MediaHelper.LoadListener loadCallback = new MediaHelper.LoadListener() {
        @Override
        public void onVideosLoaded(List<MediaHelper.MediaInfo> list) {
            hideLoading();
            if (list != null) {
                mediaItems.clear();
                mediaItems.addAll(list);
            }
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }

        @Override
        public void onPhotosLoaded(List<MediaHelper.MediaInfo> list) {

        }

        @Override
        public void onAlbumPhotosLoaded(List<MediaHelper.MediaInfo> list) {
        }

        @Override
        public void onAlbumsLoaded(List<MediaHelper.AlbumItem> list) {

        }
    };

    /**
     * Reuses the photo picker layout and hides the album list, its overlay and the album switch
     * button, since this screen has no albums.
     */
    private void initViews() {
        titleView = (TextView) findView(R.id.select_album_title);
        listView = (ListView) findView(R.id.select_photo_gridview);
        findView(R.id.select_album_listview).setVisibility(View.GONE);
        findView(R.id.select_album_list_overlay).setVisibility(View.GONE);
        findView(R.id.select_album_btn_layout).setVisibility(View.GONE);

        adapter = new MediaGridAdapter(mediaItems, this);
        // 104857600 bytes is 100 * 1024 * 1024; every handler below compares against the adapter's
        // copy of this value.
        adapter.setMaxFileSize(104857600L);

        listView.setAdapter(adapter);
    }

    /**
     * Closes the page even when the item or listener is null, in which case nothing is returned.
     */
    private void deliverItem(MediaHelper.MediaInfo item) {
        if (item != null && callback != null) {
            callback.onItemSelected(item);
        }
        closePage();
    }

    /**
     * Plays only files that still exist on disk, using the file name as the player title.
     */
    private void openVideoPlayer(MediaHelper.MediaInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getPath())) {
            File file = new File(info.getPath());
            if (file.exists()) {
                EwJzvdStd.startFullscreenDirectly(this, EwJzvdStd.class,  file.getAbsolutePath(), file.getName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Throttled like back, and the size check matches the grid callbacks, so oversized videos
        // cannot even be played.
        if (!ClickGuard.isClickAllowed()) return;
        Object item = parent.getAdapter().getItem(position);
        if (item != null && item instanceof MediaHelper.MediaInfo) {
            MediaHelper.MediaInfo info = (MediaHelper.MediaInfo)item;
            if (info.getSize() > adapter.getMaxFileSize()) {
                return;
            }
            LogUtil.d("SelectVideoSingleActivity", info.getPath());
            openVideoPlayer(info);
        }
    }

    // MediaGridAdapter.MediaGridListener select item
    @Override
    public void onMediaSelect(MediaHelper.MediaInfo info) {
        // Oversized items are ignored without feedback and the page stays open.
        if (info.getSize() > adapter.getMaxFileSize()) {
            return;
        }
        LogUtil.d("SelectVideoSingleActivity", info.getPath());
        deliverItem(info);
    }

    // MediaGridAdapter.MediaGridListener open item
    @Override
    public void onMediaOpen(MediaHelper.MediaInfo info) {
        if (info.getSize() > adapter.getMaxFileSize()) {
            return;
        }
        LogUtil.d("SelectVideoSingleActivity", info.getPath());
        openVideoPlayer(info);
    }
}

/*
 * Photo picker screen that shows device photos in a grid, lets the user switch albums from a
 * sliding list, picks up to a remaining quota, previews single photos or captures a new one with
 * the camera, and hands the chosen files to a static callback before closing. MediaLoader reports
 * through loadCallback into mediaItems and albums, the same list objects the adapters were built
 * with, so those lists are cleared and refilled in place. A camera capture runs through
 * onActivityResult, a background thread that watches the output file, and PhotoResultHandler,
 * which delivers the file on the thread that created it. Callers should open it through start so
 * the callback is set first; onDestroy clears it.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.AlbumAdapter;
import com.cw.gamebox.adapter.MediaGridAdapter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cw.gamebox.common.AnimationHelper;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.MediaHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SelectPhotosActivity extends BaseActivity2
        implements View.OnClickListener,
        AdapterView.OnItemClickListener, MediaGridAdapter.MediaGridListener, EasyPermissions.PermissionCallbacks {

    /**
     * Receives the chosen files: either the single camera capture file or one File per selected
     * media path.
     */
    public interface PhotoCallback {
        void onPhotosSelected(List<File> uris);
    }

    /**
     * Static so start can register it before the activity exists; it holds one listener, a later
     * start replaces it, and onDestroy sets it back to null.
     */
    private static PhotoCallback callback;

    public static void setCallback(PhotoCallback callback) {
        SelectPhotosActivity.callback = callback;
    }

    /**
     * maxCount is the overall limit and currentCount how many the caller already holds, so the
     * quota shown and enforced here is maxCount minus currentCount.
     */
    public static void start(Context context, int maxCount, int currentCount, PhotoCallback l) {
        setCallback(l);
        Intent intent = new Intent(context, SelectPhotosActivity.class);
        intent.putExtra("max_picture_count_key", maxCount);
        intent.putExtra("current_picture_count_key", currentCount);
        context.startActivity(intent);
    }

    /**
     * Defaults apply only when the extras are absent; with 9 and 0 up to 9 photos can be picked.
     */
    private int maxCount = 9;
    private int currentCount = 0;

    private TextView albumTitleView;
    private ListView photoGridView;
    private ListView albumListView;
    private View albumOverlay;
    private MediaGridAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    private MediaHelper.MediaLoader mediaLoader;
    private File cameraFile;
    private PhotoResultHandler resultHandler;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; it is handed to the grid adapter, and toggleSelection
     * refuses any item larger than the adapter's limit.
     */
    private static long maxFileSize = 10 * 1024 * 1024;
    private final String[] permissions = {
            "android.permission.CAMERA",
    };

    /**
     * These lists are passed to the adapters in initViews, so they must be mutated and never
     * reassigned or the adapters would keep showing the old ones.
     */
    private List<MediaHelper.MediaInfo> mediaItems = new ArrayList<>();
    private List<MediaHelper.AlbumItem> albums = new ArrayList<>();
    /**
     * Holds the current picks in tap order; toggleSelection matches entries by path, not by object
     * identity.
     */
    private List<MediaHelper.MediaInfo> selectedItems = new ArrayList<>();

    @Override
    protected void onBackClick() {
        // Back first collapses the album list; the page only closes when no camera result is being
        // awaited.
        if (albumListView.getVisibility() == View.VISIBLE) {     // 目录列表
            hideAlbumList();
        } else {
            if (!waitingForCamera) {    // 页面返回键
                closePage();
            }
        }
    }

    @Override
    protected void onRightButtonClick() {   // 右上角按钮处理
        // Done with nothing selected is ignored here, whereas confirmSelection itself would close
        // the page.
        if (selectedItems.size() == 0) {
            return;
        }
        confirmSelection();
    }

    @Override
    protected void onSecondRightButtonClick() { }
    protected void onTitleMenuClick() { }
    protected void onTitleExtraClick() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media_single);
        setPageId("40");
        PhotoActivity.setPendingRegionCode(pageId);

        // Counts come from the extras written by start; a key present without an int value reads
        // as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("max_picture_count_key")) {
                maxCount = bundle.getInt("max_picture_count_key", 0);
            }
            if (bundle.containsKey("current_picture_count_key")) {
                currentCount = bundle.getInt("current_picture_count_key", 0);
            }
        }
        initViews();
        setTitle(R.string.select_photo_title);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.VISIBLE);
        // Initial label shows zero picked out of the remaining quota, e.g. maxCount 9 and
        // currentCount 2 gives 0/7; toggleSelection rewrites it on every change.
        String rightBtnText = "完成" + 0 +"/" + (maxCount - currentCount);
        setRightText(rightBtnText);
        // Results come back through loadCallback, which notifies the adapters, so initViews has to
        // run before these loads are started.
        mediaLoader = new MediaHelper.MediaLoader(getApplicationContext(), loadCallback);
        mediaLoader.loadPhotos(Long.MAX_VALUE);
        mediaLoader.loadAlbums();
        resultHandler = new PhotoResultHandler(this);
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

    /**
     * Both the all-photos load and a single album's load replace mediaItems and scroll back to the
     * top; a null list keeps the old items but still refreshes. Video results are ignored on this
     * screen.
     */
    private MediaHelper.LoadListener loadCallback = new MediaHelper.LoadListener() {
        @Override
        public void onPhotosLoaded(List<MediaHelper.MediaInfo> list) {
            if (list != null) {
                mediaItems.clear();
                mediaItems.addAll(list);
            }
            photoAdapter.notifyDataSetChanged();
            photoGridView.smoothScrollToPosition(0);
        }

        @Override
        public void onAlbumPhotosLoaded(List<MediaHelper.MediaInfo> list) {
            if (list != null) {
                mediaItems.clear();
                mediaItems.addAll(list);
            }
            photoAdapter.notifyDataSetChanged();
            photoGridView.smoothScrollToPosition(0);
        }

        @Override
        public void onAlbumsLoaded(List<MediaHelper.AlbumItem> list) {
            if (list != null) {
                albums.clear();
                albums.addAll(list);
            }
            albumAdapter.notifyDataSetChanged();
        }

        @Override
        public void onVideosLoaded(List<MediaHelper.MediaInfo> list) {

        }
    };

    private void initViews() {
        albumTitleView = (TextView) findView(R.id.select_album_title);
        photoGridView = (ListView) findView(R.id.select_photo_gridview);
        albumListView = (ListView) findView(R.id.select_album_listview);
        albumOverlay = findView(R.id.select_album_list_overlay);

        photoAdapter = new MediaGridAdapter(mediaItems, selectedItems, this);
        photoAdapter.setMaxFileSize(maxFileSize);
        albumAdapter = new AlbumAdapter(albums);

        photoGridView.setAdapter(photoAdapter);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(this);
    }

    /**
     * Creates an empty target file named from this activity's hashCode and passes its Uri as the
     * capture output under request code 1, which onActivityResult matches. The file starts empty,
     * which is what the later length check relies on to detect that the camera has written it. On
     * N and later the file is exposed through the FileProvider authority with read permission;
     * earlier versions get a plain file Uri. An IOException only prints the stack trace and no
     * camera is opened.
     */
    private void openCamera() {
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // 拍照结果保存到外部存储的 yiwan 目录
            File dcimFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yiwan/");
            if (!dcimFile.exists() || !dcimFile.isDirectory()) {
                dcimFile.mkdirs();
            }

            cameraFile = new File(dcimFile.getAbsolutePath() + "/" + hashCode() + ".jpg");
            cameraFile.createNewFile();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri =  FileProvider.getUriForFile(GameBoxApplication.getAppContext(), "com.cw.gamebox.fileprovider", cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }

            captureIntent.putExtra("output", uri);
            startActivityForResult(captureIntent, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void toggleAlbumList() {
        if (albumListView.getVisibility() == View.GONE) {
            showAlbumList();
        } else {
            hideAlbumList();
        }
    }

    private void showAlbumList() {
        albumListView.setVisibility(View.VISIBLE);
        albumOverlay.setVisibility(View.VISIBLE);
        new AnimationHelper(this, R.anim.translate_up_current).prepare().start(albumListView);
    }

    private void hideAlbumList() {
        new AnimationHelper(this, R.anim.translate_down).prepare().start(albumListView);
        albumListView.setVisibility(View.GONE);
        albumOverlay.setVisibility(View.GONE);
    }

    /**
     * Set while the camera file is awaited; volatile because the worker thread writes it while the
     * UI thread reads it in onBackClick and dispatchKeyEvent.
     */
    private volatile boolean waitingForCamera = false;
    /**
     * Runs the camera result steps on the thread that created it in onCreate; the weak reference
     * lets a finished activity be collected, and messages arriving after that are dropped.
     */
    private static class PhotoResultHandler extends Handler {
        private WeakReference<SelectPhotosActivity> activityRef;
        PhotoResultHandler(SelectPhotosActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectPhotosActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 1: {   // file available
                    // The handler is static, so it reads the static callback directly; the capture
                    // file is deleted right after the callback returns, so it only exists on disk
                    // during that call.
                    if (callback != null) {
                        List<File> files = new ArrayList<>();
                        files.add(activity.cameraFile);
                        callback.onPhotosSelected(files);
                    } else {
                        LogUtil.d("SelectPhotosActivity" , "不存在可用回调函数");
                    }
                    if (activity.cameraFile != null) {
                        activity.cameraFile.delete();
                    }
                    activity.hideLoading();
                    activity.closePage();
                } break;

                case 0: {   // start waiting
                    activity.showLoading();
                } break;

                case -1: {  // capture failed
                    activity.hideLoading();
                    GameBoxApplication.showToast("相机获取相片出错!");
                    if (activity.cameraFile != null) {
                        activity.cameraFile.delete();
                    }
                } break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture for request code 1 is handled here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Set before the thread starts so back presses are blocked immediately rather than
            // once the thread gets to run.
            waitingForCamera = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    waitingForCamera = true;
                    // Message 0 shows the loading indicator; every path below then sends -1 or 1,
                    // and both of those hide it.
                    resultHandler.sendEmptyMessage(0);
                    if (cameraFile == null || !cameraFile.exists()) {
                        waitingForCamera = false;
                        resultHandler.sendEmptyMessage(-1);
                        return;
                    }
                    // wait up to 6 seconds for the camera to write the file
                    long now = System.currentTimeMillis();
                    // Loops on the file length until the camera has written bytes or 6000 ms have
                    // passed; a file still empty after that is reported as failure with -1.
                    while (cameraFile.length() == 0 && System.currentTimeMillis() - now < 1000 * 6) { }
                    waitingForCamera = false;
                    if (cameraFile.length() == 0) {
                        resultHandler.sendEmptyMessage(-1);
                    } else {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    private void confirmSelection() {
        // Null entries are skipped; with no callback or an empty selection the page still closes
        // without delivering anything.
        if (callback != null && selectedItems.size() > 0) {
            List<File> files = new ArrayList<>();
            for (MediaHelper.MediaInfo info : selectedItems) {
                if (info != null) {
                    files.add(new File(info.getPath()));
                }
            }
            callback.onPhotosSelected(files);
        }
        closePage();
    }

    /**
     * Oversized items are refused silently. An item whose path is already selected is removed; the
     * loop breaks right after remove so iteration never continues over the changed list.
     */
    private void toggleSelection(MediaHelper.MediaInfo item) {
        if (item != null) {
            if (item.getSize() > photoAdapter.getMaxFileSize()) {
                return;
            }

            boolean found = false;
            for (MediaHelper.MediaInfo info : selectedItems) {
                if (info.getPath().equals(item.getPath())) {
                    selectedItems.remove(info);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Adds only while below the remaining quota, e.g. maxCount 9 and currentCount 7
                // allows 2, and a third pick shows the limit toast; a maxCount of 0 or less
                // refuses every addition.
                if (maxCount > 0 && (selectedItems.size() < maxCount - currentCount)) {
                    selectedItems.add(item);
                } else {
                    GameBoxApplication.showToast("最多选择"+(maxCount - currentCount)+"张");
                }
            }
            photoAdapter.refreshSelection();
        }
        // The label and colour are refreshed even for a null item: white when nothing is selected,
        // yellow otherwise.
        String rightBtnText = "完成" + selectedItems.size() + "/" + (maxCount - currentCount);
        setRightText(rightBtnText);
        if (selectedItems.size() == 0) {
            setRightTextColor(getResources().getColor(R.color.public_color_white));
        } else {
            setRightTextColor(getResources().getColor(R.color.public_color_yellow));
        }
    }

    /**
     * Wraps the path in the image loader's file scheme and opens PhotoActivity on that single
     * image at position 0.
     */
    private void openPreview(MediaHelper.MediaInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getPath())) {
            ArrayList<String> images = new ArrayList<>();
            images.add(ImageDownloader.Scheme.FILE.wrap(info.getPath()));
            startActivity(new Intent(this, PhotoActivity.class).putStringArrayListExtra("photo", images).putExtra("position", 0));
        }
    }

    @Override   //目录切换按钮
    public void onClick(View v) {
        // Rapid repeated clicks are dropped by ClickGuard.
        if (!ClickGuard.isClickAllowed()) return;
        int viewId = v.getId();
        if (viewId == R.id.select_album_btn) {
            toggleAlbumList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // initViews registers this listener only on albumListView, so the AlbumItem branch is the
        // normal one; the MediaInfo branch mirrors onMediaOpen.
        Object item = parent.getAdapter().getItem(position);
        if (item == null) return;

        if (item instanceof MediaHelper.MediaInfo) {
            MediaHelper.MediaInfo info = (MediaHelper.MediaInfo)item;
            LogUtil.d("SelectPhotosActivity", info.getPath());
            if ("#camera_path#".equals(info.getPath())) {
                // Without camera permission the request uses code 1, and onPermissionsGranted
                // opens the camera once it is granted.
                if (EasyPermissions.hasPermissions(this, permissions)) {
                    openCamera();
                } else {
                    EasyPermissions.requestPermissions(this, "", 1, permissions);
                }
            } else {
                openPreview(info);
            }
        } else if (item instanceof MediaHelper.AlbumItem) { // album list
            MediaHelper.AlbumItem albumItem = (MediaHelper.AlbumItem)item;
            // update state
            for (int i = 0; i < parent.getAdapter().getCount(); ++i) {
                MediaHelper.AlbumItem aItem = (MediaHelper.AlbumItem)parent.getAdapter().getItem(i);
                if (i == position) {
                    aItem.setSelected(true);
                } else {
                    aItem.setSelected(false);
                }
            }
            albumAdapter.notifyDataSetChanged();
            hideAlbumList();
            // title
            albumTitleView.setText(albumItem.getName());
            // load data
            if (albumItem.getId() == 0) {
                mediaLoader.loadPhotos(Long.MAX_VALUE);
            } else {
                mediaLoader.loadAlbumPhotos(albumItem.getId(), Long.MAX_VALUE);
            }
        }
    }

    // MediaGridAdapter.MediaGridListener select item
    @Override
    public void onMediaSelect(MediaHelper.MediaInfo info) {
        LogUtil.d("SelectPhotosActivity", info.getPath());
        // The camera placeholder path starts capture; any other tapped item toggles its selection.
        if ("#camera_path#".equals(info.getPath())) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                openCamera();
            } else {
                EasyPermissions.requestPermissions(this, "", 1, permissions);
            }
        } else {
            toggleSelection(info);
        }
    }

    // MediaGridAdapter.MediaGridListener open item
    @Override
    public void onMediaOpen(MediaHelper.MediaInfo info) {
        LogUtil.d("SelectPhotosActivity", info.getPath());
        // Same camera handling as onMediaSelect, but other items are previewed instead of toggled.
        if ("#camera_path#".equals(info.getPath())) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                openCamera();
            } else {
                EasyPermissions.requestPermissions(this, "", 1, permissions);
            }
        } else {
            openPreview(info);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // EasyPermissions.PermissionCallbacks
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms.contains("android.permission.CAMERA")) {
            openCamera();
        }
    }

    // EasyPermissions.PermissionCallbacks
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (perms.contains("android.permission.CAMERA")) {
            // Only a permanent denial opens the app settings dialog; an ordinary denial does
            // nothing further.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle(R.string.tips_title)
                        .setRationale(R.string.string_camera_auth_to_setting)
                        .setPositiveButton(R.string.string_to_setting)
                        .setRequestCode(16061)
                        .build()
                        .show();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Consumes the first back press while the camera file is awaited, so the page stays open
        // until the handler closes it or reports failure.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (waitingForCamera) return true;
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}

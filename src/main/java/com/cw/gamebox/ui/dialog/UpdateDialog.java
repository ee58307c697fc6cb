/*
 * Drives the app-update dialog. It shows the update's title and HTML notes and turns one button
 * into a download, resume or install action for the update package. Update downloads are tasks
 * with app id 0 in the shared DownloadManager, and the dialog tracks them in the state field: 0
 * downloading, 1 waiting to resume, 2 waiting to install, 3 waiting to download. initViews derives
 * the starting state from the manager's active and completed lists, onActionClick acts on it, and
 * a DownloadListener2 registered in show and unregistered in dismiss feeds progress back through
 * onDownloadStateChanged.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FileUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.download.manager.open.DownloadItem;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.model.UpdateInfo;
import com.cw.gamebox.view.CusRadiusProgressBar;

import java.text.DecimalFormat;
import java.util.List;
import com.cw.gamebox.http.HttpHelper;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView actionButton;
    private DownloadManager downloadManager;
    private Context context;
    private TextView titleText;
    private TextView contentText;
    private TextView cancelButton;
    private RelativeLayout downloadLayout;
    //更新弹窗是否显示
    private static boolean sShowing;
    /**
     * When set, this replaces the dialog as the cancel button's click handler, and initViews tags
     * the cancel button with the dialog so the handler can reach it.
     */
    private View.OnClickListener extraClickListener = null;
    /**
     * Created lazily in show and released in dismiss, so it is non-null only between those calls.
     */
    private DownloadListener2 downloadListener;
    private UpdateInfo updateInfo;
    /**
     * Set only when initViews finds an unfinished update download with the same URL; its sizes
     * give the starting progress for state 1.
     */
    private DownloadTask continueTask;
    private CusRadiusProgressBar progressBar;

    /**
     * When true, the cancel button is hidden, and since setCancelable(false) also blocks the back
     * key, the dialog offers no way to close it.
     */
    private boolean forceUpdate;
    /**
     * 当前下载状态 0 下载中
     * 1:等待继续下载
     * 2 等待安装
     * 3 等待下载
     */
    private int state;

    /**
     * 更新弹框界面
     * @param context
     * @param updateInfo 升级信息
     * @param forceUpdate 是否必须更新
     * @param extraClickListener 按钮点击
     */
    public UpdateDialog(Context context, UpdateInfo updateInfo, boolean forceUpdate, View.OnClickListener extraClickListener) {
        super(context, R.style.DialogWithAnim);
        this.context = context;
        this.updateInfo = updateInfo;
        this.forceUpdate = forceUpdate;
        this.extraClickListener = extraClickListener;

    }

    /**
     * Reads a static flag shared by all instances, so the most recent show or dismiss of any
     * UpdateDialog decides the result.
     */
    public static boolean isUpdating() {
        return sShowing;
    }

    @Override
    public void show() {
        sShowing = true;
        // The null check keeps a second show call from registering a second listener.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2(context) {
                @Override
                public void onDownloadStateChanged(DownloadTask task, int state) {
                    if (task == null) {
                        return;
                    }

                    // Ignores every task except app id 0, the id onActionClick gives update
                    // downloads, so game downloads never change this dialog.
                    if (task.getAppId() != 0) {
                        return;
                    }

                    UpdateDialog.this.onDownloadStateChanged(task, state);
                }
            };
            downloadListener.register();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        sShowing = false;
        // Unregistering and clearing the listener pairs with show, so the next show registers a
        // fresh one.
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }
        super.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The manager must be set before initViews, which reads its active and completed lists.
        downloadManager = DownloadManager.getInstance();
        initViews();
        setCancelable(false);
        // Runs after initViews so that state is known. The toast, which warns that the network is
        // not Wi-Fi and data charges apply, is skipped when the package is already downloaded or
        // getNetworkType returns 1.
        if (state != 2 && HttpHelper.getNetworkType(context) != 1) {
            GameBoxApplication.showToast("当前不是WIFI网络，下载将会产生流量费用");
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("exampletag", "view = " + v);
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Views are matched by identity, not by id; the cancel branch runs only when no
        // extraClickListener replaced this dialog on that button.
        if (v.equals(downloadLayout)) {
            onActionClick();
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
    }

    private void onActionClick() {
        // The task is built before the state check so every branch describes the same download:
        // app id 0 marks it as the update, keyed by the update's URL and version.
        final DownloadTask task = new DownloadTask();
        task.setAppId(0);
        task.setFinalUrl(updateInfo.getDownloadUrl());
        task.setGameVersion("" + updateInfo.getVersionId());
        task.setSilent(true);

        // State 0 means a download is already running, so repeated taps do nothing.
        if (state == 0) {
            return;
        } else if (state == 3) {
            // Switching to 0 before the delayed start makes further taps during the 500 ms wait
            // return early.
            state = 0;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0f);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // The label shows 0.00 percent until the first progress callback replaces it.
            actionButton.setText(context.getString(R.string.string_dowanloading_with_percent, decimalFormat.format(0L)));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the delay, the download starts only if the manager holds no app-id-0
                    // item that is not interrupted, so an update download already under way is not
                    // started twice.
                    boolean containsTask = false;
                    List<DownloadItem> mDownloadItems = downloadManager.getDownloadItems();
                    for (DownloadItem item : mDownloadItems) {
                        if (item.getTask().getAppId() != 0 || item.getTask().isInterrupted()) {
                            continue;
                        }
                        containsTask = true;
                        break;
                    }
                    if (!containsTask) {
                        downloadManager.startDownload(context, task);
                    }
                }
            }, 500);

        } else if (state == 1) {
            // Resume path with the same guard as above; resumeDownload receives the freshly built
            // task for the same URL, not continueTask.
            state = 0;
            progressBar.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean containsTask = false;
                    List<DownloadItem> mDownloadItems = downloadManager.getDownloadItems();
                    for (DownloadItem item : mDownloadItems) {
                        if (item.getTask().getAppId() != 0 || item.getTask().isInterrupted()) {
                            continue;
                        }
                        containsTask = true;
                        break;
                    }
                    if (!containsTask) {
                        downloadManager.resumeDownload(context, task);
                    }
                }
            }, 500);
        } else if (state == 2) {
            // With an empty download URL nothing happens and the state stays 2.
            if (!TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
                // Installs only if the APK path for the URL is non-empty and the file still
                // exists; otherwise a toast says the package was deleted, the button reads update
                // now, and state 3 makes the next tap download again.
                if (!TextUtils.isEmpty(DownloadUtils.getApkPath(updateInfo.getDownloadUrl())) && FileUtils.exists(DownloadUtils.getApkPath(updateInfo.getDownloadUrl()))) {
                    GameBoxApplication.installApk(DownloadUtils.getApkPath(updateInfo.getDownloadUrl()));
                } else {
                    GameBoxApplication.showToast("安装包已删除，请重新下载");
                    actionButton.setText("立即更新");
                    state = 3;
                }
            }
        }

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dialog_title_tv);
        contentText = (TextView) findViewById(R.id.dialog_content_tv);
        downloadLayout = (RelativeLayout) findViewById(R.id.progress_game_info_download_layout);
        cancelButton = (TextView) findViewById(R.id.dialog_cancle_btn_layout);
        actionButton = (TextView) findViewById(R.id.btn_game_info_download);
        progressBar = (CusRadiusProgressBar) findViewById(R.id.progress_game_info_download);
        // The bar starts full, at 100 of 100, until a download state sets a real value.
        progressBar.setMax(100f);
        progressBar.setProgress(100f);
        progressBar.setTrackColor(Color.parseColor("#dce0e4")).setProgressColorRes(R.color.public_color_yellow);

        // The default is 3, waiting to download; the two scans below can change it to 1 or 2.
        state = 3;
        downloadLayout.setOnClickListener(this);
        List<DownloadItem> mDownloadItems = downloadManager.getDownloadItems();
        // Only the first app-id-0 active item is examined: if its URL matches, the dialog becomes
        // resumable, and an update download for any other URL is cancelled.
        for (DownloadItem item : mDownloadItems) {
            if (item.getTask().getAppId() != 0) {
                continue;
            }
            if (item.getTask().getFinalUrl().equals(updateInfo.getDownloadUrl())) {
                state = 1;
                continueTask = item.getTask();
            } else {
                downloadManager.cancelDownload(context, item.getTask());
            }
            break;
        }

        // Checked after the active list, so a finished package for the same URL sets state 2 even
        // if state 1 was set above; a finished package for another URL is deleted and removed from
        // the completed list.
        List<DownloadTask> mDownloadTasks = downloadManager.getCompletedTasks();
        for (DownloadTask task : mDownloadTasks) {
            if (task.getAppId() != 0) {
                continue;
            }
            if (task.getFinalUrl().equals(updateInfo.getDownloadUrl())) {
                state = 2;
            } else {
                downloadManager.deleteDownload(context, task, false);
                downloadManager.getCompletedTasks().remove(task);
            }
            break;
        }

        if (state == 2) {
            actionButton.setText("立即安装");
        } else if (state == 1) {
            // For example, 30 MB of 120 MB downloaded gives 30 × 100 / 120 = 25 on the bar, and a
            // zero total leaves the progress at 0.
            long downloadSize = continueTask.getDownloadingSize();
            long totalSize = continueTask.getTotalSize();
            float downloadProgress = 0;
            if (totalSize != 0) {
                downloadProgress = (downloadSize * 100f / totalSize);
            }
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) downloadProgress);

            actionButton.setText(R.string.string_continue_download);
        }


        titleText.setText(updateInfo.getTitle());
        Spanned spanned;
        // API 24 added the flags argument to Html.fromHtml, so older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {//android7.0以上采用这种方法
            spanned = Html.fromHtml(updateInfo.getContent(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(updateInfo.getContent());
        }
        contentText.setText(spanned);
        // LinkMovementMethod makes links in the HTML notes tappable.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (extraClickListener != null) {
            cancelButton.setOnClickListener(extraClickListener);
            cancelButton.setTag(this);
        } else {
            cancelButton.setOnClickListener(this);
        }

    }

    /**
     * Maps download-manager states of the update task onto the dialog's state and button text; any
     * state not listed leaves the dialog unchanged.
     */
    private void onDownloadStateChanged(DownloadTask task, int downloadState) {
        switch (downloadState) {
            case 0:
            case 5:
            case 6:
                // The progress is a byte percentage, as in initViews, and the label shows two
                // decimals; for example, 1.5 MB of 4 MB gives 37.50.
                long downloadSize = task.getDownloadingSize();
                long totalSize = task.getTotalSize();
                float downloadProgress = 0;
                if (totalSize != 0) {
                    downloadProgress = (downloadSize * 100f / totalSize);
                }
                state = 0;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) downloadProgress);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                actionButton.setText(context.getString(R.string.string_dowanloading_with_percent, decimalFormat.format(downloadProgress)));
                // Clears the background flag on the first app-id-0 item that has it set.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    List<DownloadItem> mDownloadItems = downloadManager.getDownloadItems();
                    for (DownloadItem item : mDownloadItems) {
                        if (item.getTask().getAppId() != 0 || !item.getTask().isBackground()) {
                            continue;
                        }
                        item.getTask().setBackground(false);
                        break;
                    }
                }
                break;

            case 9:
                // If the manager still holds an item with this task's app id, the download can be
                // resumed (state 1); otherwise it must start over (state 3). The button reads
                // continue download in both cases.
                boolean containsTask = false;
                List<DownloadItem> mDownloadItems = downloadManager.getDownloadItems();
                for (DownloadItem item : mDownloadItems) {
                    if (item.getTask().getAppId() != task.getAppId()) {
                        continue;
                    }
                    containsTask = true;
                    break;
                }
                actionButton.setText(R.string.string_continue_download);
                if (containsTask) {
                    state = 1;
                } else {
                    state = 3;
                }
                break;

            case 3:

                // Moves to state 1 so the next tap takes the resume path.
                actionButton.setText(R.string.string_continue_download);
                state = 1;

                break;

            case 1:
                // Moves to state 2 with a full bar, so the next tap installs.
                state = 2;
                progressBar.setProgress(100f);
                actionButton.setText(R.string.string_install);
                break;

            case 7:
                // Same as the previous case, but it calls onActionClick at once, which in state 2
                // starts installation without a tap.
                state = 2;
                progressBar.setProgress(100f);
                actionButton.setText(R.string.string_install);
                onActionClick();
                break;
        }
    }
}

/*
 * Lets the user compose a short post of text plus uploaded pictures or a video, attach it to a
 * game circle and an optional circle tag, and publish it. Media arrives from the picker callbacks
 * or from the camera; each file becomes an UploadFileBean that is added to imagesUploadView and
 * uploaded at once, either through HttpClient or as a direct OkHttp multipart POST. Upload
 * callbacks set the bean's state (0 uploading, 1 done, -1 failed) and refresh the list on the UI
 * thread. Publishing passes login, phone-binding and certification gates, waits for all uploads,
 * builds a JSON material array and posts it. Text and uploaded materials are kept as a draft
 * through DialogPrefs, and the static default circle and tag filled by loadCircleDefaults are
 * shared by every later startWithRegion call.
 */
package com.cw.gamebox.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.DialogPrefs;
import cn.mibetia.common.utility.JsonUtil;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.MediaHelper;
import com.cw.gamebox.common.OkHttpManager;
import com.cw.gamebox.common.ProgressRequestBody;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.CircleDetail;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.GameCircleTag2;
import com.cw.gamebox.model.GameCircleTagResponse;
import com.cw.gamebox.model.UploadFileBean;
import com.cw.gamebox.ui.report.ArticleActions;
import com.cw.gamebox.ui.dialog.GameCircleTagChoiceDialog;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.TipsSelectCircleDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.view.EssayImagesUploadView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 说明：发表视频/图片(短帖)
 *
 */
public class EssayEditActivity extends BaseActivity2 implements View.OnClickListener,
        GameCircleListActivity.CircleSelectListener,SelectPhotoSingleActivity.SelectPhotoSingleCallback
        ,SelectPhotosActivity.PhotoCallback,SelectVideoSingleActivity.VideoSelectListener
, EasyPermissions.PermissionCallbacks{

    /** 相机权限 */
    private final String[] cameraPermissions = {Manifest.permission.CAMERA};

    /** 默认选中的游戏圈 */
    private static GameCircle defaultCircle = null;
    /** 默认选中的游戏圈分类 */
    private static GameCircleTag2 defaultCircleTag = null;

    /** 选中的游戏圈 */
    private GameCircle selectedCircle = null;
    /** 选中的游戏圈分类 */
    private GameCircleTag2 selectedTag = null;

    /** 用于显示游戏圈的控件 */
    private TextView gameCircleText = null;
    /** 用于显示游戏圈分类的控件 */
    private TextView gameCircleTagText = null;

    /** 内容编辑框 */
    private EditText contentEdit = null;
    /** 用于显示内容个数 */
    private TextView lengthText = null;
    /** 最大内容个数 */
    private TextView maxLengthText = null;
    /** 文件列表显示控件 */
    private EssayImagesUploadView imagesUploadView = null;

    /** 发布中 */
    private boolean isPublishing = false;
    /** 正在加载游戏圈 */
    private boolean isLoadingTags = false;

    /** 游戏圈分类 */
    private List<GameCircleTag2> tagList = null;
    /** 加载等待框 */
    private PublicLoadingDialog loadingDialog = null;
    /** 提示对话框 */
    private TipsDialog tipsDialog = null;
    /** 提示对话框,回调监听器 */
    private TipsDialog.TipsDialogListener emptyContentListener = null;
    /** 提示对话框,回调监听器 */
    private TipsDialog.TipsDialogListener overLengthListener = null;
    /** 提示对话框,回调监听器 */
    private TipsDialog.TipsDialogListener unfinishedUploadListener = null;
    /** 提示对话框,回调监听器 */
    private TipsDialog.TipsDialogListener submitFailListener = null;
    /** 游戏圈分类选择对话框 */
    private GameCircleTagChoiceDialog tagChoiceDialog = null;
    /** 游戏圈分类选择,ListView Item点击监听器 */
    private AdapterView.OnItemClickListener tagItemClickListener = null;
    /** "选择游戏圈"对话框 */
    private TipsSelectCircleDialog selectCircleDialog = null;
    /** 对话框回调监听器 */
    private TipsSelectCircleDialog.CircleListener selectCircleListener = null;
    /** 实名认证对话框 */
    private UniversalTwoHorBtnDialog certificationDialog = null;
    /** 绑定手机号对话框 */
    private UniversalTwoHorBtnDialog bindPhoneDialog = null;
    /** 保存草稿对话框 */
    private UniversalTwoHorBtnDialog saveDraftDialog = null;

    /** 消息处理器 */
    private EssayEditHandler handler = null;
    /** 相机拍照将临时保存的文件 */
    private File cameraFile = null;

    /** 内容的最大字数 */
    private static int maxContentLength = 1000;

    /** 上面被指定的区域码（用户选择游戏时有用，用于选择游戏圈） */
    private String regionCode = "0";

    /**
     * 打开本页面,指定默认选中的游戏圈
     *
     * @param context
     */
    public static void startWithRegion(Context context, String regionCode) {
        // The circle and tag extras come from the static defaults that loadCircleDefaults fills
        // asynchronously. If that request has not finished yet, the page opens with only the
        // region code.
        Intent intent = new Intent(context, EssayEditActivity.class);
        intent.putExtra("regioncode", regionCode);
        // A default tag is passed only together with its circle, so onCreate never receives a tag
        // without the circle it belongs to.
        if (null != defaultCircle) {
            intent.putExtra("circlekey", defaultCircle);
            if (null != defaultCircleTag) {
                intent.putExtra("circletagkey", defaultCircleTag);
            }
        }
        // The context must be able to start an activity; when called from a non-activity context
        // no new-task flag is added here.
        context.startActivity(intent);
    }

    /**
     * 打开本页面,指定选中的游戏圈
     *
     * @param context
     * @param circle
     */
    public static void startWithCircle(Context context, GameCircle circle, String regionCode) {
        // No tag is passed here. Once onCreate loads the circle's tags, applyGameCircleTags
        // auto-selects a lone tag or prompts for a choice.
        Intent intent = new Intent(context, EssayEditActivity.class);
        intent.putExtra("circlekey", circle);
        intent.putExtra("regioncode", regionCode);
        context.startActivity(intent);
    }

    /**
     * 打开本页面,指定游戏圈,和游戏圈分类
     *
     * @param context
     * @param circle
     * @param tag
     */
    public static void startWithCircleAndTag(Context context, GameCircle circle,
                                             GameCircleTag2 tag, String regionCode) {
        // The tag is later matched by id and circle id against the tags loaded for this circle,
        // and it is dropped if no loaded tag matches.
        Intent intent = new Intent(context, EssayEditActivity.class);
        intent.putExtra("circlekey", circle);
        intent.putExtra("circletagkey", tag);
        intent.putExtra("regioncode", regionCode);
        context.startActivity(intent);
    }

    /**
     * Setup order matters: the views must exist before onCircleSelected writes the circle name,
     * and the handler must exist before a camera result can start waitForCameraFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every view id that initViews looks up, or the casts and listener
        // calls there fail.
        setContentView(R.layout.activity_essay_edit);
        setStatusBarTranslucent(false);
        setPageId("6");

        // The net result of these calls is a hidden second right button and a visible right button
        // labelled as the publish action. Its taps arrive at onRightButtonClick.
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.VISIBLE);
        setTitle("发布动态");
        setRightText((CharSequence) "发布");
        setRightTextColor(getResources().getColor(R.color.public_color_yellow));

        // The handler is created on the main thread, so messages sent from the camera wait thread
        // are handled there.
        handler = new EssayEditHandler(this);
        initViews();

        // 加载默认的游戏圈+游戏圈分类
        Bundle args = getIntent().getExtras();
        // With no extras at all, regionCode keeps its initial "0" and no circle is selected.
        if (args != null) {
            if (args.containsKey("regioncode")) {
                // A null value under an existing key is ignored, so regionCode never becomes null
                // and always goes into request parameters as a string.
                if(null !=  args.getString("regioncode")) {
                    this.regionCode = args.getString("regioncode");
                }
            }
            // onCircleSelected sets the label and starts the tag request. While that request is in
            // flight, the later loadGameCircleTags call in this method returns early because of
            // the isLoadingTags guard.
            if (args.containsKey("circlekey")) {
                GameCircle circle = (GameCircle) args.getSerializable("circlekey");
                onCircleSelected(circle);
            }
            // The tag is stored directly rather than through setSelectedTag, so its label appears
            // only after the tags load and applyGameCircleTags confirms that the tag belongs to
            // the loaded list.
            if (args.containsKey("circletagkey")) {
                GameCircleTag2 circleTag = (GameCircleTag2) args.getSerializable("circletagkey");
                selectedTag = circleTag;
            }
        }
        // restore local draft data to views
        this.restoreDraft();
        // load tags
        if (selectedCircle != null)
            loadGameCircleTags(selectedCircle.getId());
    }

    /**
     * 确定是否保存草稿
     * @return 返回true表示有需要保存草稿,false表示没有
     */
    private boolean confirmSaveDraft() {
        // Any text or any listed file counts, including files still uploading or ones that failed.
        // A page showing only a failed upload still asks whether to save.
        String content = contentEdit.getText().toString();
        // getUploadFileBeanList is read for its size only, so it is assumed to be non-null.
        List<UploadFileBean> files = imagesUploadView.getUploadFileBeanList();
        // Example: empty text and one failed image gives needSaveDraft true. Empty text and an
        // empty list gives false, and the old draft is cleared below.
        boolean needSaveDraft = !TextUtils.isEmpty(content) || files.size() > 0;
        if (needSaveDraft) {
            // 需要显示对话框
            if (saveDraftDialog == null) {
                // The dialog is built once and reused for later back presses. The right button
                // saves and leaves, the left button discards the draft and leaves.
                saveDraftDialog = new UniversalTwoHorBtnDialog(this,
                        getString(R.string.tips_title),
                        "保存此次编辑?（未上传完成的素材将不做保存）",
                        getString(R.string.string_save),
                        getString(R.string.string_donot_save),
                        new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                            @Override
                            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                                // The dialog is reached through the field rather than the callback
                                // parameter. This works because the field is assigned before the
                                // dialog can be shown.
                                if (saveDraftDialog.isShowing()) {
                                    saveDraftDialog.dismiss();
                                }
                                // 保存草稿,然后离开页面
                                saveDraft();
                                // saveDraft must run before closePage so it can still read the
                                // edit text and the upload list.
                                closePage();
                            }

                            @Override
                            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                                // Dismissing the dialog first keeps it from staying attached to a
                                // finishing window.
                                if (saveDraftDialog.isShowing()) {
                                    saveDraftDialog.dismiss();
                                }
                                // 不要保存草稿,直接离开页面
                                DialogPrefs.clearDraft(EssayEditActivity.this);
                                // The stored draft is wiped so the next visit starts empty, even
                                // though this session had content.
                                closePage();
                            }
                        });
            }
            // Cancelling the dialog by touch or back only closes it and keeps the user on the page
            // with the content unchanged.
            saveDraftDialog.show();
            saveDraftDialog.setCancelable(true);
        } else {
            // 内容已清空，删除旧草稿
            DialogPrefs.clearDraft(this);
        }
        // True tells callers that the dialog now controls leaving, so they must not close the page
        // themselves.
        return needSaveDraft;
    }

    /**
     * No clean-up happens here. Upload and network callbacks instead check isDestroyedOrFinishing
     * before they touch the UI.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is examined. Repeat events from a held key do
        // not reopen the save dialog.
        boolean handled = event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0;
        // When there is nothing to save, confirmSaveDraft has already cleared the old draft, and
        // the event continues to the default back handling.
        if (handled) {
            boolean result = confirmSaveDraft();
            if (result) {
                return true;
            }
        }
        // Events other than the first back press, and back presses with nothing to save, go
        // through the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 回调
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11001 is the request code used when showCertificationDialog opens the certification
        // screen. On success the dialog is dropped so a later publish tap re-checks the account.
        // Publishing does not resume on its own.
        if (11001 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (certificationDialog != null) {
                    if (certificationDialog.isShowing()) {
                        certificationDialog.dismiss();
                        // Nulling the field also lets the next showCertificationDialog call build
                        // a fresh dialog instead of returning early on the "already showing"
                        // check.
                        certificationDialog = null;
                    }
                }

            }
        } else if (11002 == requestCode) {
            // 11002 matches the phone-binding screen started from showBindPhoneDialog. It is
            // handled in the same way as the certification result.
            if (RESULT_OK == resultCode) {
                if (bindPhoneDialog != null) {
                    if (bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.dismiss();
                        bindPhoneDialog = null;
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The result is reported back through the handler messages -1, 0 and 1.
            new Thread(() -> EssayEditActivity.this.waitForCameraFile()).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 等待照相功能创建的文件
     */
    private void waitForCameraFile() {
        // Message 0 makes the handler show a loading indicator on the main thread while the file
        // is checked.
        handler.sendEmptyMessage(0);
        // openCamera created the file empty beforehand, so it exists right away. Its length stays
        // 0 until the camera app has written the photo.
        if (null != cameraFile
                && cameraFile.exists()) {
            long startMillis = System.currentTimeMillis();
            // The timeout is 6000 milliseconds.
            long timeout = 1000 * 6;
            // The empty-bodied loop re-reads the file length until it becomes non-zero or 6000 ms
            // have passed since startMillis.
            while (cameraFile.length() == 0
                    && (System.currentTimeMillis() - startMillis) < timeout);
            // Example: if the length is still 0 after 6000 ms, message -1 reports an error and
            // deletes the file. Any positive length sends message 1, which hands the file to
            // onFileSelected.
            if (cameraFile.length() == 0) {
                handler.sendEmptyMessage(-1);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            // A missing file, or no file ever created because openCamera failed, also ends as an
            // error.
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * 初始化各个视图控件和其他成员变量
     *
     */
    private void initViews() {
        // Every field used by the rest of the class is assigned here. Later code dereferences
        // these views without null checks, except the imagesUploadView refresh paths.
        gameCircleText = (TextView) findViewById(R.id.choice_game_circle_txt);
        gameCircleTagText = (TextView) findViewById(R.id.choice_game_circle_tag_txt);
        contentEdit = (EditText) findViewById(R.id.edit_txt);
        lengthText = (TextView) findViewById(R.id.edit_length);
        maxLengthText = (TextView) findViewById(R.id.max_lenght);
        imagesUploadView = (EssayImagesUploadView) findViewById(R.id.essay_images);
        // The upload view gets the activity reference before any draft or picked files are added
        // to it.
        imagesUploadView.setActivity(this);
        // The circle row, the circle label and the tag label all route to onClick, which picks the
        // action by view id.
        findViewById(R.id.choice_game_circle_layout).setOnClickListener(this);
        gameCircleText.setOnClickListener(this);
        gameCircleTagText.setOnClickListener(this);
        findViewById(R.id.choice_media_image_btn).setOnClickListener(this);
        findViewById(R.id.choice_media_video_btn).setOnClickListener(this);
        findViewById(R.id.choice_media_camera_btn).setOnClickListener(this);
        // The label shows the limit as a suffix, for example "/1000", after the live counter in
        // lengthText.
        maxLengthText.setText("/" + maxContentLength);

        // Only afterTextChanged does any work. It also runs when restoreDraft calls setText, so a
        // restored draft updates the counter at once.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 1001 characters turn the counter red, and 1000 or fewer keep the light
                // grey colour. Typing is not limited; publish refuses over-length text separately.
                if (EssayEditActivity.this.contentEdit.getText().length() > maxContentLength)
                    EssayEditActivity.this.lengthText.setTextColor(0xffff0000);
                else
                    EssayEditActivity.this.lengthText.setTextColor(Color.parseColor("#E7E8EB"));
                // The count is passed to a format string resource, so the displayed digits follow
                // that resource's format.
                EssayEditActivity.this.lengthText.setText(getString(R.string.int2string,
                        contentEdit.getText().length()));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 权限已允许
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The only request made here is the camera request from onClick, so a grant opens the
        // camera straight away.
        if (perms.contains(Manifest.permission.CAMERA)) {
            openCamera(); //打开摄像头
        }
    }

    /**
     * 权限被拒绝
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain denial does nothing. Only a permanent denial shows a dialog that sends the user
        // to the app's system settings.
        if (perms.contains(Manifest.permission.CAMERA)
                && EasyPermissions.somePermissionPermanentlyDenied(EssayEditActivity.this, perms)) {
            new AppSettingsDialog.Builder(EssayEditActivity.this)
                    .setTitle(R.string.tips_title)
                    .setRationale(R.string.string_camera_auth_to_setting)
                    .setPositiveButton(R.string.string_to_setting)
                    .setRequestCode(16061)
                    .build()
                    .show();
        }
    }

    /**
     * The photo target is a file in a directory under external storage. Its name comes from this
     * activity's hashCode, so repeated shots in one page instance reuse the same path.
     */
    private void openCamera() {  //打开摄像机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File dirFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/yiwan/");
            // mkdirs also creates missing parent directories. Its return value is not checked, so
            // a failure shows up as an IOException from createNewFile.
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                dirFile.mkdirs();
            }
            // The file is kept in the cameraFile field so that waitForCameraFile, the handler and
            // onUploadFinished can find it later.
            cameraFile = new File(dirFile.getAbsolutePath() + "/" + hashCode() + ".jpg");
            // The file is created empty now so waitForCameraFile sees it exist and can watch its
            // length grow. If the file already exists, createNewFile leaves it as it is.
            cameraFile.createNewFile();
            Uri uri;
            // From Android N a plain file URI cannot be given to another app, so a content URI
            // from FileProvider is used, with read permission granted to the camera app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(GameBoxApplication.getAppContext(),
                        "com.cw.gamebox.fileprovider",
                        cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            // EXTRA_OUTPUT tells the camera app to write the full image into this URI rather than
            // return a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 1 is matched in onActivityResult to start the wait for the written
            // file.
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            e.printStackTrace();
            GameBoxApplication.showToast("相机获取相片出错!");
        }
    }

    /**
     * 顶部栏按钮点击事件：有未保存内容时先询问是否保存草稿，否则离开页面
     *
     */
    @Override
    protected void onBackClick() {
        // ClickGuard rejects taps that come too close together, so a double tap cannot open two
        // dialogs or close the page twice.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // If the save dialog was shown, leaving is left to its buttons, and the keyboard stays as
        // it is.
        boolean result = confirmSaveDraft();
        if (result) {
            return;
        }
        // With nothing to save, the keyboard is hidden before the page closes.
        KeyboardUtils.hideKeyboard(EssayEditActivity.this);
        this.closePage();
    }

    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The account is read fresh on each tap, so a login or binding finished on another screen
        // takes effect on the next tap.
        UserAccount account = GameBoxApplication.getUserAccount();
        // The gates run in a fixed order: login, then phone binding, then certification. publish
        // runs only when none of them shows a dialog.
        if (UserSession.isLoggedOut(this) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            // The login screen gets the same region code this page uses for its requests.
            LoginActivity.start(this,this.regionCode);
        } else if (showBindPhoneDialog(account)) {
            // 显示绑定手机号对话框
        } else if (showCertificationDialog(account)) {
            // 显示实名认证对话框
        } else {
            // publish still validates uploads, content and length before anything is sent.
            publish();
        }
    }

    /**
     * The base-class hooks are left empty. All setup happens in onCreate and initViews.
     */
    protected void onSetupTopBar() {

    }

    protected void onBindViews() {

    }

    protected void onLoadData() {

    }

    /**
     * View.OnClickListener 接口实现,点击事件
     *
     */
    @Override
    public void onClick(View v) {
        // The same click throttle as the top-bar buttons applies to every view routed here.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The top-bar back button closes the page directly, without the draft prompt used by
        // onBackClick and the back key.
        if (v.getId() == R.id.btn_public_topbar_back) {
            closePage();
        }
        else if (v.getId() == R.id.choice_game_circle_txt) {
            // This activity is passed as the CircleSelectListener, so the chosen circle comes back
            // through onCircleSelected.
            GameCircleListActivity.start(EssayEditActivity.this,
                    EssayEditActivity.this, this.regionCode);
        }
        else if (v.getId() == R.id.choice_game_circle_tag_txt) {
            // Tapping the tag label before any circle is chosen opens the circle list instead,
            // because tags depend on a circle.
            if (selectedCircle == null) {
                GameCircleListActivity.start(EssayEditActivity.this,
                        EssayEditActivity.this, this.regionCode);
            } else {
                showTagChoiceDialog(v);
            }
        }
        else if (v.getId() == R.id.choice_game_circle_layout) {
            // The circle row behaves like the tag label. Once a circle is chosen it opens the tag
            // dialog, and choosing a different circle requires tapping the circle label itself.
            if (selectedCircle == null) {
                GameCircleListActivity.start(EssayEditActivity.this,
                        EssayEditActivity.this, this.regionCode);
            } else {
                showTagChoiceDialog(v);
            }
        }
        else if (v.getId() == R.id.choice_media_camera_btn) {
            // With the camera permission already granted the camera opens now. Otherwise the
            // request goes out with request code 1 and an empty rationale, and the grant path
            // opens the camera.
            boolean a = EasyPermissions.hasPermissions(this,cameraPermissions);
            if(a)
            {
                openCamera();
            }else{
                EasyPermissions.requestPermissions(this, "", 1, cameraPermissions);
            }
        }
        else if (v.getId() == R.id.choice_media_image_btn) {
            // canAddImage lets the upload view refuse more pictures. The picker gets a limit of 9
            // and the number of items already listed.
            if (imagesUploadView.canAddImage()) {
                SelectPhotosActivity.start(this,
                        9,
                        imagesUploadView.getUploadFileBeanList().size(),
                        this);

            }
        }
        else if (v.getId() == R.id.choice_media_video_btn) {
            // canAddVideo decides whether a video may be added to the current list. The chosen
            // video comes back through onItemSelected.
            if (imagesUploadView.canAddVideo()) {
                SelectVideoSingleActivity.start(this, this);
            }
        }
    }

    /**
     * 发布
     */
    private void publish() {
        // Validation stops at the first failed check, in this order: unfinished uploads, empty
        // content, over-length text, then the circle choice.
        String content = contentEdit.getText().toString();
        List<UploadFileBean> files = imagesUploadView.getUploadFileBeanList();
        String materialString = "";
        // has selected picture(s) ?
        int containsNudeImg = 0;
        if (files.size() > 0) {
            StringBuilder pictures = new StringBuilder();
            pictures.append("[");
            // One item still uploading (state 0) cancels the whole publish with a wait message,
            // even if the other items are ready.
            for (int i = 0; i < files.size(); i++) {
                UploadFileBean ufb = files.get(i);
                if (ufb.getUploadState() == 0) {
                    // Not all files has uploaded
                    showUploadingTips();
                    return;
                }
                // Items with no remote address, such as failed uploads, are left out of the
                // material list without any warning.
                if (TextUtils.isEmpty(ufb.getRemoteUrl())) {
                    // 上传失败的素材没有地址，不发布
                    continue;
                }
                containsNudeImg |= ufb.getCheckFlag();
                // A comma is added only once something follows the opening bracket, so the first
                // element has no leading comma.
                if (pictures.length() > 1) {
                    pictures.append(",");
                }
                // Type 0 becomes a "pic" object and type 1 a "video" object. Example: two uploaded
                // pictures with addresses A and B give [{"pic":"A"},{"pic":"B"}].
                if (ufb.getFileType() == 0) {
                    pictures.append("{\"pic\":\"");
                    pictures.append(ufb.getRemoteUrl());
                    pictures.append("\"}");
                } else if (ufb.getFileType() == 1) { // 视频
                    pictures.append("{\"video\":\"");
                    pictures.append(ufb.getRemoteUrl());
                    pictures.append("\"}");
                }
            }
            pictures.append("]");
            // If every item was skipped, the builder holds only "[]", which has length 2, so an
            // empty string is sent instead of an empty array.
            materialString = pictures.length() > 2 ? pictures.toString() : "";
        }

        // materialString stays empty when no file has a remote address, so this fires only when
        // there is no text and no uploaded media. Whitespace-only text does not count as empty
        // here.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(materialString)) {
            showEmptyContentTips();
            return;
        }

        // Length is counted in Java chars, the same measure as the live counter. Example: 1000
        // passes and 1001 shows the over-length tip.
        if (content.length() > maxContentLength) {
            showOverLengthTips();
            return;
        }

        // With no circle chosen, the user can pick one, which then requires another publish tap,
        // or publish directly with circle id 0.
        if (selectedCircle == null) {
            showSelectCircleDialog(content, materialString, containsNudeImg);
        } else {
            publishArticle(content, materialString,
                    containsNudeImg, selectedCircle.getId());
        }
    }

    /**
     * 恢复本地存储的草稿数据
     */
    private void restoreDraft() {
        // load draft content
        String content = DialogPrefs.getDraftContent(this);
        // load draft materials
        String materialsString = DialogPrefs.getDraftMaterials(this);
        // setText fires the text watcher, so the counter and its colour reflect the restored draft
        // at once.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }
        // The saved materials are the array written by saveDraft. Each object is turned back into
        // an UploadFileBean and listed without being uploaded again.
        if (!TextUtils.isEmpty(materialsString)) {
            try {
                JSONArray materials = new JSONArray(materialsString);
                for (int i = 0; i < materials.length(); i++) {
                    JSONObject jItem = materials.getJSONObject(i);
                    UploadFileBean ufb = UploadFileBean.fromJson(jItem);
                    // Objects that UploadFileBean.fromJson cannot turn into a bean are skipped,
                    // and the remaining ones are still added.
                    if (ufb != null) {
                        imagesUploadView.addUploadFile(ufb);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Text is saved as typed, including whitespace. Only items that already have a remote
        // address are kept, which matches the warning in the save dialog.
        String content = contentEdit.getText().toString();
        String materialsString = "";
        List<UploadFileBean> files = imagesUploadView.getUploadFileBeanList();
        if (files.size() > 0) {
            JSONArray materials = new JSONArray();
            for (UploadFileBean item : files) {
                // Items still uploading or failed are dropped. If all are dropped, "[]" is stored,
                // and restoreDraft reads that back as an empty list.
                if (TextUtils.isEmpty(item.getRemoteUrl())) {
                    // 上传路径是空的，该素材未上传，或是素材上传完成还没有返回该地址
                    continue;
                }
                materials.put(item.toJson());
            }
            materialsString = materials.toString();
        }
        // Content and materials are stored together, replacing any earlier draft.
        DialogPrefs.saveDraft(this, content, materialsString);
    }

    /**
     * 显示绑定手机号对话框
     */
    private boolean showBindPhoneDialog(UserAccount account) {
        // The dialog is needed only when the phone is unbound and the binding mode is 1 or 2. Any
        // other mode lets publishing go on without binding.
        if (account != null && !account.isPhoneBound()
                && (account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2)) {
            // A dialog already on screen still counts as handled, so a repeated tap neither stacks
            // dialogs nor publishes.
            if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                return true;
            }
            final int status = account.getBindPhoneMode();
            // Mode 1 labels the left button with string_pass and lets the user continue. Mode 2
            // labels it with string_cancel, and that button only closes the dialog.
            String leftText = status == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel);
            // A new dialog is built on each call, replacing any earlier, no longer showing
            // instance.
            bindPhoneDialog = new UniversalTwoHorBtnDialog(this,
                    getString(R.string.tips_title),
                    getString(R.string.bindphone_content),
                    getString(R.string.bindphone_ok),
                    leftText,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                            // The dialog stays open while the binding screen runs. It is dismissed
                            // in onActivityResult only when the result is OK.
                            if (dialog != null && dialog.isShowing()) {
                                Intent intent = new Intent(EssayEditActivity.this, BindingPhoneActivity.class);
                                intent.putExtra("jumpFlag", true);
                                EssayEditActivity.this.startActivityForResult(intent, 11002);
                            }
                        }
                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                            // Nulling the field lets the next call build a new dialog instead of
                            // returning early.
                            if (bindPhoneDialog.isShowing()) {
                                bindPhoneDialog.dismiss();
                                bindPhoneDialog = null;
                            }
                            // In mode 1, skipping binding moves on to the certification gate, and
                            // publishing continues only if that gate does not show its own dialog.
                            if (status == 1) {
                                // 跳过绑定后，需要实名认证时先显示认证对话框
                                if (!EssayEditActivity.this.showCertificationDialog(account)) {
                                    publish();
                                }
                            }
                        }
                    });
            bindPhoneDialog.show();
            // The dialog cannot be dismissed by touch or back, so the user must pick one of its
            // two buttons.
            bindPhoneDialog.setCancelable(false);
            return true;
        }
        return false;
    }

    /**
     * 显示实名认证对话框
     */
    private boolean showCertificationDialog(UserAccount account) {
        // This is the same rule as phone binding. Certification state 0 with mode 1 or 2 blocks
        // publishing behind the dialog, and other combinations pass.
        if (account != null && account.getCertificationState() == 0
                && (account.getCertificationMode() == 1 || account.getCertificationMode() == 2)) {
            if (certificationDialog != null && certificationDialog.isShowing()) {
                return true;
            }
            final int status = account.getCertificationMode();
            // As with binding, mode 1 lets the left button publish anyway, and mode 2 only closes
            // the dialog.
            String leftText = status == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel);
            certificationDialog = new UniversalTwoHorBtnDialog(this,
                    getString(R.string.tips_title),
                    getString(R.string.certification_content_comment),
                    getString(R.string.certification_ok_comment),
                    leftText,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                            // The certification screen opens with request code 11001. A successful
                            // result dismisses this dialog through onActivityResult.
                            if (dialog != null && dialog.isShowing()) {
                                Intent intent = new Intent(EssayEditActivity.this, UserInfoSetPrivateActivity.class);
                                intent.putExtra("ceritification_valid", true);
                                EssayEditActivity.this.startActivityForResult(intent, 11001);
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                            // The dialog is dismissed and the field cleared before publishing, so
                            // a later gate check starts fresh.
                            if (certificationDialog.isShowing()) {
                                certificationDialog.dismiss();
                                certificationDialog = null;
                            }
                            // 如果不对程序做限制直接发布
                            if (status == 1) {
                                // publish re-runs all content checks but not the login or binding
                                // gates, which the user has already passed on this tap.
                                publish();
                            }
                        }
                    });
            certificationDialog.show();
            certificationDialog.setCancelable(false);
            return true;
        }
        return false;
    }


    /***
     * 显示“选择游戏圈”对话框提示
     */
    private void showSelectCircleDialog(final String content,
                                        final String materialString, final int containsNudeImg) {
        // The listener captures the content, materials and flag checked by this publish call, so
        // onDirect posts exactly those values, not later edits.
        selectCircleListener = new TipsSelectCircleDialog.CircleListener() {
            @Override
            public void onSelectCircle(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Choosing a circle only updates the selection through onCircleSelected. The user
                // must tap publish again to post.
                GameCircleListActivity.start(EssayEditActivity.this, EssayEditActivity.this, regionCode);
            }

            @Override
            public void onDirect(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Circle id 0 is sent when the user publishes without a circle. Any selected tag
                // is still included by publishArticle.
                publishArticle(content, materialString, containsNudeImg, 0);
            }

            @Override
            public void onClose(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // Any earlier instance is dismissed first, so only one circle prompt is on screen at a
        // time.
        if (selectCircleDialog != null && selectCircleDialog.isShowing()) {
            selectCircleDialog.dismiss();
        }
        selectCircleDialog = null;
        selectCircleDialog = new TipsSelectCircleDialog(this, selectCircleListener);
        selectCircleDialog.show();
    }
    /**
     * 显示提示对话框，无内容可发布
     *
     */
    private void showEmptyContentTips() {
        // create listener
        if (emptyContentListener == null) {
            // The listener is created once and reused by every empty-content tip. Both buttons
            // only dismiss the dialog.
            emptyContentListener = new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
        }
        // show the tips dialog
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;
        tipsDialog = new TipsDialog(this, emptyContentListener);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText("确定");
        tipsDialog.setMessage((CharSequence) "没有发现任何内容");
        tipsDialog.show();
    }

    /**
     * 显示提示对话框，超过字数上限
     *
     */
    private void showOverLengthTips() {
        // create listener
        if (overLengthListener == null) {
            // As with the empty-content tip, a lazily created listener whose buttons only dismiss
            // the dialog.
            overLengthListener = new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
        }
        // show the tips dialog
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;
        tipsDialog = new TipsDialog(this, overLengthListener);
        tipsDialog.setTitle(R.string.tips_title);
        // The button text differs per tip. The listener is what stops this dialog from doing more
        // than close.
        tipsDialog.setButtonText("精简一下");
        tipsDialog.setMessage((CharSequence) "超过字数，无法发布内容");
        tipsDialog.show();
    }

    /**
     * 显示提示对话框，素材还没上传完，不能发布
     *
     */
    private void showUploadingTips() {
        // create listener
        if (unfinishedUploadListener == null) {
            // This tip's listener is also built once and reused by later unfinished-upload tips.
            unfinishedUploadListener = new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
        }
        // show the tips dialog
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;
        tipsDialog = new TipsDialog(this, unfinishedUploadListener);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText("好的");
        tipsDialog.setMessage((CharSequence) "素材还没上传完，请稍等");
        tipsDialog.show();
    }

    /**
     * 发布完成，处理结果
     * @param status 发布结果状态
     * @param article 发布的从服务器获得的内容信息
     */
    private void onPublishResult(int status, Article article) {
        // This is reached only from publishArticle's success path after a "status" field was read,
        // and the status value does not change what happens here.
        GameBoxApplication.showToast("发布成功");

        // 通知文章已发布
        if (article != null && article.getId() > 0) {
            ArticleActionListener.notifyArticlePublished(this, article);
        }
        // 清除本地草稿
        DialogPrefs.clearDraft(this);

        // 发布完成,退出
        closePage();
    }

    /**
     * 显示提示对话框,发布失败
     *
     * @param message 文字描述
     */
    private void showSubmitFailTips(String message) {
        // create listener
        if (submitFailListener == null) {
            // Failure tips reuse one listener. The confirm and cancel buttons both only dismiss
            // the dialog.
            submitFailListener = new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
        }
        // show the tips dialog
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;
        tipsDialog = new TipsDialog(this, submitFailListener);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText(R.string.string_submit);
        // The message is the one the failure callback received, shown to the user unchanged.
        tipsDialog.setMessage((CharSequence) message);
        tipsDialog.show();
    }

    /**
     * 发布内容
     *
     * @param content 文本内容
     * @param materialString 素材的json格式字符串
     * @param containsNudeImg 素材的审核标记
     * @param gameCircleId 游戏圈id
     */
    private void publishArticle(String content, String materialString,
                                int containsNudeImg, int gameCircleId) {
        // Nothing is sent once the page is finishing, because the callbacks would update dialogs
        // of a dead window.
        if (isDestroyedOrFinishing()) {
            return;
        }
        // isPublishing stays true until resetPublishingState runs in either callback, so repeated
        // taps during a request only show a toast.
        if (isPublishing) {
            GameBoxApplication.showToast("正在为您发布中...");
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        // 关闭已存在的对话框
        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
            this.loadingDialog = null;
        }
        // 打开新的对话框
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        isPublishing = true;

        // The material JSON goes into "mater", the circle id as a decimal string, and the check
        // flag from publish as "check".
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.regionCode);
        params.put("cont", content);
        params.put("mater", materialString);
        params.put("gamecircleid",
                Integer.toString(gameCircleId));
        params.put("check",
                Integer.toString(containsNudeImg));
        // "tagid" is sent only when a tag is selected. Without one the server receives no tag
        // field.
        if (selectedTag != null) {
            params.put("tagid",
                    Integer.toString(selectedTag.getId()));
        }
        params.put("type","1");
        HttpClient.request(this, ApiUrls.PUBLISH_ESSAY, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object json, String message) {
                        // A non-object response or one without "status" skips onPublishResult, so
                        // the page stays open with the loading dialog cleared and the draft
                        // untouched.
                        if (json instanceof JSONObject) {
                            JSONObject jobj = (JSONObject) json;
                            if (jobj.has("status")) {
                                try {
                                    int status = jobj.getInt("status");
                                    Article article = null;
                                    if (jobj.has("article")) {
                                        // The article object and its "show" value are read
                                        // together. A missing "show" throws JSONException, which
                                        // skips onPublishResult even though the post may have been
                                        // created.
                                        article = new Article(jobj.getJSONObject("article"));
                                        article.setShow(jobj.getInt("show"));
                                        // ArticleActions is told about the new article together
                                        // with this page's region code, before the draft is
                                        // cleared and the page closes.
                                        ArticleActions.onPublished(EssayEditActivity.this, article, EssayEditActivity.this.regionCode);
                                    }
                                    onPublishResult(status, article);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // This runs after onPublishResult. By then closePage may have started
                        // finishing, which is why resetPublishingState checks
                        // isDestroyedOrFinishing before touching the dialog.
                        resetPublishingState();
                    }

                    @Override
                    public void onFailure(int httpStatusCode,
                                          boolean apiInvokeSuccess, int errorCode, String message) {
                        LogUtil.e("EssayEditActivity", message);
                        // The server or network message is shown in a tip, and the content stays
                        // on the page so the user can retry.
                        showSubmitFailTips(message);
                        resetPublishingState();
                    }
                });
    }

    /***
     * 上传从本地选取得到的文件(相册/相机获取图片或视频)
     */
    private void uploadPickedFile(File file, final UploadFileBean uploadFileBean) {
        // Mode 0 marks this bean as sent through HttpClient, and state 0 makes publish wait until
        // the callbacks set 1 or -1.
        if (isDestroyedOrFinishing()) {
            return;
        }
        uploadFileBean.setUploadMode(0);
        uploadFileBean.setUploadState(0);
        // Create POST data
        Map<String, String> params = new HashMap<String, String>();
        params.put("filename", uploadFileBean.getFileName());
        // The last argument is a progress callback. It reports sent and total bytes for this bean
        // through applyUploadProgress.
        HttpClient.uploadFile(this, ApiUrls.UPLOAD_FILE, params, file,
                "UTF-8", new ResponseCallback() {
                    @Override
                    public void onSuccess(Object json, String message) {
                        if (json instanceof JSONObject) {
                            uploadFileBean.parseUploadResult((JSONObject) json);
                            // Success needs both a result status of 1 and a non-empty remote
                            // address. Without the address, publish and saveDraft would skip the
                            // item anyway, so it is marked failed.
                            if (uploadFileBean.getResultStatus() == 1 && !TextUtils.isEmpty(uploadFileBean.getRemoteUrl())) {
                                // 上传成功
                                uploadFileBean.setUploadState(1);
                            } else {
                                // 未知错误，上传失败
                                uploadFileBean.setUploadState(-1);
                                GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                            }
                        } else {
                            // 未知错误，上传失败
                            uploadFileBean.setUploadState(-1);
                        }
                        // notifyUploadFinished refreshes the list and may delete the camera file
                        // once no item is still uploading.
                        EssayEditActivity.this.notifyUploadFinished();
                    }

                    @Override
                    public void onFailure(int httpStatusCode,
                                          boolean apiInvokeSuccess, int errorCode, String message) {
                        // 直接显示提示消息
                        LogUtil.e("EssayEditActivity", message);
                        // apiInvokeSuccess true means the server answered with an error, so its
                        // message is shown. Otherwise a generic network error string is shown.
                        if (apiInvokeSuccess) {
                            GameBoxApplication.showToast(message);
                        }
                        else {
                            GameBoxApplication.showToast(R.string.string_network_error);
                        }
                        uploadFileBean.setUploadState(-1);
                        EssayEditActivity.this.notifyUploadFinished();
                    }

                }, (l1, l2) -> EssayEditActivity.this.applyUploadProgress(uploadFileBean, l1, l2));
    }

    /**
     * 上传进度回调
     *
     * @param uploadBean 文件信息封装
     * @param progress 当前已完成的进度（以字节为单位）
     * @param max 文件尺寸
     */
    private void applyUploadProgress(UploadFileBean uploadBean, long progress, long max) {
        // This stores the byte counts on the bean and asks for a refresh on the UI thread, so the
        // upload view can draw progress from the bean.
        uploadBean.setTotalSize(max);
        uploadBean.setUploadedSize(progress);
        notifyUploadProgress();
    }

    /***
     * 上传文件到指定路径
     *
     * @param url 指定的上传路径
     * @param file 要上传的本地文件对象
     * @param uploadBean 文件信息封装
     */
    public void uploadToUrl(String url, File file, final UploadFileBean uploadBean) {
        // With no network the item is marked failed, and nothing is sent.
        if (!NetworkUtils.isAvailable(this)) {
            // 判断网络连接情况
            uploadBean.setUploadState(-1);
            // The bean is marked failed before notifyUploadFinished, so the list shows the failure
            // and publish skips it.
            GameBoxApplication.showToast(R.string.string_network_error);
            notifyUploadFinished();
            return;
        }

        // Mode 1 marks this bean as sent by the direct upload path.
        uploadBean.setUploadMode(1);
        uploadBean.setUploadState(0);
        // The shared OkHttp client from OkHttpManager is used, so its timeouts and interceptors
        // apply to this upload.
        OkHttpClient client = OkHttpManager.getInstance().getClient();
        // The raw file becomes the part body and is wrapped so each chunk written reports progress
        // through postUploadProgress, on OkHttp's thread.
        RequestBody rb = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), file);
        ProgressRequestBody prb = new ProgressRequestBody(rb
                ,(l1, l2) -> EssayEditActivity.this.postUploadProgress(uploadBean, l1, l2));
        // The multipart form carries a single "file" field named after the local file.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), prb)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // OkHttp runs these callbacks on a background thread. Bean state can change there, but
        // every view update is posted with runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtil.d("requestUploadFile", "onFailure");
                // Once the page is finishing, the failure is not reported and the bean keeps state
                // 0.
                if (isDestroyedOrFinishing()) {
                    return;
                }
                EssayEditActivity.this.runOnUiThread(() -> handleFailure(uploadBean));
            }

            /** 上传失败 */
            private void handleFailure(UploadFileBean uploadBean) {
                uploadBean.setUploadState(-1);
                GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                EssayEditActivity.this.notifyUploadFinished();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("requestUploadFile", "onResponse");
                // A missing response or body is treated like a failed upload.
                if (null == response || null == response.body()) {
                    if (isDestroyedOrFinishing()) {
                        return;
                    }
                    EssayEditActivity.this.runOnUiThread(() -> handleEmptyResponse(uploadBean));
                    return;
                }

                try {
                    // The body can be read only once, and it is read as one string before parsing.
                    String content = response.body().string();
                    LogUtil.d("requestUploadFile", content);
                    // A body that is not valid JSON throws JSONException, which the catch below
                    // turns into a failed upload.
                    if (null != content) {

                        JSONObject jobj = new JSONObject(content);
                        boolean status;
                        String errorMsg = null;
                        try {
                            // status is true only when the key exists, is not null and reads as
                            // boolean true. A value that cannot be read as a boolean also counts
                            // as false.
                            status = jobj.has("status")
                                    && !jobj.isNull("status")
                                    && jobj.getBoolean("status");
                        } catch (Throwable e) {
                            status = false;
                        }
                        try {
                            // errorMsg stays null when the key is missing or unreadable, and the
                            // generic error toast is used instead.
                            if (jobj.has("errorMsg")) {
                                errorMsg = jobj.getString("errorMsg");
                            }
                        } catch (Throwable e) {
                        }
                        // The remote address comes from the "FileDown" field.
                        String uploadUrl = JsonUtil.getString(jobj, "FileDown");
                        // 记录上传结果
                        uploadBean.parseUploadResult(jobj);
                        uploadBean.setResultStatus(status ? 1 : 0);
                        uploadBean.setRemoteUrl(uploadUrl);

                        // The same success rule as the HttpClient path applies: status 1 with a
                        // non-empty address.
                        if (uploadBean.getResultStatus() == 1 && !TextUtils.isEmpty(uploadBean.getRemoteUrl())) {
                            // 上传成功
                            uploadBean.setUploadState(1);
                        } else {
                            // 上传失败
                            uploadBean.setUploadState(-1);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                GameBoxApplication.showToast(errorMsg);
                            } else {
                                // 未知错误，上传失败
                                GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                            }
                        }
                    }
                    else {
                        // 未知错误，上传失败
                        uploadBean.setUploadState(-1);
                        GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                    }
                    // The bean's state is already final at this point. Only the UI refresh is
                    // skipped when the page is gone.
                    if (isDestroyedOrFinishing()) {
                        return;
                    }

                    EssayEditActivity.this.runOnUiThread(() -> notifyFinished());
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadBean.setUploadState(-1);
                    GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);

                    if (isDestroyedOrFinishing()) {
                        return;
                    }

                    EssayEditActivity.this.runOnUiThread(() -> notifyFinishedFromCatch());
                } finally {
                    // The response is closed in every case, including the early returns above, so
                    // the connection is released.
                    response.close();
                }
            }

            /** 上传结果为空 */
            private void handleEmptyResponse(UploadFileBean uploadBean) {
                // This runs on the UI thread after an empty response and marks the bean failed.
                uploadBean.setUploadState(-1);
                GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                EssayEditActivity.this.notifyUploadFinished();
            }

            /** 上传结束 */
            private void notifyFinished() {
                // notifyUploadFinished posts again to the UI thread, so the refresh runs one
                // message later than this call.
                EssayEditActivity.this.notifyUploadFinished();
            }
            /** 异常处理，导致上传失败 */
            private void notifyFinishedFromCatch() {
                EssayEditActivity.this.notifyUploadFinished();
            }
        });
    }

    /**
     * 异步: 传递上传进度
     *
     * @param uploadBean 文件信息封装
     * @param progress 当前已完成的进度（以字节为单位）
     * @param max 文件尺寸
     */
    private void postUploadProgress(final UploadFileBean uploadBean, long progress, long max) {
        // Progress callbacks arriving after the page starts finishing are dropped.
        if (isDestroyedOrFinishing()) {
            return;
        }
        // The arguments are reordered here because updateUploadProgress takes max before progress,
        // unlike this method.
        EssayEditActivity.this.runOnUiThread(() -> updateUploadProgress(uploadBean, max, progress));
    }

    /**
     * 更新上传内容的进度数值
     * @param uploadBean 文件信息封装
     * @param max 文件尺寸
     * @param progress 当前已完成的进度（以字节为单位）
     */
    private void updateUploadProgress(UploadFileBean uploadBean, long max, long progress) {
        // This stores the byte counts the upload view reads when it refreshes.
        uploadBean.setTotalSize(max);
        uploadBean.setUploadedSize(progress);
        notifyUploadProgress();

        LogUtil.d("requestUploadFile", ""+progress+"/"+max);
        // Multiplying before dividing keeps the integer percentage meaningful. Example: 512000 of
        // 1024000 bytes logs 50%.
        LogUtil.d("requestUploadFile", ""+(progress * 100 / max)+"%");
    }

    /**
     * 通知有图/视频上传完毕
     *
     */
    private void notifyUploadFinished() {
        // Calls from finishing pages are ignored. Otherwise the work always goes through
        // runOnUiThread, whichever thread called.
        if (isDestroyedOrFinishing()) {
            return;
        }
        runOnUiThread(() -> onUploadFinished());
    }

    /**
     * 图片或视频上传结束后刷新界面
     *
     */
    private void onUploadFinished() {
        // Redrawing lets the list show each item's new state, done or failed.
        if(null != imagesUploadView) {
            imagesUploadView.refreshViews();
        }
        // 关闭对话框
        if (null != loadingDialog
                && loadingDialog.isShowing()
                && !isDestroyedOrFinishing()) {
            // The loadingDialog field is cleared after cancel, so a later cancel cannot reach a
            // dialog that is already gone.
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // auto release
        if (cameraFile != null && !hasUploadInProgress()) {
            // Removes the temporary camera file once no upload is still in progress.
            cameraFile.delete();
        }
    }

    /**
     * 是否还有正在上传的素材
     */
    private boolean hasUploadInProgress() {
        // With no upload view there is nothing to track, so no upload counts as in progress.
        if (imagesUploadView == null) {
            return false;
        }
        for (UploadFileBean item : imagesUploadView.getUploadFileBeanList()) {
            // Only state 0 counts as in progress. Done (1) and failed (-1) items are ignored.
            if (item.getUploadState() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知上传进度
     *
     */
    private void notifyUploadProgress() {
        // Calls from finishing pages are ignored, so the list is not redrawn after the page has
        // started to close.
        if (isDestroyedOrFinishing()) {
            return;
        }
        runOnUiThread(() -> refreshImagesView());
    }

    /**
     * 刷新图片/视频列表的显示
     */
    private void refreshImagesView() {
        // The null check allows calls that arrive before initViews has assigned the view.
        if (imagesUploadView != null) {
            imagesUploadView.refreshViews();
        }
    }

    /**
     * 发帖功能结束，重置相关状态
     *
     */
    private void resetPublishingState() {
        // 取消发布状态
        isPublishing = false;
        // 关闭对话框
        if (null != loadingDialog
                && loadingDialog.isShowing()
                && !isDestroyedOrFinishing()) {
            // The dialog is cancelled only while it is showing and the page is alive, and the
            // field is then cleared.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * 加载指定游戏圈的分类
     *
     * @param gameCircleId 游戏圈id
     */
    private void loadGameCircleTags(final int gameCircleId) {
        // Only one tag request runs at a time. A call made while one is in flight is dropped, not
        // queued.
        if (isLoadingTags) {
            return;
        }
        isLoadingTags = true;
        Map<String, String> params = new HashMap<String, String>();
        // Tags are requested for one circle id within this page's region code.
        params.put("gamecircleid", Integer.toString(gameCircleId));
        params.put("regioncode", this.regionCode);
        HttpClient.request(this, ApiUrls.GAME_CIRCLE_TAGS, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object json, String message) {
                        // The flag is cleared first so that later selections can load tags even
                        // when this response is ignored.
                        isLoadingTags = false;
                        if (!(json instanceof JSONObject)) {
                            return;
                        }
                        // A response for a circle that is no longer selected is discarded, so
                        // stale tags never replace the current circle's tags.
                        if (selectedCircle == null
                                || selectedCircle.getId() != gameCircleId) {
                            return;
                        }
                        GameCircleTagResponse response =
                                new GameCircleTagResponse((JSONObject) json);
                        applyGameCircleTags(response);
                    }

                    @Override
                    public void onFailure(int httpStatusCode,
                                          boolean apiInvokeSuccess, int errorCode, String message) {
                        isLoadingTags = false;
                        LogUtil.e("EssayEditActivity", message);
                        // Only server-side errors are shown to the user. Network failures are only
                        // logged, and the tag label keeps its current state.
                        if (apiInvokeSuccess) {
                            GameBoxApplication.showToast(message);
                        }
                    }
                });
    }

    /**
     * 加载游戏圈分类完成,结果处理
     *
     * @param response 游戏圈分类请求结果
     */
    private void applyGameCircleTags(GameCircleTagResponse response) {
        // With no tag data the tag label is hidden, and the previously loaded tagList stays as it
        // was.
        if (response == null || response.getData() == null
                || response.getData().getTagList() == null) {
            gameCircleTagText.setVisibility(View.GONE);
            return;
        }
        tagList = response.getData().getTagList();
        // An incoming tag is swapped for the equal instance from the loaded list, matched by both
        // tag id and circle id. Example: a tag from another circle with the same id is not matched
        // and is cleared.
        if (selectedTag != null) {
            boolean found = false;
            for (GameCircleTag2 tag : tagList) {
                if (selectedTag.getId() == tag.getId()
                        && selectedTag.getCircleId() == tag.getCircleId()) {
                    setSelectedTag(tag);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The field is cleared here because setSelectedTag(null) only resets the label
                // text.
                selectedTag = null;
                setSelectedTag((GameCircleTag2) null);
                if (tagList.size() > 0) {
                }
            }
        } else {
            setSelectedTag((GameCircleTag2) null);
        }
        // The tag label is shown only when the circle has at least one tag.
        if (tagList.size() == 0) {
            // hide the choice game circle tag button
            gameCircleTagText.setVisibility(View.GONE);
        } else {
            // show the choice game circle tag button
            gameCircleTagText.setVisibility(View.VISIBLE);
        }
        // 只有一个分类,直接显示
        if (tagList.size() == 1) {
            // Example: a circle with exactly one tag gets it selected automatically, and
            // showTagChoiceDialog returns early for a single tag anyway.
            setSelectedTag(tagList.get(0));
        }

        // 如果没选中任何分类,且能够选择分类，显示对话框让用户选择
        if (selectedTag == null && gameCircleTagText.getVisibility() == View.VISIBLE) {
            showTagChoiceDialog(gameCircleTagText);
        }
    }

    /**
     * 显示游戏群分类选择对话框
     *
     * @param anchor 对话框锚点控件
     */
    private void showTagChoiceDialog(View anchor) {
        // The dialog is not built for a finishing page.
        if (isDestroyedOrFinishing()) {
            return;
        }
        // An empty list and a single tag both show nothing, because there is no real choice to
        // make.
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        if (tagList.size() == 1) {
            return;
        }
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 144, getResources().getDisplayMetrics());
        // The dialog is built once. Later calls reuse it and only pass in the current tag list.
        if (tagChoiceDialog == null) {
            tagItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Object object = parent.getAdapter()
                            .getItem(position);
                    if (object instanceof GameCircleTag2) {
                        GameCircleTag2 tag = (GameCircleTag2) object;
                        // A tag is accepted only if it belongs to the currently selected circle.
                        // The dialog closes whether or not the tag was accepted.
                        if (tag.getCircleId() == selectedCircle.getId()) {
                            setSelectedTag(tag);
                        }
                    }
                    if (tagChoiceDialog != null) {
                        tagChoiceDialog.dismiss();
                    }
                }
            };
            tagChoiceDialog = new GameCircleTagChoiceDialog(this, tagItemClickListener);
            tagChoiceDialog.showTags(tagList);
        } else {
            tagChoiceDialog.showTags(tagList);
        }
    }

    @Override
    public void onCircleSelected(GameCircle circle) {
        // A null circle changes nothing. Otherwise the tag label becomes visible before loading,
        // and applyGameCircleTags may hide it again if the circle has no tags.
        if (circle != null) {
            selectedCircle = circle;
            String text = selectedCircle.getName();
            gameCircleText.setText(text);
            gameCircleTagText.setVisibility(View.VISIBLE);
            // The previous selectedTag is kept until the new tags load. applyGameCircleTags then
            // drops it if it does not belong to this circle.
            loadGameCircleTags(selectedCircle.getId());
        }
    }

    /**
     * 选择游戏圈分类完成,处理方法
     * @param tag 选择的游戏圈分类信息
     */
    public void setSelectedTag(GameCircleTag2 tag) {
        // A null tag only resets the label to the prompt text. The selectedTag field is left as it
        // is, so callers clear it themselves.
        if (tag != null) {
            selectedTag = tag;
            gameCircleTagText.setText(tag.getName());
        } else {
            gameCircleTagText.setText(R.string.tips_choice_game_circle_tag);
        }
    }

    /**
     * 选择照片完成回调
     *
     * @param file 选中的文件
     */
    @Override
    public void onFileSelected(File file) {
        // This also receives the photo taken by the camera through the handler's message 1. A null
        // or missing file is ignored.
        if (null != file
                && file.exists()) {
            UploadFileBean uploadFileBean = new UploadFileBean();
            uploadFileBean.setFileType(0);
            uploadFileBean.setFileName(file.getName());
            uploadFileBean.setLocalPath(file.getAbsolutePath());
            // addUploadFile can refuse the item, and then no upload starts.
            if (imagesUploadView.addUploadFile(uploadFileBean)) {
                // A configured ApiUrls.uploadUrl sends the file directly with OkHttp;
                // otherwise it goes through HttpClient.
                if (!TextUtils.isEmpty(ApiUrls.uploadUrl)) {
                    uploadToUrl(ApiUrls.uploadUrl, file, uploadFileBean);
                } else {
                    // 上传文件
                    uploadPickedFile(file, uploadFileBean);
                }
            }
        }
    }

    /**
     * 选择相册视频完成回调
     *
     * @param mediaInfo 选择的视频内容信息
     */
    @Override
    public void onItemSelected(MediaHelper.MediaInfo mediaInfo) {
        // The video's type from mediaInfo becomes the bean's file type, which publish writes out
        // as a "video" object when it is 1.
        if (null != mediaInfo
                && !TextUtils.isEmpty(mediaInfo.getPath())) {
            File file = new File(mediaInfo.getPath());
            if (file.exists()) {
                UploadFileBean uploadFileBean = new UploadFileBean();
                uploadFileBean.setFileType(mediaInfo.getType());
                uploadFileBean.setFileName(file.getName());
                uploadFileBean.setLocalPath(file.getAbsolutePath());
                // The upload path is chosen by ApiUrls.uploadUrl, the same rule used for pictures.
                if (imagesUploadView.addUploadFile(uploadFileBean)) {
                    if (!TextUtils.isEmpty(ApiUrls.uploadUrl)) {
                        uploadToUrl(ApiUrls.uploadUrl, file, uploadFileBean);
                    } else {
                        // 上传文件
                        uploadPickedFile(file, uploadFileBean);
                    }
                }
            }
        }
    }

    /**
     * 选择裁剪过的文件完成回调
     *
     * @param fileList 选择的文件列表
     */
    @Override
    public void onPhotosSelected(List<File> fileList) {
        // Each picked photo is added and starts its own upload right away, so several uploads may
        // run at the same time.
        for (File file : fileList) {
            if (null != file
                    && file.exists()) {
                UploadFileBean uploadFileBean = new UploadFileBean();
                uploadFileBean.setFileType(0);
                uploadFileBean.setFileName(file.getName());
                uploadFileBean.setLocalPath(file.getAbsolutePath());
                // Files refused by the upload view are skipped, while later files in the list are
                // still tried.
                if (imagesUploadView.addUploadFile(uploadFileBean)) {
                    if (!TextUtils.isEmpty(ApiUrls.uploadUrl)) {
                        uploadToUrl(ApiUrls.uploadUrl, file, uploadFileBean);
                    } else {
                        // 上传文件
                        uploadPickedFile(file, uploadFileBean);
                    }
                }
            }
        }
    }

    /**
     *
     * 加载指定游戏圈的默认分类
     *
     * @param context
     * @param gameCircleId 游戏圈id
     * @param regionCode 地区信息
     */
    public static void loadCircleDefaults(Context context,int gameCircleId, String regionCode) {
        // This static request fills the shared defaults used by startWithRegion. It has no effect
        // on a page that is already open.
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode",regionCode);
        // Long.toString of the int id gives the same decimal text that Integer.toString would.
        params.put("gamecircleid", Long.toString(gameCircleId));
        HttpClient.request(context, ApiUrls.GAME_CIRCLE_DEFAULT_TAG, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object json, String message) {
                        if (json instanceof JSONObject) {
                            CircleDetail detail = new CircleDetail(
                                    (JSONObject) json);
                            // The circle default is replaced on every object response. The tag
                            // default changes only when the response has at least one tag, so an
                            // earlier tag can remain.
                            defaultCircle = detail.getCircle();
                            if (detail.getTagList() != null
                                    && detail.getTagList().size() > 0) {
                                defaultCircleTag = detail.getTagList().get(0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int httpStatusCode,
                                          boolean apiInvokeSuccess, int errorCode, String message) {
                        // A failure leaves the earlier defaults untouched and is only logged.
                        LogUtil.e("EssayEditActivity", message);
                    }
                });
    }

    /**
     * 单图选择的位图回调，此页面不处理
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap, String path) {
    }

    /**
     * 拍照功能,消息处理器
     *
     */
    private static class EssayEditHandler extends Handler {

        /**
         * A weak reference lets the activity be collected even while camera messages are still
         * queued, and handleMessage then does nothing.
         */
        private WeakReference<EssayEditActivity> activityRef = null;

        public EssayEditHandler(EssayEditActivity activity) {
            // The no-argument Handler constructor binds to the creating thread's looper. onCreate
            // creates it on the main thread, so messages run there.
            super();
            this.activityRef = new WeakReference<EssayEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected activity means the page is gone, so the message is dropped.
            EssayEditActivity activity = this.activityRef.get();
            if (null == activity) {
                return;
            }
            // The codes come from waitForCameraFile: 0 starts the wait, 1 means the photo was
            // written and -1 means it was not.
            switch (msg.what) {
                case -1:
                    activity.hideLoading();
                    GameBoxApplication.showToast("相机获取相片出错!");
                    if (null != activity.cameraFile) {
                        // The failed capture file is deleted so an empty file is not left behind.
                        activity.cameraFile.delete();
                    }
                    break;
                case 0:
                    activity.showLoading();
                    break;
                case 1:
                    activity.hideLoading();
                    // The camera photo goes through the same add-and-upload path as a photo picked
                    // from the gallery.
                    activity.onFileSelected(activity.cameraFile);
                    break;
                default:
                    // Any other code only hides the loading indicator.
                    activity.hideLoading();
                    break;
            }
        }

    }

}

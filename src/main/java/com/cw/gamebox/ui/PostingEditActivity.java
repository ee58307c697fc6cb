/*
 * Runs the screen for writing and publishing a post made of text plus images or videos, linked to
 * a game circle and an optional circle tag. Media from the photo picker, the video picker or the
 * camera becomes an UploadFileBean in EssayImagesUploadView and starts uploading at once. The
 * upload goes through HttpClient.uploadFile, or as a direct OkHttp multipart post when
 * ApiUrls.uploadUrl is set, and its callbacks update the bean's state and refresh the thumbnails
 * on the UI thread. Publishing walks through login, phone-binding and certification prompts,
 * requires every bean to be uploaded, turns their remote URLs into a JSON array and posts it with
 * the text. Draft text and uploaded materials are saved through DialogPrefs when the user leaves
 * and restored in onCreate, and choosing a circle loads its tags, which may pick a tag or prompt
 * for one.
 */
package com.cw.gamebox.ui;

import android.Manifest;
import android.app.Dialog;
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
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.GameCircleTag2;
import com.cw.gamebox.model.GameCircleTagResponse;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.UploadFileBean;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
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
import okhttp3.Callback;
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

public class PostingEditActivity extends BaseActivity2
        implements View.OnClickListener, GameCircleListActivity.CircleSelectListener, SelectPhotoSingleActivity.SelectPhotoSingleCallback,
        SelectPhotosActivity.PhotoCallback, SelectVideoSingleActivity.VideoSelectListener, EasyPermissions.PermissionCallbacks {

    /**
     * Carries the camera wait results from the background thread to the UI thread: what 0 shows
     * loading, 1 hands the captured file on for upload, and -1 reports failure.
     */
    private CameraHandler handler;
    /**
     * Created by publishPost and cancelled by dismissLoadingDialog. cleanupUpload also cancels it,
     * so an upload that finishes while publishing closes this dialog too.
     */
    private PublicLoadingDialog loadingDialog;

    private EssayImagesUploadView essayImagesUploadView;
    private TextView choiceGameCircleTxt;
    private TextView choiceGameCircleTagTxt;
    private EditText editTxt;
    private TextView editLength;
    private TextView maxLengthTxt;

    /**
     * Static, so every instance shares it. The counter turns red above this value and publish
     * refuses text longer than it, e.g. 1001 characters is rejected and 1000 is accepted.
     */
    private static int maxContentLength = 1000;
    /**
     * Target file passed to the camera app. openCamera creates it empty, the handler deletes it on
     * a failed capture, and cleanupUpload deletes it after its upload.
     */
    private File cameraFile;
    /**
     * Bean that onFileSelected built for cameraFile. cleanupUpload waits for its state to become 1
     * before deleting the capture file.
     */
    private UploadFileBean cameraBean;

    /**
     * Checked with hasPermissions and requested with request code 1 from onClick. The
     * EasyPermissions callbacks react only when this permission is in their list.
     */
    private final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };

    /**
     * Null means no circle is chosen yet, so publish offers a circle-selection dialog instead of
     * posting directly.
     */
    private GameCircle gameCircle = null;
    /**
     * Sent as "tagid" when non-null. It may come from the launching intent before tags load, and
     * applyCircleTags clears it if the loaded list lacks a matching tag.
     */
    private GameCircleTag2 circleTag = null;

    /**
     * Set by publishPost and cleared only in dismissLoadingDialog. A second publish attempt while
     * it is true gets a toast instead of a second request.
     */
    private boolean publishing = false;

    private TipsDialog.TipsDialogListener contentTooLongCallback;
    private TipsDialog.TipsDialogListener emptyContentCallback;
    private TipsSelectCircleDialog.CircleListener selectCircleCallback;

    /**
     * Shared by the four tip methods. Each one dismisses whatever is showing here and replaces it,
     * so at most one tip dialog from this field is visible.
     */
    private TipsDialog tipsDialog;
    private TipsSelectCircleDialog tipsSelectCircleDialog;
    private TipsDialog.TipsDialogListener uploadingCallback;
    private TipsDialog.TipsDialogListener submitFailedCallback;
    private UniversalTwoHorBtnDialog certificationDialog;
    private UniversalTwoHorBtnDialog bindPhoneDialog;

    /**
     * Tags last loaded for the current circle. showTagChoice reads it and skips the chooser when
     * it holds zero or one tag.
     */
    private List<GameCircleTag2> tagList;
    /**
     * These two together stop a repeat tag request for the same circle while one is pending. A
     * request for a different id still goes out and overwrites the stored id.
     */
    private boolean requestingCircleTags = false;
    private int requestingCircleTagsId;
    private GameCircleTagChoiceDialog gameCircleTagChoiceDialog;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Default used when the intent has no non-null "regioncode" extra. It is sent with the publish
     * and tag requests and passed on to the login and circle-list screens.
     */
    private String regionCode = "0";

    /**
     * Built lazily on first use and then reused. Its buttons either save or clear the draft, and
     * both close the page.
     */
    private UniversalTwoHorBtnDialog saveDraftDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_edit);

        setSlideBackEnabled(false);

        setPageId("6");
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.VISIBLE);
        setTitle("发布动态");
        setRightText("发布");
        setRightTextColor(getResources().getColor(R.color.public_color_yellow));

        // The handler is created on the main thread here, so its messages are handled on that
        // thread's looper.
        handler = new CameraHandler(this);
        initViews();

        // When an incoming circle is applied, onCircleSelected fills the label and starts a tag
        // request. circleTag is read after that, and applyCircleTags keeps it only if it matches
        // one of the loaded tags.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            if (bundle.containsKey("circlekey")) {
                onCircleSelected((GameCircle) bundle.getSerializable("circlekey"));
            }
            if (bundle.containsKey("circletagkey")) {
                circleTag = (GameCircleTag2) bundle.getSerializable("circletagkey");
            }
        }

        // Runs after initViews because it writes into editTxt and essayImagesUploadView.
        restoreDraft();

        // If the circle came from the extras, onCircleSelected already asked for the same id.
        // While that request is pending, the guard in loadCircleTags turns this call into a no-op.
        if (gameCircle != null) {
            loadCircleTags(gameCircle.getId());
        }
    }

    /**
     * Returns true when the editor has text or any media item and shows the save-draft dialog;
     * callers then stop their own back handling. When it returns false, any stored draft is
     * cleared and the caller goes on closing the page.
     */
    private boolean checkUnsavedContent() {
        String cont = editTxt.getText().toString();
        List<UploadFileBean> uploadFileBeanList = essayImagesUploadView.getUploadFileBeanList();

        boolean result = !TextUtils.isEmpty(cont) || uploadFileBeanList.size() > 0;

        if (result) {

            if (saveDraftDialog == null) {
                // Right button saves and closes. Left button clears the stored draft and closes,
                // so choosing not to save also removes an earlier draft.
                saveDraftDialog = new UniversalTwoHorBtnDialog(PostingEditActivity.this, getString(R.string.tips_title), "保存此次编辑?（未上传完成的素材将不做保存）", getString(R.string.string_save), getString(R.string.string_donot_save), new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View contentView) {
                        if (saveDraftDialog.isShowing()) {
                            saveDraftDialog.dismiss();
                        }

                        // saveDraft keeps only items that already have a remote URL, so items
                        // still uploading or failed are not stored.
                        saveDraft();
                        closePage();
                    }

                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View contentView) {
                        if (saveDraftDialog.isShowing()) {
                            saveDraftDialog.dismiss();
                        }

                        DialogPrefs.clearPostDraft(PostingEditActivity.this);

                        closePage();
                    }
                });
            }

            saveDraftDialog.show();
            // Made cancelable after showing, so dismissing with back or an outside tap leaves the
            // editor open with nothing saved or cleared.
            saveDraftDialog.setCancelable(true);
        } else {
            // An emptied editor also removes any draft stored earlier.
            DialogPrefs.clearPostDraft(this);
        }

        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the first ACTION_DOWN of a back press is handled. Repeats and the matching
        // ACTION_UP go to the base class as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            // Returning true consumes the back press, so the activity stays open behind the
            // save-draft dialog.
            if (checkUnsavedContent())
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 11001: certification page, 11002: phone binding page
        if (11001 == requestCode) {
            // A successful certification result only closes the prompt. publish is not started
            // again, so the user taps the publish button once more.
            if (RESULT_OK == resultCode) {
                if (certificationDialog != null && certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }
            }
        } else if (11002 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
            }
        } else if (requestCode == 1) {

            // Request code 1 is the camera capture started by openCamera. A cancelled capture
            // leaves cameraFile as the empty file that openCamera created.
            if (resultCode == RESULT_OK) {
                // Polling the file size would block the UI, so the wait runs on a separate thread
                // and reports back through the handler.
                new Thread(() -> waitForPhotoWrite()).start();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs off the UI thread. It tells the handler to show loading, waits for the camera app to
     * write into cameraFile, and then sends 1 when the file has content or -1 when it is missing
     * or still empty.
     */
    private void waitForPhotoWrite() {
        handler.sendEmptyMessage(0);

        if (cameraFile != null && cameraFile.exists()) {

            long startTime = System.currentTimeMillis();

            // Wait up to 6 seconds for the camera app to finish writing the photo
            while (cameraFile.length() == 0) {
                if (System.currentTimeMillis() - startTime >= 3000 * 2) {
                    break;
                }
            }

            // The size is checked again after the loop, because the loop also ends on the timeout.
            if (cameraFile.length() == 0) {
                handler.sendEmptyMessage(-1);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * reachable.
     */
    private static class CameraHandler extends Handler {

        private WeakReference<PostingEditActivity> activityRef;

        public CameraHandler(PostingEditActivity activity) {

            this.activityRef = new WeakReference<PostingEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            PostingEditActivity activity = activityRef.get();

            // Once the activity has been collected, the message is dropped and no dialog or toast
            // is shown.
            if (activity == null)
                return;

            switch (msg.what) {
                case 0:
                    activity.showLoading();
                    break;
                case 1:
                    activity.hideLoading();
                    // Passes the capture into the same path the photo picker uses. onFileSelected
                    // spots cameraFile and records cameraBean.
                    activity.onFileSelected(activity.cameraFile);
                    break;
                case -1:
                    activity.hideLoading();
                    GameBoxApplication.showToast("相机获取相片出错!");

                    if (activity.cameraFile != null) {
                        // Removes the empty or missing capture file so a later capture starts
                        // fresh.
                        activity.cameraFile.delete();
                    }
                    break;
                default:
                    activity.hideLoading();
                    break;
            }
        }
    }

    /**
     * Finds the views, sends the circle, tag and three media buttons to onClick, and keeps the
     * character counter in step with the text.
     */
    private void initViews() {

        choiceGameCircleTxt = (TextView) findViewById(R.id.choice_game_circle_txt);
        choiceGameCircleTagTxt = (TextView) findViewById(R.id.choice_game_circle_tag_txt);
        editTxt = (EditText) findViewById(R.id.edit_txt);
        editLength = (TextView) findViewById(R.id.edit_length);
        maxLengthTxt = (TextView) findViewById(R.id.max_lenght);
        essayImagesUploadView = (EssayImagesUploadView) findViewById(R.id.essay_images);
        // The upload view is given this activity before any bean is added to it.
        essayImagesUploadView.setActivity(this);

        // The circle row, the circle label and the tag label all go to onClick. The row and the
        // tag label behave the same there.
        findViewById(R.id.choice_game_circle_layout).setOnClickListener(this);
        choiceGameCircleTxt.setOnClickListener(this);
        choiceGameCircleTagTxt.setOnClickListener(this);
        findViewById(R.id.choice_media_image_btn).setOnClickListener(this);
        findViewById(R.id.choice_media_video_btn).setOnClickListener(this);
        findViewById(R.id.choice_media_camera_btn).setOnClickListener(this);

        maxLengthTxt.setText("/" + maxContentLength);

        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // getText().length() counts UTF-16 chars, the same measure publish compares with
                // maxContentLength.
                if (editTxt.getText().length() > maxContentLength) {
                    editLength.setTextColor(Color.RED);
                } else {
                    editLength.setTextColor(Color.parseColor("#E7E8EB"));
                }
                editLength.setText(getString(R.string.int2string, editTxt.getText().length()));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        if (perms.contains(Manifest.permission.CAMERA)) {
            // Opens the camera as soon as permission is granted, so the user does not tap the
            // camera button again.
            openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if (perms.contains(Manifest.permission.CAMERA)) {
            // A normal denial does nothing. A permanent denial shows a dialog that leads to the
            // app's system settings, opened with request code 16061.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).setTitle(R.string.tips_title).setRationale(R.string.string_camera_auth_to_setting).setPositiveButton(R.string.string_to_setting).setRequestCode(16061).build().show();
            }
        }
    }

    /**
     * Creates an empty target file and starts the system capture activity with request code 1. The
     * camera app writes into that file and onActivityResult picks it up.
     */
    private void openCamera() {

        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            File myPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yiwan/");

            if (!myPath.exists() || !myPath.isDirectory()) {
                myPath.mkdirs();
            }

            // The name comes from this activity's hashCode, so repeated captures in one activity
            // instance reuse the same path.
            cameraFile = new File(myPath.getAbsolutePath() + "/" + hashCode() + ".jpg");
            // Pre-creating the file means waitForPhotoWrite finds it existing with length 0 until
            // the camera app writes into it.
            cameraFile.createNewFile();

            Uri uri;

            if (Build.VERSION.SDK_INT >= 24) {
                imageCaptureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(GameBoxApplication.getAppContext(), "com.cw.gamebox.fileprovider", cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }

            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(imageCaptureIntent, 1);

        } catch (IOException e) {
            e.printStackTrace();
            GameBoxApplication.showToast("相机获取相片出错!");
        }
    }

    @Override
    protected void onBackClick() {

        // ClickGuard throttles rapid taps. When content exists, the save-draft dialog takes over
        // closing the page.
        if (ClickGuard.isClickAllowed()) {
            if (checkUnsavedContent())
                return;

            // The soft keyboard is hidden before the page closes.
            KeyboardUtils.hideKeyboard(this);
            closePage();
        }
    }

    @Override
    protected void onRightButtonClick() {

        if (ClickGuard.isClickAllowed()) {

            // Checks run in order: login, phone binding, certification, then publish. Each show
            // method returns true when it displayed or already shows a prompt, which stops the
            // chain here.
            UserAccount account = GameBoxApplication.getUserAccount();

            if (UserSession.isLoggedOut(this) || account == null) {
                GameBoxApplication.showToast(R.string.tips_please_login);

                // No account or a logged-out session sends the user to login; publishing does not
                // resume by itself afterwards.
                LoginActivity.start(this, regionCode);
            } else {

                if (showBindPhoneDialog(account)) {

                } else if (showCertificationDialog(account)) {

                } else {
                    publish();
                }
            }
        }
    }

    @Override
    protected void onSecondRightButtonClick() {

    }

    protected void onTopBarSecondIconClick() {

    }

    protected void onTopBarThirdIconClick() {

    }

    @Override
    public void onClick(View view) {

        if (ClickGuard.isClickAllowed()) {

            if (view.getId() == R.id.btn_public_topbar_back) {
                closePage();
            } else if (view.getId() == R.id.choice_game_circle_txt) {
                // Tapping the circle label always opens the circle list. This activity receives
                // the choice through onCircleSelected.
                GameCircleListActivity.start(this, this, regionCode);
            } else if (view.getId() == R.id.choice_game_circle_tag_txt) {

                // With no circle chosen yet there are no tags to offer, so the tag controls open
                // the circle list first.
                if (gameCircle == null) {
                    GameCircleListActivity.start(this, this, regionCode);
                } else {
                    showTagChoice(view);
                }
            } else if (view.getId() == R.id.choice_game_circle_layout) {

                if (gameCircle == null) {
                    GameCircleListActivity.start(this, this, regionCode);
                } else {
                    showTagChoice(view);
                }
            } else if (view.getId() == R.id.choice_media_camera_btn) {

                // Without the camera permission it is requested, and onPermissionsGranted opens
                // the camera when it is granted.
                if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
                    openCamera();
                } else {
                    EasyPermissions.requestPermissions(this, "", 1, cameraPermissions);
                }

            } else if (view.getId() == R.id.choice_media_image_btn) {

                if (essayImagesUploadView.canAddImage()) {
                    // Passes a maximum of 9 together with the number of items already attached,
                    // counting videos too.
                    SelectPhotosActivity.start(this, 9, essayImagesUploadView.getUploadFileBeanList().size(), this);
                }

            } else if (view.getId() == R.id.choice_media_video_btn) {

                // canAddVideo decides whether the video picker opens. The picked video comes back
                // through onItemSelected.
                if (essayImagesUploadView.canAddVideo()) {
                    SelectVideoSingleActivity.start(this, this);
                }

            }
        }
    }

    /**
     * Checks in order that uploads are done, that text or media exists, the text length, and that
     * a circle is chosen. It then publishes, or asks about the circle first.
     */
    private void publish() {

        String cont = editTxt.getText().toString();
        List<UploadFileBean> uploadFileBeanList = essayImagesUploadView.getUploadFileBeanList();
        String mater = "";
        int check = 0;

        if (uploadFileBeanList.size() > 0) {
            StringBuilder sb = new StringBuilder();

            sb.append("[");

            UploadFileBean bean;
            for (int i = 0; i < uploadFileBeanList.size(); i++) {

                bean = uploadFileBeanList.get(i);

                // One item still uploading (state 0) stops the whole publish with a wait tip. One
                // failed item (-1) stops it with an error toast.
                if (bean.getUploadState() == 0) {
                    showUploadingTips();
                    return;
                }
                if (bean.getUploadState() == -1) {
                    GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                    return;
                }
                // Flags from all items are ORed together, e.g. items flagged 1 and 2 give check 3.
                check |= bean.getCheckFlag();

                // A comma goes before every item after the first. With an image then a video this
                // builds [{"pic":"u1"},{"video":"u2"}].
                if (i > 0) {
                    sb.append(",");
                }
                if (bean.getFileType() == 0) {

                    sb.append("{");
                    sb.append("\"");
                    sb.append("pic");
                    sb.append("\"");
                    sb.append(":");
                    sb.append("\"");
                    sb.append(bean.getRemoteUrl());
                    sb.append("\"");
                    sb.append("}");
                } else if (bean.getFileType() == 1) {
                    sb.append("{");
                    sb.append("\"");
                    sb.append("video");
                    sb.append("\"");
                    sb.append(":");
                    sb.append("\"");
                    sb.append(bean.getRemoteUrl());
                    sb.append("\"");
                    sb.append("}");
                }
            }

            sb.append("]");
            mater = sb.toString();
        }

        // mater stays "" when nothing is attached, so empty text with no media shows the
        // empty-content tip.
        if (TextUtils.isEmpty(cont) && TextUtils.isEmpty(mater)) {
            showEmptyContentTips();
            return;
        }

        // Only the text counts toward the limit; attached media does not.
        if (cont.length() > maxContentLength) {
            showContentTooLongTips();
            return;
        }

        if (gameCircle == null) {
            // With no circle chosen, the built content is handed to a dialog that offers to choose
            // a circle or to publish with no circle.
            showCircleSelectTips(cont, mater, check);
            return;
        }

        // Reaching this line means every attached item has uploaded, the text fits, and a circle
        // is set.
        publishPost(cont, mater, check, gameCircle.getId());
    }

    /**
     * Puts back the text and materials that saveDraft stored. Each material is a JSON object that
     * UploadFileBean.fromJson turns into a bean for the upload view.
     */
    private void restoreDraft() {
        String viewText = DialogPrefs.getPostDraftContent(this);
        String uploadFilesText = DialogPrefs.getPostDraftMaterials(this);

        if (!TextUtils.isEmpty(viewText)) {
            editTxt.setText(viewText);
        }

        if (!TextUtils.isEmpty(uploadFilesText)) {

            try {
                JSONArray arr = new JSONArray(uploadFilesText);
                UploadFileBean bean;

                for (int i = 0; i < arr.length(); i++) {
                    // fromJson may give null, and such entries are skipped. A JSONException ends
                    // the loop, but beans already added stay in the view.
                    bean = UploadFileBean.fromJson(arr.getJSONObject(i));

                    if (bean != null) {
                        essayImagesUploadView.addUploadFile(bean);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the current text and a JSON array of the uploaded items. The array may be "[]" when
     * no item has a remote URL yet, and "" when there are no items at all.
     */
    private void saveDraft() {

        String viewText = editTxt.getText().toString();
        String uploadFilesText = "";
        List<UploadFileBean> uploadFileBeanList = essayImagesUploadView.getUploadFileBeanList();

        if (uploadFileBeanList.size() > 0) {

            JSONArray arr = new JSONArray();

            for (UploadFileBean bean : uploadFileBeanList) {
                // Items without a remote URL are dropped, since a restored draft would have
                // nothing on the server to point to.
                if (!TextUtils.isEmpty(bean.getRemoteUrl())) {
                    arr.put(bean.toJson());
                }
            }

            uploadFilesText = arr.toString();
        }

        DialogPrefs.savePostDraft(this, viewText, uploadFilesText);
    }

    /**
     * Returns false when no prompt is needed: no account, phone already bound, or a binding mode
     * other than 1 or 2. Mode 1 offers a skip button and mode 2 only a cancel button.
     */
    private boolean showBindPhoneDialog(UserAccount account) {
        if (account == null || account.isPhoneBound() || !(account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2)) {
            return false;
        }

        // A prompt already on screen counts as handled, so the caller does not publish underneath
        // it.
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            return true;
        }

        final int level = account.getBindPhoneMode();
        String rightButtonStr;

        if (level == 1) {
            rightButtonStr = getString(R.string.string_pass);
        } else {
            rightButtonStr = getString(R.string.string_cancel);
        }

        // The left button is the binding action. The dialog stays open while BindingPhoneActivity
        // runs and is closed by onActivityResult on a successful 11002 result.
        bindPhoneDialog = new UniversalTwoHorBtnDialog(PostingEditActivity.this, getString(R.string.tips_title), getString(R.string.bindphone_content), getString(R.string.bindphone_ok), rightButtonStr, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View contentView) {

                if (dialog != null && dialog.isShowing()) {
                    Intent intent = new Intent(PostingEditActivity.this, BindingPhoneActivity.class);
                    intent.putExtra("jumpFlag", true);
                    PostingEditActivity.this.startActivityForResult(intent, 11002);
                }
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View contentView) {

                // The second button closes the prompt. In mode 1 it counts as skipping, so the
                // chain goes on to the certification check and then publish. In mode 2 it only
                // closes.
                if (bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }

                if (level == 1) {
                    if (!showCertificationDialog(account)) {
                        publish();
                    }
                }
            }
        });

        bindPhoneDialog.show();
        // Not cancelable, so the user has to choose one of the two buttons.
        bindPhoneDialog.setCancelable(false);

        return true;
    }

    /**
     * Same pattern as showBindPhoneDialog for certification. It prompts only when the
     * certification state is 0 and the mode is 1 or 2, e.g. mode 2 gives a cancel-only prompt that
     * never publishes.
     */
    private boolean showCertificationDialog(UserAccount account) {

        if (account == null || account.getCertificationState() != 0 || !(account.getCertificationMode() == 1 || account.getCertificationMode() == 2)) {
            return false;
        }

        if (certificationDialog != null && certificationDialog.isShowing()) {
            return true;
        }

        final int level = account.getCertificationMode();
        String rightButtonStr;

        if (level == 1) {
            rightButtonStr = getString(R.string.string_pass);
        } else {
            rightButtonStr = getString(R.string.string_cancel);
        }

        // The binding action opens UserInfoSetPrivateActivity with request code 11001. This dialog
        // is closed only by a successful result or by the second button.
        certificationDialog = new UniversalTwoHorBtnDialog(PostingEditActivity.this, getString(R.string.tips_title), getString(R.string.certification_content_comment), getString(R.string.certification_ok_comment), rightButtonStr, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View contentView) {

                if (dialog != null && dialog.isShowing()) {
                    Intent intent = new Intent(PostingEditActivity.this, UserInfoSetPrivateActivity.class);
                    intent.putExtra("ceritification_valid", true);
                    PostingEditActivity.this.startActivityForResult(intent, 11001);
                }
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View contentView) {

                if (certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }

                // Skipping in mode 1 publishes directly, because the phone check has already been
                // passed by this point.
                if (level == 1) {
                    publish();
                }
            }
        });

        certificationDialog.show();
        certificationDialog.setCancelable(false);

        return true;
    }

    /**
     * The callback keeps the text, material JSON and check flags built by publish. Publishing
     * directly reuses those values instead of reading the editor again.
     */
    private void showCircleSelectTips(String cont, String mater, int check) {

        selectCircleCallback = new TipsSelectCircleDialog.CircleListener() {

            @Override
            public void onSelectCircle(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Choosing a circle only sets the circle through onCircleSelected; the user has to
                // tap publish again afterwards.
                GameCircleListActivity.start(PostingEditActivity.this, PostingEditActivity.this, regionCode);
            }

            @Override
            public void onDirect(Dialog dialog) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Circle id 0 is sent when the user publishes without choosing a circle.
                publishPost(cont, mater, check, 0);
            }

            @Override
            public void onClose(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        if (tipsSelectCircleDialog != null && tipsSelectCircleDialog.isShowing()) {
            tipsSelectCircleDialog.dismiss();
        }

        // A new dialog is built every time, with the callback made just above.
        tipsSelectCircleDialog = null;

        tipsSelectCircleDialog = new TipsSelectCircleDialog(this, selectCircleCallback);
        tipsSelectCircleDialog.show();
    }

    /**
     * The listener is made once and reused. Both buttons only close the dialog, and the editor
     * stays as it is.
     */
    private void showEmptyContentTips() {

        if (emptyContentCallback == null) {
            emptyContentCallback = new TipsDialog.TipsDialogListener() {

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

        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        tipsDialog = null;

        tipsDialog = new TipsDialog(this, emptyContentCallback);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText("确定");
        tipsDialog.setMessage("没有发现任何内容");
        tipsDialog.show();
    }

    private void showContentTooLongTips() {

        if (contentTooLongCallback == null) {
            contentTooLongCallback = new TipsDialog.TipsDialogListener() {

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

        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;

        tipsDialog = new TipsDialog(this, contentTooLongCallback);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText("精简一下");
        tipsDialog.setMessage("超过字数，无法发布内容");
        tipsDialog.show();
    }

    private void showUploadingTips() {

        if (uploadingCallback == null) {
            uploadingCallback = new TipsDialog.TipsDialogListener() {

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

        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;

        tipsDialog = new TipsDialog(this, uploadingCallback);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText("好的");
        tipsDialog.setMessage("素材还没上传完，请稍等");
        tipsDialog.show();
    }

    /**
     * Shows a toast and broadcasts the new article only when it has a positive id. It then clears
     * the draft, releases the publish lock and closes the page. The state value is passed in but
     * not read.
     */
    private void onPublishSuccess(int state, Article article) {

        GameBoxApplication.showToast("发布成功");

        if (article != null && article.getId() > 0) {
            ArticleActionListener.notifyArticlePublished(this, article);
        }

        DialogPrefs.clearPostDraft(this);
        dismissLoadingDialog();
        closePage();
    }

    /**
     * Shows the server's failure message in the shared tip dialog. Both buttons only close it, so
     * publishing again needs another tap on the publish button.
     */
    private void showSubmitFailedTips(String errorMsg) {

        if (submitFailedCallback == null) {
            submitFailedCallback = new TipsDialog.TipsDialogListener() {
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

        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = null;

        tipsDialog = new TipsDialog(this, submitFailedCallback);
        tipsDialog.setTitle(R.string.tips_title);
        tipsDialog.setButtonText(R.string.string_submit);
        tipsDialog.setMessage(errorMsg);
        tipsDialog.show();
    }

    /**
     * Sends the post once per tap. The publishing flag blocks overlapping requests until
     * dismissLoadingDialog runs from either callback.
     */
    private void publishPost(final String cont, String mater, final int check, final int gamecircleid) {

        if (isDestroyedOrFinishing()) {
            return;
        }

        if (publishing) {
            GameBoxApplication.showToast("正在为您发布中...");
            return;
        }

        // A loading dialog left from earlier is cancelled before a new one replaces it.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        publishing = true;

        Map<String, String> params = new HashMap<>();

        params.put("regioncode", regionCode);
        params.put("cont", cont);
        params.put("mater", mater);
        // Holds the chosen circle id, or 0 when the user went ahead without a circle.
        params.put("gamecircleid", Integer.toString(gamecircleid));
        params.put("check", Integer.toString(check));
        if(circleTag != null) {
            params.put("tagid", Integer.toString(circleTag.getId()));
        }
        params.put("type", "1");
        HttpClient.request(this, ApiUrls.PUBLISH_POST, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object response, String message) {

                        // A response that is not a JSON object or has no "status" only closes the
                        // loading dialog, and the page stays open.
                        if (response instanceof JSONObject) {

                            JSONObject jo = (JSONObject) response;

                            if (jo.has("status")) {
                                try {
                                    int state = jo.getInt("status");
                                    Article article = null;

                                    if (jo.has("article")) {
                                        article = new Article(jo.getJSONObject("article"));
                                        // getInt("show") throws when the key is missing. The catch
                                        // below then skips onPublishSuccess, and the page stays
                                        // open.
                                        article.setShow(jo.getInt("show"));
                                    }

                                    onPublishSuccess(state, article);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Also runs after onPublishSuccess has closed the page. That is harmless,
                        // because dismissLoadingDialog checks the dialog and the activity state
                        // first.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(int noticeType, boolean netError, int errorCode,
                                          String msg) {
                        LogUtil.e("PostingEditActivity", msg);

                        // The failure message is shown in a tip dialog, and the text and media
                        // stay in the editor for another attempt.
                        showSubmitFailedTips(msg);

                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * The publishing flag is reset even when the dialog is not showing or the activity is
     * finishing. The dialog is left alone while the activity is going away.
     */
    private void dismissLoadingDialog() {
        publishing = false;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!isDestroyedOrFinishing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }

    /**
     * A call made while a request for the same circle id is in flight is ignored.
     */
    private void loadCircleTags(final int gamecircleid) {

        if(requestingCircleTags && requestingCircleTagsId == gamecircleid) {
            return;
        }

        // The flag and id are set before the request is sent, so a call repeated in the meantime
        // hits the early return above.
        requestingCircleTags = true;
        requestingCircleTagsId = gamecircleid;
        Map<String, String> params = new HashMap<>();
        params.put("gamecircleid", Integer.toString(gamecircleid));
        params.put("regioncode", regionCode);

        HttpClient.request(this, ApiUrls.CIRCLE_TAG_LIST,
                params, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object response, String message) {
                        // Both callbacks clear the flag, so a later call for the same circle sends
                        // a new request.
                        requestingCircleTags = false;
                        if (response instanceof JSONObject) {

                            // A response for a circle the user has since switched away from is
                            // dropped.
                            if (gameCircle != null && gameCircle.getId() == gamecircleid) {

                                GameCircleTagResponse gameCircleTagResponse = new GameCircleTagResponse((JSONObject) response);
                                applyCircleTags(gameCircleTagResponse);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int noticeType, boolean netError, int errorCode,
                                          String msg) {
                        requestingCircleTags = false;
                        LogUtil.e("PostingEditActivity", msg);

                        // Only network errors are shown to the user; other failures are only
                        // logged.
                        if (netError) {
                            GameBoxApplication.showToast(msg);
                        }
                    }
                });
    }

    /**
     * Stores the loaded tags, keeps the preselected tag only when it appears in the list, sets the
     * tag label's visibility from the list size, picks a lone tag, and opens the chooser when a
     * choice is still needed.
     */
    private void applyCircleTags(GameCircleTagResponse response) {

        if (response == null || response.getData() == null || response.getData().getTagList() == null) {

            // No tag data hides the tag selector. tagList keeps its earlier value in this case.
            choiceGameCircleTagTxt.setVisibility(View.GONE);

            return;
        }

        tagList = response.getData().getTagList();

        if (circleTag != null) {

            boolean existing = false;
            for (GameCircleTag2 tag : tagList) {

                // Both tag id and circle id must match, so a tag carried over from another circle
                // is not kept.
                if (circleTag.getId() == tag.getId() && circleTag.getCircleId() == tag.getCircleId()) {
                    setSelectedTag(tag);
                    existing = true;
                    break;
                }
            }

            if (!existing) {
                // setSelectedTag(null) only resets the label, so the field is cleared here.
                circleTag = null;
                setSelectedTag((GameCircleTag2) null);
            }
        } else {
            setSelectedTag((GameCircleTag2) null);
        }

        if (tagList.size() == 0) {
            choiceGameCircleTagTxt.setVisibility(View.GONE);
        } else {
            choiceGameCircleTagTxt.setVisibility(View.VISIBLE);
        }

        // A single tag is chosen for the user, e.g. a list of one tag with id 5 sets circleTag to
        // that tag and no chooser opens.
        if(tagList != null && tagList.size() == 1) {
            GameCircleTag2 tag = tagList.get(0);
            setSelectedTag(tag);
        }

        // With several tags and none chosen, the chooser opens right after loading.
        if (circleTag == null && choiceGameCircleTagTxt.getVisibility() == View.VISIBLE) {
            showTagChoice(choiceGameCircleTagTxt);
        }
    }

    /**
     * Shows the tag chooser only when there are at least two tags; with a single tag,
     * applyCircleTags has already chosen it.
     */
    private void showTagChoice(View anchorView) {

        if (isDestroyedOrFinishing()) {
            return;
        }

        if (tagList == null || tagList.size() == 0) {
            return;
        }

        if(tagList.size() == 1) {
            return;
        }

        TypedValue.applyDimension(TypedValue.
                COMPLEX_UNIT_DIP, 144, getResources().getDisplayMetrics());

        // The dialog and its listener are made once. Later calls reuse them and pass in the
        // current tagList.
        if (gameCircleTagChoiceDialog == null) {

            onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Object o = adapterView.getAdapter().getItem(i);

                    if (o instanceof GameCircleTag2) {

                        GameCircleTag2 tag = (GameCircleTag2) o;

                        // The tapped tag is applied only if it belongs to the current circle. The
                        // dialog closes either way.
                        if (tag.getCircleId() == gameCircle.getId()) {
                            setSelectedTag(tag);
                        }
                    }

                    if (gameCircleTagChoiceDialog != null) {
                        gameCircleTagChoiceDialog.dismiss();
                    }
                }
            };

            gameCircleTagChoiceDialog = new GameCircleTagChoiceDialog(this, onItemClickListener);
            gameCircleTagChoiceDialog.showTags(tagList);
        } else {
            gameCircleTagChoiceDialog.showTags(tagList);
        }
    }

    /**
     * Called from the launching intent and from GameCircleListActivity. A null circle is ignored,
     * and any other one replaces the current circle and starts loading its tags.
     */
    @Override
    public void onCircleSelected(GameCircle gameCircle) {

        if (gameCircle != null) {

            this.gameCircle = gameCircle;
            choiceGameCircleTxt.setText(gameCircle.getName());

            // The tag label is shown before the tags load, and applyCircleTags may hide it again.
            // circleTag is not cleared here; the tag check in applyCircleTags drops it if it does
            // not fit.
            choiceGameCircleTagTxt.setVisibility(View.VISIBLE);

            loadCircleTags(this.gameCircle.getId());
        }
    }

    /**
     * A non-null tag becomes circleTag and its name fills the label. Null only puts back the
     * placeholder text and leaves circleTag unchanged.
     */
    public void setSelectedTag(GameCircleTag2 tag) {

        if (tag != null) {

            this.circleTag = tag;
            choiceGameCircleTagTxt.setText(tag.getName());
        } else {
            choiceGameCircleTagTxt.setText(R.string.tips_choice_game_circle_tag);
        }
    }

    /**
     * Upload channel 0 through HttpClient. The bean moves to state 0 (uploading) and ends at 1 or
     * -1 in the callbacks, and each outcome triggers cleanupUpload on the UI thread.
     */
    private void uploadLocalFile(File file, UploadFileBean bean) {

        if (isDestroyedOrFinishing()) {
            return;
        }

        bean.setUploadMode(0);
        bean.setUploadState(0);

        Map<String, String> params = new HashMap<>();
        params.put("filename", bean.getFileName());
        HttpClient.uploadFile(this, ApiUrls.UPLOAD_FILE, params,
                file, "UTF-8", new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response, String message) {

                        if (response instanceof JSONObject) {
                            bean.parseUploadResult((JSONObject) response);

                            // Success needs both a result status of 1 and a non-empty remote URL;
                            // publish uses that URL in the material JSON.
                            if (bean.getResultStatus() == 1 && !TextUtils.isEmpty(bean.getRemoteUrl())) {
                                bean.setUploadState(1);//已上传
                            } else {
                                bean.setUploadState(-1);//上传异常
                                GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                            }
                        } else {
                            // A non-JSON response marks the item failed without a toast.
                            bean.setUploadState(-1);//上传异常
                        }

                        postCleanupUpload();
                    }

                    @Override
                    public void onFailure(int noticeType, boolean netError, int errorCode, String msg) {
                        LogUtil.e("PostingEditActivity", msg);

                        // Network errors show the server message; other failures show a generic
                        // network error.
                        if (netError) {
                            GameBoxApplication.showToast(msg);
                        } else {
                            GameBoxApplication.showToast(R.string.string_network_error);
                        }

                        bean.setUploadState(-1);//上传异常

                        postCleanupUpload();
                    }
                }, (l1, l2) -> applyUploadProgress(bean, l1, l2));
    }

    /**
     * Stores the byte counts on the bean and redraws the thumbnails so they show progress.
     */
    private void applyUploadProgress(UploadFileBean bean, long currentBytes, long contentLength) {

        bean.setTotalSize(contentLength);
        bean.setUploadedSize(currentBytes);
        postRefreshImages();
    }

    /**
     * Direct upload channel (1), used when ApiUrls.uploadUrl is set. With no network it
     * marks the bean as failed and returns before changing the bean's channel.
     */
    public void uploadFileToServer(String url, final File file, final UploadFileBean bean) {

        if (!NetworkUtils.isAvailable(this)) {
            bean.setUploadState(-1);//上传异常
            GameBoxApplication.showToast(R.string.string_network_error);
            postRefreshImages();
            return;
        }

        // The channel and state are set only after the network check passes, so a bean that never
        // started keeps its earlier channel.
        bean.setUploadMode(1);
        bean.setUploadState(0);

        OkHttpClient client = OkHttpManager.getInstance().getClient();
        // The file is the raw request body. ProgressRequestBody reports how many bytes are written
        // as OkHttp sends it.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), file);

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,
                (l1, l2) -> onUploadProgress(bean, l1, l2));

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), progressRequestBody)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // OkHttp runs these callbacks on its own background thread, so every view change below
        // goes through runOnUiThread.
        client
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();

                        LogUtil.d("requestUploadFile", "onFailure");

                        // If the activity is finishing, the bean stays in state 0 and no cleanup
                        // runs.
                        if (isDestroyedOrFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> onUploadFailure(bean));
                    }

                    private void onUploadFailure(UploadFileBean bean) {
                        bean.setUploadState(-1);//上传异常
                        GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);

                        postCleanupUpload();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        LogUtil.d("requestUploadFile", "onResponse");

                        if (response != null && response.body() != null) {

                            try {
                                String resultStr = response.body().string();

                                LogUtil.d("requestUploadFile", resultStr);

                                // For a null body string, the bean is marked failed here on the
                                // background thread, and only the cleanup goes to the UI thread.
                                if (resultStr == null) {
                                    bean.setUploadState(-1);//上传异常
                                    GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);

                                    if (isDestroyedOrFinishing()) {
                                        return;
                                    }

                                    runOnUiThread(() -> finishUploadAfterError());
                                    return;
                                }

                                JSONObject jResult = new JSONObject(resultStr);
                                boolean status = false;
                                String errorMsg = null;
                                String fileUrl = null;

                                // The "status" and "errorMsg" reads swallow any error. status then
                                // stays false and errorMsg stays null, so the item ends as failed
                                // with the generic toast.
                                try {
                                    if (jResult.has("status") && !jResult.isNull("status")) {
                                        status = jResult.getBoolean("status");
                                    }
                                } catch (Throwable t) {

                                }

                                try {
                                    if (jResult.has("errorMsg")) {
                                        errorMsg = jResult.getString("errorMsg");
                                    }
                                } catch (Throwable t) {

                                }

                                // The URL from "FileDown" and the boolean status replace whatever
                                // parseUploadResult set. Success still needs both status true and
                                // a non-empty URL.
                                fileUrl = JsonUtil.getString(jResult, "FileDown");

                                bean.parseUploadResult(jResult);
                                bean.setResultStatus(status ? 1 : 0);
                                bean.setRemoteUrl(fileUrl);

                                if (bean.getResultStatus() == 1 && !TextUtils.isEmpty(bean.getRemoteUrl())) {
                                    bean.setUploadState(1);//已上传
                                } else {
                                    bean.setUploadState(-1);//上传异常

                                    // The server's errorMsg is shown when it has one, and the
                                    // generic upload error otherwise.
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        GameBoxApplication.showToast(errorMsg);
                                    } else {
                                        GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bean.setUploadState(-1);//上传异常
                                GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                                if (isDestroyedOrFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> finishUploadAfterError());
                                return;
                            } finally {
                                // The response is closed on every path through the try block,
                                // including the early returns.
                                response.close();
                            }

                            if (isDestroyedOrFinishing()) {
                                return;
                            }

                            runOnUiThread(() -> finishUpload());
                        } else {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }

                            runOnUiThread(() -> onUploadResponseError(bean));
                        }
                    }

                    private void onUploadResponseError(UploadFileBean bean) {

                        bean.setUploadState(-1);//上传异常
                        GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);

                        postCleanupUpload();
                    }


                    // Successful and failed results both end in the same cleanup; the bean's state
                    // already tells them apart.
                    private void finishUpload() {

                        postCleanupUpload();
                    }

                    private void finishUploadAfterError() {

                        postCleanupUpload();
                    }
                });
    }

    /**
     * Called on the OkHttp thread while the body is written. Each update is handed to the UI
     * thread with the byte counts in the order updateUploadProgress expects.
     */
    private void onUploadProgress(UploadFileBean bean, long bytesWritten, long contentLength) {

        if (isDestroyedOrFinishing()) {
            return;
        }

        runOnUiThread(() -> updateUploadProgress(bean, contentLength, bytesWritten));
    }

    private void updateUploadProgress(UploadFileBean bean, long contentLength, long currentBytes) {

        bean.setTotalSize(contentLength);
        bean.setUploadedSize(currentBytes);
        postRefreshImages();

        LogUtil.d("requestUploadFile", currentBytes + "/" + contentLength);
        // Logs the percentage in whole numbers, e.g. 512 of 2048 bytes gives 25%.
        LogUtil.d("requestUploadFile", (100 * currentBytes / contentLength) + "%");
    }

    /**
     * runOnUiThread runs at once when already on the UI thread, so this can be called from either
     * thread. Nothing runs once the activity is finishing.
     */
    private void postCleanupUpload() {

        if (isDestroyedOrFinishing()) {
            return;
        }

        runOnUiThread(() -> cleanupUpload());
    }

    /**
     * Runs after every upload outcome on either channel. It refreshes the thumbnails, closes any
     * loading dialog, and deletes the camera capture file once its upload has succeeded.
     */
    private void cleanupUpload() {

        if (essayImagesUploadView != null) {
            essayImagesUploadView.refreshViews();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!isDestroyedOrFinishing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }

        // The capture file is also deleted whenever cameraBean is still null, not only after the
        // capture's own upload succeeds.
        if (cameraFile != null && (cameraBean == null || cameraBean.getUploadState() == 1)) {
            cameraFile.delete();
        }
    }

    /**
     * Used by both upload channels for progress updates. Like postCleanupUpload, it is skipped
     * once the activity is finishing.
     */
    private void postRefreshImages() {

        if (isDestroyedOrFinishing()) {
            return;
        }

        runOnUiThread(() -> refreshImages());
    }

    private void refreshImages() {

        if (essayImagesUploadView != null) {
            essayImagesUploadView.refreshViews();
        }
    }

    /**
     * Receives single photos and the camera capture. The image is added to the view and, if the
     * view accepts it, uploaded through the channel ApiUrls.uploadUrl selects.
     */
    @Override
    public void onFileSelected(File file) {

        if (file != null && file.exists()) {
            final UploadFileBean bean = new UploadFileBean();
            // File.equals compares paths, so only the camera target file is tied to cameraBean.
            if (file.equals(cameraFile)) {
                cameraBean = bean;
            }
            bean.setFileType(0);
            bean.setFileName(file.getName());
            bean.setLocalPath(file.getAbsolutePath());
            // When the view refuses the item, nothing is uploaded.
            if (essayImagesUploadView.addUploadFile(bean)) {
                if (!TextUtils.isEmpty(ApiUrls.uploadUrl)) {
                    uploadFileToServer(ApiUrls.uploadUrl, file, bean);
                } else {
                    uploadLocalFile(file, bean);
                }
            }
        }
    }

    @Override
    public void onItemSelected(MediaHelper.MediaInfo mediaInfo) {

        // Receives the picked video. The file type comes from the media info rather than being
        // fixed at 0 like the photo paths.
        if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getPath())) {
            File file = new File(mediaInfo.getPath());

            if (file.exists()) {
                final UploadFileBean bean = new UploadFileBean();
                bean.setFileType(mediaInfo.getType());
                bean.setFileName(file.getName());
                bean.setLocalPath(file.getAbsolutePath());
                if (essayImagesUploadView.addUploadFile(bean)) {
                    if (!TextUtils.isEmpty(ApiUrls.uploadUrl)) {
                        uploadFileToServer(ApiUrls.uploadUrl, file, bean);
                    } else {
                        uploadLocalFile(file, bean);
                    }
                }
            }
        }
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap, String filePath) {

    }

    /**
     * Each selected photo is added and uploaded on its own, so several uploads can run at once. A
     * file the view refuses is skipped, and the loop goes on with the rest.
     */
    @Override
    public void onPhotosSelected(List<File> fileList) {

        for (File file : fileList) {
            if (file != null && file.exists()) {
                final UploadFileBean bean = new UploadFileBean();
                bean.setFileType(0);
                bean.setFileName(file.getName());
                bean.setLocalPath(file.getAbsolutePath());
                if (essayImagesUploadView.addUploadFile(bean)) {
                    if (!TextUtils.isEmpty(ApiUrls.uploadUrl)) {
                        uploadFileToServer(ApiUrls.uploadUrl, file, bean);
                    } else {
                        uploadLocalFile(file, bean);
                    }
                }
            }
        }
    }
}

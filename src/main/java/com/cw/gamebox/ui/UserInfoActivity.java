/*
 * Shows the signed-in user's profile and lets the user change the avatar, nickname, gender and
 * introduction, or open the certification, phone-binding and WeChat-binding screens. onCreate
 * reads the user id and the account cached in GameBoxApplication, showAccount draws it, and
 * onResume redraws it when the session's user id changes or on later resumes. Each confirmed edit
 * goes through one update method, which posts an HTTP request with mUploadRegionCode; on success
 * it changes mAccount in place, stores it back with GameBoxApplication.setUserAccount and redraws.
 * A new avatar goes from the photo picker to the crop screen, then onCropped, uploadPortrait and
 * updatePortraitUrl. All requests share the single loadingDialog field.
 */
package com.cw.gamebox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.BitmapUtils;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.MediaHelper;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.model.UploadFileBean;
import com.cw.gamebox.model.ThirdPartyAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.dialog.GenderChoiceDialog;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.TipsEditDialog;
import com.cw.gamebox.ui.helper.BorderTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener,
        CropPhotoActivity.CropCallback,
        SelectPhotoSingleActivity.SelectPhotoSingleCallback,
        SelectVideoSingleActivity.VideoSelectListener {
    private final static String TAG = "UserInfoActivity";
    private ImageView mAvatarImageView;
    /**
     * Account object shown on screen; the update callbacks change it in place and write it back to
     * the application cache, so other readers of that cache see the change.
     */
    private UserAccount mAccount;
    private TextView mUserIDTV, mNicknameTV, mPortraitStateTV, mGenderTV, mWatermarkTV, mCertificationTV, mPhoneTV, mWechatTV;
    /**
     * User id seen at creation or at the last resume that found a change; onResume compares it
     * with the session to detect a different login.
     */
    private String mUserID;
    /**
     * Region code taken from the "regioncode" intent extra, defaulting to "0". It is passed on to
     * the login, certification and binding screens, while update requests use mUploadRegionCode
     * instead.
     */
    private String mRegionCode = "0";
    // region code returned by the last portrait upload, sent with every later update request
    private String mUploadRegionCode = "0";

    /**
     * Views must exist before the intent and session are checked, because showAccount writes into
     * them at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        this.setPageId("38");
        hideLoading();

        initViews();

        Bundle bundle = getIntent().getExtras();
        // The default "0" is replaced only when the extra is present and its value is not null.
        if (bundle != null && bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
            mRegionCode = bundle.getString("regioncode");
        }

        mUserID = UserSession.getUserId(this);
        // With no session user id the screen sends the user to login and returns without reading
        // the account, so mAccount stays null until onResume sees a new id.
        if (TextUtils.isEmpty(mUserID)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, mRegionCode);
            return;
        }
        mAccount = GameBoxApplication.getUserAccount();
        // When nothing is cached, the base class refresh runs instead of drawing, and the fields
        // keep their layout defaults.
        if (mAccount == null) {
            super.onRefresh();
        } else {
            showAccount(mAccount);
        }
    }

    /**
     * False until the first onResume completes, so the resume that directly follows onCreate does
     * not redraw the account onCreate has just shown.
     */
    private boolean isResumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The session's user id differs from the one recorded, for example after the login screen
        // started from onCreate returns. The screen either asks for login again or reloads the
        // cached account for the new user.
        if (!mUserID.equals(UserSession.getUserId(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, mRegionCode);
            } else {
                mAccount = GameBoxApplication.getUserAccount();
                if (mAccount == null) {
                    super.onRefresh();
                } else {
                    showAccount(mAccount);
                }
            }
            // The new id is recorded only after the branch above runs, so the next resume compares
            // against it and takes the isResumed branch instead.
            mUserID = UserSession.getUserId(this);
        } else if (isResumed) {
            if (UserSession.isLoggedOut(this)) {
                super.onRefresh();
            } else {
                mAccount = GameBoxApplication.getUserAccount();
                if (mAccount == null) {
                    super.onRefresh();
                } else {
                    showAccount(mAccount);
                }
            }
        }
        isResumed = true;
    }

    protected void onPrepareData() {
    }

    protected void onBindListeners() {
    }

    protected void onReleaseResources() {
    }

    /**
     * Every row and the avatar image send clicks to onClick, which tells them apart by view id.
     * The image opens a full-screen preview, while its surrounding portrait row opens the photo
     * picker.
     */
    private void initViews() {
        this.setTitle(R.string.account_item_user_info);
        setRightButtonVisibility(8);
        setRightButtonVisibility(8);
        mAvatarImageView = (ImageView) findViewById(R.id.item_portrait_img);
        mUserIDTV = (TextView) findViewById(R.id.item_userid);
        mNicknameTV = (TextView) findViewById(R.id.item_nickname);
        mPortraitStateTV = (TextView) findViewById(R.id.item_portrait_img_overlay);
        mGenderTV = (TextView) findViewById(R.id.item_gender);
        mWatermarkTV = (TextView) findViewById(R.id.item_introduction);
        mCertificationTV = (TextView) findViewById(R.id.item_certification);
        mPhoneTV = (TextView) findViewById(R.id.item_bindphone);
        mWechatTV = (TextView) findViewById(R.id.item_bindwechat);
        mAvatarImageView.setOnClickListener(this);
        findViewById(R.id.item_portrait_layout).setOnClickListener(this);
        findViewById(R.id.item_userid_layout).setOnClickListener(this);
        findViewById(R.id.item_nickname_layout).setOnClickListener(this);
        findViewById(R.id.item_gender_layout).setOnClickListener(this);
        findViewById(R.id.item_introduction_layout).setOnClickListener(this);
        findViewById(R.id.item_certification_layout).setOnClickListener(this);
        findViewById(R.id.item_bindphone_layout).setOnClickListener(this);
        findViewById(R.id.item_bindwechat_layout).setOnClickListener(this);
    }

    /**
     * A null account clears every text row and hides the verification overlay, but leaves the
     * avatar image as it is.
     */
    private void showAccount(UserAccount account) {
        if (account != null) {
            mUserIDTV.setText(getString(R.string.int2string, account.getUserId()));
            mNicknameTV.setText(account.getNickname() == null ? "" : account
                    .getNickname());

            if (!TextUtils.isEmpty(account.getAvatarUrl())) {
                // The image loads only when NetworkUtils.canLoadImage allows it. The default head
                // is used as placeholder, error and fallback, and the bitmap is circle-cropped and
                // then given a 1 dp white border.
                if (NetworkUtils.canLoadImage(mAvatarImageView)) {
                    Glide.with(mAvatarImageView).asBitmap().load(account.getAvatarUrl())
                            .placeholder(R.drawable.ic_mine_head_default)
                            .error(R.drawable.ic_mine_head_default).fallback(R.drawable.ic_mine_head_default)
                            .apply(RequestOptions.circleCropTransform())
                            .transform(new BorderTransformation(BorderTransformation.dpToPx(this, 1), ContextCompat.getColor(this, R.color.public_color_white))).into(mAvatarImageView);
                }
            }
            // A passed verification hides the overlay, a failed one shows it with red background
            // and failure text, and a pending one shows it with black background and in-progress
            // text. Any other state leaves the overlay as it was.
            if (account.getVerifyState() == UserAccount.VERIFY_PASSED.intValue()) {
                mPortraitStateTV.setVisibility(View.GONE);
            } else if (account.getVerifyState() == UserAccount.VERIFY_FAILED.intValue()) {
                mPortraitStateTV.setVisibility(View.VISIBLE);
                mPortraitStateTV.setText(R.string.string_verify_failure);
                mPortraitStateTV.setBackgroundResource(R.drawable.bg_round_image_overlay_red);
            } else if (account.getVerifyState() == UserAccount.VERIFY_PENDING.intValue()) {
                mPortraitStateTV.setVisibility(View.VISIBLE);
                mPortraitStateTV.setText(R.string.string_verify_doing);
                mPortraitStateTV.setBackgroundResource(R.drawable.bg_round_image_overlay_black);
            }

            // Gender code 1 shows 男, code 2 shows 女, and any other value leaves the row blank.
            if (account.getGender() == 1) {
                mGenderTV.setText("男");
            } else if (account.getGender() == 2) {
                mGenderTV.setText("女");
            } else {
                mGenderTV.setText("");
            }

            mWatermarkTV.setText(account.getIntroduction() == null ? ""
                    : account.getIntroduction());

            // Only a certification state of 1 shows 已认证; every other state shows nothing.
            mCertificationTV.setText(account.getCertificationState() == 1 ? "已认证" : "");


            // The phone is masked from index 3 for 4 characters, e.g. 13812345678 becomes
            // 138****5678. A number shorter than 7 characters makes maskText return an empty
            // string, so the row appears blank.
            mPhoneTV.setText(TextUtils.isEmpty(account.getPhone()) ? "" : maskText(account.getPhone(), 3, 4));

            // The WeChat row shows the linked third-party nickname, or stays blank when there is
            // no link or its nickname is empty.
            ThirdPartyAccount thirdPartyAccount = account.getThirdPartyAccount();
            if (thirdPartyAccount != null && !TextUtils.isEmpty(thirdPartyAccount.getNickname())) {
                mWechatTV.setText(thirdPartyAccount.getNickname());
            } else {
                mWechatTV.setText("");
            }

        } else {
            mPortraitStateTV.setVisibility(View.GONE);
            mNicknameTV.setText("");

            mGenderTV.setText("");

            mWatermarkTV.setText("");

            mCertificationTV.setText("");

            mPhoneTV.setText("");

            mWechatTV.setText("");

        }
    }

    /**
     * 脱敏纯文本
     */
    public static String maskText(String content, int start, int length) {
        // Returns an empty string for null content, for start or length of zero or less, or when
        // content is shorter than start + length. Otherwise indexes start through start + length -
        // 1 become '*' and every other character is kept; e.g. "abcdefgh", 2, 3 gives "ab***fgh".
        StringBuilder phoneSB = new StringBuilder();
        if (null != content) {
            if (content.length() < (start + length) || start <= 0 || length <= 0) {
                return phoneSB.toString();
            }
            final char starChar = '*';
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                if (start <= i && i < start + length) {
                    phoneSB.append(starChar);
                } else {
                    phoneSB.append(c);
                }
            }
        }
        return phoneSB.toString();
    }


    /**
     * One loading dialog shared by every request. Each request start cancels whatever is here and
     * creates a new one, and a successful dismiss sets the field back to null.
     */
    private PublicLoadingDialog loadingDialog;

    /**
     * Cancels only when the dialog is showing and the activity is not finishing; otherwise the
     * field is kept, and onDestroy cancels it later.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * First of two requests for a new avatar. The bytes go to the upload endpoint with the file
     * name as "filename". When the activity is already destroyed or finishing, nothing is sent and
     * no dialog is created.
     */
    private void uploadPortrait(final byte[] data, final String imgName) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("filename", imgName);
        HttpClient.upload(this, ApiUrls.UPLOAD_PORTRAIT, params, data, "UTF-8", new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                // The region code is saved before the result is checked, so every later update
                // request carries it even when this upload is rejected.
                mUploadRegionCode = regionCode;
                if (result instanceof JSONObject) {
                    UploadFileBean apiResponse = new UploadFileBean();
                    apiResponse.parseUploadResult((JSONObject) result);
                    // The upload counts only with status 1 and a non-empty remote URL. The loading
                    // dialog then stays open through updatePortraitUrl, whose callbacks close it.
                    if (apiResponse.getResultStatus() == 1 && !TextUtils.isEmpty(apiResponse.getRemoteUrl())) {
                        updatePortraitUrl(apiResponse.getRemoteUrl());
                    } else {
                        GameBoxApplication.showToast(R.string.tips_upload_portrait_unknown_error);
                        dismissLoadingDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isServerFailure, int headerCode, String content) {
                LogUtil.e(TAG, content);
                if (isServerFailure) {
                    GameBoxApplication.showToast(content);
                } else {
                    GameBoxApplication.showToast(R.string.string_network_error);
                }
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Second avatar step: sends the uploaded URL with the saved region code so the account's icon
     * is changed to it.
     */
    private void updatePortraitUrl(final String feedbackUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("iconurl", feedbackUrl);
        params.put("regioncode", mUploadRegionCode);
        HttpClient.request(this, ApiUrls.UPDATE_PORTRAIT, params, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, boolean isServerFailure, int headerCode, String content) {
                // This calls the anonymous class's own hideLoading, which shadows the activity's
                // method, so here it closes the shared loading dialog.
                hideLoading();
                LogUtil.e(TAG, content);
                // handleRequestFailure runs before the toast on every failure of this request.
                GameBoxApplication.handleRequestFailure();
                if (isServerFailure) {
                    GameBoxApplication.showToast(content);
                } else {
                    GameBoxApplication.showToast(R.string.tips_upload_portrait_failure);
                }
            }

            @Override
            public void onSuccess(Object result, String regionCode) {
                hideLoading();
                if (mAccount != null) {
                    mAccount.setAvatarUrl(feedbackUrl);
                    // The avatar is marked pending locally, so the overlay shows the in-progress
                    // text and onClick refuses another avatar change while that state is cached.
                    mAccount.setVerifyState(UserAccount.VERIFY_PENDING.intValue());
                    GameBoxApplication.setUserAccount(mAccount);
                    // 刷新界面
                    showAccount(mAccount);
                    GameBoxApplication.showToast(R.string.tips_upload_portrait_success);
                } else {
                    // With no cached account the success toast still shows, but nothing local is
                    // updated or redrawn.
                    GameBoxApplication.showToast(R.string.tips_upload_portrait_success);
                }
            }

            private void hideLoading() {
                dismissLoadingDialog();
            }

        });
    }

    /**
     * Same request pattern as the other updates: replace the loading dialog, send the field with
     * the region code, and on success change mAccount, cache it and redraw.
     */
    private void updateNickname(final String nickname) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("regioncode", mUploadRegionCode);
        HttpClient.request(this, ApiUrls.UPDATE_NICKNAME, params, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, boolean isServerFailure, int headerCode, String content) {
                hideLoading();
                LogUtil.e(TAG, content);
                GameBoxApplication.handleRequestFailure();
                if (isServerFailure) {
                    GameBoxApplication.showToast(content);
                } else {
                    GameBoxApplication.showToast(R.string.string_network_error);
                }
            }


            @Override
            public void onSuccess(Object result, String regionCode) {
                // Runs before the account check, so the dialog closes whether or not a local
                // account exists.
                hideLoading();
                if (mAccount != null) {
                    GameBoxApplication.showToast(R.string.tips_update_success);
                    mAccount.setNickname(nickname);
                    GameBoxApplication.setUserAccount(mAccount);
                    // 刷新界面
                    showAccount(mAccount);
                } else {
                    // The server accepted the change but there is no local account to update, so
                    // the screen keeps its old value.
                    GameBoxApplication.showToast(R.string.tips_account_abnormal);
                }
            }

            // Same conditions as dismissLoadingDialog: nothing is cancelled while the activity is
            // finishing.
            private void hideLoading() {
                if (loadingDialog != null && loadingDialog.isShowing()
                        && !UserInfoActivity.this.isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Sends the introduction text; TipsEditDialog has already limited it to 1–30 characters before
     * this is called.
     */
    private void updateIntroduction(final String introduction) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("introduction", introduction);
        params.put("regioncode", mUploadRegionCode);
        HttpClient.request(this, ApiUrls.UPDATE_INTRODUCTION, params, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, boolean isServerFailure, int headerCode, String content) {
                hideLoading();
                LogUtil.e(TAG, content);
                GameBoxApplication.handleRequestFailure();
                if (isServerFailure) {
                    GameBoxApplication.showToast(content);
                } else {
                    GameBoxApplication.showToast(R.string.string_network_error);
                }
            }


            @Override
            public void onSuccess(Object result, String regionCode) {
                hideLoading();
                if (mAccount != null) {
                    GameBoxApplication.showToast(R.string.tips_update_success);
                    mAccount.setIntroduction(introduction);
                    GameBoxApplication.setUserAccount(mAccount);
                    // 刷新界面
                    showAccount(mAccount);
                } else {
                    GameBoxApplication.showToast(R.string.tips_account_abnormal);
                }
            }

            private void hideLoading() {
                if (loadingDialog != null && loadingDialog.isShowing()
                        && !UserInfoActivity.this.isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * The gender code is sent as its decimal string, e.g. 2 becomes "2", and on success the same
     * int is stored and drawn by showAccount.
     */
    private void updateGender(final int gender) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("gender", Integer.toString(gender));
        params.put("regioncode", mUploadRegionCode);
        HttpClient.request(this, ApiUrls.UPDATE_GENDER, params, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, boolean isServerFailure, int headerCode, String content) {
                hideLoading();
                LogUtil.e(TAG, content);
                GameBoxApplication.handleRequestFailure();
                if (isServerFailure) {
                    GameBoxApplication.showToast(content);
                } else {
                    GameBoxApplication.showToast(R.string.string_network_error);
                }
            }


            @Override
            public void onSuccess(Object result, String regionCode) {
                hideLoading();
                if (mAccount != null) {
                    GameBoxApplication.showToast(R.string.tips_update_success);
                    mAccount.setGender(gender);
                    GameBoxApplication.setUserAccount(mAccount);
                    // 刷新界面
                    showAccount(mAccount);
                } else {
                    // Reached when the gender row was opened with a live session but no cached
                    // account, because that row checks only the session.
                    GameBoxApplication.showToast(R.string.tips_account_abnormal);
                }
            }

            private void hideLoading() {
                if (loadingDialog != null && loadingDialog.isShowing()
                        && !UserInfoActivity.this.isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }


    /**
     * Each click first passes ClickGuard.isClickAllowed(); a refused click is dropped before any
     * id is checked.
     */
    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            super.onRefresh();
        } else if (v.getId() == R.id.item_portrait_layout) {
            if (mAccount != null) {
                // While a previous avatar is pending verification, a new one cannot be picked.
                if (mAccount.getVerifyState() == UserAccount.VERIFY_PENDING.intValue()) {
                    GameBoxApplication.showToast(R.string.tips_wait_verify);
                } else {
                    // The picker calls back into onBitmapSelected, which starts the crop step.
                    SelectPhotoSingleActivity.start(this, true, this);
                }
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, mRegionCode);
            }
        } else if (v.getId() == R.id.item_portrait_img) {
            // The preview gets a one-item list at position 0, together with the tapped view's
            // on-screen position and size. overridePendingTransition(0, 0) turns off the default
            // window animation. Nothing happens without an avatar URL.
            if (mAccount != null && !TextUtils.isEmpty(mAccount.getAvatarUrl())) {
                List<String> pics = new ArrayList<>();
                pics.add(mAccount.getAvatarUrl());
                SmoothPhotoActivity.setPageId2(pageId);
                Intent intent = new Intent(this, SmoothPhotoActivity.class);
                intent.putStringArrayListExtra("photo", (ArrayList<String>) pics);
                intent.putExtra("position", 0);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                intent.putExtra("locationX", location[0]);
                intent.putExtra("locationY", location[1]);
                intent.putExtra("width", v.getWidth());
                intent.putExtra("height", v.getHeight());
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } else if (v.getId() == R.id.item_userid_layout) {
            if (mAccount != null) {
                // Copies the numeric user id as plain text under the label "ewanuserid".
                StringUtils.copyToClipboard(this, "ewanuserid", Long.toString(mAccount.getUserId()));
                GameBoxApplication.showToast("已复制");
            }
        } else if (v.getId() == R.id.item_nickname_layout) {
            if (mAccount != null) {
                // The listener is created once and reused, but the dialog is rebuilt on every
                // click so it opens with the current nickname.
                if (nicknameEditListener == null) {
                    nicknameEditListener = new TipsEditDialog.EditListener() {

                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null) {
                                TipsEditDialog editDialog = (TipsEditDialog) dialog;
                                // If validation fails the dialog stays open. Input that passes but
                                // is empty sends no request, yet the dialog still closes.
                                if (editDialog.validateInput()) {
                                    String nickname = editDialog.getInput();
                                    if (!TextUtils.isEmpty(nickname)) {
                                        updateNickname(nickname);
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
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
                if (tipsEditDialog != null && tipsEditDialog.isShowing()) {
                    tipsEditDialog.dismiss();
                }
                tipsEditDialog = null;
                tipsEditDialog = new TipsEditDialog(this, "设置昵称", mAccount.getNickname(), getString(R.string.user_info_set_nickname_hint), getString(R.string.string_submit), nicknameEditListener);
                // Nicknames must be 1–10 characters; the dialog's messages report each limit.
                tipsEditDialog.setMinLength(1, getString(R.string.tips_set_nickname_min));
                tipsEditDialog.setMaxLength(10, getString(R.string.tips_set_nickname_max, 10));
                tipsEditDialog.show();

            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, mRegionCode);
            }
        } else if (v.getId() == R.id.item_certification_layout) {
            // Opens certification with no login check, passing the screen's region code.
            Intent intent = new Intent(this, UserInfoSetPrivateActivity.class);
            intent.putExtra("regioncode", mRegionCode);
            startActivity(intent);
        } else if (v.getId() == R.id.item_gender_layout) {
            // This row checks only the session, not mAccount, unlike the nickname and introduction
            // rows.
            if (!UserSession.isLoggedOut(this)) {
                if (genderListener == null) {
                    genderListener = new GenderChoiceDialog.OnGenderSelectedListener() {

                        @Override
                        public void onGenderSelected(Dialog dialog, int gender) {
                            // The request is sent before the dialog closes; the gender dialog has
                            // no confirm step or validation of its own here.
                            updateGender(gender);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    };
                }
                if (genderDialog != null && genderDialog.isShowing()) {
                    genderDialog.dismiss();
                }
                genderDialog = null;
                genderDialog = new GenderChoiceDialog(this, genderListener);
                genderDialog.show();
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, mRegionCode);
            }
        } else if (v.getId() == R.id.item_introduction_layout) {
            if (mAccount != null) {
                // Built once and reused, like the nickname listener, with the same rules for
                // validation and empty input.
                if (introductionEditListener == null) {
                    introductionEditListener = new TipsEditDialog.EditListener() {

                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null) {
                                TipsEditDialog editDialog = (TipsEditDialog) dialog;
                                if (editDialog.validateInput()) {
                                    String introduction = editDialog.getInput();
                                    if (!TextUtils.isEmpty(introduction)) {
                                        updateIntroduction(introduction);
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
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
                if (tipsEditDialog != null && tipsEditDialog.isShowing()) {
                    tipsEditDialog.dismiss();
                }
                tipsEditDialog = null;
                tipsEditDialog = new TipsEditDialog(this, "设置简介", mAccount.getIntroduction(), getString(R.string.user_info_set_introduction_hint), getString(R.string.string_submit), introductionEditListener);
                tipsEditDialog.setMinLength(1, getString(R.string.tips_set_introduction_min));
                // Introductions must be 1–30 characters.
                tipsEditDialog.setMaxLength(30, getString(R.string.tips_set_introduction_max, 30));
                tipsEditDialog.show();

            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, mRegionCode);
            }
        } else if (v.getId() == R.id.item_bindphone_layout) {
            // Phone binding needs both a live session and a cached account, because the current
            // phone number is passed to the binding screen.
            if (!UserSession.isLoggedOut(this) && mAccount != null) {
                BindingPhoneActivity.launch(this, mAccount.getPhone(), true, mRegionCode);
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, mRegionCode);
            }
        } else if (v.getId() == R.id.item_bindwechat_layout) {

            // WeChat binding opens with no login or account check.
            BindWechatActivity.start(this, mRegionCode);
        }
    }

    /**
     * Shared by the nickname and introduction editors; a showing dialog is dismissed before a new
     * one is put here.
     */
    private TipsEditDialog tipsEditDialog;
    private TipsEditDialog.EditListener nicknameEditListener;
    private TipsEditDialog.EditListener introductionEditListener;
    private GenderChoiceDialog genderDialog;
    private GenderChoiceDialog.OnGenderSelectedListener genderListener;

    /**
     * The chosen bitmap goes to CropPhotoActivity through setPendingCrop, with this activity as
     * the crop callback, before that screen starts. A null bitmap or empty file name is ignored.
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap, String file) {
        if (bitmap != null && !TextUtils.isEmpty(file)) {
            CropPhotoActivity.setPendingCrop(bitmap, this);
            startActivity(new Intent(this, CropPhotoActivity.class));
        }
    }

    @Override
    public void onCropped(Bitmap bitmap, String file) {
        LogUtil.d(TAG, file);
        byte[] data = BitmapUtils.toBytes(bitmap, file.endsWith("png") || file.endsWith("PNG") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        uploadPortrait(data, file);
    }

    @Override
    protected void onRefresh() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        super.onRefresh();
    }

    @Override
    public void onFileSelected(File file) {

    }

    @Override
    public void onItemSelected(MediaHelper.MediaInfo mediaInfo) {
        LogUtil.d(TAG, mediaInfo.getPath());
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}

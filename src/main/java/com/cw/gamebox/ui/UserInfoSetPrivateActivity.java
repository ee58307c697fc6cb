/*
 * Real-name certification screen. On create it reads an optional region code from the intent and
 * sends a logged-out user to login; otherwise it fetches the stored real-name record and fills the
 * name, ID number and address fields. Change watchers are attached only after that fetch succeeds,
 * so the shared edited flag tracks the user's typing and not the prefill. The back key, the
 * top-bar back or title tap, and onBackClick all go through confirmDiscardEdits, which opens a
 * save/discard dialog while edited is set. A successful submit marks the cached account's
 * certification state, clears edited and closes the page.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.EditTextLengthLimiter;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.RealNameInfo;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener and the listener for its confirmation dialog, so all
 * button and dialog callbacks below run on this instance and share its fields.
 */
public class UserInfoSetPrivateActivity extends BaseActivity2 implements View.OnClickListener,
        UniversalTwoHorBtnDialog.TwoButtonDialogListener {

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText addressEdit;
    private TextView submitButton;
    private TextView realNameTips;
    private PublicLoadingDialog loadingDialog;
    /**
     * Region code sent with both requests and passed to the login screen. It stays "0" unless the
     * intent carries a non-null "regioncode" extra.
     */
    private String regionCode = "0";

    /**
     * True only when the last text change left both name and ID non-empty; cleared after a
     * successful submit. It decides whether leaving shows the save prompt and whether the submit
     * button sends anything.
     */
    private boolean edited = false;

    /**
     * Built once in initViews with this activity as listener and reused for every prompt; only its
     * texts are reset before each show.
     */
    private UniversalTwoHorBtnDialog confirmDialog = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_info_set_private);
        setPageId("39");
        setSecondRightButtonVisibility(8);
        initViews();

        Bundle extras =  getIntent().getExtras();
        if(extras!=null && extras.containsKey("regioncode")){

            if(extras.getString("regioncode")!=null){
                regionCode = extras.getString("regioncode");
            }
        }
        // The login check runs after initViews, so the views exist either way; user info is loaded
        // only for a logged-in session.
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this,regionCode);
        } else {
            loadUserInfo();
        }
    }

    private void initViews() {
        confirmDialog = new UniversalTwoHorBtnDialog(this, this);
        confirmDialog.setCancelable(true);
        setCloseButtonVisibility(View.GONE);
        hideLoading();

        setTitle(R.string.string_real_name_certification);

        nameEdit = (EditText) findViewById(R.id.user_info_name_value);
        idCardEdit = (EditText) findViewById(R.id.user_info_id_card_value);
        addressEdit = (EditText) findViewById(R.id.user_info_addr_value);
        submitButton = (TextView) findViewById(R.id.set_private_btn_submit);
        realNameTips = (TextView) findViewById(R.id.real_name_tips);

        // Without a cached account or nickname the tips view keeps whatever text the layout gives
        // it.
        if (GameBoxApplication.getUserAccount() != null && GameBoxApplication
                .getUserAccount().getNickname() != null) {
            realNameTips.setText(getString(R.string.user_info_dear) + GameBoxApplication.getUserAccount()
                    .getNickname() + "，" + getString(R.string.user_info_real_name_tips));
        }
    }

    /**
     * A non-empty name or ID number from the server is shown and locked against editing, while the
     * address stays editable. Empty values leave the field untouched and writable, and a null
     * record changes nothing.
     */
    private void fillUserInfo(RealNameInfo userInfo) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getRealName())) {
                nameEdit.setText(userInfo.getRealName());
                // 真实姓名不可被修改
                nameEdit.setEnabled(false);
            }
            if (!TextUtils.isEmpty(userInfo.getIdNumber())) {
                idCardEdit.setText(userInfo.getIdNumber());
                // 身份证不可被修改
                idCardEdit.setEnabled(false);
            }
            if (!TextUtils.isEmpty(userInfo.getAddress())) {
                addressEdit.setText(userInfo.getAddress());
            }
        }
    }

    /**
     * Replaces any open loading dialog with a new one and posts the four parameters. With
     * finishOnSuccess set, a successful reply closes the page after updating the cached account.
     */
    private void submitRealName(String realName, String idNum, String address, final boolean
            finishOnSuccess) {
        // Cancelling the old dialog first keeps at most one loading dialog referenced by the
        // field.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("realname", realName);
        params.put("idnum", idNum);
        params.put("address", address);
        params.put("regioncode",regionCode);

        HttpClient.request(this, ApiUrls.SET_REAL_NAME_INFO, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object data, String responseTag) {

                dismissLoading();
                GameBoxApplication.showToast(R.string.tips_update_success);
                // -1 is Activity.RESULT_OK, so a caller that started this screen for a result sees
                // success.
                setResult(-1);

                UserAccount userAccount = GameBoxApplication.getUserAccount();
                if (userAccount != null) {
                    // The cached account is changed in place and then stored back through
                    // setUserAccount; when no account is cached this step is skipped.
                    userAccount.setCertificationState(1);
                    GameBoxApplication.setUserAccount(userAccount);
                }

                // Clearing edited after saving means a later back press on this page does not ask
                // to save again.
                edited = false;
                if (finishOnSuccess) {
                    closePage();
                }
            }

            @Override
            public void onFailure(int code, boolean showFullMessage, int errorTag, String
                    errorMessage) {

                dismissLoading();
                LogUtil.e("UserInfoSetPrivateActivity", errorMessage);
                GameBoxApplication.handleRequestFailure();
                // showFullMessage chooses between the server's own text and a generic
                // network-error string.
                if (showFullMessage) {
                    GameBoxApplication.showToast(errorMessage);
                } else {
                    GameBoxApplication.showToast(R.string.string_network_error);
                }
            }

            // Cancels only while the dialog is showing and the activity is not finishing; in any
            // other case the field keeps its reference.
            private void dismissLoading() {
                if (UserInfoSetPrivateActivity.this.loadingDialog != null &&
                        UserInfoSetPrivateActivity.this.loadingDialog
                                .isShowing() && !UserInfoSetPrivateActivity.this.isFinishing()) {
                    UserInfoSetPrivateActivity.this.loadingDialog.cancel();
                    UserInfoSetPrivateActivity.this.loadingDialog = null;
                }
            }
        });
    }

    /**
     * Fetches the saved real-name record for the region and fills the form from it, using the same
     * loading-dialog handling as submitRealName.
     */
    private void loadUserInfo() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("regioncode",regionCode);

        HttpClient.request(this, ApiUrls.GET_REAL_NAME_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String responseTag) {

                dismissLoading();
                // If the reply is not a JSONObject, nothing is filled and no watchers are
                // attached, so edited stays false and the submit button keeps its layout
                // background.
                if (data instanceof JSONObject) {

                    // fillUserInfo runs before the watchers are added, so its setText calls
                    // neither set edited nor change the submit button's color.
                    RealNameInfo userInfo = new RealNameInfo((JSONObject) data);
                    fillUserInfo(userInfo);

                    // 添加内容变化监听器
                    nameEdit.addTextChangedListener(textWatcher);
                    // Each field gets the shared textWatcher plus its own EditTextLengthLimiter,
                    // so one change reaches both.
                    nameEdit.addTextChangedListener(new
                            EditTextLengthLimiter(nameEdit));
                    idCardEdit.addTextChangedListener(textWatcher);
                    idCardEdit.addTextChangedListener(new
                            EditTextLengthLimiter(idCardEdit));
                    addressEdit.addTextChangedListener(textWatcher);
                    addressEdit.addTextChangedListener(new
                            EditTextLengthLimiter(addressEdit));
                }
            }

            @Override
            public void onFailure(int code, boolean showFullMessage, int errorTag, String
                    errorMessage) {

                dismissLoading();
                LogUtil.e("UserInfoSetPrivateActivity", errorMessage);
                GameBoxApplication.handleRequestFailure();
                if (showFullMessage) {
                    GameBoxApplication.showToast(errorMessage);
                } else {
                    GameBoxApplication.showToast(R.string.string_network_error);
                }
            }

            private void dismissLoading() {
                if (UserInfoSetPrivateActivity.this.loadingDialog != null &&
                        UserInfoSetPrivateActivity.this.loadingDialog
                                .isShowing() && !UserInfoSetPrivateActivity.this.isFinishing()) {
                    UserInfoSetPrivateActivity.this.loadingDialog.cancel();
                    UserInfoSetPrivateActivity.this.loadingDialog = null;
                }
            }
        });
    }

    /**
     * Returns true when nothing is edited, so the caller may leave at once. When edited is set it
     * shows the save/discard dialog and returns false, and the dialog buttons then decide between
     * closing and submitting.
     */
    private boolean confirmDiscardEdits() {
        if (edited) {
            confirmDialog.setTitle("提示");
            confirmDialog.setDescText((CharSequence) "保存本次编辑？");
            confirmDialog.setRightText("保存");
            confirmDialog.setLeftText("不保存");
            confirmDialog.show();
        }
        return !edited;
    }

    /**
     * Checks name, then ID number, then address, and stops at the first failure: that field gets a
     * red error, focus and a shake, and the method returns false.
     */
    public boolean validateInput() throws ParseException {

        // A field counts as empty only when its text is non-null and has length zero.
        if (null != nameEdit.getText() && TextUtils.isEmpty(nameEdit.getText().toString())) {
            showFieldError(nameEdit, getString(R.string.tips_input_name));
            shakeField(nameEdit);
            return false;
        }
        if (null != idCardEdit.getText() && TextUtils.isEmpty(idCardEdit.getText()
                .toString())) {
            showFieldError(idCardEdit, getString(R.string.tips_input_id));
            shakeField(idCardEdit);
            return false;
        }
        // 地址选填，可以为空
        if (null != addressEdit.getText() && addressEdit.getText().toString().length() >
                100) {
            // Reached only when the address exceeds 100 characters, e.g. 101; exactly 100 passes.
            // The same limit is the format argument of the message.
            showFieldError(addressEdit, getString(R.string.tips_set_address_max, Integer
                    .valueOf(100)));
            shakeField(addressEdit);
            return false;
        }
        return true;
    }

    /**
     * Wraps the message in a red foreground span covering its full length, sets it as the view's
     * error and moves focus there, so the error popup opens on that field.
     */
    private static void showFieldError(TextView textView, CharSequence errorMessage) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
        textView.setError(ssbuilder);
        textView.requestFocus();
    }

    /**
     * One watcher shared by all three fields; only afterTextChanged does work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!edited) {
                edited = true;
            }
            String name = nameEdit.getText().toString();
            String idCard = idCardEdit.getText().toString();
            // Example: name "A" and an empty ID sets edited to false and gives the button the
            // cannot-click color; typing an ID then sets edited true and the light color.
            if (name.length() > 0 && idCard.length() > 0) {
                submitButton.setBackgroundResource(R.color.base_font_color_light);
            } else {
                if (edited) {
                    edited = false;
                }
                submitButton.setBackgroundResource(R.color
                        .base_bottom_btn_cannot_click_color);
            }
        }
    };

    /**
     * Only the first ACTION_DOWN of the back key is intercepted (repeat count 0). If
     * confirmDiscardEdits shows the dialog, the event is consumed and the activity stays open.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            return confirmDiscardEdits() ? super.dispatchKeyEvent(event) : true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {

        // ClickGuard gates every click here, so taps it rejects are ignored.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // A tap on the top-bar title is handled the same as the back button.
        if (view.getId() == R.id.btn_public_topbar_back || view.getId() == R.id
                .topbar_title) {
            // 返回事件
            if (confirmDiscardEdits()) {
                closePage();
            }

        } else if (view.getId() == R.id.set_private_btn_submit) {
            // 保存
            if (UserSession.isLoggedOut(UserInfoSetPrivateActivity.this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this,regionCode);
            } else {
                try {
                    if (validateInput()) {
                        // A form that passes validation but has edited false sends no request and
                        // gives no feedback.
                        if (edited) {
                            submitRealName(nameEdit.getText() != null ? nameEdit.getText()
                                    .toString() : "",
                                    idCardEdit.getText() != null ? idCardEdit.getText()
                                            .toString() : "",
                                    addressEdit.getText() != null ? addressEdit.getText()
                                            .toString() : "", true);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (view.getId() == R.id.provision_btn) {
            // 跳转到协议页

            Intent intent = new Intent(this, WebActivity.class);
            // The web page receives GameBoxApplication.getOpenId() under the key "weburlkey".
            intent.putExtra("weburlkey", GameBoxApplication.getOpenId());
            // The application-wide provision-opened flag is set before the web page starts.
            GameBoxApplication.getInstance().setProvisionOpened(true);
            startActivity(intent);
        }
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed())return;

        if (confirmDiscardEdits()){
            closePage();
        }

    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

    /**
     * The "不保存" (don't save) button closes the page without sending anything.
     */
    @Override
    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        closePage();
    }

    /**
     * The "保存" (save) button checks the session and validates again, then submits without checking
     * edited, since the dialog appears only while edited is set. If validation fails, the page
     * stays open with the failing field marked.
     */
    @Override
    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (UserSession.isLoggedOut(UserInfoSetPrivateActivity.this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this,regionCode);
        } else {
            try {
                if (validateInput()) {
                    submitRealName(nameEdit.getText() != null ? nameEdit.getText()
                            .toString() : "",
                            idCardEdit.getText() != null ? idCardEdit.getText()
                                    .toString() : "",
                            addressEdit.getText() != null ? addressEdit.getText()
                                    .toString() : "", true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches a five-cycle shake from createShakeAnimation to the field.
     */
    public void shakeField(EditText editText) {

        editText.setAnimation(createShakeAnimation(5));
    }

    /**
     * Translates along x from 0 to 10 pixels through a CycleInterpolator, whose sine output in
     * [-1, 1] swings the view up to 10 pixels either side. With counts 5 and 500 ms, each swing
     * lasts 100 ms.
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

}

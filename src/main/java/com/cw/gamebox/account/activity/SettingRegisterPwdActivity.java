/*
 * Lets a user who registered by phone confirm or change the account name and set a login password,
 * then sends both to the register-password endpoint. onCreate reads the stored account JSON
 * through AccountHelper and finishes the page if it cannot be parsed. Otherwise initViews connects
 * the password field, the name label and three buttons to onClick. onClick opens a name-edit
 * dialog, toggles password visibility, or runs validateInput and then registerAccount. A
 * successful response persists the account, stores the name and password, closes the page and
 * broadcasts PHONE_REGISTER_SUCCESS. A failure clears login info and shows a toast. The
 * loadingDialog field is shared by the request, its callback and onDestroy.
 */
package com.cw.gamebox.account.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.AccountFileReader;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.TipsEditDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @filename: SettingRegisterPwdActivity
 * @Description: 手机注册页，设置密码
 */

public class SettingRegisterPwdActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener {
    private EditText passwordInput;
    private TextView loginButton;
    private TextView usernameText;
    private View editUsernameButton;
    private View passwordVisibleButton;
    /**
     * Account parsed from the stored JSON in onCreate; if it stays null the page finishes before
     * any view is set up.
     */
    private UserAccount accountInfo;
    private String userId;
    /**
     * Name taken from the account; it is refreshed from the label only when the edit-name button
     * is tapped, while registration reads the label directly.
     */
    private String username;
    /**
     * Tracks whether the password is currently shown as plain text; flipped by the visibility
     * button in onClick.
     */
    private boolean passwordVisible = false;
    /**
     * The name-edit dialog currently held, kept so a repeated tap can dismiss it before a new one
     * is built.
     */
    private TipsEditDialog tipsDialog;
    /**
     * Region code from the "regioncode" extra, "0" when the extra is absent or null;
     * savedRegionCode is the copy sent with the request.
     */
    private String regionCode = "0";
    private String savedRegionCode = "0";
    /**
     * Application context used for preferences and account storage, including from inside the
     * network callbacks.
     */
    private Context appContext;
    /**
     * Loading dialog of the request in flight; registerAccount replaces it, the callback's
     * hideloadingDialog clears it and onDestroy cancels whatever is left.
     */
    private PublicLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_set_loginpwd);
        setPageId("36");
        appContext = this.getApplicationContext();
        Bundle extras = getIntent().getExtras();
        // All three checks are needed so that a missing key or a null value keeps the default "0".
        if (extras != null && extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
            regionCode = extras.getString("regioncode");
        }
        savedRegionCode = regionCode;
        try {
            // A null stored string makes the JSONObject constructor throw NullPointerException,
            // which is why that is caught alongside malformed JSON.
            accountInfo = new UserAccount(new JSONObject(AccountHelper.getAccountJson(appContext)));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // Finishing here returns before initViews, so nothing that depends on the account is read.
        if (accountInfo == null) {
            finish();
            return;
        }
        userId = String.valueOf(accountInfo.getUserId());
        username = accountInfo.getUserName();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels a dialog still open, such as one hideloadingDialog skipped because the page was
        // finishing.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.register_edit_password);
        usernameText = findViewById(R.id.phone_register_new_username);
        loginButton = findViewById(R.id.activity_setting_login_open_btn_tv);
        editUsernameButton = findViewById(R.id.phone_register_edit_username_btn);
        passwordVisibleButton = findViewById(R.id.phone_register_pwd_visible_btn);
        usernameText.setText(username);
        // The field starts with the focused background; the focus listener below swaps it to the
        // normal one when focus leaves and back when it returns.
        passwordInput.setBackgroundResource(R.drawable.bg_public_edit_p);
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.bg_public_edit_p);
                } else {
                    v.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };
        passwordInput.setOnFocusChangeListener(onFocusChangeListener);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns yellow only when both the password and the name label are
                // non-empty, e.g. name "abc_1" with password "a" gives yellow, and clearing the
                // password gives grey. Only the password field carries this watcher, so a name
                // change from the dialog does not recolor the button until the password is edited.
                // The color is only visual; a click still goes through validateInput.
                if (passwordInput.getText().length() > 0 && usernameText.getText().length() > 0) {
                    loginButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    loginButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        loginButton.setOnClickListener(this);
        editUsernameButton.setOnClickListener(this);
        passwordVisibleButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(textWatcher);
    }

    private void finishPage() {
        closePage();
    }

    private void registerAccount(String newusername, String userId, String password) {
        // Skipped once the page is finishing or destroyed, so no dialog is shown on a closing
        // window.
        if (isDestroyedOrFinishing()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Sends the region code captured in onCreate, the name from the label and the user id from
        // the stored account.
        map.put("regioncode", savedRegionCode);
        map.put("newusername", newusername);
        map.put("userid", userId);
        map.put("password", password);
        // Any dialog from an earlier attempt is cancelled first, so the field holds a single
        // loading dialog at a time.
        PublicLoadingDialog previousDialog = loadingDialog;
        if (previousDialog != null) {
            previousDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(this, ApiUrls.SET_REGISTER_PASSWORD, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String errorDesc) {
                hideloadingDialog(loadingDialog);
                // Only a JSONObject response is handled; any other type just hides the dialog and
                // leaves the page open without a message.
                if (obj instanceof JSONObject) {
                    AccountHelper.showToast(SettingRegisterPwdActivity.this, "注册成功");
                    UserAccount account = new UserAccount((JSONObject) obj);
                    // The password goes to preferences and the response account to the stored JSON
                    // before setUserName runs, so the stored JSON keeps the name from the
                    // response.
                    AppPrefs.setPassword(appContext, password);
                    AccountHelper.saveAccountJson(appContext, account.toJson());
                    String token = account.getToken();
                    account.setUserName(newusername);
                    AccountFileReader accountStore = new AccountFileReader(SettingRegisterPwdActivity.this);
                    // The name and password are added to the local account store only when the
                    // response carried a token; the last argument is an empty string.
                    if (token != null && newusername != null) {
                        accountStore.saveAccount(SettingRegisterPwdActivity.this, newusername, password, "");
                    }
                    // The page is closed first; then a broadcast, restricted by setPackage to this
                    // app's own package, announces the successful phone registration.
                    finishPage();
                    Intent intent = new Intent();
                    intent.setAction("ewangamebox.action.PHONE_REGISTER_SUCCESS");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isCustomError, int resultCode, String errorDesc) {
                hideloadingDialog(loadingDialog);
                LogUtil.e("SettingRegisterPwdActivity", errorDesc);
                // Stored login info is cleared on every failure before the message is chosen: the
                // server text when isCustomError is set, the generic network error otherwise.
                AccountHelper.clearLoginInfo(appContext);
                if (isCustomError) {
                    AccountHelper.showToast(SettingRegisterPwdActivity.this, errorDesc);
                } else {
                    AccountHelper.showToast(SettingRegisterPwdActivity.this, R.string.string_network_error);
                }
            }

            /**
             * 关闭loadingdialog
             * @param dialog
             */
            private void hideloadingDialog(PublicLoadingDialog dialog) {
                // Only a dialog still showing is cancelled, and the field is cleared so the next
                // request starts without one.
                if (dialog != null && dialog.isShowing()) {
                    // When the activity is finishing, the dialog is left alone; onDestroy cancels
                    // it.
                    if (isFinishing()) {
                        return;
                    }
                    dialog.cancel();
                    loadingDialog = null;
                }
            }
        });

    }

    /**
     * Checks run in order and the first failure shows a message and returns false: name
     * characters, all-digit name, '#' in the password, characters above 255, then a length of 6 to
     * 20.
     */
    private boolean validateInput() {
        if (usernameText.getText() == null) {
            AccountHelper.showToast(this, "账号不能为空");
            return false;
        }
        String userNameStr = usernameText.getText().toString();
        // One or more letters, digits, '-', '.', '_' or '@'; an empty label fails here too, e.g.
        // "abc_1" passes and "a b" fails on the space.
        String regExp = "[-a-zA-Z0-9._@]+";
        if (!userNameStr.matches(regExp)) {
            AccountHelper.showToast(this, "名字只能为英文、数字和字符的组合");
            return false;
        }
        // A name made only of digits such as "123456" passes the previous pattern and is rejected
        // here.
        if (userNameStr.matches("[0-9]+")) {
            AccountHelper.showToast(this, "账号不能为纯数字");
            return false;
        }
        if (passwordInput.getText() == null) {
            showError(passwordInput, passwordInput.getHint());
            shakeView(passwordInput);
            return false;
        }
        if (passwordInput.getText().toString().contains("#")) {
            showError(passwordInput, getText(R.string.register_edit_password_error_input));
            shakeView(passwordInput);
            return false;
        }
        //是否有双字节字符
        char[] chars = passwordInput.getText().toString().toCharArray();
        // Any char above 255, such as a Chinese character, rejects the whole password.
        for (char aChar : chars)
            if (aChar > 255) {
                showError(passwordInput, getText(R.string.register_edit_password_error_format));
                shakeView(passwordInput);
                return false;
            }
        // Length is counted in chars: "abcde" (5) fails, "abcdef" (6) and any 20-char password
        // pass, 21 chars fail.
        if (passwordInput.getText().toString().length() < 6 || passwordInput.getText().toString().length() > 20) {
            showError(passwordInput, getText(R.string.find_password_edit_password_error_lenght));
            shakeView(passwordInput);
            return false;
        }
        return true;
    }

    /**
     * Colors the whole message red, sets it as the view's error and moves focus to the view so the
     * error is shown.
     */
    private static void showError(TextView control, CharSequence errorHint) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(errorHint);
        stringBuilder.setSpan(colorSpan, 0, errorHint.length(), 0);
        control.setError(stringBuilder);
        control.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // ClickGuard throttles taps; a rejected tap is dropped for every button.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // This check is a separate if from the chain below; the ids differ, so at most one branch
        // runs per tap.
        if (v.getId() == R.id.phone_register_edit_username_btn) {
            // 获取输入的用户名
            username = usernameText.getText().toString();
            // A dialog still on screen is dismissed and replaced by a new one prefilled with the
            // current label text.
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            tipsDialog = null;
            tipsDialog = new TipsEditDialog(this, "修改账号", username, "", "确定", new TipsEditDialog.EditListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null) {
                        TipsEditDialog editDialog = (TipsEditDialog) dialog;
                        // When the dialog's own check fails it returns without dismissing, so the
                        // dialog stays open for correction; an empty input keeps the old name but
                        // still closes the dialog.
                        if (editDialog.validateInput()) {
                            String input = editDialog.getInput();
                            if (!StringUtils.isEmpty(input)) {
                                usernameText.setText(input);
                            }
                        } else {
                            return;
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The dialog limits the name to 6 to 20 characters, and both limits use the same
            // message string.
            tipsDialog.setMinLength(6, getString(R.string.tips_set_account_max));
            tipsDialog.setMaxLength(20, getString(R.string.tips_set_account_max));
            tipsDialog.show();
        }
        if (v.getId() == R.id.phone_register_pwd_visible_btn) {
            if (!passwordVisible) {
                // HideReturnsTransformationMethod shows the password as plain text; setSelection
                // puts the cursor back at the end after the swap.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordVisibleButton.setBackgroundResource(R.drawable.ic_psd_visible);
                passwordVisible = true;
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordVisibleButton.setBackgroundResource(R.drawable.ic_psd_invisible);
                passwordVisible = false;
            }
        } else if (v.getId() == R.id.activity_setting_login_open_btn_tv) {
            // Registration uses the label text, which may come from the edit dialog, and the user
            // id loaded in onCreate.
            if (validateInput()) {
                KeyboardUtils.hideKeyboard(this);
                registerAccount(usernameText.getText().toString(), userId, passwordInput.getText().toString());
            }
        }
    }

    public void shakeView(EditText view) {
        // Attaches five back-and-forth cycles from createShakeAnimation to the field.
        view.setAnimation(createShakeAnimation(5));
    }

    /************
     * 方法区
     */
    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     */
    public static Animation createShakeAnimation(int counts) {
        // The X offset is 10 px times the interpolator value, and CycleInterpolator(counts)
        // returns sin(2π·counts·t), so the view swings between -10 and +10 px; with counts 5 over
        // 500 ms each cycle lasts 100 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }
}

/*
 * Second step of unbinding the phone from an account: shows the account name and masked phone,
 * requests an SMS code of the unbind type, then submits the code to the edit-phone endpoint with
 * type "3". onCreate reads the stored account, builds the views and binds a VerificationCountdown
 * held on the AccountHelper instance to the get-code button. The countdown starts only after a
 * send succeeds. A successful unbind blanks the phone in the stored account JSON and opens
 * UnbindPhoneSuccessActivity with the region code. Both requests share the loadingDialog field.
 */
package com.cw.gamebox.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindPhoneActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView getCodeButton;
    private TextView nextButton;
    private TextView unbindAccountText;
    private TextView unbindPhoneText;
    private TextView tipsText;
    private EditText verifyCodeInput;
    /**
     * Region code from the "regioncode" extra, "0" by default; savedRegionCode is the copy sent
     * with both requests.
     */
    private String regionCode = "0";
    private String savedRegionCode = "0";
    private UserAccount accountInfo;
    /**
     * Raw phone number from the stored account, sent to both endpoints; maskedPhone is only the
     * displayed form.
     */
    private String phoneNumber;
    /**
     * Set only when the phone without spaces has exactly 11 characters; otherwise it stays null
     * and the phone label shows no number.
     */
    private String maskedPhone;
    private String accountName;
    /**
     * Loading dialog of the request in flight, shared by the send-code and unbind requests; each
     * request cancels the previous one before showing its own.
     */
    private PublicLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_phone);
        setPageId("15");
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
            regionCode = extras.getString("regioncode");
        }
        savedRegionCode = regionCode;
        try {
            // AccountHelper is initialised with this activity before the stored account JSON is
            // read.
            AccountHelper.init(this);
            accountInfo = new UserAccount(new JSONObject(AccountHelper.getAccountJson(this)));
            if (accountInfo != null) {
                phoneNumber = accountInfo.getPhone();
                accountName = accountInfo.getUserName();
                // Spaces are stripped before the length check and masking, e.g. "138 0000 0000"
                // becomes 11 characters and is masked with arguments 3 and 6.
                if (phoneNumber.replace(" ", "").length() == 11) {
                    maskedPhone = PayPasswordActivity.maskPhone(phoneNumber.replace(" ", ""), 3, 6);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
        // The countdown lives on the AccountHelper instance and is created only when absent, so an
        // existing one is reused; it is bound after initViews because getCodeButton is assigned
        // there.
        if (AccountHelper.getInstance(this).verificationCountdown == null) {
            AccountHelper.getInstance(this).verificationCountdown = new VerificationCountdown();
        }
        AccountHelper.getInstance(this).verificationCountdown.bindView(getCodeButton);
    }

    private void initViews() {
        setTitle(R.string.unbind_phone_title);
        setRightButtonVisibility(View.GONE);
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        getCodeButton = findViewById(R.id.btn_unbind_phone_get_verification_code);
        nextButton = findViewById(R.id.btn_unbind_phone_next);
        unbindAccountText = findViewById(R.id.txt_unbind_account);
        unbindPhoneText = findViewById(R.id.txt_unbind_phone);
        tipsText = findViewById(R.id.txt_unbind_tips);
        verifyCodeInput = findViewById(R.id.unbind_phone_edit_verification_code);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        unbindAccountText.setText(accountName);
        unbindPhoneText.setText(maskedPhone);
        // The tips text is the formatted string with the account name inserted.
        tipsText.setText(getString(R.string.unbind_phone_tips, accountName));
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed code gives the yellow look and clearing it reverts to grey; the look
                // is only visual, since validateCode still runs on click.
                if (verifyCodeInput.getText().length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    nextButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }
        };
        verifyCodeInput.addTextChangedListener(textWatcher);
    }


    @Override
    public void onClick(View v) {
        // ClickGuard throttles taps; a rejected tap does nothing.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back) {
            closePage();
        } else if (v.getId() == R.id.btn_unbind_phone_get_verification_code) {
            // A send is requested only when the account has a non-empty phone, and the raw number
            // is sent rather than the masked one.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                requestVerifyCode(phoneNumber, VerifyCodeType.UNBIND_PHONE);
            }
        } else if (v.getId() == R.id.btn_unbind_phone_next) {
            // The keyboard is hidden before validation, so it closes even when the code is empty.
            KeyboardUtils.hideKeyboard(this);
            if (validateCode()) {
                submitUnbind(phoneNumber, verifyCodeInput.getText().toString());
            }
        }
    }

    /************************************************************
     *                   线上请求相关
     ***********************************************************/

    /**
     * 提交解绑请求到接口层
     *
     * @param phoneNumber      手机号
     * @param validateCodeText 验证码
     */
    private void submitUnbind(final String phoneNumber, final String validateCodeText) {
        // No request is made once the page is finishing or destroyed.
        if (isDestroyedOrFinishing()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("regioncode", savedRegionCode);
        map.put("phone", phoneNumber);
        // editphone is sent empty and type is "3" for this unbind call to the edit-phone endpoint.
        map.put("editphone", "");
        map.put("validatecode", validateCodeText);
        map.put("type", "3");
        PublicLoadingDialog previousDialog = loadingDialog;
        if (previousDialog != null) {
            previousDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(this, ApiUrls.EDIT_PHONE, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String errorDesc) {
                // The response body is not inspected; any success blanks the stored phone and
                // opens the success page.
                hideloadingDialog(loadingDialog);
                try {
                    goToSuccess(UnbindPhoneActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isCustomError, int resultCode, String errorDesc) {
                hideloadingDialog(loadingDialog);
                if (isCustomError) {
                    AccountHelper.showToast(UnbindPhoneActivity.this, errorDesc);
                } else {
                    AccountHelper.showToast(UnbindPhoneActivity.this, R.string.string_network_error);
                }
            }

            /**
             * 关闭loadingdialog
             * @param dialog
             */
            private void hideloadingDialog(PublicLoadingDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // While the activity is finishing, both the dialog and the field are left
                    // untouched.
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
     * 请求接口层，发送验证码
     *
     * @param phoneNumber    手机号
     * @param type 发送验证码类型
     */
    private void requestVerifyCode(final String phoneNumber, final VerifyCodeType type) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("regioncode", savedRegionCode);
        map.put("phone", phoneNumber);
        // The type's code selects the kind of SMS; from onClick it is UNBIND_PHONE.
        map.put("type", type.code);
        PublicLoadingDialog previousDialog = loadingDialog;
        if (previousDialog != null) {
            previousDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(this, ApiUrls.SEND_VERIFICATION_CODE, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String errorDesc) {
                hideloadingDialog(loadingDialog);
                // The countdown starts only after the server accepts the send, then the success
                // toast is shown.
                startCountdown(type);
                AccountHelper.showToast(UnbindPhoneActivity.this, R.string.string_get_verification_code_success);
            }

            @Override
            public void onFailure(int statusCode, boolean isCustomError, int resultCode, String errorDesc) {
                hideloadingDialog(loadingDialog);
                LogUtil.e("UnbindPhoneActivity", errorDesc);
                if (isCustomError) {
                    AccountHelper.showToast(UnbindPhoneActivity.this, errorDesc);
                } else {
                    // Non-custom failures use the verification-code failure string rather than the
                    // network error string.
                    AccountHelper.showToast(UnbindPhoneActivity.this, R.string.string_get_verification_code_failue);
                }
            }

            /**
             * 关闭loadingdialog
             * @param dialog
             */
            private void hideloadingDialog(PublicLoadingDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    if (isFinishing()) {
                        return;
                    }
                    dialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    private void startCountdown(VerifyCodeType type) {
        // Only UNBIND_PHONE starts the shared countdown; other types leave the button as it is.
        if (type == VerifyCodeType.UNBIND_PHONE) {
            AccountHelper.getInstance(this).verificationCountdown.start();
        }
    }


    private void goToSuccess(Activity activity) throws JSONException {
        // Rereads the stored JSON instead of using accountInfo, blanks the phone and writes it
        // back before the success page starts; this page is not finished here.
        UserAccount account = new UserAccount(new JSONObject(AccountHelper.getAccountJson(this)));
        account.setPhone("");
        AccountHelper.saveAccountJson(this, account.toJson());
        Intent intent = new Intent(activity, UnbindPhoneSuccessActivity.class);
        intent.putExtra("regioncode", savedRegionCode);
        activity.startActivity(intent);
    }


    /********************************************************************************
     *                              方法区
     ******************************************************************************/

    /**
     * 检查验证码是否已输入
     */
    private boolean validateCode() {
        // Only emptiness is checked; any non-empty code goes on to submitUnbind.
        if (verifyCodeInput.getText() == null || verifyCodeInput.getText().toString().length() == 0) {
            showError(verifyCodeInput, getText(R.string.login_SMS_hint_input_verification_code));
            shakeView(verifyCodeInput);
            return false;
        }
        return true;
    }

    private void showError(TextView control, CharSequence errorHint) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(errorHint);
        // The red span covers the whole hint, e.g. a 10-char hint gets a span from 0 to 10.
        stringBuilder.setSpan(colorSpan, 0, errorHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        control.setError(stringBuilder);
        control.requestFocus();
    }

    public void shakeView(EditText view) {
        // Attaches five cycles of the shake built below.
        view.setAnimation(createShakeAnimation(5));
    }


    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     * @return {Animation} ：返回一个Animation对象
     */
    public static Animation createShakeAnimation(int counts) {
        // CycleInterpolator swings the 10 px offset between -10 and +10 px, counts times within
        // 500 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    /**
     * Left empty; the listeners are set in initViews.
     */
    protected void onSetupListeners() {

    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    /**
     * Nothing to load; the page works from the stored account read in onCreate.
     */
    protected void onLoadData() {

    }

    /**
     * Nothing to refresh.
     */
    @Override
    protected void onRefresh() {

    }

}

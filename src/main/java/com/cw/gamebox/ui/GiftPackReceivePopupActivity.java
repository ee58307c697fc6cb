/*
 * Shows one step of claiming a gift pack in a full-screen popup, chosen by the status of a
 * GiftRecord passed in the intent. The steps are success with the pack code, captcha or
 * exchange-code input, score confirmation, or hints to bind a phone, download the game or upgrade.
 * The launcher must first set the static listener and region code, which become this screen's
 * listener and page id. showResult fills the views and tags the submit button with the record;
 * onClick then acts on that record's status and resubmits through GiftPackReceivePopupCallback
 * with any codes entered. Failures and successes are also reported to the listener, which is
 * cleared on destroy.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.account.activity.BindingPhoneActivity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class GiftPackReceivePopupActivity extends TrackedActivity implements View.OnClickListener {

    /**
     * Static, so the launching activity can pass itself without serializing; the reference is held
     * until this screen is destroyed or the listener is set again.
     */
    private static GiftPackSelectListener resultListener;

    private TextView cancelButton, submitButton;
    private View contentLayout, inputLayout;
    private TextView titleView, contentView;
    private EditText inputEdit;
    ImageView validCodeImage;

    private GiftRecord popupData;
    /**
     * Static value from setRegionCode, used only as this screen's page id; it persists across
     * launches until it is set again.
     */
    private static String regionCode = "0";
    /**
     * Codes gathered so far. Every submit sends both, so a captcha entered earlier still travels
     * with a later exchange-code submit.
     */
    private String changeCode = "";
    private String validCode = "";

    public static void setRegionCode(String regionCode) {
        GiftPackReceivePopupActivity.regionCode = regionCode;
    }

    public static void setResultListener(GiftPackSelectListener listener) {
        GiftPackReceivePopupActivity.resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftpack_receive_popup);
        setPageId(regionCode);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        Bundle extras = getIntent().getExtras();
        // Without the GiftPackReceiveKey record there is nothing to show, so the screen closes at
        // once.
        if (extras != null) {
            if (extras.containsKey("GiftPackReceiveKey")) {
                popupData = (GiftRecord) extras.getSerializable("GiftPackReceiveKey");
                showResult(popupData);
            } else onBackPressed();
        } else onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener so it does not outlive this screen; a later launch must set
        // it again.
        if (resultListener != null) resultListener = null;
        super.onDestroy();
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.popup_btn_cancle);
        submitButton = (TextView) findViewById(R.id.popup_btn_submit);
        contentLayout = findViewById(R.id.popup_content_layout);
        titleView = (TextView) findViewById(R.id.popup_title);
        contentView = (TextView) findViewById(R.id.popup_content);
        inputLayout = findViewById(R.id.popup_input_layout);
        validCodeImage = (ImageView) findViewById(R.id.popup_validcode);
        inputEdit = (EditText) findViewById(R.id.popup_edit);
    }

    /**
     * Success view: the title and message come from fetchType 5, 6 or 10. Any other fetchType
     * leaves the title unchanged and the message empty, and a non-null server info replaces the
     * message. A non-blank pack code is appended and coloured; for example, info "OK" with code
     * "AB12" gives "OK\n礼包码: AB12" with AB12 highlighted and a copy button.
     */
    private void showReceiveSuccess(GiftRecord result) {
        validCode = "";
        inputEdit.setText("");

        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        String msg = "";
        switch (result.getFetchType()) {
            case 5:
                titleView.setText("淘号成功");
                msg = "恭喜你,淘号成功";
                break;
            case 6:
                titleView.setText("领取成功");
                msg = "恭喜你,领取成功";
                break;
            case 10:
                titleView.setText("预约成功");
                msg = "恭喜你,预约成功";
                break;
        }
        if (result.getInfo() != null) msg = result.getInfo();//使用返回的info显示msg

        if (result.getPackCode() != null && result.getPackCode().trim().length() > 0) {
            msg = msg + "\n礼包码: " + result.getPackCode();
            SpannableStringBuilder sp = new SpannableStringBuilder(msg);
            int start = msg.indexOf(result.getPackCode());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.public_main_color_2));
            sp.setSpan(colorSpan, start, start + result.getPackCode().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(sp);
            submitButton.setText("复制礼包码");
        } else {
            contentView.setText(msg);
            submitButton.setText("确定");
        }
        cancelButton.setText("返回");

    }

    /**
     * Captcha step: clears the previous code and asks for a fresh image before showing the input
     * row with the image beside it.
     */
    private void showValidCodeInput(GiftRecord data) {
        validCode = "";
        inputEdit.setText("");
        requestValidCode();

        titleView.setText("验证码");
        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        validCodeImage.setVisibility(View.VISIBLE);
        contentView.setText(data.getInfo() == null ? "请输入验证码" : data.getInfo());
        inputEdit.setHint("请输入左边验证码");
        cancelButton.setText("放弃,以后领");
        submitButton.setText("确定,继续领");
    }

    private void showScoreConfirm(GiftRecord data) {
        titleView.setText("消耗积分确认");
        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        contentView.setText(data.getInfo() == null ? "该礼包需要消耗积分" : data.getInfo());
        cancelButton.setText("放弃,以后领");
        submitButton.setText("确定,继续领");
    }

    /**
     * Bind-phone hint; in onClick, submit opens BindingPhoneActivity.
     */
    private void showBindPhoneHint(GiftRecord data) {
        titleView.setText("绑定手机");
        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        contentView.setText(data.getInfo() == null ? "该礼包需要先绑定手机" : data.getInfo());
        cancelButton.setText("稍后绑定");
        submitButton.setText("确定,去绑定");
    }

    /**
     * Download hint; in onClick, submit only closes the screen.
     */
    private void showDownloadHint(GiftRecord data) {
        titleView.setText("下载游戏");
        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        contentView.setText(data.getInfo() == null ? "该礼包需要先下载该游戏" : data.getInfo());
        cancelButton.setText("放弃");
        submitButton.setText("确定,返回下载");
    }

    /**
     * Upgrade hint; in onClick, submit shows the app update dialog without closing this screen.
     */
    private void showVersionHint(GiftRecord data) {
        titleView.setText("版本升级");
        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        contentView.setText(data.getInfo() == null ? "您的版本太旧,该礼包需要先升级新版本" : data.getInfo());
        cancelButton.setText("放弃");
        submitButton.setText("确定,去升级");
    }

    /**
     * Exchange-code step: clears only changeCode, so a validCode entered in an earlier captcha
     * step is kept, and hides the captcha image.
     */
    private void showExchangeCodeInput(GiftRecord data) {
        changeCode = "";
        inputEdit.setText("");

        titleView.setText("兑换码");
        contentLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        validCodeImage.setVisibility(View.GONE);
        contentView.setText(data.getInfo() == null ? "请输入礼包兑换码" : data.getInfo());
        inputEdit.setHint("请输入礼包兑换码");
        cancelButton.setText("放弃");
        submitButton.setText("确定");
    }

    /**
     * Ignores a null record or one with gift pack id 0. The record tagged on submitButton is what
     * onClick later switches on, so a new record here also changes what submit does. Statuses 0
     * and 7 hand the record to the listener, or toast when there is none, and then close; status 1
     * shows success and also informs the listener, so its list can mark the pack claimed; unknown
     * statuses leave the views as they are.
     */
    final void showResult(GiftRecord result) {
        if (result == null || result.getGiftPackId() == 0) return;
        submitButton.setTag(result);
        switch (result.getStatus()) {
            case 0:
                if (resultListener != null) resultListener.onSelected(result);
                else
                    GameBoxApplication.showToast(result.getInfo() == null ? "领取失败" : result.getInfo());
                onBackPressed();
                break;//失败原因
            case 1:
                showReceiveSuccess(result);
                if (resultListener != null) resultListener.onSelected(result);
                break;//领取成功
            case 2:
                showValidCodeInput(result);
                break;//输入验证码继续领取
            case 3:
                showScoreConfirm(result);
                break;//显示积分领取确认
            case 4:
                showBindPhoneHint(result);
                break;//未绑定手机
            case 5:
                showDownloadHint(result);
                break;//未下载游戏
            case 6:
                showVersionHint(result);
                break;//低于此版本才能领取
            case 7:
                if (resultListener != null) resultListener.onSelected(result);
                else
                    GameBoxApplication.showToast(result.getInfo() == null ? "对不起，您的帐号被锁定" : result.getInfo());
                onBackPressed();
                break;
            case 8:
                showExchangeCodeInput(result);
                break;//输入兑换码
            default:
                break;
        }
    }

    /**
     * @param gid         礼包id
     * @param pagecode    礼包验证码
     * @param changecode  礼包兑换码
     */
    private void submitReceive(long gid, String pagecode, String changecode) {
        // Resubmits the claim with CODE_110009, sending whatever codes are held; both may be
        // empty, as in the score-confirm step.
        Map<String, String> data = new HashMap<>();
        data.put("giftpackid", Long.toString(gid));
        data.put("validcode", pagecode);
        data.put("changecode", changecode);
        new GiftPackReceivePopupCallback(this, this, PacketConfig.CODE_110009, data);
    }

    /**
     * Asks for a new captcha, with type 2 and CODE_110024, through a new CaptchaCallback.
     */
    private void requestValidCode() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "2");
        new CaptchaCallback(this, this, PacketConfig.CODE_110024, data);
    }

    /**
     * Returns false and flags the edit box with the warning when nothing is typed. Only the length
     * is checked, so whitespace counts as input.
     */
    private boolean checkInputFilled(String emptyWarn) {
        if (inputEdit.getText() == null || inputEdit.getText().toString().length() == 0) {
            showInputError(inputEdit, emptyWarn);
            return false;
        }
        return true;
    }

    /**
     * Shows the text as the field's error, coloured red across its whole length, and moves focus
     * to the field.
     */
    private static void showInputError(TextView view, CharSequence text) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xFFFF0000);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
        ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
        view.setError(ssbuilder);
        view.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_validcode) {//获取验证码
            requestValidCode();
        } else if (v.getId() == R.id.popup_btn_cancle) {
            onBackPressed();
        } else if (v.getId() == R.id.popup_btn_submit) {
            // The tag set in showResult tells which step the submit button finishes.
            Object obj = v.getTag();
            if (obj != null && obj instanceof GiftRecord) {
                GiftRecord result = (GiftRecord) obj;
                switch (result.getStatus()) {
                    case 1://领取成功,复制礼包码
                        if (result.getPackCode() != null) {
                            // The plain-text ClipboardManager is used below API 11, where ClipData
                            // does not exist.
                            if (Build.VERSION.SDK_INT < 11) {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clip.setText(result.getPackCode()); // 复制
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("examplegiftpack", result.getPackCode());
                                clipboard.setPrimaryClip(clip);
                            }
                            GameBoxApplication.showToast(R.string.string_has_copy);
                        }
                        // Closes whether or not a code was copied.
                        onBackPressed();
                        break;
                    case 2://输入验证码继续领取
                        if (checkInputFilled("请输入验证码")) {
                            validCode = inputEdit.getText().toString();
                            submitReceive(popupData.getGiftPackId(), validCode, changeCode);
                        }
                        break;
                    case 3://显示积分领取确认
                        // Score confirmation needs no input, so it resubmits with the codes
                        // already held.
                        submitReceive(popupData.getGiftPackId(), validCode, changeCode);
                        break;
                    case 4://未绑定手机
                        // Opens phone binding and closes the popup, so that going back from
                        // binding skips this step.
                        Intent intent = new Intent(this, BindingPhoneActivity.class);
                        startActivity(intent);
                        onBackPressed();
                        break;
                    case 5://未下载游戏
                        onBackPressed();
                        break;
                    case 6://低于此版本才能领取
                        // Does not close the popup, so the same step remains after the update
                        // dialog.
                        GameBoxApplication.showUpdateDialog(this, false, true);
                        break;
                    case 8://输入码
                        // The exchange code is sent together with any validCode from an earlier
                        // captcha step.
                        if (checkInputFilled("请输入兑换码")) {
                            changeCode = inputEdit.getText().toString();
                            submitReceive(popupData.getGiftPackId(), validCode, changeCode);
                        }
                        break;
                }

            }

        }
    }
	
	
}

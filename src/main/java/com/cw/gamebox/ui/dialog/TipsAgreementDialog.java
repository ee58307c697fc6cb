/*
 * Shows a non-cancelable dialog with a fixed agreement title and notice text, followed by two
 * tappable agreement names, and reports each tap to an AgreementListener. The constructor fills in
 * all strings, and onCreate inflates the shared tips layout, binds the views and builds the body
 * from parsed HTML plus two ClickableSpans. onClick routes the two buttons. Nothing here dismisses
 * the dialog, so every listener method receives it and decides whether to close it.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * <pre>
 *     desc  : 用户协议和隐私政策对话框
 * </pre>
 */
public class TipsAgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * 标题
     **/
    private String agreementTitle;
    /**
     * 正文
     **/
    private String contentHtml;
    /**
     * 确认
     **/
    private String positiveText;
    /**
     * 取消
     **/
    private String negativeText;

    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * May be null; every callback site checks it, so taps then do nothing.
     */
    private AgreementListener listener;

    public TipsAgreementDialog(Context context, AgreementListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
        agreementTitle = "1号玩家用户协议&隐私协议";
        // Held as HTML and parsed in onCreate. The trailing sentence sits outside any p tag, so
        // the appended agreement links continue on the same line as it.
        contentHtml = "<p>1、为了更好提供游戏推荐和游戏内容浏览，发布内容、评论沟通、用户注册等相关服务，我们会根据您使用服务的具体功能需要、手机必要的用户信息（设备、账号信息、实名认证信息）；</p>" +
                "<p>2、未经您的授权，我们不会与第三方共享或对外提供您的信息；</p>" +
                "请您完整阅读并理解：";
        positiveText = "同意";
        negativeText = "不同意";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with TipsPermissonDialog and TipsUrlClickDialog, so it must
        // contain dialog_title, dialog_content and both button ids that bindViews looks up.
        this.setContentView(R.layout.dialog_permisson_tips);
        // 设置dialog的宽、高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 初始化UI
        bindViews();
        // 点击外部不可取消
        this.setCancelable(false);

        titleView.setText(agreementTitle);

        // 协议文字对应的点击事件
        SpannableString span1 = new SpannableString("《用户协议》");
        // The span covers the whole string, so any tap on the bracketed name reports
        // onUserAgreement. EXCLUSIVE_EXCLUSIVE keeps the text appended after it from joining the
        // link.
        span1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onUserAgreement(TipsAgreementDialog.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link yellow with no underline; without this override ClickableSpan
                // would use the theme's link color and underline it.
                ds.setColor(getContext().getResources().getColor(R.color.public_color_yellow));
                ds.setUnderlineText(false);
            }
        }, 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString span2 = new SpannableString("《隐私政策》");
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPrivacyPolicy(TipsAgreementDialog.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.public_color_yellow));
                ds.setUnderlineText(false);
            }
        }, 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spanned html1 = null;
        Spanned html2 = null;
        // The overload with a flag exists only from API 24 (N). Older devices use the
        // single-argument form, which parses the same way as LEGACY mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html1 = Html.fromHtml(contentHtml, Html.FROM_HTML_MODE_LEGACY);
            html2 = Html.fromHtml("和", Html.FROM_HTML_MODE_LEGACY);
        } else {
            html1 = Html.fromHtml(contentHtml);
            html2 = Html.fromHtml("和");
        }
        // Order matters: setText replaces any text, then each append adds to the end, giving
        // notice text, first link, the joining word, then the second link.
        contentView.setText(html1);
        contentView.append(span1);
        contentView.append(html2);
        contentView.append(span2);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpans, so the
        // two links would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when ClickGuard reports it not allowed, before any id check.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Only the two button ids are wired to this handler in bindViews, so these branches cover
        // every click it gets.
        if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onPositive(this);
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onNegative(this);
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void bindViews() {
        // Must run after setContentView. The casts assume these ids are TextViews or subclasses in
        // the layout.
        titleView = (TextView) this.findViewById(R.id.dialog_title);
        contentView = (TextView) this.findViewById(R.id.dialog_content);
        positiveButton = (TextView) this.findViewById(R.id.btn_dialog_positive);
        negativeButton = (TextView) this.findViewById(R.id.btn_dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * 按钮和协议链接的回调接口，用于处理界面交互操作
     *
     */
    public interface AgreementListener {

        void onUserAgreement(Dialog dialog);

        void onPrivacyPolicy(Dialog dialog);

        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);

    }
}

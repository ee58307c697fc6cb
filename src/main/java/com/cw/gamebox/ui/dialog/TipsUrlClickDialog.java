/*
 * Shows a non-cancelable dialog whose body is caller-supplied HTML, with its links turned into
 * taps reported to UrlListener instead of being opened. onCreate binds the shared tips layout,
 * sets the title and button labels, and passes the body through linkify. onClick forwards the two
 * buttons. Link and button callbacks receive the dialog, which never dismisses itself.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * <pre>
 *     desc  : 正文链接可点击的提示对话框
 * </pre>
 */
public class TipsUrlClickDialog extends Dialog implements View.OnClickListener {

    /**
     * 标题
     **/
    private String titleText;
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

    private UrlListener listener;

    public TipsUrlClickDialog(Context context,
                              String titleText,
                              String contentHtml,
                              String positiveText,
                              String negativeText,
                              UrlListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
        this.titleText = titleText;
        this.contentHtml = contentHtml;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with the agreement and permission dialogs, so the ids in bindViews
        // must exist in it.
        this.setContentView(R.layout.dialog_permisson_tips);
        // 设置dialog的宽、高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 初始化UI
        bindViews();
        // 点击外部不可取消
        this.setCancelable(false);

        titleView.setText(titleText);
        contentView.setText(linkify(contentHtml));
        // Needed so the ClickableSpans created by linkify receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
    }

    // 将HTML中的URLSpan替换为回调给监听器的可点击文字
    private SpannableStringBuilder linkify(String html) {
        // Parses with the single-argument Html.fromHtml on every API level. Empty input, or a
        // parse result that is not a SpannableStringBuilder, skips the rewrite and wraps the
        // original string, so in that case the markup is shown as literal text.
        if (!TextUtils.isEmpty(html)) {
            Spanned htmlSpan = Html.fromHtml(html);
            if (htmlSpan instanceof SpannableStringBuilder) {
                SpannableStringBuilder builder = (SpannableStringBuilder) htmlSpan;
                int end = builder.length();
                // Collects every URLSpan over the whole text; end is reused below as each span's
                // own end.
                Object[] urlSpans = builder.getSpans(0, end, URLSpan.class);
                if (urlSpans != null && urlSpans.length != 0) {
                    for (final Object span: urlSpans) {
                        // Start and end are read before removeSpan, because a removed span no
                        // longer has a position.
                        int start = builder.getSpanStart(span);
                        end = builder.getSpanEnd(span);
                        if (span instanceof URLSpan) {
                            // The href is captured in a final local so each ClickableSpan reports
                            // its own URL. For example, a link with the text "here" spans 0 to 4
                            // and becomes a ClickableSpan over 0 to 4 that passes its href to
                            // onLinkClick.
                            final String url = ((URLSpan) span).getURL();
                            // Removing the URLSpan stops the default behaviour of opening the URL,
                            // so only the listener handles the tap.
                            builder.removeSpan(span);
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (listener != null) {
                                        listener.onLinkClick(TipsUrlClickDialog.this, url);
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(getContext().getResources().getColor(R.color.public_color_yellow));
                                    ds.setUnderlineText(false);
                                }
                            };
                            // Uses the same range as the removed span, so the tappable text does
                            // not change.
                            builder.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // The builder was changed in place, so the returned object is the parsed text with
                // its spans rewritten.
                return builder;
            }
        }
        return new SpannableStringBuilder(html);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Buttons go to onPositive and onNegative; link taps reach onLinkClick through the spans
        // built in linkify.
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
        titleView = (TextView) this.findViewById(R.id.dialog_title);
        contentView = (TextView) this.findViewById(R.id.dialog_content);
        positiveButton = (TextView) this.findViewById(R.id.btn_dialog_positive);
        negativeButton = (TextView) this.findViewById(R.id.btn_dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * 按钮和正文链接的回调接口，用于处理界面交互操作
     *
     */
    public interface UrlListener {

        void onPositive(Dialog dialog);

        void onLinkClick(Dialog dialog, String url);

        void onNegative(Dialog dialog);

    }
}

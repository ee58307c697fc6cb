/*
 * Builds a centred dialog with a title, a description and two side-by-side buttons. All views are
 * set up inside the constructor through initView rather than in onCreate, so the setters can be
 * called right after construction. The window width is the screen width minus one entry of
 * AppConfig's size table, and the dialog is raised 30 dp from the centre. A button click reaches
 * the TwoButtonDialogListener only while that button shows non-blank text, so clearing a button's
 * text makes it inert.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.R;
import com.cw.gamebox.common.DeviceUtils;

/**
 * 通用的dialog，标题，描述，两个按钮
 */
public class UniversalTwoHorBtnDialog extends BaseDialog {
    private TextView descView;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    /**
     * Only the six-argument constructor fills these; the other leaves them null, and initView
     * passes the nulls to the setters, which TextView shows as empty text.
     */
    private String title, desc, rightText, leftText;
    //点击回调接口
    private TwoButtonDialogListener listener;
    /**
     * Already true when initView runs, because field initializers run before the constructor body;
     * it decides whether the window is shifted up.
     */
    private boolean centerVertically = true;

    public interface TwoButtonDialogListener {
        void onDialogRightButtonClick(UniversalTwoHorBtnDialog universalTwoHorBtnDialog, View view);

        void onDialogLeftButtonClick(UniversalTwoHorBtnDialog universalTwoHorBtnDialog, View view);
    }

    /**
     * Leaves the title, description and button texts empty, so callers fill them with the public
     * setters.
     */
    public UniversalTwoHorBtnDialog(Context context, TwoButtonDialogListener twoButtonDialogListener) {
        super(context);
        this.listener = twoButtonDialogListener;
        initView(context);
    }


    public UniversalTwoHorBtnDialog(Context context, String title, String desc, String rightText, String leftText,
                                    TwoButtonDialogListener twoButtonDialogListener) {
        super(context);
        this.listener = twoButtonDialogListener;
        this.title = title;
        this.desc = desc;
        this.leftText = leftText;
        this.rightText = rightText;
        initView(context);
    }


    /**
     * Runs from the constructor, so setContentView and findViewById happen before show(); every
     * setter below relies on the views found here.
     */
    private void initView(Context context) {
        setContentView(R.layout.dialog_btn_two);
        // When AppConfig is not yet initialised, the context must be an Activity, because it is
        // cast to one for init.
        if (!AppConfig.getInstance().isInitialized()) {
            AppConfig.getInstance().init((Activity) context);
        }

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // For example, a 1080 px screen and a size entry of 100 px give a 980 px wide dialog.
            wlp.width = AppConfig.screenWidth - AppConfig.getInstance().sizes[50];
            // 设置显示位置
            wlp.gravity = Gravity.CENTER;
            // 通过屏幕密度计算像素点
            if (centerVertically) {
                // A negative y moves the dialog up from the centre gravity; the 30 dp are
                // converted to pixels with the stored density.
                wlp.y = -DeviceUtils.dpToPx(30, AppConfig.density);
            }
            window.setAttributes(wlp);
            // With FLAG_NOT_FOCUSABLE unset, this flag marks the window as not needing the input
            // method, so it can be placed over the soft keyboard.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        descView = (TextView) findViewById(R.id.dialog_two_tv_desc);
        titleView = (TextView) findViewById(R.id.dialog_two_text_title);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();
                if (id == R.id.btn_right) {
                    // The text is trimmed before the blank check, so a label made only of spaces
                    // also blocks the callback.
                    if (!TextUtils.isEmpty(rightButton.getText().toString().trim())) {
                        listener.onDialogRightButtonClick(UniversalTwoHorBtnDialog.this, v);
                    }
                } else if (id == R.id.btn_left) {
                    if (!TextUtils.isEmpty(leftButton.getText().toString().trim())) {
                        listener.onDialogLeftButtonClick(UniversalTwoHorBtnDialog.this, v);
                    }
                }
            }
        };


        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(onClickListener);
        leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(onClickListener);

        // Applies the constructor strings through the same setters callers use; with the
        // two-argument constructor all of them are null.
        setTitle(title);
        setDescText(desc);
        setRightText(rightText);
        setLeftText(leftText);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setDescText(CharSequence desc) {
        descView.setText(desc);
    }

    /**
     * Both setTitle overrides write to the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

}

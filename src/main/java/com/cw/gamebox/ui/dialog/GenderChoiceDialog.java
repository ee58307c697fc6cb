/*
 * Shows a three-button gender picker. The male and female taps pass the matching constant,
 * together with the dialog, to the listener, and the cancel tap closes the dialog. The listener
 * receives the dialog so it can dismiss it after handling the choice.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cw.gamebox.R;

/**
 * 性别选择框：男（1）、女（2）、取消。选中后回调监听器，由监听器关闭对话框；取消直接关闭。
 */
public class GenderChoiceDialog extends BaseDialog implements View.OnClickListener {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public interface OnGenderSelectedListener {
        void onGenderSelected(Dialog dialog, int gender);
    }

    private final OnGenderSelectedListener listener;

    public GenderChoiceDialog(Context context, OnGenderSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gender_choice);
        findViewById(R.id.btn_gender_male).setOnClickListener(this);
        findViewById(R.id.btn_gender_female).setOnClickListener(this);
        findViewById(R.id.btn_gender_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gender_male) {
            select(GENDER_MALE);
        } else if (v.getId() == R.id.btn_gender_female) {
            select(GENDER_FEMALE);
        } else {
            // Only the cancel button reaches this branch, as it is the third view given this click
            // listener.
            dismiss();
        }
    }

    /**
     * With a listener the dialog stays open until the listener dismisses it; without one the tap
     * just closes the dialog and the choice goes nowhere.
     */
    private void select(int gender) {
        if (listener != null) {
            listener.onGenderSelected(this, gender);
        } else {
            dismiss();
        }
    }
}

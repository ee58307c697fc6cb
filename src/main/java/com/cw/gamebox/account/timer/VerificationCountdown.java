/*
 * Runs a 60-second countdown on a send-code button. start() resets the seconds and runs an Android
 * CountDownTimer. Each tick shows the remaining seconds on the last bound view and disables it;
 * the finish restores the saved idle text and enables it. The count lives here while the button is
 * held only weakly, so a recreated page rebinds its new button and picks up the running count.
 */
package com.cw.gamebox.account.timer;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import android.widget.TextView;

import com.cw.gamebox.R;

/**
 * 获取短信验证码按钮的倒计时。对象由调用方长期持有（AccountHelper / GameBoxApplication），
 * 页面重建时只需 bindView 新的按钮，正在进行的倒计时会继续显示在新按钮上。
 */
public class VerificationCountdown {

    private static final long TOTAL_MILLIS = 60 * 1000L;
    private static final long INTERVAL_MILLIS = 1000L;

    private WeakReference<TextView> viewRef;
    private CharSequence idleText;
    private CountDownTimer timer;
    /**
     * Zero means idle; bindView uses it to choose between showing the count and saving the idle
     * text.
     */
    private int secondsLeft = 0;

    /** 绑定显示倒计时的按钮；倒计时进行中时按钮立即显示剩余秒数并不可点 */
    public void bindView(TextView view) {
        viewRef = new WeakReference<>(view);
        if (secondsLeft > 0) {
            showSeconds();
        } else {
            // Idle text is saved only when no countdown runs.
            idleText = view.getText();
            view.setEnabled(true);
        }
    }

    /** 验证码发送成功后开始 60 秒倒计时，结束前按钮不可点 */
    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        secondsLeft = (int) (TOTAL_MILLIS / INTERVAL_MILLIS);
        showSeconds();
        timer = new CountDownTimer(TOTAL_MILLIS, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59001 ms left gives (59001 + 999) / 1000 = 60, and 58999 gives 59.
                secondsLeft = (int) ((millisUntilFinished + INTERVAL_MILLIS - 1) / INTERVAL_MILLIS);
                showSeconds();
            }

            @Override
            public void onFinish() {
                secondsLeft = 0;
                timer = null;
                TextView view = viewRef == null ? null : viewRef.get();
                if (view != null) {
                    view.setText(idleText);
                    view.setEnabled(true);
                }
            }
        };
        timer.start();
    }

    private void showSeconds() {
        TextView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.setEnabled(false);
            view.setText(view.getContext().getString(R.string.account_countdown_format, secondsLeft));
        }
    }
}

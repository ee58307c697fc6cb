/*
 * Shows a centred tip with a title, content text and a date range, and passes the confirm and
 * cancel taps to an OnTipsActionListener. The constructor only stores the strings; onCreate fills
 * the views and builds the date range text. The dialog never closes itself on a button tap: it
 * hands itself to the listener, which decides what to do.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SDKActivityTipsDialog extends Dialog implements View.OnClickListener {

    private OnTipsActionListener listener;
    private String title;
    private String content;
    private String startDate;
    private String endDate;

    private TextView titleView;
    private TextView contentView;
    private TextView dateView;

    public SDKActivityTipsDialog(Context context, String title, String content,
                                 String startDate, String endDate, OnTipsActionListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
        this.title = title;
        this.content = content;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sdk_activity_tips);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        initViews();
        setCancelable(true);
        titleView.setText(title);
        contentView.setText(content);
        // Each date is parsed with the yyyy年MM月dd日 pattern. A date in the current year is shown as
        // MM-dd and one in any other year as yy-MM-dd. If parsing fails, the raw string is shown
        // unchanged. A missing start becomes the fixed word 现在, and a missing end leaves out both
        // the separator and the end part.
        String dateStr = "";
        // The current year is read before the calendar is reused for each parsed date, so both
        // comparisons are made against today's year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        if (!TextUtils.isEmpty(startDate)) {
            try {
                Date startDateObj = TimeUtil.parse(startDate, "yyyy年MM月dd日").getTime();
                calendar.setTime(startDateObj);
                if (year != calendar.get(Calendar.YEAR)) {
                    dateStr += TimeUtil.format(startDateObj, "yy-MM-dd");
                } else {
                    dateStr += TimeUtil.format(startDateObj, "MM-dd");
                }
            } catch (ParseException e) {
                dateStr += startDate;
            }
        } else {
            dateStr += "现在";
        }
        // For example, a start in the current year and an end in the next year produce MM-dd 至
        // yy-MM-dd.
        if (!TextUtils.isEmpty(endDate)) {
            dateStr += " 至 ";
            try {
                Date endDateObj = TimeUtil.parse(endDate, "yyyy年MM月dd日").getTime();
                calendar.setTime(endDateObj);
                if (year != calendar.get(Calendar.YEAR)) {
                    dateStr += TimeUtil.format(endDateObj, "yy-MM-dd");
                } else {
                    dateStr += TimeUtil.format(endDateObj, "MM-dd");
                }
            } catch (ParseException e) {
                dateStr += endDate;
            }
        }
        dateView.setText(dateStr);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Neither branch dismisses the dialog; closing it is left to the listener, which receives
        // the dialog.
        if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onCancel(this);
            }
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        dateView = findViewById(R.id.dialog_date);
        findViewById(R.id.btn_dialog_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
    }

    public interface OnTipsActionListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }

}

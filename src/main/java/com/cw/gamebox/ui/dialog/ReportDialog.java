/*
 * Collects a content report: a reason chosen from caller-supplied strings plus an optional
 * explanation, posted together with a type id, an info id and a region code. showWithReasons
 * stores these values and rebuilds the radio buttons when the group already exists. On the first
 * showing the group is null, so onCreate builds the buttons instead. Submit reads the checked
 * button's text as the label and sends it through submitReport, where the submitting flag blocks
 * overlapping requests until the callback clears it. dismiss resets the checks and the explanation
 * so one instance can be reused.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportDialog extends Dialog implements View.OnClickListener{
    private long infoId;
    private int typeId;
    private String regionCode;
    private RadioGroup reasonGroup;
    private EditText explainEdit;
    /**
     * 说明文字最大字数配置
     */
    private final int explainMaxLength = 100;
    private PublicLoadingDialog loadingDialog;
    /**
     * Set when a request starts and cleared only inside the callback's dismissLoading, so taps
     * made while a report is in flight return at once.
     */
    private boolean submitting = false;
    private String[] reasons = null;
    /**
     * Indexed like reasons. It holds a button for every entry, including empty reasons that were
     * never added to the group, and those can never be checked.
     */
    private RadioButton[] reasonButtons;

    public ReportDialog(Context context) {
        super(context, R.style.AlertDialogBottom);
    }

    public void showWithReasons(int typeId, long infoId, String[] reasons, String regionCode) {
        this.typeId = typeId;
        this.infoId = infoId;
        this.reasons = reasons;
        this.regionCode = regionCode;
        // On the first call the group is still null and the buttons are built in onCreate, which
        // super.show triggers. Later calls clear the old buttons and build new ones here.
        if (reasonGroup != null && reasons != null) {
            reasonGroup.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            reasonButtons = new RadioButton[this.reasons.length];
            for (int i = 0; i < this.reasons.length; ++i) {
                String reason = this.reasons[i];
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.view_report_reason_radio, reasonGroup, false);
                rb.setText(reason);
                // Each button's id is its index in reasons, so the ids are 0, 1, 2 and so on.
                rb.setId(i);
                // An empty reason still fills its array slot but stays out of the group, so it is
                // never shown and never selectable.
                if (!TextUtils.isEmpty(reason)) {
                    reasonGroup.addView(rb);
                    RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                    // A 10 dp gap separates the options; dpToPx turns it into 20 px at a density
                    // of 2.0.
                    lp.topMargin = dpToPx(10);
                    rb.setLayoutParams(lp);
                }
                reasonButtons[i] = rb;
            }
        }
        super.show();
    }

    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        if (reasonButtons != null) {
            // clearCheck resets the group's selection, and the loop also unchecks every stored
            // button, so a later showing starts with nothing selected.
            reasonGroup.clearCheck();
            for (RadioButton rb : reasonButtons) {
                rb.setChecked(false);
            }
        }
        explainEdit.setText("");
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        initViews();
        setCancelable(true);

        // reasons is set here only when the first showing came through showWithReasons; otherwise
        // no buttons are built.
        if (reasons != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            reasonButtons = new RadioButton[reasons.length];
            for (int i = 0; i < reasons.length; ++i) {
                String reason = reasons[i];
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.view_report_reason_radio, reasonGroup, false);
                rb.setText(reason);
                rb.setId(i);
                if (!TextUtils.isEmpty(reason)) {
                    reasonGroup.addView(rb);
                    RadioGroup.LayoutParams lp2 = (RadioGroup.LayoutParams) rb.getLayoutParams();
                    lp2.topMargin = dpToPx(10);
                    rb.setLayoutParams(lp2);
                }
                reasonButtons[i] = rb;
            }
        }
    }

    private void initViews() {
        reasonGroup = findViewById(R.id.rg_report_origin);
        explainEdit = findViewById(R.id.edit_explanation);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_sibmit).setOnClickListener(this);
    }

    /**
     * Both label and reason may be empty strings: the label is empty when there were no reason
     * buttons, and the reason is empty when no explanation was typed.
     */
    private void submitReport(final String label, final String reason) {
        if (submitting) return;
        submitting = true;
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(getContext());
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("infoid", Long.toString(infoId));
        params.put("typeid", Integer.toString(typeId));
        params.put("label", label);
        params.put("reason", reason);
        params.put("regioncode", regionCode);
        HttpClient.request(getContext(), ApiUrls.SUBMIT_REPORT, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String subCode) {
                dismissLoading();
                GameBoxApplication.showToast("您已经成功提交举报");
                ReportDialog.this.dismiss();
            }

            @Override
            public void onFailure(int code, boolean showError, int showMode, String errMsg) {
                dismissLoading();
                LogUtil.e("ReportDialog", errMsg);
                if(showError) {
                    GameBoxApplication.showToast(errMsg);
                }
            }

            private void dismissLoading() {
                submitting = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(!ClickGuard.isClickAllowed()) {
            return;
        }
        if(v.getId() == R.id.btn_left) {
            dismiss();
        }else if (v.getId() == R.id.btn_sibmit) {
            String reason = "";
            String label = "";
            boolean chosen = false;
            // If there are no buttons at all (null or zero length), the choice requirement is
            // waived and the report goes out with an empty label.
            if (reasonButtons != null && reasonButtons.length > 0) {
                for (int i = 0; i < reasonButtons.length; ++i) {
                    RadioButton rb = reasonButtons[i];
                    if (rb.isChecked()) {
                        chosen = true;
                        label = rb.getText().toString();
                        break;
                    }
                }
            } else {
                chosen = true;
            }
            if (chosen) {
                boolean emptyExplain = explainEdit.getText().length() == 0;
                // The explanation is optional. At most 100 characters is accepted, so 101
                // characters shows a toast and sends nothing.
                if (!emptyExplain) {
                    if (explainEdit.getText().length() > explainMaxLength) {
                        GameBoxApplication.showToast("说明文字不宜过长");
                        return;
                    }
                    reason = explainEdit.getText().toString();
                }
                submitReport(label, reason);
            } else {
                GameBoxApplication.showToast("请选择一个您要举报的理由");
            }
        }
    }

    /**
     * applyDimension multiplies the dp value by the display density and the cast truncates the
     * result: 10 dp at a density of 2.75 gives 27.5, which becomes 27.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

}

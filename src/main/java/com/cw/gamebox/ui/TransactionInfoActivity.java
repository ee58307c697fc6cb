/*
 * Shows the details of one recharge or expense record passed in the intent. The passed record is
 * bound at once. Then, if the user is signed in, TRANSACTION_DETAIL is requested and the response
 * is re-bound over it. The record type picks the page id and title and decides whether the
 * pay-type and bill rows are shown. onResume repeats the login check and reloads when the token
 * has changed.
 */
package com.cw.gamebox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.TimeUtil;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.model.TransactionRecord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows a single transaction; all data arrives through the intent and one detail request.
 */
public class TransactionInfoActivity extends BaseActivity2 {

    private TextView statusView;
    private TextView ecoinView;
    private TextView titleView;
    private TextView nameView;
    private View payTypeLine;
    private View payTypeLayout;
    private TextView payTypeView;
    private View billLine;
    private View billLayout;
    private TextView billView;
    private TextView orderNumView;
    private TextView timeView;

    private String userToken;

    /**
     * Starts as the intent's record and is replaced by each parsed response; its order number and
     * type drive reloads in onResume.
     */
    private TransactionRecord record;

    /**
     * True from loadRecordDetail until the detail callback runs; stopLoadingIfIdle hides loading
     * only when it is false.
     */
    private boolean isRequesting = false;

    private boolean resumed = false;

    private String regionCode = "0";

    /**
     * Region code from the last successful detail response; stays "0" until one arrives.
     */
    private String lastResponseTag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_info);
        setPageId("32");
        setSecondRightButtonVisibility(View.GONE);

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")) {
                String temp = bundle.getString("regioncode");
                if (temp != null) {
                    regionCode = temp;
                }
            }

            if (bundle.containsKey("transactioninfokey")) {
                // If the extra holds no record, nothing is bound and the toast below reports the
                // problem.
                record = (TransactionRecord) bundle.getSerializable("transactioninfokey");
                if (record != null) {
                    int type = record.getType();
                    // 1 is a recharge, 2 an expense
                    if (type == 1) {
                        // Types other than 1 and 2 match neither branch, so they keep page id 32,
                        // the default title and the layout's row visibility.
                        setPageId("32");
                        setTitle(R.string.recharge_record);

                        payTypeLine.setVisibility(View.VISIBLE);
                        payTypeLayout.setVisibility(View.VISIBLE);

                        billLine.setVisibility(View.VISIBLE);
                        billLayout.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        setPageId("33");
                        setTitle(R.string.expenses_record);

                        payTypeLine.setVisibility(View.GONE);
                        payTypeLayout.setVisibility(View.GONE);

                        billLine.setVisibility(View.GONE);
                        billLayout.setVisibility(View.GONE);
                    }

                    // Binding now shows the intent data right away; the server reply overwrites it
                    // later.
                    bindRecord(record);
                }
            }
        }

        userToken = UserSession.getToken(this);
        if (StringUtils.isEmpty(userToken)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            if (record != null) {
                // resumed is still false during onCreate, so loading is always shown here.
                if (!resumed) {
                    showLoading();
                }
                loadRecordDetail(record.getOrderNum(), record.getType());
            } else {
                GameBoxApplication.showToast("数据异常");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!userToken.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                if (!resumed) {
                    showLoading();
                }
                // Reloads with the current record's order number and type, which after a reply
                // come from the server's record.
                loadRecordDetail(record.getOrderNum(), record.getType());
            }
            userToken = UserSession.getToken(this);
        } else {
            // Only later resumes close the page on logout; the first resume is covered by
            // onCreate's check.
            if (resumed && UserSession.isLoggedOut(this)) {
                closePage();
            }
        }
        resumed = true;
    }

    protected void onPrepare() {

    }

    protected void onSetupViews() {

    }

    protected void onSetupListeners() {

    }

    private void initViews() {
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        // Default title; onCreate replaces it for types 1 and 2.
        setTitle(R.string.recharge_record);

        statusView = (TextView) findViewById(R.id.item_status);
        ecoinView = (TextView) findViewById(R.id.item_ecoin);
        titleView = (TextView) findViewById(R.id.item_title);
        nameView = (TextView) findViewById(R.id.item_name);
        payTypeLine = findViewById(R.id.item_pay_type_line);
        payTypeLayout = findViewById(R.id.item_pay_type_layout);
        payTypeView = (TextView) findViewById(R.id.item_pay_type);
        billLine = findViewById(R.id.item_bill_line);
        billLayout = findViewById(R.id.item_bill_layout);
        billView = (TextView) findViewById(R.id.item_bill);
        orderNumView = (TextView) findViewById(R.id.item_order_num);
        timeView = (TextView) findViewById(R.id.item_time);
    }

    /**
     * Ignores null and otherwise makes the given record current. Type 1 gets a "+" prefix, type 2
     * gets "-", and any other type gets none; for example, type 2 with 50 ecoin shows "-50". Null
     * text fields become empty strings, the bill is followed by 元, and a null time leaves the time
     * blank.
     */
    private void bindRecord(TransactionRecord record) {
        if (record != null) {
            this.record = record;

            int status = record.getStatus();
            String statusText = "";
            // Unlisted status values fall to the default label rather than leaving the old text.
            switch (status) {
                case -1:
                    statusText = "交易失败";
                    break;
                case 0:
                    statusText = "等待支付";
                    break;
                case 1:
                    statusText = "交易成功";
                    break;
                default:
                    statusText = "未知状态";
            }
            statusView.setText(statusText);

            String prefix = "";
            if (record.getType() == 1) {
                prefix = "+";
            } else if (record.getType() == 2) {
                prefix = "-";
            }

            nameView.setText(record.getName() == null ? "" : record.getName());
            ecoinView.setText(prefix + record.getEcoin());
            titleView.setText(record.getTitle() == null ? "" : record.getTitle());
            payTypeView.setText(record.getPayType() == null ? "" : record.getPayType());
            billView.setText(record.getBill() + "元");
            orderNumView.setText(record.getOrderNum() == null ? "" : record.getOrderNum());
            if (record.getTime() != null) {
                timeView.setText(TimeUtil.format(record.getTime(), "yyyy-MM-dd HH:mm"));
            } else {
                timeView.setText("");
            }
        }
    }

    private void requestRecordDetail(String orderNum, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("ordernum", orderNum);
        // The record type is sent as "flag" along with the order number.
        params.put("flag", Integer.toString(type));

        HttpClient.request(this, ApiUrls.TRANSACTION_DETAIL, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String responseRegionCode) {
                onRequestFinished();
                lastResponseTag = responseRegionCode;

                // A reply that is not a JSONObject leaves the current binding unchanged.
                if (data instanceof JSONObject) {
                    TransactionRecord record = new TransactionRecord((JSONObject) data);
                    bindRecord(record);
                }
            }

            @Override
            public void onFailure(int errorCode, boolean isBusinessError, int serverCode, String message) {
                onRequestFinished();
                LogUtil.e("TransactionInfoActivity", message);

                // Only business errors are shown; the intent data stays on screen after any
                // failure.
                if (isBusinessError) {
                    GameBoxApplication.showToast(message);
                }
            }

            // Clears the flag before the idle check so the loading view is hidden on both paths.
            private void onRequestFinished() {
                isRequesting = false;
                stopLoadingIfIdle();
            }
        });
    }

    private void loadRecordDetail(String orderNum, int type) {
        // The flag is set before the request so its callback is what clears it.
        isRequesting = true;
        requestRecordDetail(orderNum, type);
    }

    private void stopLoadingIfIdle() {
        if (!isRequesting) {
            hideLoading();
        }
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }
}

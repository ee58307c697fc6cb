/*
 * Handles the tap on a push message by reading up to three string extras: "param", "url" and
 * "transmission". Only the first non-empty one, in that order, is used. When MainActivity.running
 * is set, that value is opened directly through Navigator. Otherwise it is passed to
 * SplashActivity so the app starts normally first. In both cases this activity finishes at once
 * and shows nothing of its own.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.gson.MsgModel;
import com.cw.gamebox.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 个推点击消息任务接收Activity
 */
public class GTPushTaskActivity extends BaseActivity.SlideBaseActivity {

    public static long pushTime;
    public static List<MsgModel> msgList = new ArrayList<MsgModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.reportForeground(this, "53");
        String url = null;
        String param = null;
        LogUtil.d("GTPushTaskActivity", getPackageName());
        String gtExtend = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("param") && bundle.getString("param") != null) {
                param = bundle.getString("param");
                LogUtil.d("GTPushTaskActivity", "GTPushTaskActivity#param=" + param);
            }
            if (bundle.containsKey("url") && bundle.getString("url") != null) {
                url = bundle.getString("url");
                LogUtil.d("GTPushTaskActivity", "GTPushTaskActivity#url=" + url);
            }
            if (bundle.containsKey("transmission") && bundle.getString("transmission") != null) {
                gtExtend = bundle.getString("transmission");
                LogUtil.d("GTPushTaskActivity", "GTPushTaskActivity#transmission=" + gtExtend);
            }
        }
        // With the main screen already up, the payload opens in place. "param" and "transmission"
        // go through the same Navigator.open overload, while a bare url is opened as a web page.
        if (MainActivity.running) {
            if (!TextUtils.isEmpty(param)) {
                Navigator.open(GTPushTaskActivity.this, param);
            } else if (!TextUtils.isEmpty(url)) {
                Navigator.open(GTPushTaskActivity.this, null, null, Navigator.TYPE_WEB, url, "0");
            } else if (!TextUtils.isEmpty(gtExtend)) {
                Navigator.open(GTPushTaskActivity.this, gtExtend);
            }
            finish();
        } else {
            // On the cold-start path the chosen value is renamed to "gtpushparamkey" or
            // "gtpushurlkey" for SplashActivity, while "transmission" keeps its key. If all three
            // are empty, SplashActivity still starts, with no extra.
            Intent intent = new Intent(GTPushTaskActivity.this, SplashActivity.class);
            if (!TextUtils.isEmpty(param)) {
                LogUtil.d("GTPushTaskActivity", param);
                intent.putExtra("gtpushparamkey", param);
            } else if (!TextUtils.isEmpty(url)) {
                LogUtil.d("GTPushTaskActivity", url);
                intent.putExtra("gtpushurlkey", url);
            } else if (!TextUtils.isEmpty(gtExtend)) {
                LogUtil.d("GTPushTaskActivity", gtExtend);
                intent.putExtra("transmission", gtExtend);
            }
            startActivity(intent);
            finish();
        }
    }
}

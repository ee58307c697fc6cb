/*
 * Forwards its launch to SplashActivity. It schedules a foreground report for page "18", logs the
 * package name, passes the incoming data URI along unchanged and finishes, so it never stays on
 * the back stack.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.ui.base.ForegroundMonitor;

public class AddDownloadTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForegroundMonitor.scheduleForegroundReport("18");
        LogUtil.i("AddDownloadTaskActivity", getPackageName());
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }


}

/*
 * Handles launches from push messages: it reads the param query parameter from the Intent's data
 * URI. If MainActivity is running, it passes param to Navigator.open; otherwise it starts
 * SplashActivity with param as an extra. It finishes itself in both cases.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.ui.base.BaseActivity;

/**
 * <p>描述：讯鸽插件任务</p>
 *
 */

public class XGPushTaskActivity extends BaseActivity.SlideBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BaseActivity.reportForeground(this, "53");
    LogUtil.d("XGPushTaskActivity", getPackageName());

    String param = null;

    Intent intent = getIntent();
    Uri uri = intent.getData();
    if (uri != null) {
      param = uri.getQueryParameter("param");
    }
    LogUtil.d("XGPushTaskActivity", "XGPushTaskActivity#param=" + param);
    // A missing or empty param opens nothing here, and in the splash path the extra is simply left
    // off.
    if (MainActivity.running) {
      if (!TextUtils.isEmpty(param)) {
        Navigator.open(this, param);
      }
      finish();
    } else {
      // 启动闪屏
      Intent splashIntent = new Intent(this, SplashActivity.class);
      if (!TextUtils.isEmpty(param)) {
        splashIntent.putExtra("xgpushparamkey", param);
      }
      startActivity(splashIntent);
      finish();
    }
  }

}

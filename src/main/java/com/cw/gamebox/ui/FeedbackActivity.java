/*
 * Shows the feedback page in a WebView. The page address is the application's location detail,
 * with the app's request parameters appended as a "content" query value. When the location detail
 * is empty nothing is loaded, and the page stays blank apart from its title.
 */
package com.cw.gamebox.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.request.RequestParams;
import com.cw.gamebox.ui.base.TrackedActivity;

/**
* Title: FeedbackActivity.java</br>
* Description:意见反馈</br>
*/
public class FeedbackActivity extends TrackedActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setPageId("20");
	    
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		TextView title = (TextView) findViewById(R.id.public_subView_top_title_id);
		title.setText(R.string.feedback_title);
		WebView webView = (WebView) findViewById(R.id.freeback_webview_id);
		// Cache is off, so the page is fetched from the network on each visit.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		LogUtil.d("FeedbackActivity", GameBoxApplication.getInstance().getLocationDetail());
		String locationDetail=GameBoxApplication.getInstance().getLocationDetail();
		// JavaScript and the custom WebViewClient are only set up when there is an address to
		// load.
		if(!TextUtils.isEmpty(locationDetail)) {
			webView.getSettings().setJavaScriptEnabled(true);
			String content = RequestParams.buildQueryString(this);
			LogUtil.d("FeedbackActivity", content);
			// The query string is inserted exactly as built: location "X" and content "Y" give
			// "X?content=Y".
			webView.loadUrl(String.format("%s?content=%s", locationDetail, content));
			webView.setWebViewClient(new FeedbackWebViewClient(this));
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		// The back button is handled only when InitThreadLauncher.startOnce() returns true.
		if (InitThreadLauncher.startOnce()) {
			if (v.getId() == R.id.btn_public_topbar_back) {
				onBackPressed();
			}
		}
	}
}

/*
 * Screen that shows one web page in a WebView inside a pull-to-refresh layout. start() packs the
 * URL, region code and optional post content into the intent that onCreate reads. onRefresh,
 * called from onCreate and by the pull gesture, loads the page the first time, either as a plain
 * GET or as a POST of a form-encoded "content" field, and only reloads it afterwards. The back key
 * first stops a running load, then steps back through the page history, and only then leaves the
 * screen. pageId2 is static, so setPageId2 must be called before the activity is created for its
 * value to be used.
 */
package com.cw.gamebox.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.base.TrackedActivity;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout.OnRefreshListener;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.example.ewansocialsdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class WebActivity extends TrackedActivity implements View.OnClickListener,
		OnRefreshListener {
	
	/**
	 * Read once in onCreate as the tracking page id; it keeps its last value for every later
	 * instance.
	 */
	private static String pageId2 = "0";
		
	private String 			regionCode = "0";
	private String			extraCode = "0";
	SwipeRefreshLayout 		refreshLayout;
	private WebView	webView;	
	TipsDialog				tipsDialog;
	TextView				titleText;	
    private String      	pageUrl;
    private String postContent;
	
    
	public static void setPageId2(String pid) {
		pageId2 = pid;
	}

	/**
	 * Opens url with the extras onCreate reads; postContent, when not null, is posted to url.
	 * The last two arguments have no counterpart in this screen and are not used.
	 */
	public static void start(Context context, String url, String regionCode, String postContent, int unusedId, boolean unusedFlag) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("weburlkey", url);
		intent.putExtra("regioncode", regionCode);
		if (postContent != null) {
			intent.putExtra("postcontentkey", postContent);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setPageId(pageId2);


		Bundle bundle = getIntent().getExtras();
		// Without extras, regionCode keeps "0" and neither URL nor post content is set.
		if (bundle != null) {
			if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null){
				regionCode = bundle.getString("regioncode");
			}
			
			if(bundle.containsKey("postcontentkey")){//要发送的帖子内容
				postContent = bundle.getString("postcontentkey");
			}
			if(bundle.containsKey("weburlkey"))
				pageUrl = bundle.getString("weburlkey");
		}

		initViews();
		// Nothing is loaded on create when no URL was passed.
		if(pageUrl!=null)
            onRefresh();

	}
	/**
	 * 初始化控件	
	 */
	@SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
	private void initViews(){
		titleText =(TextView)findViewById(R.id.topbar_title);
		// The title is replaced only when there is post content to send.
		if (!StringUtils.isEmpty(postContent)) {
			titleText.setText(getString(R.string.game_hot_posts));
		}
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
		webView = (WebView)findViewById(R.id.webview);
		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
	    webView.getSettings().setSaveFormData(true);
	    webView.getSettings().setPluginState(WebSettings.PluginState.ON);//插件
	    webView.getSettings().setPluginsEnabled(true);
	    // File access is off and JavaScript on; with the app cache off and LOAD_NO_CACHE, every
	    // load and reload goes to the network.
	    webView.getSettings().setAllowFileAccess(false); 
	    webView.getSettings().setJavaScriptEnabled(true);            //支持js 
	    webView.getSettings().setAppCacheEnabled(false);//关闭缓存
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
        
        // The chrome client and the URL client both get this activity so they can update its
        // views.
        webView.setWebChromeClient(new WebChromeTitleClient(this));
        webView.setWebViewClient(new WebUrlLoadClient(this));
	}
	 /**
     * 加载网页
     */
    @Override
    public void onRefresh() {
    	// A page that is already present is not loaded again, only reloaded.
    	if (webView.getUrl() != null && !webView.getUrl().isEmpty()) {//已经加载过则不再加载 
    		webView.reload();
    	}else {
    		if (postContent != null && !postContent.isEmpty()) {//有要发送的帖子数据
    			// The body is "content=" plus the URL-encoded text, for example "a b" gives
    			// "content=a+b", sent as UTF-8 bytes.
    			StringBuilder postData = new StringBuilder();
    			byte[] post = null;
    			try {
    				postData.append("content").append("=").append(URLEncoder.encode(postContent, "UTF-8"));
    				post = postData.toString().getBytes("UTF-8");
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    				postData.append("content").append("=").append(URLEncoder.encode(postContent));
    				post = postData.toString().getBytes();
    			}		
    			// postUrl sends the bytes as the POST body to the same URL that a plain load would
    			// use.
    			webView.postUrl(pageUrl, post);
    		} else 
    			webView.loadUrl(pageUrl);	
    	}
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_public_topbar_close){
			this.onBackPressed();
	
		} 
		
	}
	
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) { 
	    // Only the first down event of the back key is handled here; key releases, repeats and
	    // other keys go to the default handling.
	    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) { 
	    		
	    	// While the layout shows refreshing, back stops the load and is consumed without
	    	// leaving.
	    	if(refreshLayout.isRefreshing() ){
	    			webView.stopLoading();
	    	}
	    	else if(webView.canGoBack())
	    		webView.goBack();
	    	else  
	    		return super.dispatchKeyEvent(event);
	    }else
	    	return super.dispatchKeyEvent(event);
		
	    // Returning true consumes the back press that stopped loading or went back in history.
	    return true;
	}
	
	static android.content.pm.ActivityInfo findBrowserActivity(Context context) {
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		
		intent.setDataAndType(Uri.parse("http://"), null);

		List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 32);

		ActivityInfo browserActivityInfo = null;
		
		int listSize = resolveInfoList.size();
		// Only the first matching activity is used; null is returned when none resolves.
		if(listSize > 0) {
			ResolveInfo resolveInfo = resolveInfoList.get(0);
			browserActivityInfo = resolveInfo.activityInfo;
			String pkgName = browserActivityInfo.packageName;
			String actionName = browserActivityInfo.name;
		}

		return browserActivityInfo;
	}
    

}

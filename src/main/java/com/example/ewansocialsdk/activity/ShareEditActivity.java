/*
 * Screen where the user edits share text before posting to QQ Zone, Tencent Weibo, Sina Weibo or
 * WeChat Moments. onCreate picks a landscape or portrait layout from AppConfig.orientation. It
 * then calls initViews, which reads the share type and account extras from the intent and fills
 * the text box, and initShareData, which finds that platform's app credentials, initialises its
 * SDK and sets the thumbnail. The right title-bar button builds the final text, link and image URL
 * and hands them, with a listener, to the chosen platform's share call. The left button reports
 * code 100 and closes.
 */
package com.example.ewansocialsdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.share.ShareType;
import com.example.ewansocialsdk.base.BaseActivity;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.ScreenInfo;
import com.example.ewansocialsdk.util.StringUtils;
import com.example.ewansocialsdk.common.ViewIds;
import com.example.ewansocialsdk.api.InitInfoStore;
import com.example.ewansocialsdk.image.ImageLoader;
import com.example.ewansocialsdk.model.PlatformParams;
import com.example.ewansocialsdk.model.SharePlatform;
import com.example.ewansocialsdk.callback.ShareSdkInitializer;
import com.example.ewansocialsdk.qq.QqPlatform;
import com.example.ewansocialsdk.sinaweibo.SinaShareManager;
import com.example.ewansocialsdk.txweibo.TxWeiboPlatform;
import com.example.ewansocialsdk.weixin.WeixinPlatform;
import com.example.ewansocialsdk.widget.TitleBarLayout;

import java.util.List;

import com.cw.gamebox.common.BitmapUtils;
import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;

/**
 * 分享编辑页面
 *
 */
public class ShareEditActivity extends BaseActivity implements
        View.OnClickListener {

    protected static final String TAG = ShareEditActivity.class
            .getSimpleName();

    private FrameLayout rootLayout;
    /** 分享接口类别 */
    int shareType;

    private TitleBarLayout titleBar;

    private EditText contentEdit;
    ImageView thumbnailView;
    TextView wordCountView;

    /**
     * The limit shown in the "n/120" counter, which ShareEditTextWatcher also reads; the watcher
     * is only attached while this is above zero.
     */
    int maxLength = 120;
    /** APP ID */
    private String appId;
    /** APP KEY */
    private String appKey;
    /** 授权回调URL */
    private String authUrl;
    /** 平台名称 */
    private String platformName;
    /** 图片加载类 */
    private ImageLoader imageLoader;
    /** 分享图片URL */
    String picUrl;
    /** 服务器ID */
    String serverId;
    /** 平台账号 */
    String openId;
    /** 自定义信息 */
    String customInfo;
    /** 分享链接 */
    private String shareUrl;
    /** 分享平台参数列表 */
    private List shareAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and requested orientation both follow AppConfig.orientation, so the inflated
        // layout matches the orientation it is locked to.
        if(AppConfig.orientation==ShareType.horizontal){ //横屏
        	rootLayout = (FrameLayout) LayoutInflater.from(this).inflate(ScreenInfo.shareeditLand, null,
        			false);
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
        } else { //竖屏
        	rootLayout = (FrameLayout) LayoutInflater.from(this).inflate(ScreenInfo.shareeditPort, null,
        			false);
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
        }
        this.setContentView(rootLayout);
        // Order matters: initViews sets shareType and thumbnailView, which initShareData reads,
        // and titleBar, which both initShareData and bindListeners use.
        initViews();
        initShareData();
        bindListeners();
    }
    
    private void bindListeners(){
		titleBar.getRightBtn().setOnClickListener(this);
		titleBar.getLeftBtn().setOnClickListener(this);
		thumbnailView.setOnClickListener(this);
    }

    /**
     * Adds a 50dp title bar to the title container, reads the share type (default 0) and the
     * server, open and custom-info extras, and prefills the text from ShareManager's title or,
     * when that is empty, from the init info's default share content.
     */
    private void initViews() {
    	//标题栏
		LinearLayout upLayout = (LinearLayout) findViewById(ViewIds.title);
		titleBar = new TitleBarLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 50.0F));
		titleBar.setLayoutParams(params);
		upLayout.addView(titleBar);
		
		if(getIntent()!= null){
			shareType = getIntent().getIntExtra("ShareType", 0);
			serverId = getIntent().getStringExtra("server_id");
			openId = getIntent().getStringExtra("open_id");
			customInfo = getIntent().getStringExtra("custom_info");
		}
		thumbnailView = (ImageView) rootLayout.findViewById(ViewIds.shareIv);

    	contentEdit = (EditText) rootLayout.findViewById(ViewIds.contentEdit);
		wordCountView = (TextView) rootLayout.findViewById(ViewIds.editLengthIndicate);
		if(StringUtils.isEmpty(ShareManager.getInstance().getTitle())){
			contentEdit.setText(InitInfoStore.getInitInfo(this).getShareContent());
		}else{
			contentEdit.setText(ShareManager.getInstance().getTitle());
		}

		// The cursor goes to the end and the counter starts at the prefilled length, e.g. a
		// 30-character default text shows 30/120 before any typing.
		contentEdit.setSelection(contentEdit.getText().length());
		wordCountView.setText(contentEdit.getText().length() + "/" + maxLength);
		if (contentEdit != null && maxLength > 0) {
			contentEdit.addTextChangedListener(new ShareEditTextWatcher(this));
		}
    }

    /** 初始化分享平台的APP ID APP KEY数据 */
    private void initShareData() {
		// Scans every configured platform; if several have this id the last match wins, and with
		// no match the credentials and platformName stay null.
		shareAccounts = InitInfoStore.getInitInfo(this).getPlatforms();
		for (int i = 0; i < shareAccounts.size(); i++) {
			if (((PlatformParams) shareAccounts.get(i)).getId() == shareType) {
				appId = ((PlatformParams) shareAccounts.get(i)).getAppId();
				appKey = ((PlatformParams) shareAccounts.get(i)).getAppKey();
				authUrl = ((PlatformParams) shareAccounts.get(i)).getUrl();
				platformName = ((PlatformParams) shareAccounts.get(i))
						.getPlatformName();
				LogUtil.d(TAG, "mAppId = " + appId);
				// Only whether the key is set is logged, never its value.
				LogUtil.d(TAG, "mAppKey = " + (appKey == null ? "null" : "***"));
				LogUtil.d(TAG, "mAuthUrl = " + authUrl);
			}
		}
		// Each branch initialises one platform SDK with the looked-up credentials and picks a
		// thumbnail; any other share type initialises nothing and leaves the thumbnail empty.
		if(SharePlatform.fromCode(shareType) == SharePlatform.qzone) { //初始化QQ空间对应的授权
            ShareSdkInitializer.initQq(this, appId, "星游", authUrl);
            //获取QQ空间默认图片
			if (!StringUtils.isEmpty(ShareManager.getInstance().getImageUrl()) || AppConfig.shareBitmap == null) {
				imageLoader = ImageLoader.getInstance();
				if (StringUtils.isEmpty(ShareManager.getInstance().getImageUrl())) {
					picUrl = InitInfoStore.getInitInfo(this).getShareImgUrl();
				}else{
					picUrl = ShareManager.getInstance().getImageUrl();
				}
				if (!StringUtils.isEmpty(picUrl)) {
					// A bitmap returned here is used at once; when none is returned the thumbnail
					// is left to ShareEditImageCallback.
					Bitmap bitmap = imageLoader.displayImage(null, picUrl,
							1L, true, new ShareEditImageCallback(this));
					if (bitmap != null) {
						AppConfig.shareBitmap = bitmap;
						thumbnailView.setImageBitmap(BitmapUtils.scaleBitmap(AppConfig.shareBitmap,50));
					}
				}
			} else {
				thumbnailView.setImageBitmap(BitmapUtils.scaleBitmap(AppConfig.shareBitmap,50));
			}
		} else if(SharePlatform.fromCode(shareType) == SharePlatform.tx){ //初始化腾讯微博对应的授权
			ShareSdkInitializer.initTxWeibo(this, appKey, appId, authUrl);
			// The Tencent, Sina and WeChat branches show the captured screenshot rather than a
			// share image, and only when one exists.
			if (AppConfig.screenshotBitmap != null){
				thumbnailView.setImageBitmap(BitmapUtils.scaleBitmap(AppConfig.screenshotBitmap,50));
			}
		} else if(SharePlatform.fromCode(shareType) == SharePlatform.sina){ //初始化新浪微博对应的授权
			ShareSdkInitializer.initSinaWeibo(this, appKey, authUrl);
			if (AppConfig.screenshotBitmap != null){
				thumbnailView.setImageBitmap(BitmapUtils.scaleBitmap(AppConfig.screenshotBitmap,50));
			}
		} else if(SharePlatform.fromCode(shareType) == SharePlatform.wxcircle){ //初始化微信对应的授权
			ShareSdkInitializer.initWeixin(this, appId, "星游");
			if (AppConfig.screenshotBitmap != null){
				thumbnailView.setImageBitmap(BitmapUtils.scaleBitmap(AppConfig.screenshotBitmap,50));
			}
		}
		titleBar.getTitleTv().setText("分享到" + platformName);
    }

    @Override
    public void onClick(View v) {
		// The keyboard is hidden first for every click, including thumbnail taps.
		hideKeyboard();
		String sPicUrl, sContent, weixinContent;
		
		// Left button: report code 100 to the share callback when one is set, then close without
		// sharing.
		if(v.equals(titleBar.getLeftBtn())){
			if (ShareManager.getInstance().getShareCallback() != null) {
				ShareManager.getInstance().getShareCallback().onResult(100);
			}
			finish();
		}else if(v.equals(titleBar.getRightBtn())){
			// 分享
			if(StringUtils.isEmpty(ShareManager.getInstance().getDescription())){
				shareUrl = InitInfoStore
						.getInitInfo(this).getShareUrl()
						+ "?"+"&appid="
						+ AppConfig.appId
						+ "&packetid="
						+ AppConfig.appSecret + "&plat=" + shareType;
			}else{
				shareUrl= ShareManager.getInstance().getDescription();	
			}
			// Most platforms post the trimmed text with the link appended directly, e.g. " Great
			// game " and link L give "Great gameL"; weixinContent keeps the text alone because
			// WeChat receives the link as its own argument.
			sContent = contentEdit.getText().toString().trim() + shareUrl;
			if(StringUtils.isEmpty(ShareManager.getInstance().getImageUrl())){
				sPicUrl = InitInfoStore.getInitInfo(this).getShareImgUrl();
			}else{
				sPicUrl =  ShareManager.getInstance().getImageUrl();
			}
			weixinContent=contentEdit.getText().toString().trim();
			// The share button is disabled to block repeat taps; onResume enables it again so the
			// share can be retried after leaving and returning.
			titleBar.getRightBtn().setClickable(false);
			LogUtil.d(TAG, "Share sContent ==" + sContent);
			LogUtil.d(TAG, "Share weixinContent ==" + weixinContent);
			LogUtil.d(TAG, "Share sPicUrl ==" + sPicUrl);
			LogUtil.d(TAG, "Share shareUrl ==" + shareUrl);
			if (SharePlatform.fromCode(shareType) == SharePlatform.qzone) {
				LogUtil.d(TAG, "ShareType.qzone");
				// QQ Zone gets ShareManager.getUrl() as its title, or a fixed default when that is
				// empty, plus the image URL, link and full text.
				QqPlatform.getInstance().shareToQzone(this,
						StringUtils.isEmpty(ShareManager.getInstance().getUrl()) ?"星游游戏分享":ShareManager.getInstance().getUrl(), sPicUrl,
						shareUrl, sContent, new GenericShareListener(this));
			} else if (SharePlatform.fromCode(shareType) == SharePlatform.tx) {
				LogUtil.d(TAG, "ShareType.tx");
				titleBar.getRightBtn().setClickable(false);
				// Tencent and Sina post the full text with the screenshot bitmap; sPicUrl is not
				// used for them.
				TxWeiboPlatform.getInstance().share(sContent,
						AppConfig.screenshotBitmap, new TxWeiboShareListener(this));
			} else if (SharePlatform.fromCode(shareType) == SharePlatform.sina) {
				titleBar.getRightBtn().setClickable(false);
				LogUtil.d(TAG, "ShareType.sina");
				SinaShareManager.getInstance().shareStatus(sContent,
						AppConfig.screenshotBitmap, new SinaWeiboShareListener(this));
			}else if (SharePlatform.fromCode(shareType) == SharePlatform.wxcircle) {
				LogUtil.d(TAG, "ShareType.wxcircle");
				titleBar.getRightBtn().setClickable(false);
				// WeChat gets the screenshot, link, custom-info-or-default title and plain text,
				// and this screen finishes at once without waiting for WeixinShareListener.
				WeixinPlatform.getInstance().shareImage(AppConfig.screenshotBitmap,
						shareUrl, StringUtils.isEmpty(ShareManager.getInstance().getCustomInfo())?"星游游戏分享":ShareManager.getInstance().getCustomInfo(), weixinContent,
						new WeixinShareListener(this));
				finish();
			}
		}
		// Passing shareType lets the preview choose the share image for QQ Zone or the screenshot
		// for the other platforms.
		if(v.equals(thumbnailView)){
			Intent intent = new Intent(this, ShareShowPicActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("shareType", shareType);
			startActivity(intent);
		}
    }
    /**
     * 告诉用户分享已成功
     * */
    public void showResultOnUi() {
		// ShareRunnable is posted to the UI thread so this can be called from threads that may not
		// touch views.
		runOnUiThread(new ShareRunnable(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the disabling done when a share starts, every time the screen comes back to the
		// front.
		titleBar.getRightBtn().setClickable(true);
	}
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
    	boolean isConsumerKey = true;
    	// Only the first back-key event closes the screen; repeats from a held key go to the
    	// default handling.
    	if ( KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
    		finish();
        } else {
        	isConsumerKey = super.onKeyDown(keyCode, event);
        }
    	
    	return isConsumerKey;
    } 
	
    // 按屏幕任意一点关闭输入键盘
 	@Override
 	public boolean onTouchEvent(MotionEvent event) {
 		hideKeyboard();
 		return super.onTouchEvent(event);
 	}
}

/*
 * Full-screen preview of the picture being shared. onCreate reads the share type from the intent,
 * defaulting to 0, and initPicView shows AppConfig.shareBitmap for QQ Zone or
 * AppConfig.screenshotBitmap for any other platform. When the chosen bitmap is missing, the screen
 * finishes right away; otherwise a tap on the picture or the back key closes it.
 */
package com.example.ewansocialsdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.ewansocialsdk.base.BaseActivity;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.ScreenInfo;
import com.example.ewansocialsdk.common.ViewIds;
import com.example.ewansocialsdk.model.SharePlatform;

public class ShareShowPicActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = ShareShowPicActivity.class.getSimpleName();
	private ImageView picView;
	private View rootView;
	private int shareType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ScreenInfo.sharePicShow, null);
		this.setContentView(rootView);
		shareType = getIntent().getIntExtra("shareType", 0);
		initPicView();
	}
	private void initPicView(){
		picView = (ImageView) findViewById(ViewIds.showImageId);
		if(SharePlatform.fromCode(shareType) == SharePlatform.qzone){ //QQ空间显示分享图片
				if(AppConfig.shareBitmap!=null){
					picView.setImageBitmap(AppConfig.shareBitmap);
				}else {
					// finish() does not return from the method, so the click listener below is
					// still set on the empty view.
					finish();
				}
			} else {
				if(AppConfig.screenshotBitmap != null){
					picView.setImageBitmap(AppConfig.screenshotBitmap);
				}else{
					finish();
				}
		}
		picView.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.equals(picView)){
			finish();
		}
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
    	boolean isConsumerKey = true;
    	// Unlike ShareEditActivity, any back-key event closes this screen, including repeats from
    	// a held key.
    	if ( KeyEvent.KEYCODE_BACK == keyCode) {
    		finish();
        } else {
        	isConsumerKey = super.onKeyDown(keyCode, event);
        }
    	
    	return isConsumerKey;
    }

}

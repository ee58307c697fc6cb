/*
 * Launch screen that shows the logo for two seconds and then hands off to SplashNavigateRunnable
 * on the UI thread. On creation it refreshes the game list, may request the region depending on
 * the application's init state, and adds a home-screen shortcut once per version name. When
 * started with a data URI, the path is parsed as JSON into the static launchParams and
 * SplashLoadUserRunnable runs on a new thread; a missing URI or bad JSON sets launchFailed
 * instead.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ScreenScaler;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.common.ShortcutUtils;
import com.cw.gamebox.model.AppInfo;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends TrackedActivity implements View.OnClickListener, Runnable {
	/**
	 * Milliseconds before run() is called.
	 */
	private final int 	splashDelay = 2000;

	private Bitmap		logoBitmap;
	Bundle 				extras = null;

	/**
	 * Static, so the parsed launch data outlives this activity instance.
	 */
	private static JSONObject launchJson = null;//从启动Uri中解析出的json数据
	static AppInfo launchParams = null;
	Game adInfo = null;
	boolean launchFailed = false;
	boolean finished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ScreenScaler.initScreenSize(this.getApplicationContext());
		this.setContentView(R.layout.activity_splash);
		setPageId("23");
		GameBoxApplication gApp = GameBoxApplication.getInstance();
		gApp.refreshGameList();	 // 刷新游戏列表
		
		// Init state -1 always requests the region; state 1 requests it only when MainActivity is
		// not running; any other state requests nothing.
		if(gApp.getInitState() == -1)
		{
			gApp.requestRegion(0);
			
		}
		else if(gApp.getInitState() == 1 && !MainActivity.running){
			gApp.requestRegion(0);
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// "2.5.1" is used when the package lookup fails, so the shortcut key still has a version
    	// part.
    	String vname = "2.5.1";
    	try {
    		vname = PackageUtils.getPackageInfo(this, getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	// The flag key includes the version name, for example "hasShortCut3.0", so each new
    	// version name creates the shortcut once more.
    	boolean has = prefs.getBoolean("hasShortCut"+vname, false);

    	if (!has) {
    		ShortcutUtils.createShortcut(this, getString(R.string.app_name),
    				R.drawable.ic_launcher, SplashActivity.class);
    		
    	    SharedPreferences.Editor editor = prefs.edit();
    	    editor.putBoolean("hasShortCut"+vname, true);
    	    // commit writes synchronously, so the flag is stored before the screen moves on.
    	    editor.commit();	
    	}

		ScreenScaler.scaleView(this,findViewById(R.id.splash_logo_layout));
		extras = this.getIntent().getExtras();
		
		ImageView logoImage = (ImageView) findViewById(R.id.ic_splash_logo);
		
		logoBitmap = decodeResourceBitmap(this,R.drawable.ic_splash_logo);
		
		logoImage.setImageBitmap(logoBitmap);

		Uri uri = getIntent().getData();
		if(uri != null)//通过Uri启动
		{
			// The leading slash is removed from the path so the rest can be parsed, for example
			// "/{...}" becomes "{...}".
			String dataJson = uri.getPath().toString().replaceFirst("\\/", "");
			try {
				launchJson = new JSONObject(dataJson);
				if(launchJson != null)
				{
					launchParams = new AppInfo(launchJson);
					// User loading runs on a new thread so the splash delay is not held up.
					new Thread(new SplashLoadUserRunnable(this)).start();
				}
				else{
					launchFailed = true;
				}
			} catch (JSONException e) {
				launchFailed = true;
			}		
			
		}
		else{
			launchFailed = true;
		}
		
		// 启动闪屏
		Handler mHandler = new Handler();
		// This activity is the Runnable, so run() fires once after splashDelay.
		mHandler.postDelayed(this, splashDelay);
		 


	}
	
	
	
	@Override
	protected void onDestroy() {
		
		// The bitmap is recycled and dropped here since it is only used by this screen.
		if (logoBitmap != null) {
			logoBitmap.recycle();
			logoBitmap = null;
		}
				
		
		super.onDestroy();
	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four, halving the logo's memory; the stream is
	 * closed in finally even if decoding throws, and decodeStream returns null when the data
	 * cannot be decoded.
	 */
	public static Bitmap decodeResourceBitmap(Context context, int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		//	使用RGB_565以减少内存占用
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		// 将资源文件作为输入流打开
		@SuppressWarnings("deprecation")
		InputStream ins = context.getResources().openRawResource(resourceId);
		try {
			return BitmapFactory.decodeStream(ins, null, options);
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * 延时到达后在UI线程中执行
	 */
	@Override
	public void run()
	{
		// Navigation is queued on the UI thread because it changes the screen.
		runOnUiThread(new SplashNavigateRunnable(this));		
	}

}

/*
 * Settings screen with three switch checkboxes, a cache-size label and rows for clearing the
 * cache, feedback and about. All three boxes share one change listener, and saveSwitch sends a
 * switch change to the server only while listenerEnabled is true. onResume clears that flag while
 * it sets the boxes from the stored settings, so any saveSwitch call made during that setup sends
 * nothing. Cache clearing shows a progress dialog and runs on its own thread.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends TrackedActivity implements
		View.OnClickListener {
    private CheckBox 	downloadNetBox;
	private CheckBox 	deleteApkBox;
	private CheckBox 	updateTipsBox;
	private TextView 	cacheSizeText;
	private boolean		listenerEnabled = true;
	/**
	 * Taken from the "regioncode" extra when present and not null, else "0"; sent with each switch
	 * request.
	 */
	private String		regionCode = "0";	
	Handler 			handler = new SettingHandler(this);
	ProgressDialog 		progressDialog;
    private CompoundButton.OnCheckedChangeListener checkedListener = new SettingCheckedChangeListener(this);		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setPageId("20");

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if (bundle.containsKey("regioncode") 
					&& bundle.getString("regioncode") != null)
				regionCode = bundle.getString("regioncode");
		}


		
		initViews();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// setChecked can fire the shared change listener, so the flag is off for exactly the three
		// updates below.
		listenerEnabled = false;
		
		downloadNetBox.setChecked(GameBoxApplication.isWifiOnly()); //checkbox操作
		deleteApkBox.setChecked(GameBoxApplication.isAutoInstall());
		updateTipsBox.setChecked(GameBoxApplication.isPushEnabled());
		listenerEnabled = true; 
		// The cache size is read again on every resume, so it reflects a clear done on an earlier
		// visit.
		cacheSizeText.setText(GameBoxApplication.getCacheSize());
	}

	private void initViews() {
		downloadNetBox = (CheckBox)findViewById(R.id.checkbox_download_net);
		deleteApkBox = (CheckBox)findViewById(R.id.checkbox_delete_apk);
		updateTipsBox = (CheckBox)findViewById(R.id.checkbox_update_tips);
		cacheSizeText = (TextView)findViewById(R.id.setting_item_cache_size);
		
		downloadNetBox.setOnCheckedChangeListener(checkedListener);
		deleteApkBox.setOnCheckedChangeListener(checkedListener);
		updateTipsBox.setOnCheckedChangeListener(checkedListener);
	}
	/**
	 * 保存正在操作的开关按钮
	 * @param type 切换的按钮类型
	 * @param status 开关状态
	 */
	final void saveSwitch(int type,int status)
	{
		// Calls made while onResume is syncing the boxes are dropped here.
		if(listenerEnabled)
		{
			Map map = new HashMap();
	        map.put("regioncode", regionCode);
	        // Type and status are sent as decimal strings, for example type 2 with status 1
	        // becomes "2" and "1".
	        map.put("switchtype", Integer.toString(type));
	        map.put("switchstatus", Integer.toString(status));
	        new SettingCallback(this, this,
					PacketConfig.CODE_110013, map);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_public_topbar_back)
        {
            onBackPressed();
        }else if(v.getId() == R.id.setting_item_clear_cache) 
		{
			// An earlier dialog is cancelled before a new one is shown, so repeated taps leave
			// only one on screen.
			if (progressDialog != null){
	        	progressDialog.cancel();
	        	progressDialog = null;
			}
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.tips_processing), false, false);
					
			// The clearing runs off the UI thread while the non-cancelable dialog blocks further
			// input.
			new SettingCacheClearThread(this).start();
		}else if(v.getId() == R.id.setting_item_feedback){ //意见建议
			startActivity(new Intent(this, FeedbackActivity.class));
    	}else if(v.getId() == R.id.setting_item_about){//关于
    		startActivity(new Intent(this, AboutActivity.class));
    	}
	}

}

/*
 * Fragment-activity base that schedules a foreground report on start and a background report on
 * stop, each tagged with pageId.
 */
package com.cw.gamebox.ui.base;

import android.os.Build;
import androidx.fragment.app.FragmentActivity;

/**
 * 前后台切换监听基类
 * 
 */
public class TrackedFragmentActivity extends FragmentActivity {
	// 界面唯一标识
	protected String pageId = "0";

	/**
	 * pageId is captured when a report is scheduled, so it must be set before onStart for the
	 * report to carry it; otherwise "0" is sent.
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Override
	protected void onStart() {
		ForegroundMonitor.scheduleForegroundReport(pageId);
		super.onStart();
	}

	@Override
	protected void onStop() {
		ForegroundMonitor.scheduleBackgroundReport(pageId);
		super.onStop();
	}

	@Override
	protected void onResume() {
		// 4.0后使用onStart/onStop监听
		if (Build.VERSION.SDK_INT < 14) {
			ForegroundMonitor.scheduleForegroundReport(pageId);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 4.0后使用onStart/onStop监听
		if (Build.VERSION.SDK_INT < 14) {
			ForegroundMonitor.scheduleBackgroundReport(pageId);
		}
		super.onPause();
	}

}

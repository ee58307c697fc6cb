/*
 * Hosts two download-management fragments in a ViewPager tied to a RadioGroup of tabs.
 * TabPagerAdapter is given the fragment manager, the fragments, the pager and the group; the
 * activity keeps no reference to it.
 */
package com.cw.gamebox.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.TabPagerAdapter;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.ui.base.TrackedFragmentActivity;
import com.cw.gamebox.ui.home.DownloadManageFragment;
import com.cw.gamebox.ui.home.DownloadManageFragment2;

import java.util.ArrayList;
import java.util.List;

/**
* Title: DownloadManageActivity.java</br>
* Description:下载管理</br>
*/
public class DownloadManageActivity extends TrackedFragmentActivity implements View.OnClickListener{

	private RadioGroup tabGroup;
	private ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manage);
		setPageId("13");
		
		initViews();
		
		List<Fragment> list = new ArrayList<Fragment>();
		// List order sets tab order: DownloadManageFragment2 is the first page.
		list.add(new DownloadManageFragment2());
		list.add(new DownloadManageFragment());
		new TabPagerAdapter(getSupportFragmentManager(), list, pager, tabGroup);
		// An offscreen limit of size - 1 (here 1) keeps both pages alive, so switching tabs does
		// not recreate either fragment.
		pager.setOffscreenPageLimit(list.size() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.game_info_module_radiogroup_id);
		pager = (ViewPager) findViewById(R.id.download_manage_module_content_id);
	}

	@Override
	public void onClick(View v) {
		// A click is handled only when InitThreadLauncher.startOnce() returns true.
		if (InitThreadLauncher.startOnce()) {
			if (v.getId() == R.id.btn_public_topbar_back) {
				onBackPressed();
			}
		}
	}

}

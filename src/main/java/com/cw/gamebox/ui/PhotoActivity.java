/*
 * Full-screen pager over the photo URLs passed in the "photo" extra, opened at the "position"
 * extra, with a title showing the current photo number out of the total. The page id used for
 * tracking comes from a static value that callers set before launching this screen. Both the back
 * button and the title close the screen.
 */
package com.cw.gamebox.ui;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册展示Activity
 */
public class PhotoActivity extends TrackedActivity 
implements OnPageChangeListener, View.OnClickListener{

	private ViewPager photoPager;
	private TextView titleView;

	/**
	 * Filled before the adapter is created so the first pass sees every photo.
	 */
	List photoUrls = new ArrayList();
	private PhotoPagerAdapter photoAdapter;
	private static String pendingRegionCode = "0";
	/**
	 * Stays -1 when no photo list was passed, which skips the initial positioning and title.
	 */
	private int startPosition = -1;
	/**
	 * Shows a placeholder while loading and caches each image in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.bg_image_on_loading)
	.cacheInMemory(true).cacheOnDisk(true)
	.build();

	/**
	 * 设置页面统计id
	 */
	public static void setPendingRegionCode(String regionCode) {
		// Static, so the value stays for every later launch until it is set again.
		pendingRegionCode = regionCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		setPageId(pendingRegionCode);
		ArrayList strings = getIntent().getStringArrayListExtra("photo");
		if(strings != null) {
			photoUrls.addAll(strings);
			startPosition = getIntent().getIntExtra("position", 0);
		}
		titleView = (TextView) findViewById(R.id.topbar_title);
		photoPager = (ViewPager) findViewById(R.id.picture_viewpager);
		photoAdapter = new PhotoPagerAdapter(this);
		photoPager.setAdapter(photoAdapter);
		photoPager.setOnPageChangeListener(this);
		// Called by hand because the pager reports no change when the start position is 0, which
		// would leave the title empty; a position outside the list is ignored.
		if(startPosition != -1 && startPosition < photoAdapter.getCount()) {
			photoPager.setCurrentItem(startPosition);
			onPageSelected(startPosition);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position is 0-based, so position 0 of 5 photos shows "1/5".
		String title = String.valueOf((position+1)) + "/" + photoAdapter.getCount();
		titleView.setText(title);
		
		// Resets the item the adapter holds for the newly selected page, if there is one.
		if(photoAdapter.getItem(position) != null) {
			photoAdapter.getItem(position).reset();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_public_topbar_back:
		case R.id.topbar_title:
			onBackPressed();
			break;
		default:
			break;
		}

	}
}

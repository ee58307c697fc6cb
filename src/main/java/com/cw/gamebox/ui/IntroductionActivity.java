/*
 * Shows a full-screen, three-page introduction in a ViewPager. When the introduction is finished,
 * it stores false under the app's current version name in the default shared preferences.
 * MainActivity launches this screen on resume while that key still reads true, so storing false
 * stops it from reappearing for this version. The pages list is filled before the pager adapter is
 * built from this activity, and the tracker started in onCreate is stopped in onDestroy.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ScreenScaler;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.receiver.ActionReceiverRegistrar;
import com.cw.gamebox.ui.base.TrackedFragmentActivity;
import com.cw.gamebox.ui.home.IntroPage1Fragment;
import com.cw.gamebox.ui.home.IntroPage2Fragment;
import com.cw.gamebox.ui.home.IntroPage3Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends TrackedFragmentActivity
		implements OnPageChangeListener
{
	private IntroductionPagerAdapter pagerAdapter;
	private ActionReceiverRegistrar tracker;
	private ViewPager pager;
	List pages = new ArrayList();

	/**
	 * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel instead of the 4 of
	 * ARGB_8888, halving memory for opaque images. The stream is closed in finally even if
	 * decoding throws, and a failing close is ignored. BitmapFactory returns null when the data
	 * cannot be decoded.
	 */
	public static Bitmap decodeRawBitmap(Context context, int resourceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resourceId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ScreenScaler.inflateScaled(this,
				R.layout.activity_introduction));
		setPageId("21");
		IntroPage1Fragment pageone = new IntroPage1Fragment();
		IntroPage2Fragment pagetwo = new IntroPage2Fragment();
		IntroPage3Fragment pagethree = new IntroPage3Fragment();
		this.pages.add(pageone);
		this.pages.add(pagetwo);
		this.pages.add(pagethree);

		this.pager = (ViewPager)findViewById(R.id.introduction_pager);
		this.pagerAdapter = new IntroductionPagerAdapter(this, getSupportFragmentManager());
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		// With 3 pages the limit is 2, so every page stays attached while swiping and no page
		// fragment is rebuilt.
		this.pager.setOffscreenPageLimit(this.pages.size() - 1);
		this.tracker = new IntroductionBackTask(this, this);
		// Started under this class's name; onDestroy stops it, so the two calls must stay paired.
		this.tracker.startListening(getClass().getName());
	}

	protected void onDestroy()
	{
		this.tracker.stopListening();
		super.onDestroy();
	}

	/**
	 * Ends the introduction: the current version name is stored as seen (the flag MainActivity
	 * checks on resume), then the screen closes as on back.
	 */
	public void finishIntroduction()
	{
		try {
			// If the package lookup fails, nothing is stored and MainActivity will open the
			// introduction again on its next resume.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
					PackageUtils.getPackageInfo(this, getPackageName(), 0).versionName, false).commit();
		} catch (PackageManager.NameNotFoundException e) {
		}
		onBackPressed();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super.onBackPressed so the closing transition uses these animations instead
		// of the default.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void onPageScrollStateChanged(int arg0)
	{
	}

	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	public void onPageSelected(int arg0)
	{
	}
}

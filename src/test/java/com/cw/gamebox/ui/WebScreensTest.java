/*
 * Exercises WebActivity.start and the about screen under Robolectric without a server. start is
 * called from a plain activity, the captured Intent builds the WebActivity, and the WebView
 * shadow's last loaded URL and the top bar views are checked. The about test sets the location
 * country first, then reads the clipboard after a tap.
 */
package com.cw.gamebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web page screen as the newer screens start it (WebActivity.start), and the about screen's
 * contact rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class WebScreensTest {

	@Test
	public void startLoadsTheUrlAndPostsContent() {
		Context context = RuntimeEnvironment.getApplication();
		android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// Null content asks for a plain page load rather than a post.
		WebActivity.start(from, "http://127.0.0.1/page", "0", null, 0, false);
		Intent started = shadowOf(from).getNextStartedActivity();
		// Built from the captured Intent so the screen sees only what start put in.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		WebView view = web.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1/page", shadowOf(view).getLastLoadedUrl());
		// the top bar offers only the close button the screen handles (the back key walks the page history)
		assertEquals(null, web.findViewById(R.id.btn_public_topbar_back));

		// post content: the page is posted, titled as a post
		WebActivity.start(from, "http://127.0.0.1/post", "0", "hello world", 0, false);
		// The first Intent was already taken at the earlier getNextStartedActivity call, so this
		// returns the second start's Intent.
		WebActivity posted = Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		// With content given, the title is the game_hot_posts string.
		assertEquals(context.getString(R.string.game_hot_posts),
				((TextView) posted.findViewById(R.id.topbar_title)).getText().toString());
	}

	@Test
	public void aboutCopiesTheWechatId() {
		// Set before the screen is built; the same value appears in the WeChat row and is what
		// gets copied.
		GameBoxApplication.getInstance().setLocationCountry("gamebox_wx");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("微信公众号：gamebox_wx",
				((TextView) about.findViewById(R.id.about_string_wechat_txt)).getText().toString());
		about.findViewById(R.id.about_string_wechat).performClick();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) about
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the bare id, without the label text shown in the row.
		assertEquals("gamebox_wx", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}

/*
 * Tests the settings screen against a local GameBoxServer. open() builds SettingActivity with
 * regioncode 0, and switchOnServer reads back what the server recorded under its switches list,
 * looked up by switchtype. Each test sets a preference through GameBoxApplication before opening
 * the screen, then clicks a checkbox or a row. It then checks the stored value in AppPrefs and
 * waits until the server's record shows the new status. The server and context are set in setUp,
 * and the server is stopped after each test.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.push.BootCompletedReceiver;
import com.cw.gamebox.push.PushService;
import com.cw.gamebox.server.GameBoxServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings screen as the mine tab opens it: each switch is stored and sent to the server
 * (110013), push off cancels the polling alarm, clear cache empties the image cache; its feedback
 * and about rows open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class SettingScreensTest {

	private GameBoxServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/**
	 * Each call builds a new activity through its full setup, so a second call reads the stored
	 * values anew; the end of switchesAreStoredAndSent relies on this.
	 */
	private SettingActivity open() {
		Intent start = new Intent(context, SettingActivity.class).putExtra("regioncode", "0");
		return Robolectric.buildActivity(SettingActivity.class, start).setup().get();
	}

	/**
	 * Returns the switchstatus of the first recorded switch of the given type, or null when the
	 * server has none; null is how the tests prove nothing was sent. The tests pair type 1 with
	 * the Wi-Fi download box, 2 with delete-after-install and 3 with push. Status -1 means off and
	 * 1 means on.
	 */
	private String switchOnServer(String type) {
		for (JSONObject rec : server.getData().list("switches")) {
			if (rec.optString("switchtype").equals(type)) {
				return rec.optString("switchstatus");
			}
		}
		return null;
	}

	@Test
	public void switchesAreStoredAndSent() throws Exception {
		// With these values the asserts below expect the Wi-Fi box checked and the delete-apk box
		// unchecked.
		GameBoxApplication.setWifiOnly(true);
		GameBoxApplication.setAutoInstall(false);
		SettingActivity setting = open();
		CheckBox wifi = setting.findViewById(R.id.checkbox_download_net);
		CheckBox deleteApk = setting.findViewById(R.id.checkbox_delete_apk);
		assertTrue(wifi.isChecked());
		assertFalse(deleteApk.isChecked());
		// showing the stored values sends nothing
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(switchOnServer("1"));

		wifi.performClick();
		deleteApk.performClick();
		// The preferences are checked at once after the clicks, while the server records are only
		// awaited; wifi goes from on to -1 and delete-apk from off to 1.
		assertFalse(AppPrefs.isJustWifiDownload(context));
		assertTrue(AppPrefs.isDeleteAfterInstall(context));
		await(() -> "-1".equals(switchOnServer("1")) && "1".equals(switchOnServer("2")));

		// a new screen shows what was stored
		assertFalse(((CheckBox) open().findViewById(R.id.checkbox_download_net)).isChecked());
	}

	@Test
	public void pushOffCancelsPolling() throws Exception {
		GameBoxApplication.setPushEnabled(true);
		// the polling the program starts on boot / network change
		new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		SettingActivity setting = open();
		CheckBox push = setting.findViewById(R.id.checkbox_update_tips);
		assertTrue(push.isChecked());
		// One click turns push off. The preference, the alarm and PushService.running are checked
		// right after it without waiting; only the server's status for type 3 is awaited.
		push.performClick();

		assertFalse(AppPrefs.isPushUpdateTips(context));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertFalse(PushService.running);
		await(() -> "-1".equals(switchOnServer("3")));
	}

	@Test
	public void clearCacheEmptiesIt() throws Exception {
		// the home tab's JSON cache is no image and stays
		AppPrefs.cacheJsonAsync(context, "1PostsList", new JSONObject().put("list", "[]"));
		await(() -> AppPrefs.getCachedJson(context, "1PostsList") != null);
		SettingActivity setting = open();
		// A 4096-byte file in the image loader's disk cache directory gives the size row something
		// other than 0B. onResume is called again so the row is recomputed after the file is
		// written.
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "cached.png"));
		out.write(new byte[4096]);
		out.close();
		setting.onResume();
		final TextView size = setting.findViewById(R.id.setting_item_cache_size);
		assertFalse("0B".equals(size.getText().toString()));

		setting.findViewById(R.id.setting_item_clear_cache).performClick();
		// progressDialog returning to null marks the end of the clear. The deleted file, the 0B
		// label and the kept JSON cache are all checked after it.
		await(() -> setting.progressDialog == null);
		assertFalse(new File(dir, "cached.png").exists());
		assertEquals("0B", size.getText().toString());
		assertNotNull(AppPrefs.getCachedJson(context, "1PostsList"));
	}

	@Test
	public void feedbackAndAboutOpenFromTheirRows() throws Exception {
		SettingActivity setting = open();
		setting.findViewById(R.id.setting_item_feedback).performClick();
		Intent feedback = shadowOf(setting).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		setting.findViewById(R.id.setting_item_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		// the feedback page is the site's feedback address with the request params
		GameBoxApplication.getInstance().setLocationDetail(server.getBaseUrl() + "/feedback");
		// The intent recorded from the row click is reused, so the page gets exactly the extras
		// the settings screen put on it.
		FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
		WebView web = page.findViewById(R.id.freeback_webview_id);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/feedback?content="));
		assertEquals("意见反馈", ((TextView) page.findViewById(R.id.public_subView_top_title_id)).getText().toString());
	}
}

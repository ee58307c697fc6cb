/*
 * Binds one post holding a single picture from the local server into two DynamicImagesView
 * instances. The first bind loads the image and so fills the memory cache. The second binds before
 * its first layout and must still size the picture at the image's 240:400 proportions.
 */
package com.cw.gamebox.ui.view;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.Dynamic;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A post's single picture takes its own proportions, also when it is already in the memory cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class DynamicImagesViewTest {

	/**
	 * Serves the picture under its base URL; started and stopped around each test.
	 */
	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void cachedPictureKeepsItsProportions() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// one 240x400 picture of the stand-in
		Dynamic dynamic = new Dynamic(new JSONObject().put("dynid", 1101).put("medias", new JSONArray()
				.put(new JSONObject().put("url", server.getData().getBaseUrl() + "/img/dyn-1101.png"))));
		final DynamicImagesView first = new DynamicImagesView(activity);
		first.bindData(activity, dynamic, "");
		// A click listener on the picture is the sign this test takes for a finished load.
		await("picture loaded", () -> first.findViewById(R.id.dynamic_image_only).hasOnClickListeners());

		// a list row bound before its first layout finds the picture in the cache at once
		DynamicImagesView row = new DynamicImagesView(activity);
		row.bindData(activity, dynamic, "");
		// Attached only after bindData, so the bind happens before any layout pass.
		activity.setContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final ImageView picture = (ImageView) row.findViewById(R.id.dynamic_image_only);
		// Waits for a nonzero width and no pending layout, so the layout params read below hold
		// the final size.
		await("laid out", () -> picture.getWidth() > 0 && !picture.isLayoutRequested());
		ViewGroup.LayoutParams size = picture.getLayoutParams();
		// 240 / 400 = 0.6; the 0.01 tolerance absorbs pixel rounding, e.g. 300 by 500 passes
		// exactly and 301 by 500 passes within bounds.
		assertEquals(240f / 400, (float) size.width / size.height, 0.01f);
	}
}

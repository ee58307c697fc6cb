package com.cw.gamebox.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.cw.gamebox.GameBoxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The transition screen: it grows the tapped module's rectangle to the full screen on its first
 * draw (150 ms) and closes itself when the animation ends; with no pending target it opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class StartIntentAnimActivityTest {

	@Test
	public void animationPlaysAndTheScreenCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), StartIntentAnimActivity.class)
				.putExtra("module_position", new float[] {10f, 200f, 350f, 300f})
				.putExtra("module_color", new int[] {Color.RED, Color.WHITE})
				.putExtra("module_radius", new int[] {12, 0});
		StartIntentAnimActivity anim = Robolectric.buildActivity(StartIntentAnimActivity.class, start).setup().get();
		View decor = anim.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
		// frames: the first draw starts the animation, later ones run it to its end
		for (int frame = 0; frame < 30 && !anim.isFinishing(); frame++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(anim.isFinishing());
		assertNull(shadowOf(anim).getNextStartedActivity());
	}
}

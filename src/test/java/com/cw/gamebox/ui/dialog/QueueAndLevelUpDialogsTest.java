package com.cw.gamebox.ui.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cw.gamebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The queue dialog and the VIP level-up dialog open over a screen; the level-up one stays open with a picture to show. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndLevelUpDialogsTest {

	@Test
	public void dialogsOpenOverAScreen() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		QueueDialog queue = new QueueDialog(screen) {
		};
		queue.show();
		assertTrue(queue.isShowing());
		assertNotNull(queue.findViewById(R.id.dialog_progress));

		VipLevelUpDialog levelUp = new VipLevelUpDialog(screen, "file:///sdcard/level-up.png") {
		};
		levelUp.show();
		assertTrue(levelUp.isShowing());
	}
}

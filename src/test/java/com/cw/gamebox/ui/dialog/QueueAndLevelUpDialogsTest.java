package com.cw.gamebox.ui.dialog;

import static com.cw.gamebox.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cw.gamebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The queue dialog and the VIP level-up dialog open over a screen; the level-up one stays open with a picture to show and hands its taps to the caller. */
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

		final List<String> taps = new ArrayList<String>();
		VipLevelUpDialog levelUp = new VipLevelUpDialog(screen, "file:///sdcard/level-up.png",
				new VipLevelUpDialog.LevelUpDialogListener() {
					@Override
					public void onLevelUpClick(Dialog d) {
						taps.add("level up");
					}

					@Override
					public void onCloseClick(Dialog d) {
						taps.add("close");
					}
				}) {
		};
		levelUp.show();
		assertTrue(levelUp.isShowing());
		// the picture's tap reaches the caller
		click(levelUp.findViewById(R.id.level_up_img));
		assertEquals("[level up]", taps.toString());
	}
}

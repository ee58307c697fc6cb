package com.cw.gamebox.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cw.gamebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    private final StringBuilder calls = new StringBuilder();
    private Dialog seen;

    @Test
    public void buttonsReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(activity, "title", "message", "ok", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm(Dialog d) {
                calls.append("confirm;");
                seen = d;
            }

            @Override
            public void onCancel(Dialog d) {
                calls.append("cancel;");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("confirm;", calls.toString());
        assertSame(dialog, seen);
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirm;cancel;", calls.toString());
    }

    @Test
    public void actionListenerGetsBothButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(activity, "t", "m", "yes", "no", new DialogActionListener() {
            @Override
            public void onConfirm() {
                calls.append("confirm;");
            }

            @Override
            public void onCancel() {
                calls.append("cancel;");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_negative).performClick();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("cancel;confirm;", calls.toString());
    }

    @Test
    public void withoutListenerTheButtonCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(activity, null);
        dialog.setMessage("info");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
    }
}

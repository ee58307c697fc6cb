/*
 * Checks under Robolectric that a PaymentLoadingDialog built on a plain activity shows, and that
 * its window's view tree holds a ProgressBar somewhere, found by a depth-first walk.
 */
package com.cw.gamebox.pay.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentLoadingDialogTest {

    @Test
    public void showsItsSpinnerFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentLoadingDialog dialog = new PaymentLoadingDialog(activity);
        dialog.show();

        assertTrue(dialog.isShowing());
        assertTrue(contains(dialog.getWindow().getDecorView(), ProgressBar.class));
    }

    /**
     * Depth-first search that checks the view itself before its children and returns true at the
     * first instance of type; a leaf that does not match gives false.
     */
    private static boolean contains(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }
}

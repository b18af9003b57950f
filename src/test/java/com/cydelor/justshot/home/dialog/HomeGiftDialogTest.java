/*
 * Shows the HomeGiftDialog popup centred on a plain activity's decor view and checks that a click
 * on its confirm view dismisses it. No home screen is needed.
 */
package com.cydelor.justshot.home.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

/** The gift popup shows over the screen and closes from its button. */
@RunWith(RobolectricTestRunner.class)
public class HomeGiftDialogTest {

    @Test
    public void confirmCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeGiftDialog dialog = new HomeGiftDialog(activity, 0);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(dialog.isShowing());
        // The confirm view is looked up in the popup's own content view, not in the activity's
        // layout.
        dialog.getContentView().findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}

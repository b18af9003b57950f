/*
 * Drives PhotoMenuDialog directly on a bare activity. The first test shows the dialog with state 1
 * and no appeal, flips the visibility switch and closes it. It checks that the label follows the
 * switch and that the listener gets exactly one onVisibilityChanged carrying the new value. The
 * second test shows the dialog with state 0 and the appeal flag on, and checks the appeal entry
 * and the private label.
 */
package com.cydelor.challenge.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.profile.PhotoMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/**
 * The photo menu: the switch shows the photo's visibility, closing reports the choice, and the
 * appeal entry shows only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMenuDialogTest {

    @Test
    public void closingReportsTheVisibilityChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoMenuDialog dialog = new PhotoMenuDialog(activity);
        List<Boolean> reported = new ArrayList<>();
        // onDelete and onAppeal are left empty; only the visibility reports are recorded.
        dialog.setListener(new PhotoMenuDialog.PhotoMenuListener() {
            @Override
            public void onDelete() {
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                reported.add(visible);
            }

            @Override
            public void onAppeal() {
            }
        });

        // State 1 gives the public label, and false keeps the appeal entry hidden, as the next two
        // asserts confirm.
        dialog.showWithState(1, false);
        TextView label = dialog.findViewById(R.id.tv_visible);
        assertEquals(activity.getString(R.string.snap_public), label.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_appeal).getVisibility());

        // One tap turns the switch from public to private, and the label changes at once, while
        // the dialog is still open.
        dialog.findViewById(R.id.sw_visible_match).performClick();
        assertEquals(activity.getString(R.string.snap_privaty), label.getText().toString());

        // After closing, the listener has seen exactly one report, false for private, and the
        // dialog is no longer showing.
        dialog.findViewById(R.id.iv_close).performClick();
        assertEquals(1, reported.size());
        assertFalse(reported.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appealShowsWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoMenuDialog dialog = new PhotoMenuDialog(activity);
        // State 0 gives the private label, and true shows the appeal entry.
        dialog.showWithState(0, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_appeal).getVisibility());
        assertEquals(activity.getString(R.string.snap_privaty),
                ((TextView) dialog.findViewById(R.id.tv_visible)).getText().toString());
    }
}

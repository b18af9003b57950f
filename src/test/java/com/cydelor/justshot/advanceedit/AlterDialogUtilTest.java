/*
 * Shows a dialog through AlterDialogUtil.showAlterDialog with an empty title and a null cancel
 * label. The test checks that both of those views are hidden, that the message text is set, and
 * that the confirm button calls the given listener.
 */
package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class AlterDialogUtilTest {

    @Test
    public void emptyTitleAndCancelAreHiddenAndConfirmReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda can only change captured state through an
        // effectively final reference.
        boolean[] confirmed = {false};
        Dialog dialog = AlterDialogUtil.showAlterDialog(activity, "", "Delete it?", "Yes", null,
                v -> confirmed[0] = true, null);

        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.alter_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.alter_dialog_cancel).getVisibility());
        assertEquals("Delete it?",
                ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(confirmed[0]);
    }
}

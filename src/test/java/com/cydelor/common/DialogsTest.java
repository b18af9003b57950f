/*
 * Opens the shared dialogs on a fresh Robolectric activity. It checks their text and which buttons
 * are visible, that a tapped button runs only its own listener, and that confirm or OK closes the
 * dialog.
 */
package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cydelor.dialog.DialogUtils;
import com.cydelor.ui.dialog.DialogFactory;
import com.cydelor.view.LowStorageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import sweetsnap.lite.snapchat.R;

/** The shared dialogs other screens open: their text, buttons and closing. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void choiceDialogRunsTheTappedButtonAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger ok = new AtomicInteger();
        AtomicInteger cancel = new AtomicInteger();
        // The message fills the main text view; the first listener belongs to the confirm button
        // and the second to cancel.
        Dialog dialog = DialogFactory.createChoiceDialog(activity, "Delete the draft?",
                v -> ok.incrementAndGet(), v -> cancel.incrementAndGet());
        dialog.show();
        assertEquals("Delete the draft?",
                ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        dialog.findViewById(R.id.back_dialog_confirm).performClick();
        assertEquals(1, ok.get());
        assertEquals(0, cancel.get());
        // The dialog closes itself after the confirm listener runs, without the caller dismissing
        // it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertWithoutTitleHidesTheTitleAndEmptyButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the message and confirm text are given, so the title and the unset button are
        // expected to be GONE, checked without showing the dialog.
        Dialog dialog = DialogUtils.createDialog(activity, null, "Saved", "OK", null, null, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.alter_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.alter_dialog_cancel).getVisibility());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.alter_dialog_confirm)).getText().toString());
    }

    @Test
    public void lowStorageDialogClosesOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LowStorageDialog dialog = new LowStorageDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // The OK button must dismiss the dialog by itself.
        dialog.findViewById(R.id.common_low_storage_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}

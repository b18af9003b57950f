/*
 * Turns a 40x20 photo right in EditorViewRotate, confirms, and then undoes through EditorViewMain.
 * Both views are built on the same EditorConfig, so they share one EditState. The rotate view's
 * confirm adds a history step, and the main view's previous button undoes it.
 */
package com.cydelor.advanceditor.photoedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cydelor.advanceditor.editbase.EditState;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceeditor.view.EditorViewMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorViewRotateTest {
    @Test
    public void aPhotoTurnedInTheRotatePanelIsANewStepThatTheMainViewUndoes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A single config is passed to both views, so the step added by the rotate view is seen by
        // the main view.
        EditorConfig config = new EditorConfig(activity, photo.getPath());
        EditorViewMain main = new EditorViewMain(activity, config);
        EditorViewRotate rotate = new EditorViewRotate(activity, config);
        // Only the rotate view is placed in the activity. The main view is built but never
        // attached, and it is used directly below.
        activity.setContentView(rotate);

        rotate.findViewById(R.id.btn_rotate_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirm is clicked after one second of looper time, so the turned bitmap is ready when
        // it is stored.
        rotate.findViewById(R.id.editor_button_confirm).performClick();

        EditState state = config.getEditState();
        // A right turn swaps the sides: 40x20 becomes 20 wide and 40 high.
        assertEquals(20, state.getBitmap(false).getWidth());
        assertEquals(40, state.getBitmap(false).getHeight());
        assertTrue(main.hasUnsavedChanges());

        // The navigation buttons are refreshed after the new step is added and before previous is
        // clicked.
        main.refreshNavButtons();
        main.findViewById(R.id.editor_button_previous).performClick();
        // The undo restores the 40-wide original and leaves the turned step available for redo.
        assertEquals(40, state.getBitmap(false).getWidth());
        assertTrue(state.canRedo());
    }
}

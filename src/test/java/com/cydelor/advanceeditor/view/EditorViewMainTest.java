/*
 * Checks, under Robolectric, that the editor's undo button is hidden while the edit state has no
 * step, that undo after one step leaves it visible with redo available, and that redo counts as an
 * unsaved change until captureEditState records the current state. A 4x4 PNG written to the
 * activity's cache directory gives EditorConfig a real file path to load.
 */
package com.cydelor.advanceeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditState;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorViewMainTest {
    @Test
    public void undoAndRedoShowFromTheFirstStepOnAndASaveClearsUnsavedChanges() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file must exist with decodable content before EditorConfig and EditorViewMain
            // are built from its path.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorConfig config = new EditorConfig(activity, photo.getPath());
        EditorViewMain main = new EditorViewMain(activity, config);
        View undo = main.findViewById(R.id.editor_button_previous);
        assertEquals(View.GONE, undo.getVisibility());

        EditState state = config.getEditState();
        // The state is changed directly rather than through the view, so the buttons are refreshed
        // by hand before the click.
        state.putBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        main.refreshNavButtons();
        undo.performClick();
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertTrue(state.canRedo());

        // Redoing the step that undo took back is expected to leave the editor with unsaved
        // changes.
        main.findViewById(R.id.editor_button_next).performClick();
        assertTrue(main.hasUnsavedChanges());
        main.captureEditState();
        assertFalse(main.hasUnsavedChanges());
    }
}

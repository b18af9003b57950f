/*
 * Checks the history kept by EditState, which starts from an original bitmap and adds one step for
 * each putBitmap. Undo and redo move along that history, and an edit made after an undo throws
 * away the steps that had been undone.
 */
package com.cydelor.advanceditor.editbase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditStateTest {
    @Test
    public void anEditAfterAnUndoDropsTheStepsThatWereUndone() {
        Bitmap original = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap turned = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap flipped = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        EditState state = new EditState(original);
        // With only the original in the history there is nothing to undo, so undo returns null.
        assertNull(state.undo());

        state.putBitmap(turned);
        assertSame(original, state.undo());
        // The undo moved back to the original, so putting flipped here removes turned from the
        // history. With nothing after flipped, redo is not possible.
        state.putBitmap(flipped);

        assertFalse(state.canRedo());
        // The history is now original then flipped: undo returns the original and redo brings
        // flipped back.
        assertSame(original, state.undo());
        assertSame(flipped, state.redo());
    }
}

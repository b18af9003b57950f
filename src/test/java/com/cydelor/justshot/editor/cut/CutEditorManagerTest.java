/*
 * Robolectric tests pin down how the cut editor's layer managers behave: a cut is refused until
 * the picture's rect is known, at most ten cuts are held, and the copy and delete buttons drawn
 * around a selected cut act on it. A sticker update must leave the first snapshot in place, and a
 * copy shares it. Synthetic MotionEvents go through handleTouch. Each test checks both the visible
 * layer list and the parallel bitmaps or snapshots list, which need not change together.
 */
package com.cydelor.justshot.editor.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CutEditorManagerTest {

    /**
     * Single-pointer event at (x, y) with zero down and event times and no meta state.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void cutLayersWaitForThePictureAndStopAtTen() {
        CutEditorManager manager = new CutEditorManager(RuntimeEnvironment.getApplication());
        Bitmap cut = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // No rect has been given yet, so the cut has nowhere to be placed and addLayer returns
        // false.
        assertFalse(manager.addLayer(cut));
        manager.setImageRect(new RectF(0, 0, 400, 400));
        for (int i = 0; i < 10; i++) {
            // Index 3 gets its own copy so it can be told apart by identity; the other nine share
            // one bitmap, so the same bitmap may be added more than once.
            assertTrue(manager.addLayer(i == 3 ? cut.copy(Bitmap.Config.ARGB_8888, false) : cut));
        }
        // The eleventh add is refused, so the limit is ten.
        assertFalse(manager.addLayer(cut));
        assertSame(manager.bitmaps.get(3), manager.getBitmap(3));
        assertEquals(10, manager.bitmaps.size());
    }

    @Test
    public void theFrameButtonsCopyAndDeleteTheSelectedCut() {
        CutEditorManager manager = new CutEditorManager(RuntimeEnvironment.getApplication());
        manager.setImageRect(new RectF(0, 0, 400, 400));
        // 200 x 100 at half scale: 100 x 50 around (200, 200); copy sits bottom-right, delete bottom-middle.
        manager.addLayer(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The cut spans 150..250 by 175..225, so (20, 20) misses it and the touch is not consumed.
        assertFalse(manager.handleTouch(touch(MotionEvent.ACTION_DOWN, 20, 20)));
        // A down and up on the centre selects the cut, which puts its frame buttons in place for
        // the next touches.
        assertTrue(manager.handleTouch(touch(MotionEvent.ACTION_DOWN, 200, 200)));
        manager.handleTouch(touch(MotionEvent.ACTION_UP, 200, 200));

        // (250, 225) is the copy corner; the copy lands at centre x 250, 50 to the right of the
        // original at 200.
        assertTrue(manager.handleTouch(touch(MotionEvent.ACTION_DOWN, 250, 225)));
        assertEquals(2, manager.getLayerCount());
        assertEquals(2, manager.bitmaps.size());
        assertEquals(250f, manager.getLayers().get(1).getTransform().getCenterX(), 0.01f);

        // After this touch the remaining layer is the one at x 250, so the cut at x 200 was
        // removed. bitmaps still holds two entries, so it does not shrink when a layer is deleted.
        assertTrue(manager.handleTouch(touch(MotionEvent.ACTION_DOWN, 200, 225)));
        assertEquals(1, manager.getLayerCount());
        assertEquals(250f, manager.getLayers().get(0).getTransform().getCenterX(), 0.01f);
        assertEquals(2, manager.bitmaps.size());
    }

    @Test
    public void aStickerUpdateKeepsItsSnapshotAndACopySharesIt() {
        CutStickerManager manager = new CutStickerManager(RuntimeEnvironment.getApplication());
        manager.setImageRect(new RectF(0, 0, 400, 400));
        Bitmap original = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Uri uri = Uri.parse("file:///photo.jpg");
        assertTrue(manager.addImage(original, uri));
        // getBitmap(0) still returns the bitmap given to addImage, not the one passed to
        // updateSticker.
        manager.updateSticker(0, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "mask", 1, 0.5f);
        assertSame(original, manager.getBitmap(0));

        manager.handleTouch(touch(MotionEvent.ACTION_DOWN, 200, 200));
        manager.handleTouch(touch(MotionEvent.ACTION_UP, 200, 200));
        // At the same half scale the 200 x 200 sticker spans 150..250 each way, so (250, 250) is
        // the copy corner.
        assertTrue(manager.handleTouch(touch(MotionEvent.ACTION_DOWN, 250, 250)));
        assertEquals(2, manager.getCount());
        assertEquals(2, manager.snapshots.size());
        // The copy reuses the original's snapshot object and its Uri; it does not get new ones.
        assertSame(original, manager.getBitmap(1));
        assertEquals(uri, manager.getUri(1));
    }
}

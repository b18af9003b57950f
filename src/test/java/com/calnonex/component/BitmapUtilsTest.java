/*
 * Covers the bitmap helpers: masking in place with dst-in, cover-fit with cropping, rotation, and
 * saving, reloading and refusing recycled bitmaps.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calnonex.component.base.utils.BitmapLoader;
import com.calnonex.component.base.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Test
    public void dstInKeepsOnlyWhatTheMaskCovers() {
        Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The mask is opaque in columns 0 and 1 only; the rest stays transparent.
        Bitmap mask = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 2; y++) {
            mask.setPixel(0, y, Color.BLACK);
            mask.setPixel(1, y, Color.BLACK);
        }

        Bitmap result = BitmapUtils.getDstInBitmap(picture, mask);

        // Dst-in draws into the picture itself and returns it, so no new bitmap is made.
        assertSame(picture, result);
        assertEquals(Color.BLUE, result.getPixel(0, 0));
        // Column 3 lies outside the mask, so its alpha drops to 0.
        assertEquals(0, Color.alpha(result.getPixel(3, 1)));
    }

    @Test
    public void fitCoversTheTargetAndCropsTheOverflow() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Covering 50×50 from 200×100 scales by max(50/200, 50/100) = 0.5 to 100×50, then crops
        // the width to 50.
        Bitmap fitted = BitmapLoader.fitBitmap(wide, 50, 50);
        assertEquals(50, fitted.getWidth());
        assertEquals(50, fitted.getHeight());

        // A quarter turn swaps the sides; a full 360 turn hands back the same object.
        Bitmap turned = BitmapLoader.rotateBitmap(wide, 90);
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        assertSame(wide, BitmapLoader.rotateBitmap(wide, 360));
    }

    @Test
    public void aSavedPictureLoadsBackAndRecycledOnesAreNotSaved() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        String path = new File(context.getCacheDir(), "edit/out.png").getAbsolutePath();

        // The edit folder does not exist yet in the cache dir, so saving has to create it.
        assertTrue(BitmapLoader.isBitmapSaved(picture, path));
        // true asks for a mutable bitmap, which the check below confirms.
        Bitmap loaded = BitmapUtils.loadBitmap(context, path, true);
        assertNotNull(loaded);
        assertTrue(loaded.isMutable());
        assertEquals(6, loaded.getWidth());
        assertEquals(Color.GREEN, loaded.getPixel(2, 1));

        picture.recycle();
        assertFalse(BitmapUtils.isValid(picture));
        // A recycled bitmap is refused rather than written, and a missing file loads as null.
        assertFalse(BitmapLoader.saveBitmap(picture, path + ".again.png"));
        assertEquals(null, BitmapLoader.loadBitmap(context, "/no/such/file.png"));
    }
}

/*
 * Tests the bokeh blur and the plain mask blur on a picture split into black and white halves,
 * with a mask that keeps the left columns sharp: masked pixels keep their color, the edge between
 * the halves is mixed, and pixels far from it stay as they were.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.calnonex.component.blur.BlurComponent;
import com.cydelor.facesegment.FaceSegmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurComponentTest {
    /** Left half black, right half white; the mask keeps the left quarter sharp. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static Bitmap mask() {
        Bitmap mask = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        return mask;
    }

    @Test
    public void bokehBlursOnlyWhatTheMaskLeavesOut() throws Exception {
        AtomicReference<Bitmap> result = new AtomicReference<>();
        new BlurComponent().processBokeh(RuntimeEnvironment.getApplication(),
                FaceSegmentView.BokehType.DISK, picture(), mask(), 5, bmp -> {
                    result.set(bmp);
                    return kotlin.Unit.INSTANCE;
                });
        // The result arrives asynchronously on the main thread; up to 200 rounds of 10 ms give
        // about two seconds, idling the main looper each round so the posted callback can run.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap blurred = result.get();
        assertNotNull(blurred);
        // Column 9 is the last masked column, so it stays exactly black.
        assertEquals(Color.BLACK, blurred.getPixel(9, 5));
        // Column 20 is the first white column; a radius of 5 pulls in black from columns 15 to 19,
        // so it is neither pure color.
        int edge = blurred.getPixel(20, 5);
        assertNotEquals(Color.WHITE, edge);
        assertNotEquals(Color.BLACK, edge);
        // Column 39 is 19 columns from the edge, far beyond the radius of 5, so it stays white.
        assertEquals(Color.WHITE, blurred.getPixel(39, 5));
    }

    @Test
    public void radiusZeroKeepsThePicture() {
        // A zero radius blurs nothing: both sides of the edge keep their color.
        Bitmap same = BlurComponent.blurOutsideMask(picture(), mask(), 0);
        assertEquals(Color.WHITE, same.getPixel(20, 5));
        assertEquals(Color.BLACK, same.getPixel(19, 5));
    }
}

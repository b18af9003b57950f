/*
 * Checks two pixel helpers and the face tracker under Robolectric with native graphics, so bitmaps
 * hold real pixel values. One test writes an NV21 frame into a 2x2 bitmap and reads the colour
 * back. One copies a bitmap with a vertical flip. One runs a tracker that reports itself
 * unavailable on a blank frame and expects zero faces before releasing it.
 */
package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydelor.imagetool.BitmapTool;
import com.cydelor.rttracker.FaceTracker;
import com.cydelor.rttracker.TrackInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Frame-to-bitmap conversion and the face tracker without its native engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaHelpersTest {

    @Test
    public void nv21FramesBecomeArgbPixels() {
        Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A 2x2 NV21 frame is four luma bytes followed by one interleaved chroma pair: 4 + 2 = 6
        // bytes.
        byte[] nv21 = new byte[6];
        Arrays.fill(nv21, 0, 4, (byte) 235);   // full luma
        Arrays.fill(nv21, 4, 6, (byte) 128);   // no colour
        BitmapTool.setNv21Pixels(bmp, nv21);
        int p = bmp.getPixel(1, 1);
        // The tolerance of 1 allows for rounding in the YUV-to-RGB conversion.
        assertEquals(255, Color.red(p), 1);
        // Neutral chroma must give a grey pixel, so red and blue come out equal.
        assertEquals(Color.red(p), Color.blue(p));
    }

    @Test
    public void aFlippedCopyPutsTheTopRowAtTheBottom() {
        Bitmap src = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.RED);
        src.setPixel(0, 1, Color.BLUE);
        Bitmap dst = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        // With the flag, source row 0 lands on destination row 1, and source row 1 lands on
        // destination row 0.
        BitmapTool.setBitmapPixels(dst, src, BitmapTool.FLAG_FLIP_VERTICAL);
        assertEquals(Color.BLUE, dst.getPixel(0, 0));
        assertEquals(Color.RED, dst.getPixel(0, 1));
    }

    @Test
    public void withoutTheNativeEngineAFrameHasNoFace() {
        FaceTracker tracker = new FaceTracker(RuntimeEnvironment.getApplication());
        assertFalse(tracker.isAvailable());
        TrackInput input = new TrackInput();
        // Six bytes fit a 2x2 NV21 frame, as in the first test.
        input.data = new byte[6];
        input.width = 2;
        input.height = 2;
        // track is still called on the unavailable tracker and must return a result that reports
        // no faces.
        assertEquals(0, tracker.track(input).getFaceCount());
        tracker.release();
    }
}

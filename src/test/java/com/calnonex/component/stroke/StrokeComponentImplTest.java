/*
 * Builds a small cut-out bitmap and runs stroke edits over it through BmpEditImpl.processStroke,
 * which hands the finished bitmap to a callback. It checks pixels just outside the opaque shape to
 * see where a stroke is drawn and where it stops, and checks that choosing StrokeType.NONE leaves
 * the shape without a stroke.
 */
package com.calnonex.component.stroke;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calnonex.component.base.component.edit.param.StrokeEditParam;
import com.calnonex.component.base.component.stroke.StrokeType;
import com.calnonex.component.staticedit.param.BmpEditImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StrokeComponentImplTest {
    private Application app;
    private Bitmap cutout;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A blue 10x10 square in the middle of a transparent 40x40 cut-out.
        cutout = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The opaque square covers x and y from 15 to 24 inclusive, so x=15 is its left edge and
        // row 20 passes through its middle.
        for (int y = 15; y < 25; y++) for (int x = 15; x < 25; x++) cutout.setPixel(x, y, Color.BLUE);
    }

    @Test
    public void aStrokeEditDrawsItsColourOnlyWithinItsWidth() {
        // The same param object is edited and reused for both runs, so the second run differs from
        // the first only in its type.
        StrokeEditParam param = new StrokeEditParam(cutout, app, "task", "layer");
        param.applyType(StrokeType.S01);
        param.applyColorInt(Color.RED);
        param.applyWidth(3f);
        Bitmap[] result = new Bitmap[1];
        // The callback stores the output bitmap in a one-element array because a lambda cannot
        // assign a local variable. The assertions that follow read it on the next line, so the
        // callback must have run before processStroke returns.
        new BmpEditImpl().processStroke(param, (bmp, task) -> { result[0] = bmp; return null; });
        // x=12 lies 3 pixels left of the edge at x=15, which is within the width of 3 and so turns
        // red. x=10 lies 5 pixels away, beyond the width, and stays transparent.
        assertEquals(Color.RED, result[0].getPixel(12, 20));
        assertEquals(Color.TRANSPARENT, result[0].getPixel(10, 20));

        param.applyType(StrokeType.NONE);
        new BmpEditImpl().processStroke(param, (bmp, task) -> { result[0] = bmp; return null; });
        // With NONE the pixel that was red before is transparent again, while the square's own
        // pixels at (20,20) keep their blue.
        assertEquals(Color.TRANSPARENT, result[0].getPixel(12, 20));
        assertEquals(Color.BLUE, result[0].getPixel(20, 20));
    }
}

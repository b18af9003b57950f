/*
 * Draws a RectView into a 60×40 bitmap to check that its border follows the whole rect until a
 * clip size is set, then frames a box of that size centred in the rect, and that setClipRect with
 * no arguments returns to the whole rect.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.calnonex.component.staticedit.view.RectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectViewTest {
    private static Bitmap draw(RectView view) {
        Bitmap out = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The view must be laid out before draw so it has a size to draw into.
        view.layout(0, 0, 60, 40);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void aClipSizeFramesACentredBoxInsteadOfTheWholeRect() {
        RectView view = new RectView(RuntimeEnvironment.getApplication());
        view.setBorderColor(Color.RED);
        view.setRect(new Rect(10, 10, 50, 30));
        assertEquals(Color.RED, draw(view).getPixel(10, 20));

        view.setClipRect(10, 10);
        Bitmap clipped = draw(view);
        // The rect from 10,10 to 50,30 is centred at 30,20, so a 10×10 box spans x 25 to 35 and
        // its left border lies at x 25.
        assertEquals(Color.RED, clipped.getPixel(25, 20));
        assertNotEquals(Color.RED, clipped.getPixel(10, 20));

        view.setClipRect();
        assertEquals(Color.RED, draw(view).getPixel(10, 20));
    }
}

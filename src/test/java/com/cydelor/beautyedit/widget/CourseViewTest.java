/*
 * Draws a CourseView with native graphics into a bitmap sized from its own layout params and
 * checks one pixel. The source is solid blue and the overlay solid red, both 100x100. The view
 * starts with 0x0 layout params, and Bitmap.createBitmap throws on a zero size, so setBitmap must
 * have set a real width and height before the draw. The red pixel shows the overlay is drawn over
 * the source.
 */
package com.cydelor.beautyedit.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseViewTest {

    @Test
    public void theOverlayShowsOverTheSourceOnceTheBitmapsAreSet() {
        CourseView view = new CourseView(RuntimeEnvironment.getApplication());
        // The view needs layout params for setBitmap to work with; the 0x0 values are expected to
        // be replaced.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Bitmap overlay = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.RED);
        view.setBitmap(source, overlay, null);

        Bitmap out = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // With a 100x100 result, the pixel checked is (50, 25), halfway across and a quarter of
        // the way down.
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 4));
    }
}

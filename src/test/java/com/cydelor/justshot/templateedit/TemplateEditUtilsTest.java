/*
 * Pins the size rules of TemplateEditUtils on blank ARGB bitmaps: limitBitmapSize before the cloud
 * edit and scaleBitmapToSource after it.
 */
package com.cydelor.justshot.templateedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.cydelor.justshot.templateedit.utils.TemplateEditUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size rules the template edits apply to a picture before and after the cloud edit. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditUtilsTest {

    private static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void longSideIsCappedAt1920ButSquaresAreLeft() {
        // 3840x2160 is scaled by 1920 / 3840 = 0.5 to 1920x1080.
        Bitmap limited = TemplateEditUtils.INSTANCE.limitBitmapSize(bitmap(3840, 2160));
        assertEquals(1920, limited.getWidth());
        assertEquals(1080, limited.getHeight());
        Bitmap square = bitmap(2000, 2000);
        // A 2000x2000 square comes back as the same instance, even though its side exceeds 1920.
        assertSame(square, TemplateEditUtils.INSTANCE.limitBitmapSize(square));
    }

    @Test
    public void reducedResultIsScaledBackOnlyWhenItWasReduced() {
        // A 640x480 result for a 1280x960 source is scaled up to 1280x960.
        Bitmap back = TemplateEditUtils.INSTANCE.scaleBitmapToSource(bitmap(1280, 960), bitmap(640, 480));
        assertEquals(1280, back.getWidth());
        assertEquals(960, back.getHeight());
        Bitmap big = bitmap(800, 600);
        // An 800x600 result for a 1600x1200 source comes back as the same instance, unscaled.
        assertSame(big, TemplateEditUtils.INSTANCE.scaleBitmapToSource(bitmap(1600, 1200), big));
    }
}

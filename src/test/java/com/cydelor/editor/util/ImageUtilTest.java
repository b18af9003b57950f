/*
 * Checks three ImageUtil helpers on small bitmaps. cropBitmap clips a rect to the bitmap and
 * returns null when they do not overlap. saveToCache stores a bitmap under the given name, and
 * getImageFile finds it but returns null for a name never saved. transform turns a bitmap by 90
 * degrees, swapping width and height, and returns null for a null bitmap.
 */
package com.cydelor.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    @Test
    public void aCropIsClampedToTheBitmapAndOutsideGivesNull() {
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // The rect spans 60..150 by 50..120. Clamped to the 100x80 bitmap it becomes 60..100 by
        // 50..80, which is 40x30.
        Bitmap cut = ImageUtil.cropBitmap(source, new RectF(60, 50, 150, 120));
        assertEquals(40, cut.getWidth());
        assertEquals(30, cut.getHeight());
        // This rect lies wholly outside the 100x80 bitmap.
        assertNull(ImageUtil.cropBitmap(source, new RectF(200, 200, 300, 300)));
    }

    @Test
    public void aSavedCropComesBackUnderItsKey() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        String key = ImageUtil.saveToCache(context, bitmap, "head.jpg", 90);
        // The returned key is the same name that was passed in.
        assertEquals("head.jpg", key);
        File file = ImageUtil.getImageFile(context, key);
        assertNotNull(file);
        assertNull(ImageUtil.getImageFile(context, "missing.jpg"));
    }

    @Test
    public void transformTurnsTheBitmap() {
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        Bitmap turned = ImageUtil.transform(source, 90, false, false);
        // The 4x2 source comes back as 2x4.
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertNull(ImageUtil.transform(null, 90, true, false));
    }
}

/*
 * Runs BmpEditImpl.processColorMatrix on 2 by 2 solid bitmaps under native graphics and reads the
 * colour and task uid handed to its callback. One test checks a 3 by 3 colour matrix, and the
 * other checks blending over a result bitmap at half alpha.
 */
package com.calnonex.component.staticedit.param;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calnonex.component.base.component.edit.param.ColorMatrixEditParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BmpEditImplTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void aThreeByThreeMatrixMovesTheColourChannelsAndTheTaskUidComesBack() {
        ColorMatrixEditParam param = new ColorMatrixEditParam(filled(Color.RED), context, "task-1", "1");
        // Read row by row, with rows as output channels, the only 1 sits in row 1, column 0, so
        // green out takes red in. Red (255, 0, 0) therefore becomes (0, 255, 0), which is
        // Color.GREEN.
        param.setMatrix(new float[]{0, 0, 0, 1, 0, 0, 0, 0, 0});
        String[] uid = new String[1];
        int[] pixel = new int[1];
        new BmpEditImpl().processColorMatrix(param, (bitmap, taskUid) -> {
            pixel[0] = bitmap.getPixel(0, 0);
            uid[0] = taskUid;
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(Color.GREEN, pixel[0]);
        assertEquals("task-1", uid[0]);
    }

    @Test
    public void withHalfAlphaThePictureIsLaidHalfOverTheResultBitmap() {
        ColorMatrixEditParam param = new ColorMatrixEditParam(filled(Color.WHITE), context, "t", "1");
        param.setAlpha(0.5f);
        param.setResultBitmap(filled(Color.BLACK));
        int[] pixel = new int[1];
        new BmpEditImpl().processColorMatrix(param, (bitmap, taskUid) -> {
            pixel[0] = bitmap.getPixel(0, 0);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(255, Color.alpha(pixel[0]));
        // White at 0.5 over black gives about 255 × 0.5 = 127.5 per channel, and the tolerance of
        // 2 allows for rounding.
        assertEquals(128, Color.red(pixel[0]), 2);
    }
}

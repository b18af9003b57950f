package com.cydelor.justshot.fresbo;

import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    @Test
    public void missingIdIsAnsweredWithNoPicture() {
        Bitmap[] got = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        ThumbnailLoader.getInstance().load(RuntimeEnvironment.getApplication(), null, (b, id) -> got[0] = b);
        assertNull(got[0]);
    }
}

/*
 * Checks CameraSizeUtil's geometry with worked sizes. calcDisplayViewport returns {x, y, width,
 * height} for fitting a frame ratio inside the view, and calcPreviewClipSize cuts the largest
 * ratio-keeping area from a preview. The test also checks the Facing and Flash option mappings.
 */
package com.lanrovo.camerabase.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraSizeUtilTest {

    @Test
    public void uprightFrameFillsWidthAndIsCentred() {
        // 4:3 upright on a 1080x1920 screen: 1080x1440, centred with 240 px above and below.
        assertArrayEquals(new int[]{0, 240, 1080, 1440},
                CameraSizeUtil.calcDisplayViewport(new Size(1080, 1920), new Point(4, 3), 0));
    }

    @Test
    public void tooTallFrameFillsHeightInstead() {
        // 16:9 upright in a 1080x1800 view would be 1920 high: it takes the height, 1013 wide.
        assertArrayEquals(new int[]{33, 0, 1013, 1800},
                CameraSizeUtil.calcDisplayViewport(new Size(1080, 1800), new Point(16, 9), 0));
    }

    @Test
    public void rotatedFrameLies() {
        // At rotation 90 the 16:9 frame stays landscape: 1080 wide, 1080 * 9 / 16 = 607.5 rounded
        // to 608 high, and (1920 - 608) / 2 = 656 above.
        assertArrayEquals(new int[]{0, 656, 1080, 608},
                CameraSizeUtil.calcDisplayViewport(new Size(1080, 1920), new Point(16, 9), 90));
    }

    @Test
    public void clipKeepsRatioInsidePreview() {
        // The ratio is laid along the preview's long side: 720 * 4 / 3 = 960 keeps a 4:3 clip
        // inside 1280x720, and the portrait preview gets the same clip turned.
        assertEquals(new Size(960, 720), CameraSizeUtil.calcPreviewClipSize(new Size(1280, 720), new Point(4, 3)));
        assertEquals(new Size(720, 960), CameraSizeUtil.calcPreviewClipSize(new Size(720, 1280), new Point(4, 3)));
    }

    @Test
    public void optionsMapToCameraValues() {
        assertEquals(Facing.FRONT, Facing.fromValue(1));
        assertEquals(Facing.BACK, Facing.fromValue(7));
        assertEquals("torch", Flash.TORCH.getStringValue());
    }
}

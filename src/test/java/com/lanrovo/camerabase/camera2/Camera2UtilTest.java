package com.lanrovo.camerabase.camera2;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Camera2UtilTest {

    @Test
    public void focusAreaIsTurnedBackToTheSensor() {
        Rect crop = new Rect(0, 0, 4000, 3000);
        // The back sensor is shown turned by 90 degrees: the view's top half is the sensor's left
        // half and the view's left half the sensor's bottom half.
        Rect back = Camera2Util.calculateFocusArea(new RectF(0, 0, 540, 960), 1080, 1920, crop, true, 90);
        assertEquals(new Rect(0, 1500, 2000, 3000), back);
        // The front camera is mirrored first.
        Rect front = Camera2Util.calculateFocusArea(new RectF(0, 0, 540, 960), 1080, 1920, crop, false, 90);
        assertEquals(new Rect(0, 0, 2000, 1500), front);
        // Without rotation the view maps straight onto the crop region.
        assertEquals(new Rect(1000, 750, 3000, 2250),
                Camera2Util.calculateFocusArea(new RectF(270, 480, 810, 1440), 1080, 1920, crop, true, 0));
    }
}

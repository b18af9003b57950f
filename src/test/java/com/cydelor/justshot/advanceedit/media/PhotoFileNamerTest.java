/*
 * Checks the photo path names handed out for capture times under Robolectric. Times within one
 * wall-clock second share the first path's timestamped base, and later calls add counted suffixes;
 * a time one second later gets a new, unsuffixed name in the camera directory.
 */
package com.cydelor.justshot.advanceedit.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFileNamerTest {

    @Test
    public void shotsInOneSecondGetCountedSuffixes() {
        long t = 1_600_000_000_000L;
        String first = PhotoFileNamer.makePhotoPath(t);
        // Drops the extension so later names can be built from the first one's base, so
        // .../IMG_x.jpg gives .../IMG_x.
        String base = first.substring(0, first.length() - ".jpg".length());

        assertTrue(first.matches(CameraStorage.cameraDir + "/IMG_\\d{8}_\\d{6}\\.jpg"));
        // The start time is a whole second, so +400 and +999 stay in that second and count up to
        // _1 and _2, while +1000 is the next second.
        assertEquals(base + "_1.jpg", PhotoFileNamer.makePhotoPath(t + 400));
        assertEquals(base + "_2.jpg", PhotoFileNamer.makePhotoPath(t + 999));
        String next = PhotoFileNamer.makePhotoPath(t + 1000);
        assertTrue(next.matches(CameraStorage.cameraDir + "/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertFalse(next.equals(first));
    }
}

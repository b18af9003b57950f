/*
 * Checks insertMedia against the application's content resolver. A text-file path must throw
 * IllegalArgumentException. A .jpg path whose file was never created must return null.
 */
package com.cydelor.common.storage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStorageTest {

    @Test
    public void onlyPicturesAndVideosThatCanBeCopiedAreRegistered() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertThrows(IllegalArgumentException.class,
                () -> MediaStorage.insertMedia("/sdcard/notes.txt", 1000L, 0, 0L, null, resolver));
        // No file exists at this path, so there is nothing to copy and nothing is registered.
        assertNull(MediaStorage.insertMedia("/sdcard/DCIM/Camera/missing.jpg", 1000L, 0, 0L, null, resolver));
    }
}

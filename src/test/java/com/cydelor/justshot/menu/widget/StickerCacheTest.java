/*
 * Works on the StickerCache singleton after initialising AppConfig with the application. Values
 * set per id are cleared and restored, checking which ones come back.
 */
package com.cydelor.justshot.menu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydelor.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stickers on the device survive clearing the menu's cache; others do not. */
@RunWith(RobolectricTestRunner.class)
public class StickerCacheTest {

    @Test
    public void downloadedStatesComeBackAfterClear() {
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
        StickerCache cache = StickerCache.getInstance();
        cache.setStickerState(7, "2");
        cache.setDownloadStatus(8, "1");
        // getDownloadStatus reads back the value given to setStickerState for the same id.
        assertEquals("2", cache.getDownloadStatus(7));

        cache.clearCache();
        assertNull(cache.getStickerState(7));
        cache.restoreCache();
        assertEquals("2", cache.getStickerState(7));
        // Id 8 was only given "1" through setDownloadStatus and is not restored.
        assertNull(cache.getStickerState(8));

        // Once id 7 is reset to "0", the next clear and restore no longer bring it back.
        cache.setStickerState(7, "0");
        cache.clearCache();
        cache.restoreCache();
        assertNull(cache.getStickerState(7));
    }
}

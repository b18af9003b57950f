/*
 * Checks the LRU bitmap pool and the app-wide pool: a bitmap is reused only on an exact width,
 * height and config match, comes back cleared, leaves the pool when taken, and the oldest entry is
 * recycled once the byte budget is exceeded.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calnonex.component.base.bmppool.BitmapPool;
import com.calnonex.component.base.bmppool.strategy.LruBitmapPoolStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPoolTest {
    @Test
    public void aPooledBitmapIsHandedOutClearedOnlyForItsSizeAndConfig() {
        // 1 << 20 is a 1,048,576 byte budget; a 10×10 ARGB_8888 bitmap needs 400.
        LruBitmapPoolStrategy pool = new LruBitmapPoolStrategy(1 << 20);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertTrue(pool.put(bitmap));

        // A different config or size finds nothing, even with the same or a close pixel count.
        assertNull(pool.get(10, 10, Bitmap.Config.RGB_565));
        assertNull(pool.get(11, 10, Bitmap.Config.ARGB_8888));
        Bitmap reused = pool.get(10, 10, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, reused);
        // The red fill is erased before reuse, so callers get a blank bitmap.
        assertEquals(Color.TRANSPARENT, reused.getPixel(5, 5));
        // get removes the bitmap, so a second request finds nothing.
        assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aFullPoolRecyclesTheOldestBitmap() {
        Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The budget fits exactly one 10×10 bitmap of 400 bytes, so adding the second pushes the
        // first out.
        LruBitmapPoolStrategy pool = new LruBitmapPoolStrategy(first.getAllocationByteCount());
        pool.put(first);
        pool.put(second);

        assertTrue(first.isRecycled());
        assertFalse(second.isRecycled());
        assertSame(second, pool.get(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void theAppPoolTakesBitmapsItCanReuse() {
        BitmapPool pool = BitmapPool.Companion.getInstance(RuntimeEnvironment.getApplication());
        // getInstance returns the same pool on every call.
        assertSame(pool, BitmapPool.Companion.getInstance(RuntimeEnvironment.getApplication()));
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue(BitmapPool.Companion.getPool().put(bitmap));
        // The instance hands out what was put into the companion's pool, so both paths use the
        // same storage.
        assertSame(bitmap, pool.getBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }
}

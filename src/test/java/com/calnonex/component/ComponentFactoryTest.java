/*
 * Checks the component factory singleton, which after initFactory hands out the fallback sticker
 * component sharing its bitmap pool along with the real filter, blur, dispersion and static edit
 * modules. It also checks that a layer owns its cutout bitmap: a replaced one is recycled and a
 * copy gets its own.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.empty_component.EmptyStickerComponent;
import com.calnonex.component.blur.BlurComponent;
import com.cydelor.render.module.dispersion.DispersionComponent;
import com.cydelor.render.module.filter.FilterComponent;
import com.calnonex.component.staticedit.StaticEditComponent;
import com.calnonex.component.staticedit.param.LayerEditParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentFactoryTest {
    private ComponentFactory factory;

    @Before
    public void initFactory() {
        Application app = RuntimeEnvironment.getApplication();
        factory = ComponentFactory.getInstance();
        factory.initFactory(app);
    }

    @Test
    public void theFactoryHandsOutItsFallbacksAndSharesItsPool() {
        assertTrue(factory.getStickerComponent() instanceof EmptyStickerComponent);
        // The sticker component holds the very same pool instance as the factory, not a separate
        // one.
        assertSame(factory.getBitmapPool(), factory.getStickerComponent().getBmpPool());
    }

    @Test
    public void theFactoryHandsOutTheRealEditModules() {
        assertTrue(factory.getFilterComponent() instanceof FilterComponent);
        assertTrue(factory.getBlurComponent() instanceof BlurComponent);
        assertTrue(factory.getDispersionComponent() instanceof DispersionComponent);
        assertTrue(factory.getStaticEditComponent() instanceof StaticEditComponent);
    }

    @Test
    public void aLayerReleasesAReplacedBitmapAndItsCopyOwnsItsOwn() {
        LayerEditParam layer = new LayerEditParam();
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.RED);
        layer.setCutoutBitmap(first);
        layer.setCutoutBitmap(second);
        // Setting a different bitmap recycles the one it replaces.
        assertTrue(first.isRecycled());
        // Setting the bitmap already held must not recycle it.
        layer.setCutoutBitmap(second);
        assertFalse(second.isRecycled());

        LayerEditParam copy = layer.copy();
        // copy duplicates the pixels into a new bitmap, so the copy does not depend on the
        // original.
        assertNotSame(second, copy.getCutoutBitmap());
        assertEquals(Color.RED, copy.getCutoutBitmap().getPixel(1, 1));
        layer.setCutoutBitmap(null);
        // Clearing with null recycles the held bitmap, while the copy's own bitmap survives.
        assertTrue(second.isRecycled());
        assertFalse(copy.getCutoutBitmap().isRecycled());
    }
}

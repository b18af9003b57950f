/*
 * Checks how RenderEngine orders its components. The types passed to the constructor are
 * re-sorted. Suppressing the filter or setting a mirror filter moves the Filter component behind
 * the StickerMulti one, until unsuppressing or an ordinary filter puts it back. With no source
 * frame loaded, renderFrame returns null.
 */
package com.lanrovo.render.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanrovo.render.engine.component.BaseComponent;
import com.lanrovo.render.engine.component.ComponentType;
import com.cydelor.mediabridgelib.bean.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenderEngineTest {

    /**
     * Lists the engine's components by type in their current order, which is the order every check
     * compares.
     */
    private static List<ComponentType> types(RenderEngine engine) {
        List<ComponentType> out = new ArrayList<>();
        for (BaseComponent c : engine.getComponents()) {
            out.add(c.getType());
        }
        return out;
    }

    @Test
    public void componentsRunInTypeOrderAndFourGridMovesTheFilterBehindTheSticker() {
        Context context = RuntimeEnvironment.getApplication();
        // Given in the order sticker, filter, crop, the engine is expected to hold crop, filter,
        // sticker, so the array's order does not decide run order.
        RenderEngine engine = new RenderEngine(context,
                new ComponentType[]{ComponentType.StickerMulti, ComponentType.Filter, ComponentType.Crop}, false);
        assertEquals(List.of(ComponentType.Crop, ComponentType.Filter, ComponentType.StickerMulti), types(engine));

        engine.setFilterSuppressed(true);
        assertEquals(List.of(ComponentType.Crop, ComponentType.StickerMulti, ComponentType.Filter), types(engine));
        engine.setFilterSuppressed(false);
        assertEquals(List.of(ComponentType.Crop, ComponentType.Filter, ComponentType.StickerMulti), types(engine));
    }

    @Test
    public void anOrdinaryFilterAfterAMirrorFilterGoesBackBeforeTheSticker() {
        Context context = RuntimeEnvironment.getApplication();
        RenderEngine engine = new RenderEngine(context,
                new ComponentType[]{ComponentType.StickerMulti, ComponentType.Filter, ComponentType.Crop}, false);
        // The mirror filter is loaded from its asset path alone; placing it after the sticker
        // matches what setFilterSuppressed(true) gives.
        engine.setFilterWithStrength(new Filter(context, "filters/videomagic/mirror-l"), 100);
        assertEquals(List.of(ComponentType.Crop, ComponentType.StickerMulti, ComponentType.Filter), types(engine));

        engine.setFilterWithStrength(new Filter(context, "filters/default/purity"), 100);
        assertEquals(List.of(ComponentType.Crop, ComponentType.Filter, ComponentType.StickerMulti), types(engine));
    }

    @Test
    public void noFrameRendersNothing() {
        RenderEngine engine = new RenderEngine(RuntimeEnvironment.getApplication(),
                new ComponentType[]{ComponentType.Filter}, false);
        // No source bitmap was loaded, so there is no frame to draw.
        assertNull(engine.renderFrame(true));
    }
}

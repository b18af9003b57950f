/*
 * Checks that the empty sticker component places a new sticker view in a parent using the config's
 * centre, width ratio and rotation. It also checks that replacing the view puts a new one in the
 * same child slot and keeps its editable flag off. The parent is measured and laid out at 400 by
 * 800 first, since the expected margins are worked out from that size.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.calnonex.component.base.component.sticker.IStickerConfig;
import com.calnonex.component.base.component.sticker.StickerView;
import com.calnonex.component.base.empty_component.EmptyStickerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerComponentTest {
    private static IStickerConfig config() {
        return new IStickerConfig() {
            @Override public String getPath() { return "/no/picture.png"; }
            @Override public float getCenterX() { return 0.5f; }
            @Override public float getCenterY() { return 0.25f; }
            @Override public float getWidthRatio() { return 0.2f; }
            @Override public float getRotation() { return 30f; }
        };
    }

    @Test
    public void aStickerSitsWhereItsConfigPlacesItAndIsReplacedInPlace() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 800);
        EmptyStickerComponent component = new EmptyStickerComponent();

        StickerView sticker = component.createStickerView(parent, config());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sticker.getLayoutParams();
        assertSame(parent, sticker.getParent());
        // Width is 0.2 of the parent's 400, so 80.
        assertEquals(80, params.width);
        // Centre x is 0.5 × 400 = 200, and taking off half the 80 width gives 160.
        assertEquals(160, params.leftMargin);
        // Centre y is 0.25 × 800 = 200, so the expected 160 means a half-height of 40, an 80 px
        // tall view.
        assertEquals(160, params.topMargin);
        assertEquals(30f, sticker.getRotation(), 0f);

        sticker.setEditable(false);
        StickerView copy = component.replaceStickerView(parent, sticker);
        assertNotSame(sticker, copy);
        assertSame(copy, parent.getChildAt(0));
        // A single child shows that the old view was taken out rather than left beside the copy.
        assertEquals(1, parent.getChildCount());
        assertFalse(copy.getEditable());
    }
}

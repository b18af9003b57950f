/*
 * Checks how EditTouchView handles moving, pinching and resetting, using cell views built from
 * minimal layer data. A drag or pinch changes the translation, scale and rotation of the edit
 * layers and moves the frame set with setLayerRect. That frame is both reported through the rect
 * callback and returned by currentRect. saveAdjust records the current adjustment, and resetAdjust
 * returns to the last saved one, or to no adjustment if nothing was saved.
 */
package com.calnonex.component.staticedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.staticedit.bean.Layer;
import com.calnonex.component.staticedit.bean.StaticElement;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTouchViewTest {
    private StaticModelCellView cell(String id) {
        StaticElement element = new StaticElement();
        element.setLayerId(id);
        element.setLayer(new Layer());
        // Only the layer id and an empty layer are set; no picture is loaded.
        return new StaticModelCellView(RuntimeEnvironment.getApplication(), element, "front");
    }

    /**
     * Pointer ids match their index, and the down and event times are both 0.
     */
    private static MotionEvent move(int action, float[][] points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void aDragMovesTheLayersTogetherAndReportsTheMovedFrame() {
        EditTouchView touch = new EditTouchView(RuntimeEnvironment.getApplication());
        StaticModelCellView front = cell("f");
        StaticModelCellView bg = cell("bg");
        touch.setEditLayers("f", Arrays.<IStaticCellView>asList(front, bg), false);
        touch.setLayerRect(new Rect(10, 10, 50, 30));
        Rect[] reported = {null};
        touch.setRectCallback(r -> { reported[0] = r; return kotlin.Unit.INSTANCE; });

        touch.onTouchEvent(move(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}}));
        // The finger moves 30 right and 20 down, so both layers shift by (30, 20).
        touch.onTouchEvent(move(MotionEvent.ACTION_MOVE, new float[][]{{130, 120}}));
        assertEquals(30f, front.getTranslationX(), 0f);
        assertEquals(20f, bg.getTranslationY(), 0f);
        // The frame (10, 10, 50, 30) offset by (30, 20).
        assertEquals(new Rect(40, 30, 80, 50), reported[0]);
        assertTrue(touch.isAdjustChanged());

        touch.resetAdjust();
        assertEquals(0f, front.getTranslationX(), 0f);
        assertFalse(touch.isAdjustChanged());
    }

    @Test
    public void twoFingersSpreadingToTwiceTheDistanceDoubleTheScale() {
        EditTouchView touch = new EditTouchView(RuntimeEnvironment.getApplication());
        StaticModelCellView front = cell("f");
        touch.setEditLayers("f", Arrays.<IStaticCellView>asList(front), true);
        touch.setLayerRect(new Rect(0, 0, 40, 20));
        touch.onTouchEvent(move(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}}));
        touch.onTouchEvent(move(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][]{{100, 100}, {120, 100}}));
        // The fingers go from 20 px apart to 40 px apart (90 to 130) on the same y, so the scale
        // doubles and the angle between them stays 0.
        touch.onTouchEvent(move(MotionEvent.ACTION_MOVE, new float[][]{{90, 100}, {130, 100}}));
        assertEquals(2f, front.getScaleX(), 1e-4f);
        assertEquals(0f, front.getRotation(), 1e-4f);
        // The 40 by 20 frame centred at (20, 10), doubled about that centre, spans 80 by 40: (-20,
        // -10, 60, 30).
        assertEquals(new Rect(-20, -10, 60, 30), touch.currentRect());
    }

    @Test
    public void resetAfterASavedMoveReportsTheSavedFrame() {
        EditTouchView touch = new EditTouchView(RuntimeEnvironment.getApplication());
        StaticModelCellView front = cell("f");
        touch.setEditLayers("f", Arrays.<IStaticCellView>asList(front), false);
        touch.setLayerRect(new Rect(10, 10, 50, 30));
        touch.onTouchEvent(move(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}}));
        touch.onTouchEvent(move(MotionEvent.ACTION_MOVE, new float[][]{{130, 120}}));
        // Saves the (30, 20) move as the state a reset returns to.
        touch.saveAdjust();
        // A further 10 px to the right, which the reset below undoes.
        touch.onTouchEvent(move(MotionEvent.ACTION_MOVE, new float[][]{{140, 120}}));

        touch.resetAdjust();
        assertEquals(30f, front.getTranslationX(), 0f);
        assertEquals(new Rect(40, 30, 80, 50), touch.currentRect());
    }
}

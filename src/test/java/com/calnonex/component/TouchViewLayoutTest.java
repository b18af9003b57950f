/*
 * Drives a TouchViewLayout with synthetic MotionEvents under Robolectric and checks two behaviours
 * of its inner touch view. First, a drag goes on smoothly when one of two fingers lifts. Second,
 * only a short, nearly still touch counts as a click. The first test sends events through the
 * activity's decor view so the window hierarchy routes them, while the second sends them straight
 * to the touch view.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calnonex.component.base.view.TouchViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TouchViewLayoutTest {
    private static void touch(View view, int action, long down, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void touch(View view, int action, long down, float y, int[] ids, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // Pointer ids come from ids, all pointers share the one y, and the event time equals the
        // down time.
        MotionEvent event = MotionEvent.obtain(down, down, action, ids.length, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDragGoesOnWithoutAJumpAfterOneOfTwoFingersLifts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TouchViewLayout layout = new TouchViewLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.leftMargin = 100;
        root.addView(layout, params);
        activity.setContentView(root);
        // Running pending main-looper work lets the layout settle before the touch view's window
        // position is read.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        layout.getTouchView().getLocationInWindow(at);
        // Both fingers start 50 px inside the touch view, so the events hit it wherever it ends up
        // in the window.
        float x = at[0] + 50;
        float y = at[1] + 50;

        long t = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, t, y, new int[]{0}, x);
        touch(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, y, new int[]{0, 1}, x, x + 20);
        // A plain ACTION_POINTER_UP carries pointer index 0, so the first finger lifts and pointer
        // 1 stays down.
        touch(window, MotionEvent.ACTION_POINTER_UP, t, y, new int[]{0, 1}, x, x + 20);
        touch(window, MotionEvent.ACTION_MOVE, t, y, new int[]{1}, x + 30);

        // Pointer 1 was last at x + 20 and moves to x + 30, so the view should move by 10.
        // Measuring from the lifted finger's x would give a 30 px jump instead.
        assertEquals(10f, layout.getTouchView().getTranslationX(), 0.01f);
    }

    @Test
    public void aShortTapClicksAndADragDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchViewLayout layout = new TouchViewLayout(activity);
        activity.setContentView(layout);
        assertNotNull(layout.getBorderView());
        layout.setBorderColor(Color.GREEN);
        AtomicInteger clicks = new AtomicInteger();
        layout.setOnClickListener(v -> clicks.incrementAndGet());
        View touchView = layout.getTouchView();

        long t = SystemClock.uptimeMillis();
        touch(touchView, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        // The finger moves 2 px across and 1 px down within 100 ms, and the test expects that to
        // count as a click.
        touch(touchView, MotionEvent.ACTION_UP, t, t + 100, 12, 11);
        // Idling runs anything the up event posted to the main looper before the click count is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.get());

        long later = t + 1000;
        touch(touchView, MotionEvent.ACTION_DOWN, later, later, 10, 10);
        // A 190 px slide between down and up must not add a click.
        touch(touchView, MotionEvent.ACTION_UP, later, later + 100, 200, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.get());
    }
}

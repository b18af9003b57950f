package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
        touch(touchView, MotionEvent.ACTION_UP, t, t + 100, 12, 11);
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.get());

        long later = t + 1000;
        touch(touchView, MotionEvent.ACTION_DOWN, later, later, 10, 10);
        touch(touchView, MotionEvent.ACTION_UP, later, later + 100, 200, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.get());
    }
}

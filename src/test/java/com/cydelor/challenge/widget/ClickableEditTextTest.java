/*
 * Drives ClickableEditText with hand-made touch events inside a Robolectric activity. A tap on the
 * focused field must fire its click listener exactly once. A mostly vertical move must leave the
 * parent free to intercept the gesture. Each test builds its own activity and field, so they share
 * no state.
 */
package com.cydelor.challenge.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ClickableEditTextTest {

    @Test
    public void aTapOnTheFocusedFieldClicksOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickableEditText field = new ClickableEditText(activity);
        activity.setContentView(field);
        AtomicInteger clicks = new AtomicInteger();
        field.setOnClickListener(v -> clicks.incrementAndGet());
        // Focusing first makes the tap land on a field that already has focus, which is the case
        // this test covers.
        field.requestFocus();

        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click can be posted to the main looper instead of running inside dispatch, so the
        // queue is drained before the count is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicks.get());
    }

    @Test
    public void aVerticalSwipeLetsTheParentScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean disallowed = new AtomicBoolean();
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                // Only the latest flag is kept, so false means the parent was either never asked
                // or last asked to allow interception.
                disallowed.set(disallow);
            }
        };
        ClickableEditText field = new ClickableEditText(activity);
        parent.addView(field);
        activity.setContentView(parent);

        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move from (10,10) to (11,200) is 1 px across and 190 px down, a clearly vertical
        // swipe.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 11, 200, 0));

        assertFalse(disallowed.get());
    }
}

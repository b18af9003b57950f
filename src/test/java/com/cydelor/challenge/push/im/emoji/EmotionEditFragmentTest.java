/*
 * Hosts EmotionEditFragment in a bare FragmentActivity and records every EmotionActionListener
 * call through a dynamic proxy, as the method name plus its first argument. Two tests type text
 * and tap iv_more, once with the bar interactive and once after setInteractive(false). They check
 * which listener call happened and whether the field was cleared. A third test sends a raw
 * down-and-up touch to the focused input and expects its click listener to run exactly once.
 */
package com.cydelor.challenge.push.im.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cydelor.challenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat input bar: typed text goes out through onTextSend and the field empties; while the
 * bar is not interactive the same tap only reports onGifPanelHide.
 */
@RunWith(RobolectricTestRunner.class)
public class EmotionEditFragmentTest {

    /**
     * Each entry is a method name, followed by a colon and the first argument when the call has
     * arguments. JUnit makes a new test instance for each test method, so every test starts with
     * an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private EmotionEditFragment addFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The keyboard watcher reads the activity's content view, which the chat screen always has.
        host.setContentView(new FrameLayout(host));
        EmotionEditFragment fragment = new EmotionEditFragment();
        // commitNow attaches the fragment and creates its view before the listener is set and
        // before getView is used.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The proxy stands behind every listener method, so a call to any of them is recorded
        // without naming each one; every call returns null.
        fragment.setActionListener((EmotionEditFragment.EmotionActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{EmotionEditFragment.EmotionActionListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                }));
        return fragment;
    }

    @Test
    public void typedTextIsSentAndCleared() {
        EmotionEditFragment fragment = addFragment();
        EditText input = fragment.getView().findViewById(R.id.et_input_text);
        input.setText("hello");
        fragment.getView().findViewById(R.id.iv_more).performClick();

        // Exactly one call is made, onTextSend with the typed text, and nothing else.
        assertEquals("[onTextSend:hello]", calls.toString());
        assertTrue(input.getText().toString().isEmpty());
    }

    @Test
    public void aBarThatIsNotInteractiveOnlyReportsTheTap() {
        EmotionEditFragment fragment = addFragment();
        fragment.setInteractive(false);
        EditText input = fragment.getView().findViewById(R.id.et_input_text);
        input.setText("hello");
        fragment.getView().findViewById(R.id.iv_more).performClick();

        // onGifPanelHide takes no arguments, so it is recorded without a colon; the text is
        // neither sent nor cleared.
        assertEquals("[onGifPanelHide]", calls.toString());
        assertEquals("hello", input.getText().toString());
    }

    @Test
    public void aTapOnTheFocusedFieldClicksOnce() {
        EmotionEditFragment fragment = addFragment();
        EditText input = fragment.getView().findViewById(R.id.et_input_text);
        AtomicInteger clicks = new AtomicInteger();
        input.setOnClickListener(v -> clicks.incrementAndGet());
        input.requestFocus();

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, form a tap; the final 0 is the meta
        // state.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs any click work the view posted, so a second click would show in the count.
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicks.get());
    }
}

/*
 * Shows a GiftBoxPopup whose listener appends one name per callback to the calls list, clicks its
 * buttons and compares the list. The discard test also calls switchState(false, true) and expects
 * the popup gone, with dismissal reported as the third call.
 */
package com.cydelor.justshot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/** The gift box hands its buttons to its listener; the discard layer holds back the box's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxPopupTest {
    /**
     * JUnit makes a new test instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    private GiftBoxPopup show(Activity activity) {
        GiftBoxPopup popup = new GiftBoxPopup(activity, new GiftBoxPopup.GiftBoxListener() {
            public void onFreeClick() { calls.add("free"); }
            public void onResultDismissed() { calls.add("dismissed"); }
            public void onContinue() { calls.add("continue"); }
            public void onDiscard() { calls.add("discard"); }
            public void onClose() { calls.add("close"); }
        }, 0);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popup;
    }

    @Test
    public void freeAndCloseReachListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftBoxPopup popup = show(activity);
        popup.getContentView().findViewById(R.id.home_large_gift_free_btn).performClick();
        popup.getContentView().findViewById(R.id.home_large_gift_close).performClick();
        assertEquals(List.of("free", "close"), calls);
    }

    @Test
    public void discardLayerBlocksFreeAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftBoxPopup popup = show(activity);
        View content = popup.getContentView();
        popup.showDiscardLayout(activity);
        assertFalse(content.findViewById(R.id.home_large_gift_close).isEnabled());
        // Clicked while the discard layer shows, so it must add nothing; the expected list has no
        // "free".
        content.findViewById(R.id.home_large_gift_free_btn).performClick();
        content.findViewById(R.id.btn_discard).performClick();
        content.findViewById(R.id.btn_continue).performClick();
        assertEquals(List.of("discard", "continue"), calls);
        // Dismissal arrives through onResultDismissed, after the discard and continue entries.
        popup.switchState(false, true);
        assertFalse(popup.isShowing());
        assertEquals("dismissed", calls.get(2));
    }
}

/*
 * Opens HotKeyPopup over a plain anchor view, taps its quick-reply list and checks two things: the
 * select listener gets one position:text pair, and the popup closes. The list has to be measured
 * and laid out by hand, and the main looper run two seconds ahead, before the checks.
 */
package com.cydelor.challenge.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.ClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/** A tapped quick reply reaches the listener once, and the popup then closes. */
@RunWith(RobolectricTestRunner.class)
public class HotKeyPopupTest {

    @Test
    public void tappedReplyGoesToListenerAndClosesPopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        List<String> picked = new ArrayList<>();
        HotKeyPopup popup = new HotKeyPopup(activity, 600).setOnSelectListener((position, text) -> picked.add(position + ":" + text));
        popup.showAt(anchor);
        assertTrue(popup.isShowing());

        RecyclerView list = popup.getContentView().findViewById(R.id.rv_hot_key);
        // Without a measure and layout pass the RecyclerView creates no children, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // A tap more than a second after the last one counts.
        ClickUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(0).performClick();
        // A second tap right after the first must not add a second entry, so picked keeps exactly
        // one item.
        list.getChildAt(1).performClick();
        // Runs posted and delayed work up to 2,000 ms ahead, such as the popup's closing, before
        // its state is checked.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(1, picked.size());
        assertEquals("0:" + activity.getString(R.string.snap_chat_chat_page_fast_reply_where_are), picked.get(0));
        assertFalse(popup.isShowing());
    }
}

/*
 * Builds the popup on the application context and compares the bubble's layout params with values
 * computed here from the screen width.
 */
package com.cydelor.challenge.play;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;

import com.cydelor.challenge.match.StrangerGiftGuidePopup;
import com.cydelor.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sweetsnap.lite.snapchat.R;

/** The guide bubble is 136/360 of the screen wide and keeps a 136:48 shape. */
@RunWith(RobolectricTestRunner.class)
public class StrangerGiftGuidePopupTest {

    @Test
    public void bubbleSizeFollowsScreenWidth() {
        Application app = RuntimeEnvironment.getApplication();
        StrangerGiftGuidePopup popup = new StrangerGiftGuidePopup(app);

        ViewGroup.LayoutParams lp = popup.getContentView().findViewById(R.id.tv_guide_stranger_gift).getLayoutParams();
        // For example, a 1080 px screen gives 1080*136/360 = 408 px wide and then 408*48/136 = 144
        // px high. The casts truncate, and the height is computed from the truncated width.
        int expectedWidth = (int) (ResourceUtils.getScreenWidth(app) * 136.0 / 360.0);
        assertEquals(expectedWidth, lp.width);
        assertEquals((int) (expectedWidth * 48.0 / 136.0), lp.height);
    }
}

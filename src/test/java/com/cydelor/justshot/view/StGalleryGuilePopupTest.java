/*
 * Shows an StGalleryGuilePopup, starts its preview, taps ll_got and gives the main looper 600 ms
 * so the closing fade can end. It then expects the popup dismissed and releases its player.
 */
package com.cydelor.justshot.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import com.cydelor.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sweetsnap.lite.snapchat.R;

/** The gallery guide closes itself once "Got it" is tapped and its fade ends. */
@RunWith(RobolectricTestRunner.class)
public class StGalleryGuilePopupTest {

    @Test
    public void gotItClosesGuide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.getInstance().screenHeight = 1920;
        StGalleryGuilePopup popup = new StGalleryGuilePopup(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popup.startPreview();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_got).performClick();
        // The popup closes only once its fade ends, so it is checked after this looper advance and
        // not right after the click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());
        // Pairs with startPreview above, so the player this test started is released.
        popup.releasePlayer();
    }
}

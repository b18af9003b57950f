/*
 * Shows a GalleryGuilePopup over a plain activity, runs its show animation and advances the main
 * looper by 600 ms. It then expects the popup still open, its content fully opaque and its
 * background ColorDrawable at alpha 0xDE.
 */
package com.cydelor.justshot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import com.cydelor.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Showing the gallery guide fades its content and dim background fully in and keeps it open. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedPopupTest {

    @Test
    public void showAnimationBringsContentAndBackgroundIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shared AppConfig screenHeight is set before the popup is built, since the popup is
        // constructed after it.
        AppConfig.getInstance().screenHeight = 1920;
        GalleryGuilePopup popup = new GalleryGuilePopup(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // animate(true, false) is the call under test. The 600 ms advance must cover its whole
        // run, or the alpha checks see mid-fade values.
        popup.animate(true, false);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(popup.isShowing());
        assertEquals(1f, popup.contentView.getAlpha(), 0f);
        // Alpha is on the 0..255 scale, so 0xDE is 222, a background that stays partly
        // transparent.
        assertEquals(0xDE, ((ColorDrawable) popup.getBackground()).getAlpha());
    }
}

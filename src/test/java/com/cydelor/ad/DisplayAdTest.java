/*
 * Runs the ad dialog and the ad broadcast receiver under Robolectric, in a setup where no ad
 * network fills. The dialog tests share placement 534 through the AdManager and NativeAdManager
 * singletons. Showing the dialog registers a listener and a binder for that placement, and the
 * skip button removes both. Other tests check the per-placement interval in
 * AdConfigManager.AdConfig and the manifest registration and log output of the optimize receiver.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydelor.ad.display.AdDialog;
import com.cydelor.justshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The display-ad dialog and the broadcast receiver of the ad part. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdTest {

    @Test
    public void adDialogWaitsForAnAdAndSkipReleasesItsPlacement() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialog dialog = new AdDialog(activity);
        dialog.show();
        // Runs the main-thread work posted by show(), so the placement is registered before it is
        // inspected.
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        // No ad network fills: the placement has its listener but no ad.
        assertNotNull(AdManager.getInstance().getAdListener(534));
        assertFalse(AdManager.getInstance().hasAd(534));
        assertNotNull(NativeAdManager.getInstance().getBinder(534));

        // Skip closes the dialog and clears both the listener and the binder of placement 534.
        dialog.findViewById(R.id.iv_ad_skip).performClick();
        assertFalse(dialog.isShowing());
        assertNull(AdManager.getInstance().getAdListener(534));
        assertNull(NativeAdManager.getInstance().getBinder(534));
    }

    @Test
    public void deliveredAdShowsTheFallbackIconWhenTheIconStaysEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialog dialog = new AdDialog(activity);
        dialog.show();
        // Reports an ad as loaded for the placement directly, without any network.
        NativeAdManager.getInstance().onAdLoaded(534);

        assertTrue(AdManager.getInstance().hasAd(534));
        // Advances the main looper by one second so delayed posts run before the icon's visibility
        // is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_ad_icon_2).getVisibility());
        // Skipping here releases placement 534 in the shared singletons, as the first test shows
        // skip does.
        dialog.findViewById(R.id.iv_ad_skip).performClick();
    }

    @Test
    public void placementIntervalHoldsBackTheNextAd() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives placement 534 a 60 000 ms interval. Placement 535 gets no interval.
        AdConfigManager.AdConfig config = new AdConfigManager.AdConfig().setInterval(534, 60_000L);
        assertTrue(config.isTimeSatisfied(context, 534));
        config.recordShown(context, 534);
        // Right after recordShown, the clock has not moved past 60 000 ms, so 534 is held back.
        // 535 is unaffected because the record is kept per placement.
        assertFalse(config.isTimeSatisfied(context, 534));
        assertTrue(config.isTimeSatisfied(context, 535));
    }

    @Test
    public void optimizeReceiverIsRegisteredAndLogsTheAction() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the action and an explicit class name are set, so the query and the broadcast
        // target this one receiver.
        Intent intent = new Intent("com.cydelor.ad.OPTIMIZE").setPackage(app.getPackageName())
                .setClassName(app, "com.cydelor.ad.common.OptimizeReceiver");
        // Exactly one receiver in the manifest must match the explicit intent.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());

        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        boolean logged = false;
        // The |= keeps the flag true once any entry under the "AdLog" tag matches the expected
        // message exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdLog")) {
            logged |= item.msg.equals("receiver broadcast : com.cydelor.ad.OPTIMIZE");
        }
        assertTrue(logged);
    }
}

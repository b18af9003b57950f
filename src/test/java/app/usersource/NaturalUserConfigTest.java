/*
 * Checks that a deep link's channel and campaign become the traffic source once the attribution
 * broadcast arrives, even when that broadcast reports an organic network.
 */
package app.usersource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydelor.justshot.SplashActivity;
import com.cydelor.moblie.universal_track.bean.AdjustAttributionBean;
import com.lanrovo.trafficsource.ChannelAttributionBean;
import com.lanrovo.trafficsource.TrafficSourceSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NaturalUserConfigTest {

    @Test
    public void googleLinkWinsOnceAdjustHasAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        TrafficSourceSdk sdk = TrafficSourceSdk.getInstance();
        // Sets the shared singleton's channel result to null first, since the instance outlives a
        // single test.
        sdk.onChannelResolved(null);

        Intent link = new Intent(app, SplashActivity.class)
                .setData(Uri.parse("sweetsnap://open?channel_id=google&campaign_id=c7"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // The link alone resolves nothing; the SDK waits for the attribution answer.
        assertNull(sdk.getChannelAttribution());

        AdjustAttributionBean adjust = new AdjustAttributionBean();
        adjust.setNetwork("Organic");
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("gx.action.adjust_attribution_changed")
                        .setPackage(app.getPackageName())
                        .putExtra("adjustAttribution", adjust));
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must run
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The organic network does not override the link: channel and campaign come from its
        // channel_id and campaign_id query parameters.
        ChannelAttributionBean resolved = sdk.getChannelAttribution();
        assertEquals("google", resolved.getChannel());
        assertEquals("c7", resolved.getCampaign());
        assertEquals("GoogleAdsSource", resolved.getSource());
    }
}

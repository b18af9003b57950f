/*
 * Sends events through each of the app's entry points: the Analytics and EventTracker helpers,
 * OneEventLogger and UniversalTracker. It then checks what the Firebase and Adjust classes
 * recorded. Firebase's logged events and Adjust's tracked events build up across calls, so each
 * check looks only at the newest entry or counts from a saved size.
 */
package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.cydelor.analytics.Analytics;
import com.cydelor.analytics.EventTracker;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.eventcollector.stat.FirebaseStat;
import com.cydelor.moblie.universal_track.UniversalTracker;
import com.cydelor.moblie.universal_track.bean.EventBean;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.onevent.UniversalTrackerConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Events from the screens reach the analytics services (their stand-ins record what they get). */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    /**
     * Returns the newest logged event and throws if nothing has been logged yet.
     */
    private static FirebaseAnalytics.Logged last(Application app) {
        List<FirebaseAnalytics.Logged> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void analyticsEventsGoThroughTheCollectorToFirebase() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers Firebase as a target of the collector, and the call is expected to report
        // true.
        assertTrue(EventCollector.addStatApi(app, new FirebaseStat()));

        // The key and value after the event name arrive as a Bundle parameter on the logged event.
        Analytics.onEvent(app, "camera_share_success", "share_name", "whatsapp");
        assertEquals("camera_share_success", last(app).name);
        assertEquals("whatsapp", last(app).params.getString("share_name"));

        EventTracker.sendEvent(app, "push_click");
        assertEquals("push_click", last(app).name);
    }

    @Test
    public void oneEventsReachFirebaseBeforeAndThroughTheUniversalTracker() {
        Application app = RuntimeEnvironment.getApplication();
        // The single value is logged under the key "value".
        OneEventLogger.onEventWithValue(app, "home_module_click", "PicEdit");
        assertEquals("home_module_click", last(app).name);
        assertEquals("PicEdit", last(app).params.getString("value"));

        UniversalTracker tracker = UniversalTracker.Companion.getInstance();
        // The tracker is a shared singleton and is configured here before its channels are read.
        tracker.initialize(UniversalTrackerConfig.INSTANCE.getUniversalTrackerConfig(app, false));
        assertTrue(tracker.isEnabled());
        // With the (placeholder) Facebook app id, all three channels run.
        assertTrue(tracker.getChannelNames().contains("FireBase"));
        assertTrue(tracker.getChannelNames().contains("Adjust"));
        assertTrue(tracker.getChannelNames().contains("FaceBook"));

        // logEvent still reaches Firebase under the same event name.
        OneEventLogger.logEvent(app, "Enhance_ResultPage_show", "X2");
        assertEquals("Enhance_ResultPage_show", last(app).name);

        // The tracked list keeps earlier events, so the new one is found at the old size.
        int before = Adjust.getTrackedEvents().size();
        // The token, revenue, order id and partner parameter map are read back unchanged from the
        // recorded event.
        tracker.trackAdjustEvent(EventBean.createAdjustEvent("subs_token", 4.99, "USD", "GPA.1",
                Collections.singletonMap("af_content_type", "subs")));
        assertEquals(before + 1, Adjust.getTrackedEvents().size());
        com.adjust.sdk.AdjustEvent sent = Adjust.getTrackedEvents().get(before);
        assertEquals("subs_token", sent.eventToken);
        assertEquals(4.99, sent.revenue, 0.0001);
        assertEquals("GPA.1", sent.orderId);
        assertEquals("subs", sent.partnerParameters.get("af_content_type"));

        UniversalTrackerConfig.INSTANCE.sendUserProperties(app);
        // sendUserProperties must at least set a timezone user property.
        assertTrue(FirebaseAnalytics.getInstance(app).getUserProperties().containsKey("timezone"));
    }
}

package com.cydelor.challenge.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.ChallengeLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * The social part's ways out to the host app: analytics events and user properties (through the
 * tracker the host sets, else the launcher's event listener), login, the coin page and sharing.
 */
public final class ShareHelper {

    /** Receives the social part's analytics. */
    public interface EventTracker {
        void trackEvent(String event, Map<String, String> params);

        void setUserProperty(String key, String value);
    }

    private static EventTracker tracker;

    private ShareHelper() {
    }

    public static void setTracker(EventTracker eventTracker) {
        tracker = eventTracker;
    }

    public static void trackEvent(String event) {
        trackEvent(event, new HashMap<String, String>());
    }

    public static void trackEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        trackEvent(event, params);
    }

    public static void trackEvent(String event, Map<String, String> params) {
        Map<String, String> values = params == null ? new HashMap<String, String>() : params;
        if (tracker != null) {
            tracker.trackEvent(event, values);
        } else {
            ChallengeLauncher.trackEventWithMap(event, values);
        }
    }

    public static void setUserProperty(String key, String value) {
        if (tracker != null) {
            tracker.setUserProperty(key, value);
        } else {
            ChallengeLauncher.trackEventWithParams("user_property", key, value);
        }
    }

    public static void openLoginFromActivity(Activity activity, int requestCode) {
        ChallengeLauncher.openLogin(activity, requestCode);
    }

    public static void openLoginFromFragment(Fragment fragment, int requestCode) {
        ChallengeLauncher.openLoginFromFragment(fragment, requestCode);
    }

    /** The coin center, where points are earned and spent. */
    public static void openPointPage(Context context) {
        ChallengeLauncher.openGoldCenter(context, "profile");
    }

    public static void shareProfileImage(Context context, String imagePath) {
        ChallengeLauncher.shareOtherProfile(context, imagePath);
    }
}

/*
 * Central static entry point for the challenge module: it runs one-time application setup, opens
 * the module's screens and forwards analytics events to a single listener supplied by the host.
 * initialize must run first. It prepares configuration, networking, billing, user and push state,
 * stores the listener and registers activity lifecycle callbacks that keep two shared activity
 * lists current. Screen openers do one of three things: start an activity directly, go through
 * ActivityNavigator with a bundle-info object, or build a Router path with extras. Every tracking
 * method silently does nothing until a listener has been set, and several of them strip spaces
 * from event names before forwarding.
 */
package com.cydelor.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import com.melnetor.selfie.route.Router;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.GooglePayManager;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gold.GoldCoinPackageActivity;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.login.BaseLoginActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.messaging.MqttManager;
import com.cydelor.challenge.postoffice.PostOfficeMainActivity;
import com.cydelor.challenge.rank.RankActivity;
import com.cydelor.challenge.setting.FeedbackActivity;
import com.cydelor.challenge.subscription.LikesListActivity;
import com.cydelor.challenge.subscription.SubscriptionVipActivity;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.RemoteConfigManager;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.common.network.AppContextHolder;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.login.server.LoginApi;
import com.cydelor.sweetchat.ScShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so all state below is process-wide and shared with
 * ChallengeNavigator, which extends this class.
 */
public class ChallengeLauncher {

    /**
     * Task posted on an activity start when lastInterstitialTime was stamped under an hour
     * earlier; while it is null, the start callback skips the timing check entirely.
     */
    protected static Runnable pendingAdTask;
    /**
     * Epoch milliseconds, reset whenever the start callback finds a pending task an hour or more
     * after the previous stamp; it starts at 0, so the first such check always takes the reset
     * branch.
     */
    protected static long lastInterstitialTime;
    @SuppressLint("StaticFieldLeak")
    protected static boolean chatEnabled;
    /**
     * Activities between onActivityStarted and onActivityStopped, kept free of duplicates by the
     * contains checks in the callbacks.
     */
    protected static List<Activity> startedActivities = new ArrayList<>();
    /**
     * Activities between onActivityCreated and onActivityDestroyed, also kept free of duplicates.
     */
    protected static List<Activity> createdActivities = new ArrayList<>();
    /**
     * Single sink for all tracking calls, replaced as a whole by setEventListener; while it is
     * null, tracking calls are dropped.
     */
    private static EventListener eventListener;

    /**
     * Only clears the stored profile-update state; no screen is launched.
     */
    public static void openSettings(Context context) {
        ChallengeConfig.clearUserProfileUpdate(context);
    }

    public static void openFeedback(Context context) {
        // ActivityNavigator is given null in place of a bundle-info object.
        ActivityNavigator.startActivityNewTask(context, FeedbackActivity.class, null);
    }

    public static void openLikesList(Context context) {
        context.startActivity(new Intent(context, LikesListActivity.class));
    }

    public static void openSubscriptionVip(Context context) {
        Intent intent = new Intent(context, SubscriptionVipActivity.class);
        // Marks the launch source for the subscription screen under the extras_from key.
        intent.putExtra("extras_from", 11);
        context.startActivity(intent);
    }

    public static void openSystemMessages(Context context) {
        // Ignores the given context and opens the gold center from the application context kept by
        // AppContextHolder, tagging the source as systemUser.
        openGoldCenter(AppContextHolder.getContext(), "systemUser");
    }

    public static void openCameraFromProfile(Activity activity, int requestCode) {
        // Routes to the camera in a new task, tagging profile as the source and image as the
        // capture type; the request code is handed to the router.
        Router.getInstance()
                .build("snap/camera")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", "profile")
                .putExtra("type", "image")
                .exec(activity, requestCode);
    }

    public static void openRank(Activity activity, int rankType) {
        // The rank type travels in a bundle-info object rather than as raw intent extras.
        RankActivity.ActivityBundleInfo bundleInfo = new RankActivity.ActivityBundleInfo();
        bundleInfo.rankType = rankType;
        ActivityNavigator.startActivity(activity, RankActivity.class, bundleInfo);
    }

    public static boolean isChatEnabled() {
        return chatEnabled;
    }

    public static void openHelp(Activity activity) {
        ActivityNavigator.startActivity(activity, HelpActivity.class, new HelpActivity.ActivityBundleInfo());
    }

    public static void openPostOffice(Activity activity) {
        activity.startActivity(new Intent(activity, PostOfficeMainActivity.class));
    }

    public static void openCameraFromPhotoPublish(Activity activity, int requestCode) {
        Router.getInstance()
                .build("snap/camera")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", "photo_publish")
                .putExtra("type", "image")
                .exec(activity, requestCode);
    }

    /**
     * Must run before any other method here; the steps keep their order because later ones read
     * state prepared by earlier ones.
     */
    public static void initialize(final Application application, EventListener listener) {
        // Stale data is cleared before any manager is initialized, so nothing below starts from
        // data kept across an app version change.
        if (ChallengeConfig.isAppVersionChanged(application)) {
            ChallengeConfig.clearStaleData(application);
        }

        RemoteConfigManager.getInstance().initialize(application);
        PackageUtils.initPackageInfo(application);
        PackageInfo.initPackageName(application);
        AppVariant.init(application);

        // The holder is initialized before packageType is assigned on it, and PackageInfo was set
        // up above before its variant checks are read here and passed to LoginApi.
        AppContextHolder.init(application);
        AppContextHolder.packageType = PackageInfo.initPackageType(application);
        LoginApi.setSelfieApp(PackageInfo.isSelfieApp());
        LoginApi.setSnapLiteApp(PackageInfo.isSnapLiteApp());
        ApiFactory.createApiService();
        GooglePayManager.getInstance().initBillingClient(application);

        SubscriptionBanners.GiftPaths.initPaths(application);

        UserManager.getInstance().init(application);
        com.cydelor.challenge.push.PushConfig.init(application, application.getApplicationInfo().icon);

        // The listener is stored before the callbacks are registered; passing null leaves tracking
        // disabled.
        setEventListener(listener);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The contains check keeps a single entry per activity even if the callback fires
                // again for the same instance.
                if (!createdActivities.contains(activity)) {
                    createdActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!startedActivities.contains(activity)) {
                    startedActivities.add(activity);
                }
                // Example: with a task pending and lastInterstitialTime 30 minutes ago, the task
                // is posted; if the stamp is two hours old, it is reset to now and MqttManager is
                // started with the application context instead.
                if (pendingAdTask != null) {
                    // Less than an hour since the last start: post the pending task; otherwise start again
                    if (System.currentTimeMillis() - lastInterstitialTime < DateUtils.HOUR_IN_MILLIS) {
                        DisplayUtils.postTask(pendingAdTask);
                    } else {
                        lastInterstitialTime = System.currentTimeMillis();
                        MqttManager.getInstance().start(activity.getApplicationContext());
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The stopped activity is removed first, and the list is then passed to
                // CollectionUtils.removeInvalid.
                if (startedActivities.contains(activity)) {
                    startedActivities.remove(activity);
                }
                CollectionUtils.removeInvalid(startedActivities);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Mirrors onActivityCreated, so a destroyed activity is no longer referenced by
                // this list.
                if (createdActivities.contains(activity)) {
                    createdActivities.remove(activity);
                }

            }
        });
    }

    public static void shareInviteFriends(Context context, String from) {
        // The share counter is bumped before the share data is built.
        ChallengeConfig.incrementShareTimes(context);
        // The dislike count is turned into a string by concatenation and then formatted into the
        // invite text resource.
        String title = String.format(context.getResources().getString(R.string.sc_text_earn_coins_invite_friends_an_amazing), "" +
                UserManager.getInstance().dislikeNum);
        ScShareActivity.ActivityBundleInfo info = new ScShareActivity.ActivityBundleInfo();
        info.title = title;
        info.from = from;
        ActivityNavigator.startActivity(context, ScShareActivity.class, info);
    }

    public static void shareOtherProfile(Context context, String imageUri) {
        // The counter is bumped even when the call returns early just below.
        ChallengeConfig.incrementShareTimes(context);
        // A null or empty image URI fails the assertion and returns without opening the share
        // screen.
        if (TextUtils.isEmpty(imageUri)) {
            AssertUtils.check(false);
            return;
        }
        String title = String.format(context.getResources().getString(
                R.string.sc_text_other_profiles_invite_friends_theres));
        ScShareActivity.ActivityBundleInfo info = new ScShareActivity.ActivityBundleInfo();
        info.title = title;
        // The lite variant gets a fixed short link; other variants build a store link with a
        // referrer for this share source through PackageInfo.formatWithPackage.
        if (PackageInfo.isSnapLiteApp()) {
            info.appLink = "https://applink.example/BTkV";
        } else {
            info.appLink = PackageInfo.formatWithPackage(
                    "https://play.google.com/store/apps/details?id=%s&referrer=utm_source=others_profile_share");
        }
        info.imageUri = imageUri;
        info.from = "others";
        ActivityNavigator.startActivity(context, ScShareActivity.class, info);
    }

    public static void openChatRobot(Activity activity) {
        // Routes to the chat robot path in a new task; unlike the camera routes, no request code
        // is given.
        Router.getInstance().build("challenge/chat/robot")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .exec(activity);
    }

    public static void openCameraFromPkface(Activity activity, int requestCode) {
        Router.getInstance()
                .build("snap/camera")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", "pkface")
                .putExtra("type", "image")
                .exec(activity, requestCode);
    }

    public static void openCamera(Activity activity, int requestCode) {
        // Bare camera route: no source, type or sticker extras are added.
        Router.getInstance()
                .build("snap/camera").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .exec(activity, requestCode);
    }

    /**
     * Does nothing without a listener. A null map is replaced by a new one; otherwise the caller's
     * own map gains a msg_id entry. Spaces are removed from eventName, and trim then drops
     * remaining characters at or below U+0020 at the ends, so " Push Open\n" becomes "PushOpen".
     * The same map is sent twice: under the cleaned name, and under system_push_message with the
     * cleaned name as the key. eventName must not be null.
     */
    public static void trackPushMessage(String eventName, String value, Map<String, String> map) {
        if (eventListener != null) {
            if (map == null) {
                map = new HashMap<>();
            }
            eventName = eventName.replace(" ", "").trim();
            map.put("msg_id", value);
            eventListener.trackEventWithMap(eventName, map);
            eventListener.trackEventMap("system_push_message", eventName, map);
        }
    }

    /**
     * Goes through trackPushMessage with no map, so eventValue ends up under msg_id and both
     * events are sent.
     */
    public static void trackEventPair(String eventName, String eventValue) {
        ChallengeLauncher.trackPushMessage(eventName, eventValue, null);
    }

    public static void openCameraFromChat(Activity activity, int requestCode) {
        Router.getInstance()
                .build("snap/camera")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", "chat")
                .putExtra("type", "image")
                .exec(activity, requestCode);
    }

    /**
     * For msgId systemUser the cleaned title goes unused and the event becomes
     * system_push_message_notify_show, with msgType sent as msg_id. Every other push reaches
     * trackPush with type 0.
     */
    public static void trackPushShow(String title, String msgId, String msgType, long seqNum) {
        if (eventListener != null) {
            title = title.replace(" ", "").trim();
            if ("systemUser".equals(msgId)) {
                trackEventPair("system_push_message_notify_show", msgType);
            } else {
                eventListener.trackPush(0, title, msgId, msgType, seqNum);
            }
        }
    }

    public static void openGoldCoinPackage(Activity activity) {
        // Opens the coin package screen tagged with system_message as the source.
        GoldCoinPackageActivity.start(activity, "system_message");
    }

    public static void openGoldCenter(Context context, String from) {
        // The caller's from value is passed straight through as the source extra of the gold
        // route.
        Router.getInstance().build("challenge/gold")
                .putExtra("from", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .exec(context);
    }

    /**
     * Forwards unchanged; unlike the name-based methods below, the event name keeps its spaces.
     */
    public static void trackEvent(String event, String value) {
        if (eventListener != null) {
            eventListener.trackEvent(event, value);
        }
    }

    public static void openCameraSticker(Activity activity, int stickerId, int requestCode) {
        // Same camera route as the other image openers, with sticker as the source and the chosen
        // sticker id added.
        Router.getInstance()
                .build("snap/camera").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", "sticker")
                .putExtra("type", "image")
                .putExtra("sticker_id", stickerId)
                .exec(activity, requestCode);
    }

    public static void openLogin(Activity activity, int requestCode) {
        // The login-source event is logged before the login screen starts.
        trackEventWithParams("loginpage_from", "from", "socialpage");
        BaseLoginActivity.ActivityBundleInfo bundleInfo = new BaseLoginActivity.ActivityBundleInfo();
        // Login opened from here never jumps to matching and reports its source page as invalid.
        bundleInfo.jumpToMatch = false;
        bundleInfo.fromPage = "invalid";
        ActivityNavigator.startActivityForResult(activity, LoginActivity.class, bundleInfo, requestCode);
    }

    public static void openLoginFromFragment(Fragment fragment, int requestCode) {
        // Same setup as openLogin, but the screen is launched through ActivityNavigator's fragment
        // variant.
        trackEventWithParams("loginpage_from", "from", "socialpage");
        BaseLoginActivity.ActivityBundleInfo bundleInfo = new BaseLoginActivity.ActivityBundleInfo();
        bundleInfo.jumpToMatch = false;
        bundleInfo.fromPage = "invalid";
        ActivityNavigator.startActivityForResultFromFragment(fragment, LoginActivity.class, bundleInfo, requestCode);
    }

    public static void trackEventName(String eventName) {
        if (eventListener != null) {
            eventListener.trackEventName(eventName.replace(" ", "").trim());
        }
    }

    public static void trackEventWithParams(String eventName, String key, String value) {
        if (eventListener != null) {
            eventListener.trackEventWithParams(eventName.replace(" ", "").trim(), key, value);
        }
    }

    public static void trackEventWithMap(String eventName, Map map) {
        if (eventListener != null) {
            eventListener.trackEventWithMap(eventName.replace(" ", "").trim(), map);
        }
    }

    /**
     * Unlike its neighbours, passes the event name through without removing spaces.
     */
    public static void trackEventWithIndex(String eventName, int index, String key) {
        if (eventListener != null) {
            eventListener.trackEventWithIndex(eventName, index, key);
        }
    }

    /**
     * Click counterpart of trackPushShow: systemUser pushes become
     * system_push_message_notify_click with msgType as msg_id, and every other push reaches
     * trackPush with type 1.
     */
    public static void trackPushClick(String title, String msgId, String msgType, long seqNum) {
        if (eventListener != null) {
            title = title.replace(" ", "").trim();
            if ("systemUser".equals(msgId)) {
                trackEventPair("system_push_message_notify_click", msgType);
            } else {
                eventListener.trackPush(1, title, msgId, msgType, seqNum);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns all tracking off.
     */
    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Forwards unchanged, with no space stripping and no replacement of a null map.
     */
    public static void trackEventMap(String event, String key, Map<String, String> map) {
        if (eventListener != null) {
            eventListener.trackEventMap(event, key, map);
        }
    }

    /**
     * Host-side analytics sink; each tracking method above calls one of these only after its own
     * null check on the listener.
     */
    public interface EventListener {

        void trackEvent(String key, String value);

        void trackEventName(String eventName);

        void trackEventWithParams(String eventName, String key, String value);

        void trackEventWithMap(String eventName, Map<String, String> map);

        void trackEventWithIndex(String event, int from, String value);

        void trackEventMap(String event, String key, Map<String, String> value);

        /**
         * type: 0 for a shown push, 1 for a clicked push
         **/
        void trackPush(int type, String title, String onLineCh, String id, long DismissId);

    }
}

/*
 * Sets up the challenge feature for an Application and exposes static entry points that open its
 * screens. initSdk must run before the rest: it stores the application context, initializes the
 * configuration, network, purchase, user and gift-path singletons, picks the messaging broker by
 * build type, and registers lifecycle callbacks. Those callbacks keep shared static lists of
 * created and started activities. When the started list empties, a task is posted to disconnect
 * messaging after an hour, and a later start either cancels it or reconnects. Each open*Page
 * method fills a HomePageActivity bundle with a page number and optional parameters, navigates,
 * and logs a click event.
 */
package com.cydelor.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.network.MessagingManager;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.login.LoginPresenter;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.manager.PurchaseManager;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.AppConfigManager;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.GiftResourceHolder;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.vote.MenuActivity;
import com.cydelor.common.network.NetworkManager;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.login.server.LoginServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeSdk {

    /**
     * Holds the Application passed to initSdk and stays null until that call.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Activities between onActivityStarted and onActivityStopped; an empty list marks the app as
     * backgrounded. The contains checks keep each activity listed once.
     */
    private static List<Activity> startedActivities = new ArrayList<>();
    private static List<Activity> createdActivities = new ArrayList<>();
    /**
     * Wall-clock milliseconds when the started list last emptied, or when messaging was last
     * reconnected; 0 before either happens.
     */
    private static long lastBackgroundTime = 0;
    private static boolean background = false;
    /**
     * Built on the first stop that empties the started list and then reused, so the same Runnable
     * instance is posted again and can be removed by reference.
     */
    static Runnable backgroundTimeoutTask;

    /**
     * Its only step clears the user-profile-update flag held by ChallengeConfig.
     */
    public static void initAnalytics(Context context) {
        ChallengeConfig.clearUserProfileUpdateFlag(context);
    }

    /**
     * Only set from outside; the lifecycle callbacks below keep their own timing state and do not
     * update this flag.
     */
    public static void setBackground(boolean b) {
        background = b;
    }

    public static boolean isBackground() {
        return background;
    }

    public static void initSdk(Application application, ShareHelper.EventTracker eventTracker) {
        appContext = application;
        AppConfigManager.getInstance().init(application);
        AppUtils.init(application);
        AppVariant.init(application);

        NetworkManager.init(application);
        // These flags are read from AppVariant, so AppVariant.init above has to run first.
        LoginServerApi.setSelfieApp(AppVariant.isSelfieApp());
        LoginServerApi.setSnapLiteApp(AppVariant.isSnapLiteApp());
        // The returned API is discarded; the call is made only for whatever setup getApi performs.
        ChallengeServer.getApi();

        PurchaseManager.getInstance().init(application);

        GiftResourceHolder.GiftPaths.initPaths(application);

        UserManager.getInstance().init(application);

        ShareHelper.setTracker(eventTracker);
        ChatHelper.markShown(ChatActivity.class.getName());
        ChatHelper.markShown(MatchActivity.class.getName());

        // The broker URL is chosen before ensureLoggedIn and before any lifecycle callback can
        // call connect.
        if (DebugUtils.isDebug()) {

            MessagingManager.setBrokerUrl("tcp://broker-beta.example:1883");
        } else {
            MessagingManager.setBrokerUrl("tcp://broker.example:1883");
        }

        LoginPresenter.ensureLoggedIn(application);

        // Registered on each initSdk call; a second call would add another set of callbacks
        // updating the same static lists and timer.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!createdActivities.contains(activity)) {
                    createdActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!startedActivities.contains(activity)) {
                    startedActivities.add(activity);
                }
                // The task stays null until the app has backgrounded once, so starts before that
                // neither cancel nor reconnect.
                if (backgroundTimeoutTask != null) {
                    // Example: backgrounded at t=0 and back at 30 minutes (1,800,000 ms, under
                    // 3,600,000) removes the pending task; back after two hours takes the else
                    // branch, records the time and calls connect.
                    long currentTime = System.currentTimeMillis();
                    // back within an hour: cancel the pending disconnect, otherwise reconnect
                    if (currentTime - lastBackgroundTime < 3600000L) {
                        ResourceUtils.removeCallbacks(backgroundTimeoutTask);
                    } else {
                        lastBackgroundTime = currentTime;
                        MessagingManager.getInstance().connect(activity.getApplicationContext());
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
                // Removal is by reference; a stop for an activity that was never recorded as
                // started changes nothing.
                if (startedActivities.contains(activity)) {
                    startedActivities.remove(activity);
                }

                // Only the stop that leaves no started activity schedules the disconnect, so
                // moving between activities, where the next starts before the previous stops, does
                // not post it.
                if (CollectionUtils.isEmpty(startedActivities)) {
                    lastBackgroundTime = System.currentTimeMillis();
                    if (backgroundTimeoutTask == null) {
                        backgroundTimeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                long currentTime = System.currentTimeMillis();
                                // Elapsed time is checked again when the task runs, because a
                                // later stop may have moved lastBackgroundTime forward; in that
                                // case this run does nothing.
                                if (currentTime - lastBackgroundTime >= 3600000L) {
                                    MessagingManager.getInstance().disconnect();
                                }
                            }
                        };
                    }
                    // Posted each time the started list empties, with the same one-hour delay that
                    // run checks against.
                    ResourceUtils.postDelayed(backgroundTimeoutTask, 3600000L);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (createdActivities.contains(activity)) {
                    createdActivities.remove(activity);
                }
            }
        });
    }

    /**
     * Opens page 4 with fromType set to mode. A negative voteIndex sends no params; otherwise
     * params carry the index and the user list as JSON, e.g. voteIndex 2 gives selectIndex 2 plus
     * recommendList as a JSON string.
     */
    public static void openMatchPage(Context context, int voteIndex, List<UserMatchModel> userList, int requestCode, int mode) {
        HomePageActivity.ActivityBundleInfo info = new HomePageActivity.ActivityBundleInfo();
        info.openPage = 4;
        info.fromType = mode;
        if (voteIndex >= 0) {
            info.params = new HashMap<>();
            info.params.put("selectIndex", voteIndex);
            info.params.put("recommendList", JsonUtils.toJson(userList));
        }
        ActivityNavigator.navigate(context, HomePageActivity.class, info, requestCode);
        ShareHelper.trackEvent("snap_camera_main_button_click", "action", "swipe");
    }

    /**
     * This and the other short overloads below fill in request code 10010.
     */
    public static void openMatchPage(Context context, int voteIndex, List<UserMatchModel> userList, int mode) {
        openMatchPage(context, voteIndex, userList, 10010, mode);
    }

    public static void openDiscoverPage(Context context, int requestCode) {
        HomePageActivity.ActivityBundleInfo info = new HomePageActivity.ActivityBundleInfo();
        info.openPage = 1;
        ActivityNavigator.navigate(context, HomePageActivity.class, info, requestCode);
        ShareHelper.trackEvent("snap_camera_main_button_click", "action", "discover");
    }

    public static void openChatPage(Context context, int requestCode) {
        HomePageActivity.ActivityBundleInfo info = new HomePageActivity.ActivityBundleInfo();
        info.openPage = 2;
        ActivityNavigator.navigate(context, HomePageActivity.class, info, requestCode);
        ShareHelper.trackEvent("snap_camera_main_button_click", "action", "chat");
    }

    public static void openSendImagePage(Context context, String imagePath, int requestCode) {
        HomePageActivity.ActivityBundleInfo info = new HomePageActivity.ActivityBundleInfo();
        info.openPage = 5;
        info.params = new HashMap<>();
        // The path goes into params as given; HashMap also accepts a null value here.
        info.params.put("imagePath", imagePath);
        ActivityNavigator.navigate(context, HomePageActivity.class, info, requestCode);
        ShareHelper.trackEvent("snap_camera_main_button_click", "action", "sendImage");
    }

    public static void openDiscoverPage(Context context) {
        openDiscoverPage(context, 10010);
    }

    public static void openChatPage(Context context) {
        openChatPage(context, 10010);
    }

    public static void openSendImagePage(Context context, String imagePath) {
        openSendImagePage(context, imagePath, 10010);
    }

    /**
     * Unlike the other entry points, opens MenuActivity directly with no bundle info, no request
     * code and no tracking event.
     */
    public static void openMenuPage(Context context) {
        ActivityNavigator.navigate(context, MenuActivity.class, null);
    }
}

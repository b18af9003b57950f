/*
 * Extends ChallengeLauncher with openers for the module's main screens (home, playland, chat list,
 * stickers and profile). It also declares its own static initialize, openSettings and
 * isChatEnabled, which hide the inherited ones when called through this class. initialize runs the
 * parent setup first, then the login check, then registers four activity names with ChatUtils.
 * Several openers default the request code to 10010 and, after starting the screen, log a
 * snap_camera_main_button_click event naming the chosen section. chatEnabled is the parent's
 * shared static field, written here by setChatEnabled.
 */
package com.cydelor.challenge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.chat.ChatListActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.dnatesting.DNATestingActivity;
import com.cydelor.challenge.login.LoginPresenter;
import com.cydelor.challenge.moneytree.MoneyTreeActivity;
import com.cydelor.challenge.playland.PlaylandActivity;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.selfie.SelfieContestActivity;
import com.cydelor.challenge.snap.SoulmateActivity;
import com.cydelor.challenge.sticker.StickerBollywoodActivity;
import com.cydelor.challenge.sticker.StickerCrownActivity;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.vote.MenuActivity;
import com.cydelor.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Static-only; methods with the parent's signatures hide rather than override, so the class named
 * at the call site decides which one runs.
 */
public class ChallengeNavigator extends ChallengeLauncher {

    /**
     * Like the parent version, this only clears stored profile-update state and starts no screen.
     */
    public static void openSettings(Context context) {
        ChallengeConfig.clearUserProfileUpdate(context);
    }

    /**
     * Uses the default request code 10010.
     */
    public static void openPlaylandRequest(Activity activity, int jumpAction, int reserved) {
        openPlaylandWithJump(activity, 10010, jumpAction, reserved);
    }

    public static void openHomeWithImage(Context context, String imagePath) {
        openHomeWithImagePath(context, imagePath, 10010);
    }

    /**
     * Fixed request code 10010; openChatListForResult takes a caller-chosen code. The click event
     * is logged after the screen is started.
     */
    public static void openChatList(Activity activity) {
        ActivityNavigator.startActivityForResult(activity, ChatListActivity.class, new BaseActivityInfo(), 10010);
        ChallengeLauncher.trackEventWithParams("snap_camera_main_button_click", "user_action", "chat");
    }

    public static void openMoneyTree(Context context) {
        ActivityNavigator.startActivity(context, MoneyTreeActivity.class, new MoneyTreeActivity.ActivityBundleInfo());
    }

    public static void openPlayland(Activity activity) {
        openPlaylandRequest(activity, -1, -1);
    }

    public static void openSoulmate(Activity activity, int requestCode) {
        SoulmateActivity.launch(activity, requestCode);
    }

    public static void openChatListForResult(Activity activity, int requestCode) {
        ActivityNavigator.startActivityForResult(activity, ChatListActivity.class, new BaseActivityInfo(), requestCode);
        ChallengeLauncher.trackEventWithParams("snap_camera_main_button_click", "user_action", "chat");
    }

    /**
     * Passes index -1, so openHomePage adds no params and no match list.
     */
    public static void openHomeWithMatches(Activity activity, int fromType) {
        openHomePage(activity, -1, null, 10010, fromType);
    }

    public static void openHomePageDefault(Activity activity) {
        openHomePage(activity, -1, null, 10010, -1);
    }

    /**
     * Writes the static field declared in ChallengeLauncher, so isChatEnabled in both classes sees
     * the change.
     */
    public static void setChatEnabled(boolean chatEnabled) {
        ChallengeLauncher.chatEnabled = chatEnabled;
    }

    public static void openSelfieContest(Activity activity) {
        activity.startActivity(new Intent(activity, SelfieContestActivity.class));
    }

    public static void openStickerCrown(Activity activity) {
        activity.startActivity(new Intent(activity, StickerCrownActivity.class));
    }

    public static void openMenu(Activity activity, int from) {
        MenuActivity.ActivityBundleInfo bundleInfo = new MenuActivity.ActivityBundleInfo();
        bundleInfo.from = from;
        ActivityNavigator.startActivity(activity, MenuActivity.class, bundleInfo);
    }

    public static boolean isChatEnabled() {
        return chatEnabled;
    }

    public static void openDnaTesting(Activity activity) {
        activity.startActivity(new Intent(activity, DNATestingActivity.class));
    }

    public static void openStickerBollywood(Activity activity) {
        activity.startActivity(new Intent(activity, StickerBollywoodActivity.class));
    }

    /**
     * Parent setup runs first, so the listener, lifecycle callbacks and managers exist before the
     * login check and the ChatUtils registrations below.
     */
    public static void initialize(final Application application,
                                  EventListener listener) {
        ChallengeLauncher.initialize(application, listener);

        LoginPresenter.ensureLoggedIn(application);

        ChatUtils.addSeen(ChatActivity.class.getName());
        ChatUtils.addSeen(HomePageActivity.class.getName());
        ChatUtils.addSeen(PlaylandActivity.class.getName());
        ChatUtils.addSeen(ChatListActivity.class.getName());
    }

    /**
     * openPage is always set to 4. Only an index of 0 or more adds params: the index as
     * selectIndex and the matches serialized to JSON as recommendList. With -1, as the wrappers
     * above pass, matches is ignored and may be null.
     */
    public static void openHomePage(Activity activity, int index, List<UserMatchModel> matches, int requestCode, int fromType) {
        HomePageActivity.ActivityBundleInfo bundleInfo = new HomePageActivity.ActivityBundleInfo();
        bundleInfo.openPage = 4;
        bundleInfo.fromType = fromType;
        if (index >= 0) {
            bundleInfo.params = new HashMap<>();
            bundleInfo.params.put("selectIndex", index);
            bundleInfo.params.put("recommendList", JsonUtils.toJson(matches));
        }
        ActivityNavigator.startActivityForResult(activity, HomePageActivity.class, bundleInfo, requestCode);
        ChallengeLauncher.trackEventWithParams("snap_camera_main_button_click", "user_action", "swipe");
    }

    public static void openPlaylandWithJump(Activity activity, int requestCode, int jumpAction, int reserved) {
        PlaylandActivity.ActivityBundleInfo bundleInfo = new PlaylandActivity.ActivityBundleInfo();
        bundleInfo.setJumpAction(jumpAction);
        ActivityNavigator.startActivityForResult(activity, PlaylandActivity.class, bundleInfo, requestCode);
        ChallengeLauncher.trackEventWithParams("snap_camera_main_button_click", "user_action", "discover");
    }

    /**
     * Sets openPage 5 and passes the image path in params. context must be an Activity, because it
     * is cast for the slide transition that is applied after the start call.
     */
    public static void openHomeWithImagePath(Context context, String imagePath, int requestCode) {
        HomePageActivity.ActivityBundleInfo bundleInfo = new HomePageActivity.ActivityBundleInfo();
        bundleInfo.openPage = 5;
        bundleInfo.params = new HashMap<>();
        bundleInfo.params.put("imagePath", imagePath);
        ActivityNavigator.startActivityForResultFromContext(context, HomePageActivity.class, bundleInfo, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.sc_anim_bottom_slide_in, R.anim.sc_anim_bottom_slide_out);
        ChallengeLauncher.trackEventWithParams("snap_camera_main_button_click", "user_action",
                "sendImage");
    }

    public static void openUserProfile(Context context, String userId, String userNickname, String userPhotoUrl, int from, String showFrom) {
        // Delegates to the profile screen's companion start; the overload below also passes a
        // view.
        UserProfileActivity.Companion.start(context, userId, userNickname, userPhotoUrl, from, showFrom);
    }

    public static void openUserProfileWithView(Context context, String userId, String userNickname, String userPhotoUrl, int from, String showFrom, View view) {
        UserProfileActivity.Companion.start(context, userId, userNickname, userPhotoUrl, from, showFrom, view);
    }

    /**
     * Only retargets the given intent to HomePageActivity and does not start it, so the caller
     * must launch the intent.
     */
    public static void routeToHomePage(Context context, Intent intent) {
        intent.setClass(context, HomePageActivity.class);
    }
}

/*
 * Stores the app's local settings, one-time guidance flags, counters and cached server data in
 * Android SharedPreferences, each behind static getters and setters. Two files are used: a shared
 * one named by FILE_NAME, and a per-user one whose name adds the current user's uid.
 * getSharedPrefsName picks between them again on every call, so per-user values follow whoever is
 * logged in at that moment. Version-scoped counters work as a group: recordAppOpen and
 * incrementShareTimes count only while the stored app version equals the installed one,
 * resetAppVersionCounters stores the installed version and zeroes the counters, and
 * shouldShowRateDialog and shouldShowSwipeTip read them. Objects are cached as JSON strings
 * through JsonUtils, and getters return null or defaults when nothing is stored.
 */
package com.cydelor.challenge.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.challenge.push.systemPush.PushConfigModel;
import com.cydelor.challenge.server.model.GoldTaskInfo;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.server.response.SubGoodsResponse;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.RegionUtils;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.DateUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * All members are static and each call opens its file through the given Context, so no state is
 * held in fields beyond the key constants.
 */
public class ChallengeConfig {

    private static final String TAG = "LanrovoConfig";

    private static final String USER_PROFILE_UPDATE = "user_profile_update";

    /**
     * Name of the shared file and also the prefix of each per-user file; a uid of "42" gives the
     * per-user file "challenge_config_42".
     */
    private static final String FILE_NAME = "challenge_config_";

    private static final String SP_KEY_APP_VERSION = "app_version";

    /**
     * Default for the stored app version before resetAppVersionCounters has ever run. On a fresh
     * install whose version name is not "1.0.1", every version check in this class sees a mismatch
     * until that reset is done.
     */
    private static final String INIT_VERSION = "1.0.1";

    /**
     * Save-photo count for the current version, written by recordSavePhoto. shouldShowRateDialog
     * reads it as its open count.
     */
    private static final String SP_KEY_SAVE_PHOTO_TIMES_AT_SAME_VERSION = "sp_key_save_photo_times";

    /**
     * Per-version open count, incremented by recordAppOpen, zeroed by resetAppVersionCounters and
     * compared exactly by shouldShowSwipeTip.
     */
    private static final String SP_KEY_APP_OPEN_TIMES_AT_SAME_VERSION = "this_version_open_times";

    /**
     * How many times shouldShowRateDialog has returned true in the current version; only the
     * values 0 and 1 can lead to another showing.
     */
    private static final String SP_KEY_APP_RATE_DIALOG_TIMES_AT_SAME_VERSION = "this_version_rate_dialog_times";

    /**
     * Version name recorded by saveRateAppVersion; while it equals the installed version,
     * shouldShowRateDialog returns false.
     */
    private static final String SP_KEY_APP_RATE_DIALOG_VERSION = "rate_app_version";

    private static final String SP_KEY_APP_SHARE_TIMES_AT_SAME_VERSION = "this_version_share_times";

    private static final String SP_KEY_MATCHED_TIMES_AT_SAME_VERSION = "this_version_matched_times";

    private static final String SP_KEY_LIKE_TIMES_AT_SAME_VERSION = "this_version_like_times";

    /**
     * Opens across all versions; resetAppVersionCounters does not touch it.
     */
    private static final String SP_KEY_APP_OPEN_TIMES_TOTAL = "this_app_open_times";

    /**
     * Minimum save-photo count before the first rate dialog of a version.
     */
    private static final int NEW_VERSION_RATE_DIALOG_FIRST_THREAD = 2;

    /**
     * Minimum save-photo count before the second and last rate dialog of a version.
     */
    private static final int POPUP_RATE_DIALOG_SECOND_TIMES = 4;

    /**
     * Compared with the stored area id by isCurrentArea24.
     */
    private static final int AREA_24 = 24;

    private static final String SP_KEY_TIME_OF_REQUEST = "sp_key_time_of_request";

    private static final String SP_KEY_HAS_SHOWN_SETTING_DIALOG = "has_show_setting_dialog";

    private static final String SP_KEY_TOTAL_DISLIKE_NUMBER = "total_dislike_num";

    private static final String SP_KEY_TOTAL_LIKE_NUMBER = "total_send_like_num";

    /**
     * shouldShowSettingDialogForDislikes returns true once the stored dislike total plus the
     * pending ones reaches this.
     */
    private static final int SETTING_DIALOG_DISLIKE_NUMBER_THRESHOLD = 30;

    /**
     * Dislike total at which shouldShowCancelDialog can return true.
     */
    private static final int CANCEL_DIALOG_NUMBER_THRESHOLD = 50;

    /**
     * Like total at which shouldShowSuperLikeDialog can return true.
     */
    private static final int SUPER_LIKE_DIALOG_NUMBER_THRESHOLD = 20;

    /**
     * 172800000 ms is 48 hours, the gap shouldShowFreeVip needs between the first and second
     * showing.
     */
    private static final long FREE_VIP_SHOW_CD = 172800000L;

    private static final String SP_KEY_ACTIVE_FRIEND_SYNC_TIME = "sp_key_active_friend_sync_time";

    private static final String SP_KEY_TEMP_FRIEND_SYNC_TIME = "sp_key_temp_friend_sync_time";

    private static final String SP_KEY_SUBS_SYNC_STATE = "sp_key_subs_sync_state";

    private static final String SP_KEY_PUSH_TOPIC_STR = "push_topic_string";

    private static final String SP_KEY_TIME_FOR_SYNC_FRIENDS = "time_for_sync_my_friends";

    /**
     * Prefix completed with another user's uid, so each match keeps its own shown flag.
     */
    private static final String MATCH_SUCCESS_DIALOG = "match_success_dialog_with_";

    /**
     * Format pattern filled with uid and receiver; "a" and "b" give
     * "message_list_start_time_a_with_b", one key per conversation.
     */
    private static final String MESSAGE_LIST_START_TIME = "message_list_start_time_%s_with_%s";

    private static final String MESSAGE_LIST_END_TIME = "message_list_end_time_%s_with_%s";

    private static final String SC_SALES_PROMOTION = "sc_sales_promotion";

    private static final String SP_KEY_SWITCH_VOICE_CHAT_OPEN = "sp_key_switch_voice_chat_open";

    private static final String SP_KEY_SWITCH_TARGET_GIFT_LIST_OPEN = "sp_key_switch_target_gift_list_open";

    private static final String SHOW_CANCEL_GUIDANCE = "show_cancel_guidance";

    /**
     * Prefix completed with the app's version code, so the flag starts unset again on each new
     * build.
     */
    private static final String SHOW_UPDATE_PICTURE_IN = "show_update_picture_in_";

    private static final String SHOW_CANCEL_GUIDANCE_DIALOG = "show_cancel_guidance_dialog";

    private static final String SHOW_SUPER_LIKE_GUIDANCE = "show_super_like_guidance";

    private static final String SHOW_SUPER_LIKE_GUIDANCE_DIALOG = "show_super_like_guidance_dialog";

    private static final String SHOW_MAIN_SWIPE_GUIDANCE = "show_main_swipe_guidance";

    private static final String PUSH_CONFIG_STR = "push_config_json";

    private static final String SP_KEY_SYNC_LAST_MESSAGE_T = "sp_key_sync_last_message_time";

    private static final String SP_KEY_FCM_TOKEN = "sp_key_fcm_token";

    private static final String SP_KEY_GOLD_COIN_AMOUNT = "sp_key_gold_coin_amount";

    private static final String SP_KEY_SWITCH_TRANSLATE_OPEN = "sp_key_switch_translate_open";

    private static final String SP_KEY_GENDER_DATING_WANT = "sp_key_gender_dating_want";

    private static final String SHOW_PERMISSION_REQUEST_TIP = "show_permission_request_tip";

    private static final String SHOW_VIP_SALES_DIALOG = "show_vip_sales_dialog";

    private static final String VIP_SALES_INFO = "vip_sales_info";

    private static final String SHOULD_REQUEST_VIP_SALES = "should_request_vip_sales";

    private static final String SP_KEY_SYSTEM_USER_LANGUAGE = "sp_key_system_user_language";

    private static final String SNAP_GIFT_GUIDE = "snap_gift_guide";

    private static final String SNAP_SELFIE_CONTEST = "snap_selfie_contest_joined_x1";

    private static final String SP_KEY_TASK_ADDITIONAL = "sp_key_task_additional";

    private static final String SP_KEY_GUIDANCE_SHOW_LIKE_ITEM = "sp_key_guidance_show_like_item";

    private static final String SP_KEY_GUIDANCE_LIKE_LIST = "sp_key_guidance_like_list";

    /**
     * Prefix completed with the int passed to dismissGifTip and isGifTipShown, giving one flag per
     * value.
     */
    private static final String SHOW_GIF_TIPS = "sc_show_gif_tips_";

    private static final String PUSH_COUNT_BE_LIKED = "push_count_be_liked";

    private static final String PUSH_COUNT_TOTAL_LIKED = "push_count_total_liked_number";

    private static final String CURRENT_AREA_ID = "current_area_id";

    private static final String SP_KEY_SWITCH_GAME_ICON = "sp_key_switch_game_icon";

    private static final String SC_GIFT_SHAKE = "sc_gift_shake";

    private static final String SP_KEY_GIPHY_FETCH_TIME = "sp_key_giphy_fetch_time";

    private static final String SP_KEY_GIPHY_FETCH_RESULT = "sp_key_giphy_fetch_result";

    private static final String SECONDS_FOR_DATING_ACTIVITY = "seconds_for_dating_activity";

    private static final String USER_SETTING_CONFIG = "user_setting_config";

    /**
     * Per-user count of free VIP showings, moving through 0, 1 and 2 in shouldShowFreeVip.
     */
    private static final String SVIP_BAR_SHOW_FREE_VIP_PERIOD = "sp_key_free_vip_show_count";

    /**
     * Network time of the first free VIP showing, the start of the FREE_VIP_SHOW_CD wait.
     */
    private static final String SVIP_BAR_SHOW_FREE_VIP_CD = "sp_key_free_vip_show_time";

    /**
     * Prefixes completed with ChatUtils.getTodayDateString(), so each day reads its own key and
     * falls back to the default when none exists.
     */
    private static final String LIKE_LIMIT = "like_in_";

    private static final String SUPER_LIKE_LIMIT = "super_like_in_";

    private static final String CANCEL_LIMIT = "cancel_in_";

    private static final String CHAT_AVATAR_LIST = "chat_avatar_list_data";

    private static final String SP_KEY_MONEY_TREE_GUIDANCE = "money_tree_guidance";

    private static final String SP_KEY_GIFT_LIST_GUIDANCE = "gift_list_guidance";

    private static final String SP_KEY_GIFT_SELECTOR_GUIDANCE = "gift_selector_guidance";

    private static final String SP_KEY_HOME_CHAT_SLEEPER_GUIDANCE = "home_chat_sleeper_guidance";

    private static final String HAS_JOINED_DNA_TEST = "has_joined_dna_testing";

    private static final String SHOW_CHAT_BODY_LONG_CLICK = "sp_key_show_chat_body_long_click_and_voice_call";

    private static final String HAS_OLD_FRIEND = "sp_key_has_old_friend";

    private static final String HAS_SHOWN_QUIT_DIALOG = "has_shown_quit_dialog";

    private static final String SNAP_LOGIN_AVATAR_GUIDE = "snap_login_avatar_guide";

    private static final String SHOW_STRANGERS_GUIDANCE = "sp_key_show_strangers_guidance";

    private static final String USER_IDENTITY_STATUS = "user_identity_status";

    /**
     * Key for the subscription goods list, held as one JSON array string in the per-user file.
     */
    private static String SUB_GOODS_LIST = "sp_key_sub_goods_list";

    private static final String SHOW_GAME_CARD = "sp_key_show_game_card";

    /**
     * Per-user preferences file name; falls back to the shared file when no user is logged in.
     */
    private static String getSharedPrefsName() {
        // The file is chosen again on each call, so a value written while logged in is not seen
        // after logout. With no user, per-user settings go into the same shared file as the
        // FILE_NAME keys.
        return UserManager.getInstance().getCurrentUser() != null
                ? FILE_NAME + UserManager.getInstance().getCurrentUser().uid
                : FILE_NAME;
    }

    /**
     * Defaults to true, so the guidance shows until dismissStrangersGuidance writes false for the
     * current user.
     */
    public static boolean shouldShowStrangersGuidance(Context context) {
        return context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE)
                .getBoolean(SHOW_STRANGERS_GUIDANCE, true);
    }

    public static void dismissStrangersGuidance(Context context) {
        context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SHOW_STRANGERS_GUIDANCE, false)
                .apply();
    }

    /**
     * When the stored version matches the installed one the counter grows by one; otherwise it is
     * set to 1. The stored version is not updated here, so before resetAppVersionCounters runs,
     * every call sees the mismatch and writes 1 again.
     */
    public static void recordSavePhoto(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        String lastVersion = sf.getString(SP_KEY_APP_VERSION, INIT_VERSION);
        LogUtils.logDebug(TAG, "app_version : " + lastVersion);
        boolean isSameVersion = PackageUtils.getVersionName(context).equals(lastVersion);
        if (isSameVersion) {
            int times =
                    sf.getInt(SP_KEY_SAVE_PHOTO_TIMES_AT_SAME_VERSION, 0);
            sf.edit().putInt(SP_KEY_SAVE_PHOTO_TIMES_AT_SAME_VERSION, times + 1).apply();
        } else {
            sf.edit().putInt(SP_KEY_SAVE_PHOTO_TIMES_AT_SAME_VERSION, 1).apply();
        }
    }

    /**
     * After this, shouldShowRateDialog returns false until the installed version name changes.
     */
    public static void saveRateAppVersion(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sf.edit().putString(SP_KEY_APP_RATE_DIALOG_VERSION, PackageUtils.getVersionName(context))
                .apply();
        LogUtils.logDebug(TAG,
                "save rate_app_version : " + PackageUtils.getVersionName(context));
    }

    /**
     * resetAppVersionCounters is what makes this false again, by storing the installed version
     * name.
     */
    public static boolean isAppVersionChanged(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String lastVersion = sf.getString(SP_KEY_APP_VERSION, INIT_VERSION);
        return !PackageUtils.getVersionName(context).equals(lastVersion);
    }

    public static void setCurrentAreaId(Context context, int currentAreaId) {
        // A null context is ignored without writing anything.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(CURRENT_AREA_ID, currentAreaId).apply();
    }

    /**
     * Returns -1 when no area was ever set, so isCurrentArea24 is false until setCurrentAreaId
     * runs.
     */
    public static int getCurrentAreaId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(CURRENT_AREA_ID, -1);
    }

    public static boolean isCurrentArea24(Context context) {
        return getCurrentAreaId(context) == AREA_24;
    }

    /**
     * Both parts must hold: RegionUtils must report the region enabled, and the default locale
     * must be Japanese or Chinese with country CN.
     */
    public static boolean isJapaneseOrChineseSupported() {
        return RegionUtils.isRegionEnabled() && (isJapanese() || isSimplifiedChinese());
    }

    private static boolean isJapanese() {
        return "ja".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    private static boolean isSimplifiedChinese() {
        // Language and country are both checked, so zh_TW or plain zh without a country gives
        // false.
        String country = Locale.getDefault().getCountry();
        LogUtils.logDebug("LanguageUtil",
                "isSimplifiedChinese: getLanguage = " + Locale.getDefault().getLanguage() + ", country = " + country);
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) && "CN".equalsIgnoreCase(country);
    }

    public static boolean isUsEnglish() {
        // The case-insensitive compare accepts the country code "US" as Locale reports it.
        return "en".equalsIgnoreCase(Locale.getDefault().getLanguage())
                && "us".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * Decides whether the rate dialog should show for the current version and counts each showing.
     */
    public static boolean shouldShowRateDialog(Context context) {
        // Nothing is shown while the stored version differs from the installed one. Example with
        // matching versions and no rate version saved: with 0 showings and 2 saves it returns true
        // and stores 1 showing; with 1 showing and 4 saves it returns true and stores 2. From 2
        // showings on, neither branch matches, so the version gets no more dialogs.
        boolean shouldShow = false;
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String nowVersion = sf.getString(SP_KEY_APP_VERSION, INIT_VERSION);
        LogUtils.logDebug(TAG, "app_version : " + nowVersion);

        String versionName = PackageUtils.getVersionName(context);
        if (versionName.equals(nowVersion)) {
            // This counter comes from recordSavePhoto, not from recordAppOpen, even though the
            // variable is named for opens.
            int openTimes = sf.getInt(SP_KEY_SAVE_PHOTO_TIMES_AT_SAME_VERSION, 0);

            int rateDialogAtSameVersion =
                    sf.getInt(SP_KEY_APP_RATE_DIALOG_TIMES_AT_SAME_VERSION, 0);

            String lastVersion = sf.getString(SP_KEY_APP_RATE_DIALOG_VERSION, INIT_VERSION);

            LogUtils.logDebug(TAG, "this_version_open_times : " + openTimes);
            LogUtils.logDebug(TAG,
                    "this_version_rate_dialog_times : " + rateDialogAtSameVersion);
            LogUtils.logDebug(TAG, "rate_app_version : " + lastVersion);

            // The ternary picks the threshold by how many dialogs this version has shown: 0 needs
            // at least 2 saves, 1 needs at least 4, and any other count yields false.
            if (!versionName.equals(lastVersion)
                    && (rateDialogAtSameVersion == 0
                            ? openTimes >= NEW_VERSION_RATE_DIALOG_FIRST_THREAD
                            : rateDialogAtSameVersion == 1 && openTimes >= POPUP_RATE_DIALOG_SECOND_TIMES)) {
                shouldShow = true;
            }

            // The showing is counted as soon as true is returned, so a caller that asks twice
            // without showing the dialog still uses up a showing.
            if (shouldShow) {
                SharedPreferences.Editor editor = sf.edit();
                editor.putInt(SP_KEY_APP_RATE_DIALOG_TIMES_AT_SAME_VERSION,
                        rateDialogAtSameVersion + 1);
                LogUtils.logDebug(TAG,
                        "save this_version_rate_dialog_times : " + (rateDialogAtSameVersion + 1));
                editor.apply();
            }
        }
        return shouldShow;
    }

    /**
     * Uses exact equality, so it is true only on those exact counts; one more like or dislike than
     * the listed number moves past the window. For type 1 it needs 11 opens with 5 likes or 15
     * opens with 19 likes. For any other type it needs 1 open with 6 dislikes or 6 opens with 10
     * dislikes.
     */
    public static boolean shouldShowSwipeTip(Context context, int type, int likeTimes, int disLikeTimes) {
        if (context == null) {
            return false;
        }
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        int openTimes = sf.getInt(SP_KEY_APP_OPEN_TIMES_AT_SAME_VERSION, 0);
        LogUtils.logDebug(TAG, "this_version_open_times : " + openTimes + " like times :" + likeTimes
                + " disLike times : " + disLikeTimes);
        if (type == 1) {
            return openTimes == 11 && likeTimes == 5 || openTimes == 15 && likeTimes == 19;
        }
        return openTimes == 1 && disLikeTimes == 6 || openTimes == 6 && disLikeTimes == 10;
    }

    public static void saveSecondsForDatingActivity(Context context, int time) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(SECONDS_FOR_DATING_ACTIVITY, time).apply();
    }

    /**
     * Returns -1 until saveSecondsForDatingActivity has stored a value.
     */
    public static int getSecondsForDatingActivity(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(SECONDS_FOR_DATING_ACTIVITY, -1);
    }

    /**
     * Fresh means under 24 hours (86400000 ms) since saveRequestTime, in the current user's file,
     * measured with NetworkTime rather than the device clock. A time never saved reads as 0, so
     * the difference is the whole current time and the result is false.
     */
    public static boolean isConfigRequestFresh(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(),
                Context.MODE_PRIVATE);
        LogUtils.logDebug("ConfigManager", "request at :" + DateUtils.format(
                sp.getLong(SP_KEY_TIME_OF_REQUEST, 0), "yyyy-MM-dd HH:mm:ss"));
        return (NetworkTime.getCurrentTime() - sp.getLong(SP_KEY_TIME_OF_REQUEST, 0)) < 24 * 3600 * 1000L;
    }

    public static void saveRequestTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(),
                Context.MODE_PRIVATE);
        // Counterpart of isConfigRequestFresh; the two must use the same file, so a request saved
        // before login is not seen after.
        sp.edit().putLong(SP_KEY_TIME_OF_REQUEST, NetworkTime.getCurrentTime()).apply();
    }

    public static void setSystemUserLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // The language comes from the context's resource configuration, not from
        // Locale.getDefault, which the language checks above use.
        sp.edit().putString(SP_KEY_SYSTEM_USER_LANGUAGE,
                context.getResources().getConfiguration().locale.getLanguage()).apply();
    }

    public static String getSystemUserLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_SYSTEM_USER_LANGUAGE, "");
    }

    public static void setTranslateSwitch(Context context, boolean open) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SWITCH_TRANSLATE_OPEN, open).apply();
    }

    public static boolean isTranslateSwitchOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Translation stays off for a user until setTranslateSwitch(true) is called.
        return sp.getBoolean(SP_KEY_SWITCH_TRANSLATE_OPEN, false);
    }

    public static void setVoiceChatSwitch(Context context, boolean open) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SWITCH_VOICE_CHAT_OPEN, open).apply();
    }

    public static void setTargetGiftListSwitch(Context context, boolean open) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SWITCH_TARGET_GIFT_LIST_OPEN, open).apply();
    }

    /**
     * These two like flags have opposite senses: the item guidance defaults to true meaning still
     * to show, and the list guidance defaults to false meaning not yet shown.
     */
    public static void dismissLikeItemGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_GUIDANCE_SHOW_LIKE_ITEM, false).apply();
    }

    public static boolean shouldShowLikeItemGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_GUIDANCE_SHOW_LIKE_ITEM, true);
    }

    public static void markLikeListGuidanceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_GUIDANCE_LIKE_LIST, true).apply();
    }

    public static boolean isLikeListGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_GUIDANCE_LIKE_LIST, false);
    }

    public static void dismissGifTip(Context context, int time) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // With time 3 the key is "sc_show_gif_tips_3"; other values keep their own flags.
        sp.edit().putBoolean(SHOW_GIF_TIPS + time, false).apply();
    }

    public static boolean isGifTipShown(Context context, int time) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Default true means the tip for this value is still to be shown; it turns false only
        // after dismissGifTip with the same value.
        return sp.getBoolean(SHOW_GIF_TIPS + time, true);
    }

    public static void setGiphyFetchTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(SP_KEY_GIPHY_FETCH_TIME, time).apply();
    }

    public static long getGiphyFetchTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been fetched, which callers can treat as never fetched.
        return sp.getLong(SP_KEY_GIPHY_FETCH_TIME, 0);
    }

    public static void setGiphyFetchResult(Context context, String result) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SP_KEY_GIPHY_FETCH_RESULT, result).apply();
    }

    public static String getGiphyFetchResult(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Cached fetch result as stored; empty string when nothing was saved.
        return sp.getString(SP_KEY_GIPHY_FETCH_RESULT, "");
    }

    public static void dismissMainSwipeGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_MAIN_SWIPE_GUIDANCE, false).apply();
    }

    public static boolean isMainSwipeGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // True until dismissMainSwipeGuidance runs; isMainSwipeGuidanceShown inverts it.
        return sp.getBoolean(SHOW_MAIN_SWIPE_GUIDANCE, true);
    }

    public static void dismissCancelGuidanceDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_CANCEL_GUIDANCE_DIALOG, false).apply();
        // Dismissing the dialog also hides the inline cancel guidance; dismissing the inline
        // guidance alone leaves the dialog flag as it was.
        dismissCancelGuidance(context);
    }

    public static boolean isCancelGuidanceDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_CANCEL_GUIDANCE_DIALOG, true);
    }

    public static void dismissCancelGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_CANCEL_GUIDANCE, false).apply();
    }

    public static boolean isCancelGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_CANCEL_GUIDANCE, true);
    }

    public static void dismissSuperLikeGuidanceDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_SUPER_LIKE_GUIDANCE_DIALOG, false).apply();
        // Same coupling as the cancel pair: the inline super like guidance is hidden along with
        // the dialog.
        dismissSuperLikeGuidance(context);
    }

    public static boolean isSuperLikeGuidanceDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_SUPER_LIKE_GUIDANCE_DIALOG, true);
    }

    public static void dismissSuperLikeGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_SUPER_LIKE_GUIDANCE, false).apply();
    }

    public static boolean isSuperLikeGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_SUPER_LIKE_GUIDANCE, true);
    }

    public static boolean shouldShowCancelDialog(Context context, int disLikeNum) {
        // The running total is read from UserManager's preferences, with "0" as default, and the
        // pending count is added only for this check; nothing is written back. Example: stored 45
        // plus 5 gives 50, which meets the threshold, so the result is true if the dialog flag is
        // still set.
        int totalDisLike = UserManager.getInstance().getIntPref(SP_KEY_TOTAL_DISLIKE_NUMBER, "0");

        totalDisLike = totalDisLike + disLikeNum;
        LogUtils.logDebug(TAG, "total_disLike_num : " + totalDisLike);
        return isCancelGuidanceDialog(context) && totalDisLike >= CANCEL_DIALOG_NUMBER_THRESHOLD;
    }

    public static boolean shouldShowSuperLikeDialog(Context context, int likeNum) {
        // As in shouldShowCancelDialog: stored 18 plus 2 gives 20, enough for true while the super
        // like dialog flag is still set.
        int totalLikeNum = UserManager.getInstance().getIntPref(SP_KEY_TOTAL_LIKE_NUMBER, "0");

        totalLikeNum = totalLikeNum + likeNum;
        LogUtils.logDebug(TAG, "total_like_num : " + totalLikeNum);
        return isSuperLikeGuidanceDialog(context) && totalLikeNum >= SUPER_LIKE_DIALOG_NUMBER_THRESHOLD;
    }

    public static boolean shouldShowSettingDialogForDislikes(Context context, int num) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);
        // Once markSettingDialogShown has run this stays true, and the method returns false
        // whatever the count.
        boolean hasShownSettingDialog = sp.getBoolean(SP_KEY_HAS_SHOWN_SETTING_DIALOG, false);
        if (!hasShownSettingDialog) {
            // The dislike total is shared with shouldShowCancelDialog, so 30 dislikes can trigger
            // this dialog before the cancel dialog at 50.
            int currentTotal = UserManager.getInstance().getIntPref(SP_KEY_TOTAL_DISLIKE_NUMBER, "0");
            int totalNum = currentTotal + num;
            LogUtils.logDebug(TAG, "total_dislike_num : " + totalNum);
            return totalNum >= SETTING_DIALOG_DISLIKE_NUMBER_THRESHOLD;
        } else {
            return false;
        }
    }

    public static void markSettingDialogShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_HAS_SHOWN_SETTING_DIALOG, true).apply();
    }

    /**
     * 增加分享次数
     */
    public static void incrementShareTimes(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        String lastVersion = sf.getString(SP_KEY_APP_VERSION, INIT_VERSION);
        // Shares are counted only when the versions match; on a mismatch nothing changes until
        // resetAppVersionCounters runs, and it restarts the counter at 1.
        boolean isSameVersion = PackageUtils.getVersionName(context).equals(lastVersion);
        if (isSameVersion) {
            int times =
                    sf.getInt(SP_KEY_APP_SHARE_TIMES_AT_SAME_VERSION, 0);
            // Pre-increment makes the log line below show the new value.
            editor.putInt(SP_KEY_APP_SHARE_TIMES_AT_SAME_VERSION, ++times);
            LogUtils.logDebug(TAG, "save this_version_share_times : " + times);
        }
        editor.apply();
    }

    public static void recordAppOpen(Context context, int matchedNum, int likeNum) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        String lastVersion = sf.getString(SP_KEY_APP_VERSION, INIT_VERSION);
        boolean isSameVersion = PackageUtils.getVersionName(context).equals(lastVersion);

        if (isSameVersion) {
            // saveMatchAndLikeTimes opens and applies its own editor first. It writes different
            // keys from the editor here, so neither apply overwrites the other.
            saveMatchAndLikeTimes(context, matchedNum, likeNum);

            int times =
                    sf.getInt(SP_KEY_APP_OPEN_TIMES_AT_SAME_VERSION, 0);
            editor.putInt(SP_KEY_APP_OPEN_TIMES_AT_SAME_VERSION, ++times);
            LogUtils.logDebug(TAG, "save this_version_open_times : " + times);
        }
        // The all-time total grows on every call, even when the versions differ.
        int appTimes = sf.getInt(SP_KEY_APP_OPEN_TIMES_TOTAL, 0);
        editor.putInt(SP_KEY_APP_OPEN_TIMES_TOTAL, ++appTimes);
        LogUtils.logDebug(TAG, "save this_app_open_times : " + appTimes);
        editor.apply();
    }

    /**
     * Adds the given deltas to the stored per-version match and like totals. Only recordAppOpen
     * calls it, and only when the versions match.
     */
    private static void saveMatchAndLikeTimes(Context context, int matchedNum, int likeNum) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        int times = sf.getInt(SP_KEY_MATCHED_TIMES_AT_SAME_VERSION, 0) + matchedNum;
        editor.putInt(SP_KEY_MATCHED_TIMES_AT_SAME_VERSION, times);
        LogUtils.logDebug(TAG, "save this_version_matched_times : " + times);

        int likeTimes = sf.getInt(SP_KEY_LIKE_TIMES_AT_SAME_VERSION, 0) + likeNum;
        editor.putInt(SP_KEY_LIKE_TIMES_AT_SAME_VERSION, likeTimes);
        LogUtils.logDebug(TAG, "save this_version_like_times : " + likeTimes);

        editor.apply();
    }

    /**
     * Stores the current app version and resets the per-version counters.
     */
    public static void resetAppVersionCounters(Context context) {
        // Storing the installed version makes the version checks in recordSavePhoto,
        // incrementShareTimes, recordAppOpen and shouldShowRateDialog match from now on. The
        // save-photo counter is not among the keys written here; recordSavePhoto restarts it at 1
        // only when it sees a mismatch.
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();

        //update APP VERSION
        editor.putString(SP_KEY_APP_VERSION, PackageUtils.getVersionName(context));

        editor.putInt(SP_KEY_MATCHED_TIMES_AT_SAME_VERSION, 0);
        editor.putInt(SP_KEY_LIKE_TIMES_AT_SAME_VERSION, 0);
        editor.putInt(SP_KEY_APP_RATE_DIALOG_TIMES_AT_SAME_VERSION, 0);
        editor.putInt(SP_KEY_APP_OPEN_TIMES_AT_SAME_VERSION, 0);
        // The share counter restarts at 1 rather than 0.
        editor.putInt(SP_KEY_APP_SHARE_TIMES_AT_SAME_VERSION, 1);
        LogUtils.logDebug(TAG, "appVersionChange, reset SharedPreferences ");
        editor.apply();
    }

    public static void hidePermissionRequestTip(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sf.edit().putBoolean(SHOW_PERMISSION_REQUEST_TIP, false).apply();
    }

    public static boolean shouldShowPermissionRequestTip(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sf.getBoolean(SHOW_PERMISSION_REQUEST_TIP, true);
    }

    public static void markUpdatePictureTipShown(Context context) {
        SharedPreferences sf = context.getSharedPreferences(getSharedPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // Keyed by the version code in the current user's file, so each build and each user has
        // its own flag.
        editor.putBoolean(SHOW_UPDATE_PICTURE_IN + PackageUtils.getVersionCode(context), true);
        editor.apply();
    }

    public static void dismissVipSalesDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_VIP_SALES_DIALOG, false).apply();
    }

    public static boolean shouldShowVipSalesDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Defaults to true, so the dialog shows until dismissVipSalesDialog runs for this user.
        return sp.getBoolean(SHOW_VIP_SALES_DIALOG, true);
    }

    public static void setVipSalesInfo(Context context, VIPSalesBean info) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putString(VIP_SALES_INFO, JsonUtils.toJson(info)).apply();
    }

    /**
     * Returns null when nothing was stored; otherwise the object JsonUtils parses from the cached
     * string.
     */
    public static VIPSalesBean getVipSalesInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        String vipInfoJsonStr = sp.getString(VIP_SALES_INFO, "");
        if (StringUtils.isEmpty(vipInfoJsonStr)) {
            return null;
        }
        return JsonUtils.fromJson(vipInfoJsonStr, VIPSalesBean.class);
    }

    public static void setShouldRequestVipSales(Context context, boolean should) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOULD_REQUEST_VIP_SALES, should).apply();
    }

    public static boolean shouldRequestVipSales(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Defaults to true, so a user with no stored value is treated as needing the request.
        return sp.getBoolean(SHOULD_REQUEST_VIP_SALES, true);
    }

    public static void setSalesPromotion(Context context, String promotion) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SC_SALES_PROMOTION, promotion).apply();
    }

    public static String getSalesPromotion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Shared file, so the promotion string is the same whichever user is logged in; empty when
        // unset.
        return sp.getString(SC_SALES_PROMOTION, "");
    }

    public static void dismissSnapGiftGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SNAP_GIFT_GUIDE, false).apply();
    }

    public static boolean shouldShowSnapGiftGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SNAP_GIFT_GUIDE, true);
    }

    public static void dismissSnapLoginAvatarGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SNAP_LOGIN_AVATAR_GUIDE, false).apply();
    }

    public static void markSnapSelfieContestJoined(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SNAP_SELFIE_CONTEST, true).apply();
    }

    public static void setHasOldFriend(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(HAS_OLD_FRIEND, value).apply();
    }

    /**
     * Defaults to false until setHasOldFriend stores a value for this user.
     */
    public static boolean hasOldFriend(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean(HAS_OLD_FRIEND, false);
    }

    public static void markDnaTestingJoined(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(HAS_JOINED_DNA_TEST, true).apply();
    }

    public static boolean hasJoinedDnaTesting(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean(HAS_JOINED_DNA_TEST, false);
    }

    public static void setChatBodyLongClickEnabled(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_CHAT_BODY_LONG_CLICK, enable).apply();
    }

    public static boolean shouldShowChatBodyLongClick(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Defaults to true until setChatBodyLongClickEnabled stores false.
        return sp.getBoolean(SHOW_CHAT_BODY_LONG_CLICK, true);
    }

    public static void setHasShownQuitDialog(Context context, boolean hasShow) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(HAS_SHOWN_QUIT_DIALOG, hasShow).apply();
    }

    public static boolean allowScGiftShake(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Gift shake is allowed until disableScGiftShake writes false; isGiftShakeEnabled and
        // isScGiftShake return the same flag.
        return sp.getBoolean(SC_GIFT_SHAKE, true);
    }

    public static void disableScGiftShake(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SC_GIFT_SHAKE, false).apply();
    }

    public static void setGameIconSwitch(Context context, boolean open) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SWITCH_GAME_ICON, open).apply();
    }

    public static boolean isGameIconSwitchOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SWITCH_GAME_ICON, false);
    }

    public static void setUserSettingConfig(Context context, UserSettingRespond.UserSettingConfig config) {
        // A null context is ignored and the stored config stays as it was.
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putString(USER_SETTING_CONFIG, JsonUtils.toJson(config)).apply();
    }

    /**
     * Maps the current user's gender to a code: male gives 2, female gives 1, and any other value
     * or no user gives 0. getUserSettingConfig uses it as the default showMeGender.
     */
    public static int getShowMeGender() {
        UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        int result = 0;
        if (userInfo != null) {
            result = userInfo.gender == UserBaseInfo.SEX_TYPE_MALE ? 2 : (userInfo.gender == UserBaseInfo.SEX_TYPE_FAMALE ? 1 : 0);
        }
        return result;
    }

    /**
     * When nothing is stored, defaults are built on each call and not saved: the gender code from
     * getShowMeGender, hideMe false, maxDistance 100 and ages 13 to 55. A stored config is read
     * from the current user's file, so one user's settings are not returned for another.
     */
    public static UserSettingRespond.UserSettingConfig getUserSettingConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        LogUtils.logDebug("UserSetting", "get data base name : " + getSharedPrefsName());
        String jsonObjectStr = sp.getString(USER_SETTING_CONFIG, "");
        if (StringUtils.isEmpty(jsonObjectStr)) {
            UserSettingRespond.UserSettingConfig config = new UserSettingRespond.UserSettingConfig();
            config.showMeGender = getShowMeGender();
            config.hideMe = false;
            config.maxDistance = 100;
            config.minAge = 13;
            config.maxAge = 55;

            LogUtils.logDebug("UserSetting", JsonUtils.toJson(config));
            return config;
        }

        LogUtils.logDebug("UserSetting", jsonObjectStr);
        return JsonUtils.fromJson(jsonObjectStr, UserSettingRespond.UserSettingConfig.class);
    }

    public static void setShowGameCard(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SHOW_GAME_CARD, show).apply();
    }

    public static boolean shouldShowGameCard(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Defaults to true; isGameCardAutoShow and setGameListVisible share this same flag.
        return sp.getBoolean(SHOW_GAME_CARD, true);
    }

    public static void setPushBeLikedCount(Context context, int count) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sf.edit().putInt(PUSH_COUNT_BE_LIKED, count).apply();
    }

    /**
     * These push counters live in the shared file and read 0 until set.
     */
    public static int getPushBeLikedCount(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sf.getInt(PUSH_COUNT_BE_LIKED, 0);
    }

    public static int getPushLikedCount(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sf.getInt(PUSH_COUNT_TOTAL_LIKED, 0);
    }

    public static void setPushLikedCount(Context context, int count) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sf.edit().putInt(PUSH_COUNT_TOTAL_LIKED, count).apply();
    }

    public static void setMoneyTreeGuidanceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_MONEY_TREE_GUIDANCE, true).apply();
    }

    public static boolean getMoneyTreeGuidanceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to false, meaning the money tree guidance has not been shown yet.
        return sp.getBoolean(SP_KEY_MONEY_TREE_GUIDANCE, false);
    }

    public static void markGiftListGuidanceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_GIFT_LIST_GUIDANCE, true).apply();
    }

    public static boolean isGiftListGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // The gift guidance flags below are per user and default to false until marked shown.
        return sp.getBoolean(SP_KEY_GIFT_LIST_GUIDANCE, false);
    }

    public static void markGiftSelectorGuidanceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_GIFT_SELECTOR_GUIDANCE, true).apply();
    }

    public static boolean isGiftSelectorGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_GIFT_SELECTOR_GUIDANCE, false);
    }

    public static void markHomeChatSleeperGuidanceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_HOME_CHAT_SLEEPER_GUIDANCE, true).apply();
    }

    public static boolean isHomeChatSleeperGuidance(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_HOME_CHAT_SLEEPER_GUIDANCE, false);
    }

    public static int getUserIdentityStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Returns 0 when no status was stored for the current user.
        return sp.getInt(USER_IDENTITY_STATUS, 0);
    }

    public static void setUserIdentityStatus(Context context, int status) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putInt(USER_IDENTITY_STATUS, status).apply();
    }

    public static void clearBooleanFlag(Context context, String key) {
        // A null context or empty key is reported through AssertUtils, and the method returns
        // without writing.
        if (context == null || TextUtils.isEmpty(key)) {
            AssertUtils.assertTrue(false);
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, false).apply();
    }

    /**
     * Writes any int key in the shared file; the same guard as clearBooleanFlag applies.
     */
    public static void setIntByKey(Context context, String key, int count) {
        if (context == null || TextUtils.isEmpty(key)) {
            AssertUtils.assertTrue(false);
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, count).apply();
    }

    public static boolean shouldShowFreeVip(Context context) {
        // Returns false without touching any counter when UserManager reports needsUserInfo() as
        // false.
        if (!UserManager.getInstance().needsUserInfo()) {
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        int times = sp.getInt(SVIP_BAR_SHOW_FREE_VIP_PERIOD, 0);

        // State machine over the stored count. At 0 it records the current network time, stores 1
        // and returns true. At 1 it returns true only when more than 48 hours have passed since
        // that time, then stores 2. At 2 or more it always returns false, so each user sees the
        // offer at most twice.
        if (times >= 2) {
            return false;
        } else if (times == 1) {
            long lastShowTime = sp.getLong(SVIP_BAR_SHOW_FREE_VIP_CD, 0);
            long nowTime = NetworkTime.getCurrentTime();
            long diff = nowTime - lastShowTime;
            if (diff > FREE_VIP_SHOW_CD) {
                sp.edit().putInt(SVIP_BAR_SHOW_FREE_VIP_PERIOD, 2).apply();
                return true;
            } else {
                return false;
            }
        } else {
            // Two separate editors are applied here; the time is written before the count.
            sp.edit().putLong(SVIP_BAR_SHOW_FREE_VIP_CD, NetworkTime.getCurrentTime()).apply();
            sp.edit().putInt(SVIP_BAR_SHOW_FREE_VIP_PERIOD, 1).apply();
            return true;
        }
    }

    /**
     * Returns null when nothing is cached; otherwise the list JsonUtils parses from the stored
     * JSON array.
     */
    public static List<SubGoodsResponse> getSubGoodsList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        String jsonObjectStr = sp.getString(SUB_GOODS_LIST, "");
        if (StringUtils.isEmpty(jsonObjectStr)) {
            return null;
        }
        return JsonUtils.fromJsonList(jsonObjectStr, SubGoodsResponse.class);
    }

    public static void setSubGoodsList(Context context, List<SubGoodsResponse> subGoodsList) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putString(SUB_GOODS_LIST, JsonUtils.toJson(subGoodsList)).apply();
    }
    
    public static long getActiveFriendSyncTime(Context context) {
        // A null context yields 0, the same value as a time never stored.
        if (context == null) {
            return 0;
        }

        // Sync times are kept per user, so each account keeps its own sync starting point.
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_ACTIVE_FRIEND_SYNC_TIME, 0);
    }

    public static void setActiveFriendSyncTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putLong(SP_KEY_ACTIVE_FRIEND_SYNC_TIME, time).apply();
    }

    public static long getTempFriendSyncTime(Context context) {
        if (context == null) {
            return 0;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_TEMP_FRIEND_SYNC_TIME, 0);
    }

    public static void setTempFriendSyncTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putLong(SP_KEY_TEMP_FRIEND_SYNC_TIME, time).apply();
    }

    public static void setSubsSyncState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_SUBS_SYNC_STATE, state).apply();
    }

    public static void setPushTopic(Context context, String topic) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_PUSH_TOPIC_STR, topic);
        editor.apply();
    }

    public static String getPushTopic(Context context){
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Empty string when no topic has been stored for this user.
        return sp.getString(SP_KEY_PUSH_TOPIC_STR,"");
    }
    
    public static void setTimeForSyncFriends(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putLong(SP_KEY_TIME_FOR_SYNC_FRIENDS, time).apply();
    }

    public static String getFcmToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Empty string when no FCM token is stored for this user.
        return sp.getString(SP_KEY_FCM_TOKEN, "");
    }

    public static void setFcmToken(Context context, String token) {
        context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE)
                .edit()
                .putString(SP_KEY_FCM_TOKEN, token)
                .apply();
    }

    public static void setGoldCoinAmount(Context context, long amount) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putLong(SP_KEY_GOLD_COIN_AMOUNT, amount).apply();
    }

    public static GoldTaskInfo getTaskAdditionalInfo(Context context) {
        // Returns null both for a null context and when nothing is stored.
        if (context == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        String jsonObjectStr = sp.getString(SP_KEY_TASK_ADDITIONAL, "");
        if (StringUtils.isEmpty(jsonObjectStr)) {
            return null;
        }
        return JsonUtils.fromJson(jsonObjectStr, GoldTaskInfo.class);
    }

    public static void setTaskAdditionalInfo(Context context, GoldTaskInfo taskInfo) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_TASK_ADDITIONAL, JsonUtils.toJson(taskInfo));
        editor.apply();
    }

    public static PushConfigModel getPushConfig(Context context) {
        // Returns null for a null context or when no push config is cached.
        if (context == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        String jsonObjectStr = sp.getString(PUSH_CONFIG_STR, "");
        if (StringUtils.isEmpty(jsonObjectStr)) {
            return null;
        }
        return JsonUtils.fromJson(jsonObjectStr, PushConfigModel.class);
    }

    public static void setPushConfig(Context context, PushConfigModel config) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PUSH_CONFIG_STR, JsonUtils.toJson(config));
        editor.apply();
    }

    /**
     * Returns 0 once for a stored time, so the first sync after this flag was introduced starts over.
     */
    public static long getLastMessageTime(Context context) {
        // A null context yields 0 without touching the one-time flag.
        if (context == null) {
            return 0;
        }

        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        LogUtils.logDebug("LanrovoMessage", "get last message time" + sp.getLong(SP_KEY_SYNC_LAST_MESSAGE_T, 0));

        long lastTime = sp.getLong(SP_KEY_SYNC_LAST_MESSAGE_T, 0);

        // Example: stored time 500 with the flag still at its default true returns 0 and sets the
        // flag false, so the next call returns 500. While the stored time is 0 the flag is left
        // alone, so the single reset waits until a positive time has been saved. The flag sits in
        // the per-user file, so each user gets one reset.
        if (lastTime > 0 && sp.getBoolean("fix_sync_last_message_fail", true)) {
            lastTime = 0;
            sp.edit().putBoolean("fix_sync_last_message_fail", false).apply();
        }

        return lastTime;
    }

    public static void saveLastMessageTime(Context context, long lastTime) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        LogUtils.logDebug("LanrovoMessage", "save last message time" + lastTime);
        // The value is stored as given; getLastMessageTime may still return 0 once afterwards
        // through its one-time flag.
        sp.edit().putLong(SP_KEY_SYNC_LAST_MESSAGE_T, lastTime).apply();
    }

    public static String getChatAvatarListData(Context context) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Raw JSON text in the shared file, returned without parsing; empty string when unset.
        return sf.getString(CHAT_AVATAR_LIST, "");
    }

    public static void setChatAvatarListData(Context context, String jsonData) {
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sf.edit().putString(CHAT_AVATAR_LIST, jsonData).apply();
    }

    public static void setMatchSuccessDialogShown(Context context, String uid, boolean shown) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(MATCH_SUCCESS_DIALOG + uid, shown).apply();
    }

    public static boolean isMatchSuccessDialogShown(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // False until setMatchSuccessDialogShown stores true for this uid.
        return sp.getBoolean(MATCH_SUCCESS_DIALOG + uid, false);
    }

    public static int getCancelLimit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Reads today's key only, so a value stored for another day is ignored and the default
        // applies. Defaults per day: 50 cancels, 50 likes, 1 super like.
        return sp.getInt(CANCEL_LIMIT + ChatUtils.getTodayDateString(), 50);
    }

    public static int getLikeLimit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getInt(LIKE_LIMIT + ChatUtils.getTodayDateString(), 50);
    }

    public static int getSuperLikeLimit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        return sp.getInt(SUPER_LIKE_LIMIT + ChatUtils.getTodayDateString(), 1);
    }

    public static void clearUserProfileUpdate(Context context) {
        // A null context is reported through AssertUtils and nothing is written.
        if (context == null) {
            AssertUtils.assertTrue(false);
            return;
        }
        SharedPreferences sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sf.edit().putBoolean(USER_PROFILE_UPDATE, false).apply();
    }

    public static int getGenderDatingWant(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        // Returns 0 when no preference was stored for this user.
        return sp.getInt(SP_KEY_GENDER_DATING_WANT, 0);
    }

    public static void setGenderDatingWant(Context context, int gender) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPrefsName(), Context.MODE_PRIVATE);
        sp.edit().putInt(SP_KEY_GENDER_DATING_WANT, gender).apply();
    }

    public static void setUpdateMessageListTime(Context context, String uid, String receiver, long time) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Keeps the earliest time: a stored 0 counts as unset and is replaced. Example: stored
        // 1000 with time 800 stores 800, while time 1200 leaves 1000.
        if (sp.getLong(String.format(MESSAGE_LIST_START_TIME, uid, receiver), 0) == 0 || time < sp.getLong(String.format(MESSAGE_LIST_START_TIME, uid, receiver), 0)) {
            sp.edit().putLong(String.format(MESSAGE_LIST_START_TIME, uid, receiver), time).apply();
        }
    }

    public static long getUpdateMessageListStartTime(Context context, String uid, String receiver) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(String.format(MESSAGE_LIST_START_TIME, uid, receiver), 0);
    }

    public static void setUpdateMessageListEndTime(Context context, String uid, String receiver, long time) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Keeps the latest time: stored 1000 with time 1200 stores 1200, and time 800 is ignored.
        // An unset key reads as 0, so the first positive time is always stored.
        if (time > sp.getLong(String.format(MESSAGE_LIST_END_TIME, uid, receiver), 0)) {
            sp.edit().putLong(String.format(MESSAGE_LIST_END_TIME, uid, receiver), time).apply();
        }
    }

    public static long getUpdateMessageListEndTime(Context context, String uid, String receiver) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(String.format(MESSAGE_LIST_END_TIME, uid, receiver), 0);
    }

    /**
     * After both removals the getters return 0, and the next start time given to
     * setUpdateMessageListTime is stored whatever its value.
     */
    public static void clearMessageListTimes(Context context, String uid, String receiver) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(String.format(MESSAGE_LIST_END_TIME, uid, receiver)).apply();
        sp.edit().remove(String.format(MESSAGE_LIST_START_TIME, uid, receiver)).apply();
    }

    // The names below are the ones the screens call; each is one of the settings above or a flag
    // of its own in the shared file.

    private static boolean getFlag(Context context, String key, boolean def) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    private static void putFlag(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Only resets the version counters, through resetAppVersionCounters.
     */
    public static void clearStaleData(Context context) {
        resetAppVersionCounters(context);
    }

    public static void clearUserProfileUpdateFlag(Context context) {
        clearUserProfileUpdate(context);
    }

    /**
     * enableConfigFlag and setConfigFlag both write true with no key check, while
     * disableConfigFlag goes through clearBooleanFlag, which rejects a null context or empty key.
     */
    public static void enableConfigFlag(Context context, String key) {
        putFlag(context, key, true);
    }

    public static void setConfigFlag(Context context, String key) {
        putFlag(context, key, true);
    }

    public static void disableConfigFlag(Context context, String key) {
        clearBooleanFlag(context, key);
    }

    /**
     * Unset keys read as false.
     */
    public static boolean isConfigFlagEnabled(Context context, String key) {
        return getFlag(context, key, false);
    }

    public static void disableGiftShake(Context context) {
        disableScGiftShake(context);
    }

    public static boolean isGiftShakeEnabled(Context context) {
        return allowScGiftShake(context);
    }

    public static boolean isScGiftShake(Context context) {
        return allowScGiftShake(context);
    }

    /**
     * These return the stored daily limit, or its default, from getLikeLimit, not a count of likes
     * already sent.
     */
    public static int getDailyLikeCount(Context context) {
        return getLikeLimit(context);
    }

    public static int getDailyLikeNum(Context context) {
        return getLikeLimit(context);
    }

    /**
     * Same for super likes: the stored daily limit or 1.
     */
    public static int getDailySuperLikeCount(Context context) {
        return getSuperLikeLimit(context);
    }

    public static int getDailySuperLikeNum(Context context) {
        return getSuperLikeLimit(context);
    }

    /**
     * Returns -1 when no time was saved.
     */
    public static int getDatingChatTime(Context context) {
        return getSecondsForDatingActivity(context);
    }

    public static long getMessageListStartTime(Context context, String uid, String receiver) {
        return getUpdateMessageListStartTime(context, uid, receiver);
    }

    public static long getMessageListEndTime(Context context, String uid, String receiver) {
        return getUpdateMessageListEndTime(context, uid, receiver);
    }

    /**
     * Goes through the earliest-time rule, so a later time than the stored one is ignored.
     */
    public static void updateMessageListStartTime(Context context, String uid, String receiver, long time) {
        setUpdateMessageListTime(context, uid, receiver, time);
    }

    /**
     * Goes through the latest-time rule, so an earlier time than the stored one is ignored.
     */
    public static void updateMessageListEndTime(Context context, String uid, String receiver, long time) {
        setUpdateMessageListEndTime(context, uid, receiver, time);
    }

    /** True while the cancel guidance is still to be shown. */
    public static boolean isCancelGuidanceShown(Context context) {
        return isCancelGuidance(context);
    }

    public static void hideCancelGuidance(Context context) {
        dismissCancelGuidance(context);
    }

    /** True while the super like guidance is still to be shown. */
    public static boolean isSuperLikeGuidanceShown(Context context) {
        return isSuperLikeGuidance(context);
    }

    public static void hideSuperLikeGuidance(Context context) {
        dismissSuperLikeGuidance(context);
    }

    public static void hideSuperLikeGuidanceDialog(Context context) {
        dismissSuperLikeGuidanceDialog(context);
    }

    /** True once the main swipe guidance was dismissed. */
    public static boolean isMainSwipeGuidanceShown(Context context) {
        // Inverts the stored flag, so this reads false until dismissMainSwipeGuidance runs.
        return !isMainSwipeGuidance(context);
    }

    /** True while the dating guidance dialog is still to be shown. */
    public static boolean isDatingGuidanceDialogShown(Context context) {
        // The flags below are stored only in the shared file. The guidance ones default to true,
        // meaning still to be shown, until their hide method writes false.
        return getFlag(context, "show_dating_guidance_dialog", true);
    }

    public static void hideDatingGuidanceDialog(Context context) {
        putFlag(context, "show_dating_guidance_dialog", false);
    }

    /** True while the voice call guidance dialog is still to be shown. */
    public static boolean isRingGuidanceDialogShown(Context context) {
        return getFlag(context, "show_ring_guidance_dialog", true);
    }

    public static void hideRingGuidanceDialog(Context context) {
        putFlag(context, "show_ring_guidance_dialog", false);
    }

    public static boolean shouldShowWinkAndRingGuidance(Context context) {
        return getFlag(context, "show_wink_ring_guidance", true);
    }

    public static void hideWinkAndRingGuidance(Context context) {
        putFlag(context, "show_wink_ring_guidance", false);
    }

    public static void markRewindTipsShown(Context context) {
        putFlag(context, "rewind_tips_shown", true);
    }

    public static void markSuperLikeTipsShown(Context context) {
        putFlag(context, "super_like_tips_shown", true);
    }

    /** Whether the swipe guide (right swipe when like is true, left otherwise) was shown. */
    public static boolean isSwipeGuideShown(Context context, boolean like) {
        // The boolean is appended as text, giving the keys "swipe_guide_shown_true" and
        // "swipe_guide_shown_false"; each defaults to false.
        return getFlag(context, "swipe_guide_shown_" + like, false);
    }

    public static void markSwipeGuideShown(Context context, boolean like) {
        putFlag(context, "swipe_guide_shown_" + like, true);
    }

    public static boolean isShowVoiceCallGuide(Context context) {
        return getFlag(context, "show_voice_call_guide", true);
    }

    public static void setShowVoiceCallGuide(Context context, boolean show) {
        putFlag(context, "show_voice_call_guide", show);
    }

    public static void setNotificationHasNewMsg(Context context, boolean hasNew) {
        // Shared-file flag set to the given value, with no getter in this class.
        putFlag(context, "notification_has_new_msg", hasNew);
    }

    public static boolean isBirthdayEnabled(Context context) {
        // Defaults to true while the key is unset.
        return getFlag(context, "birthday_enabled", true);
    }

    /**
     * Uses the same flag as setGameListVisible, so hiding the game list also stops auto-showing
     * the game card.
     */
    public static boolean isGameCardAutoShow(Context context) {
        return shouldShowGameCard(context);
    }

    public static void setGameListVisible(Context context, boolean visible) {
        setShowGameCard(context, visible);
    }

    public static void hideGifTips(Context context, int time) {
        dismissGifTip(context, time);
    }

    /**
     * Returns the same value as isGifTipShown, true until the tip for this value is dismissed.
     */
    public static boolean shouldShowGifTips(Context context, int time) {
        return isGifTipShown(context, time);
    }

    public static boolean isJapaneseOrChinese() {
        return isJapaneseOrChineseSupported();
    }

    /**
     * True once markMoneyTreeGuidanceShown has run.
     */
    public static boolean isMoneyTreeGuidance(Context context) {
        return getMoneyTreeGuidanceShown(context);
    }

    public static void markMoneyTreeGuidanceShown(Context context) {
        setMoneyTreeGuidanceShown(context);
    }

    /**
     * Same result as shouldShowSettingDialogForDislikes, null context included.
     */
    public static boolean isSettingDialogForDislikes(Context context, int num) {
        return shouldShowSettingDialogForDislikes(context, num);
    }

    public static boolean isTranslateEnabled(Context context) {
        return isTranslateSwitchOpen(context);
    }

    public static void saveSystemUserLanguage(Context context) {
        setSystemUserLanguage(context);
    }

    public static void saveUserSettingConfig(Context context, UserSettingRespond.UserSettingConfig config) {
        setUserSettingConfig(context, config);
    }

    public static void setQuitDialogShown(Context context, boolean shown) {
        setHasShownQuitDialog(context, shown);
    }

    /**
     * Same exact-count rule as shouldShowSwipeTip.
     */
    public static boolean shouldShowMatchGuidance(Context context, int type, int likeTimes, int disLikeTimes) {
        return shouldShowSwipeTip(context, type, likeTimes, disLikeTimes);
    }
}

/*
 * Stores the app's settings, one-time flags and per-item timestamps as key/value pairs in the
 * private SharedPreferences file "common_sp", with each getter supplying its own default for a
 * missing key. Output file paths are built from a timestamp through one shared TimestampFormatter,
 * which adds a counter suffix when several names fall in the same second. Camera JPEG bytes are
 * decoded at a reduced sample size, turned upright using their EXIF orientation and a caller
 * rotation, and returned as ARGB_8888. Helpers also copy files and streams, map display rotation
 * to degrees, compute camera preview orientation, and measure the real screen size and navigation
 * bar height.
 */
package com.cydelor.resource;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cydelor.common.storage.StoragePaths;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SettingsHelper {

    /**
     * Held only in memory and never written to preferences, so it starts at 0 in each new process
     * and changes only through resetLaunchCount and incrementLaunchCount.
     */
    private static int launchCount;

    public static boolean enabled = true;

    /**
     * Missing key reads as false, while the HD quality, mirror and watermark getters below default
     * to true.
     */
    public static boolean isQuickSaveSet(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("set_quick_save", false);
    }

    /**
     * Defaults to true, so HD quality counts as on until setHdQuality(false) has been stored.
     */
    public static boolean isHdQuality(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("set_hd_quality", true);
    }

    public static void setQuickSave(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_quick_save", b);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after in the same process already sees the new value.
        editor.apply();
    }

    public static void setHdQuality(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_hd_quality", b);
        editor.apply();
    }

    public static boolean isMirror(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("set_mirror", true);
    }

    public static void setMirror(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_mirror", b);
        editor.apply();
    }

    public static boolean isWatermarkSet(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("set_watermark", true);
    }

    public static void setWatermark(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_watermark", b);
        editor.apply();
    }

    public static void resetLaunchCount() {
        launchCount = 0;
    }

    public static void incrementLaunchCount() {
        launchCount++;
    }

    public static int getLaunchCount() {
        return launchCount;
    }

    public static int getDefaultSceneResId(Context context) {
        // Returns 150 when nothing is stored; the key has a "_v6" suffix, so a value saved under
        // any other key name is not read here.
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getInt("default_scene_res_id_v6",
                150);
    }

    public static void setDefaultSceneResId(Context context, int defaultSceneResId) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit().putInt("default_scene_res_id_v6",
                defaultSceneResId).apply();
    }

    public static int getDefaultStickerResId(Context context) {
        // The fallback comes from getDefaultStickerId, the same id that getDefaultSticker puts
        // into its default path, so the two defaults stay in step.
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getInt("default_sticker_res_id_v6",
                getDefaultStickerId());
    }

    public static void setDefaultStickerResId(Context context, int defaultStickerResId) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit().putInt("default_sticker_res_id_v6",
                defaultStickerResId).apply();
    }

    public static int getDefaultStickerId() {
        return 2394;
    }

    public static String getDefaultSticker(Context context) {
        // With no stored value the result is "sticker/" followed by getDefaultStickerId() and
        // ".bundle".
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getString("default_sticker_v6",
                "sticker/" + getDefaultStickerId() + ".bundle");
    }

    public static void setDefaultSticker(Context context, String defaultSticker) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit().putString("default_sticker_v6",
                defaultSticker).apply();
    }

    public static String buildTempImagePath(Context context, long dateTaken) {
        // The formatter is created on first use and shared by every path builder, so the
        // same-second counter runs across temp, photo, video and GIF names alike.
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        // Locked because formatWithCounter updates lastTimeMillis and sameSecondCount and
        // SimpleDateFormat keeps mutable state, so two threads naming files at once must not
        // interleave.
        synchronized (formatter) {
            // Temp images go to the app's internal files directory, not to StoragePaths.saveDir as
            // the photo, video and GIF paths do.
            return context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + "temp_" + formatter.formatWithCounter(dateTaken) + ".jpg";
        }
    }

    public static String buildPhotoPath(long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        // The save directory is created, including any missing parents, before the path is
        // returned; the path is returned whether or not mkdirs succeeds.
        File directory = new File(StoragePaths.saveDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        synchronized (formatter) {
            return StoragePaths.saveDir + File.separator + "SweetSnapLite_"
                    + formatter.formatWithCounter(dateTaken) + ".jpg";
        }
    }
    public static String buildVideoPath(long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        File directory = new File(StoragePaths.saveDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        synchronized (formatter) {
            return StoragePaths.saveDir + File.separator + "SweetSnapLite_"
                    + formatter.formatWithCounter(dateTaken) + ".mp4";
        }
    }

    public static String buildGifPath(long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        File directory = new File(StoragePaths.saveDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        synchronized (formatter) {
            return StoragePaths.saveDir + File.separator + "SweetSnapLite_"
                    + formatter.formatWithCounter(dateTaken) + ".gif";
        }
    }

    /**
     * Unlike the other builders this takes no timestamp and names the file from the current time.
     */
    public static String buildTempVideoPath(Context context) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        synchronized (formatter) {
            return context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + "temp_" + formatter.formatWithCounter(System.currentTimeMillis()) + ".mp4";
        }
    }

    /**
     * No timestamp is involved, so the same index always maps to the same file, and writing a new
     * collage image for that index replaces the earlier one.
     */
    public static String collageImagePath(Context context, int index) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator
                + "temp_collage_" + index + ".jpg";
    }

    public static String collageVideoPath(Context context, int index) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator
                + "temp_collage_" + index + ".mp4";
    }

    public static void setFilterStrengthSbShown(Context context, boolean show) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("sp_key_filter_strength_sb_show", show)
                .apply();
    }

    public static boolean isFilterStrengthSbShown(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("sp_key_filter_strength_sb_show", false);
    }

    public static void setCameraGridlineShown(Context context, boolean show) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("sp_key_camera_gridline_show", show)
                .apply();
    }

    public static boolean isCameraGridlineShown(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("sp_key_camera_gridline_show", false);
    }

    public static void markSavedPhotoOrVideo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sp_key_saved_photo_or_video", true);
        editor.apply();
    }

    public static boolean isShowFace(Context context) {
        // Under an Arabic default locale this always returns false, whatever value is stored.
        if (isArabicLocale()) {
            return false;
        }
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getBoolean(
                "sp_key_showface", false);
    }

    public static void markFaceShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 若已经显示过人脸聚焦tips则不再显示
        editor.putBoolean("sp_key_showface", true);
        // commit writes to disk synchronously and returns whether it succeeded, and that result is
        // ignored here; the other setters in this class use apply.
        editor.commit();
    }

    public static boolean isPrivacyPolicyShown(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getBoolean(
                "sp_key_show_privacy_policy", false);
    }

    public static void markPrivacyPolicyShown(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                        .edit();
        editor.putBoolean("sp_key_show_privacy_policy", true).apply();
    }

    public static boolean isCutoutGuideShown(Context context) {
        // The key string ends with a space, so any reader or writer of this flag must use exactly
        // the same string, space included.
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getBoolean(
                "sp_key_show_cutout_guide ", false);
    }

    public static void markCutoutGuideShown(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                        .edit();
        editor.putBoolean("sp_key_show_cutout_guide ", true).apply();
    }

    public static boolean isStickerActivitiesGuideShown(Context context) {
        // Like the cutout guide key, this key ends with a space, and
        // markStickerActivitiesGuideShown writes the identical string.
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getBoolean(
                "sp_key_show_sticker_activities_guide ", false);
    }

    public static void markStickerActivitiesGuideShown(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                        .edit();
        editor.putBoolean("sp_key_show_sticker_activities_guide ", true).apply();
    }

    /**
     * One-shot flag: the first call sees the default true, stores false and returns true, and
     * every later call returns false until something stores true again.
     */
    public static boolean consumeMemeAnimFlag(Context context) {
        SharedPreferences sh = context
                .getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        boolean res = sh.getBoolean("meme_anim_flag", true);
        if (res) {
            sh.edit().putBoolean("meme_anim_flag", false).apply();
        }
        return res;
    }

    public static void markMoreBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("sp_key_more_btn_new_flag", true).apply();
    }

    public static void markCollagePreviewBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("sp_key_collage_previewbtn_new_flag", true).apply();
    }

    /**
     * Formats a millisecond time with the given pattern and, when several calls fall in the same
     * whole second, appends "_1", "_2" and so on so the names differ.
     */
    private static class TimestampFormatter {
        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat formatter;

        /**
         * Time of the call that started the current second; later calls in that second only
         * compare against it and do not replace it.
         */
        private long lastTimeMillis;

        /**
         * Number of extra names already handed out in the second of lastTimeMillis; reset to 0
         * when a new second starts.
         */
        private int sameSecondCount;

        public TimestampFormatter(String pattern) {
            formatter = new SimpleDateFormat(pattern);
        }

        public String formatWithCounter(long timeMillis) {
            Date date = new Date(timeMillis);
            String str = formatter.format(date);
            // Example: calls at 5100, 5900 and 5950 ms give the plain name, then "_1", then "_2";
            // a call at 6000 ms falls in a new second, so it gets the plain name and resets the
            // count. A very first call with a time below 1000 ms matches the initial 0 and already
            // gets "_1".
            if (timeMillis / 1000 == lastTimeMillis / 1000) {
                str += "_" + (++sameSecondCount);
            } else {
                lastTimeMillis = timeMillis;
                sameSecondCount = 0;
            }
            return str;
        }
    }

    /**
     * Stays null until the first path builder runs.
     */
    private static TimestampFormatter formatter;

    public static void setVersionCodeName(Context context, String code) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putString("key_version_code_name", code)
                .apply();
    }

    public static String getVersionCodeName(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getString(
                "key_version_code_name", "");
    }

    public static void setVersionCode(Context context) {
        // Stores a fixed constant, not a value passed in by the caller.
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit().putFloat(
                "key_version_code", 2.9f).apply();
    }

    public static float getVersionCode(Context context) {
        // Returns -1 when nothing has been stored, which tells apart a run in which setVersionCode
        // has never been called.
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getFloat(
                "key_version_code", -1);
    }

    public static void setStickerUseTime(Context context, long time, int position) {
        // Each position has its own key, e.g. position 3 uses "sp_key_sticker_use_time_3";
        // getStickerUseTime returns 0 for a position that was never set.
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit().putLong(
                "sp_key_sticker_use_time" + "_" + position, time).apply();
    }

    public static long getStickerUseTime(Context context, int position) {
        return context
                .getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getLong(
                        "sp_key_sticker_use_time" + "_" + position, 0);
    }

    public static void setLastJudgeTime(Context context, long time, int position) {
        // Same per-position key scheme as the sticker use time, with its own prefix; an unset
        // position reads as 0.
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit().putLong(
                "sp_key_last_judge_time" + "_" + position, time).apply();
    }

    public static long getLastJudgeTime(Context context, int position) {
        return context
                .getSharedPreferences("common_sp", Activity.MODE_PRIVATE).getLong(
                        "sp_key_last_judge_time" + "_" + position, 0);
    }

    public static void setLanguageSet(Context context, int position) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is spelled "sp_key_languae_set", and getLanguageSet reads that same spelling
        // with a default of 0.
        editor.putInt("sp_key_languae_set", position);
        editor.apply();
    }

    public static int getLanguageSet(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getInt("sp_key_languae_set", 0);
    }

    public static void setVideoTipOpen(Context context, boolean isOpen) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("open_video_tip", isOpen)
                .apply();
    }

    /**
     * Behaves the same as setBoolPref: both write a boolean under a caller-chosen key in
     * "common_sp" with apply.
     */
    public static void saveBoolPref(Context context, String key, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences("common_sp",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isShow);
        editor.apply();
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean(key, value)
                .apply();
    }

    /**
     * A key that was never written reads as true, so callers must store false explicitly to turn
     * something off.
     */
    public static boolean getBoolPref(Context context, String key) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean(key, true);
    }

    /**
     * Returns the same result as getBoolPref, with true for a missing key.
     */
    public static boolean readBoolPref(Context context, String key) {
        SharedPreferences sp =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        if (sp == null) {
            sp = context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        }
        return sp.getBoolean(key, true);
    }

    /**
     * Case-insensitive match on the language code.
     */
    public static boolean isArabicLocale() {
        // The default locale is read on every call, so a change of locale while the app runs is
        // seen at once.
        return java.util.Locale.getDefault()
                .getLanguage()
                .equalsIgnoreCase("ar");
    }

    public static void setAutoOpenStickerPage(Context context, boolean auto) {
        // The value is stored only under an Arabic default locale; in any other locale this call
        // has no effect.
        if (isArabicLocale()) {
            context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE).edit()
                    .putBoolean("auto_open_sticker_page", auto).apply();
        }
    }

    public static boolean isAutoOpenStickerPage(Context context) {
        // Under an Arabic locale a missing key means true; every other locale gets false without
        // reading preferences.
        if (isArabicLocale()) {
            return context
                    .getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                    .getBoolean("auto_open_sticker_page", true);
        }
        return false;
    }

    public static boolean isStickerUnusedRemoveEnabled(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("sp_key_remove_sticer_by_14_days_unused", false);
    }

    /**
     * 保存动态贴纸使用
     */
    public static void setPreUseParticle(Context context, String preUseParticle) {
        SharedPreferences sp =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        String str = preUseParticle;
        sp.edit().putString("pre_use_particle", str).apply();
    }

    public static String getPreUseParticle(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getString("pre_use_particle", "");
    }

    public static boolean isStickerTipEnabled(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("switch_sticker_tip", true);
    }

    public static boolean isMemeTipEnabled(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("open_meme_tip", true);
    }

    public static void setMemeTipOpen(Context context, boolean isOpen) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("open_meme_tip", isOpen)
                .apply();
    }

    public static boolean isParticleVideoTipEnabled(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("open_particle__video_tip", true);
    }

    public static void setParticleVideoTip(Context context, boolean isOpen) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("open_particle__video_tip", isOpen)
                .apply();
    }

    /**
     * These "used" flags read as true until the matching clear method stores false; nothing here
     * sets them back to true.
     */
    public static boolean isMemeUsed(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("meme_use_flag", true);
    }

    public static void clearMemeUse(Context context) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("meme_use_flag", false)
                .apply();
    }

    public static boolean isVideoUsed(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("video_use_flag", true);
    }

    public static void clearVideoUse(Context context) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("video_use_flag", false)
                .apply();
    }

    public static boolean isBoomerangUsed(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getBoolean("boomerang_use_flag", true);
    }

    public static void clearBoomerangUse(Context context) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("boomerang_use_flag", false)
                .apply();
    }

    public static void setOpenBeautyTip(Context context, boolean isOpen) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putBoolean("sp_key_open_beauty_tip", isOpen)
                .apply();
    }


    public static void setFilterItemPath(Context context, String itemPath) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putString("filter_item_path", itemPath)
                .apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putInt(key, value)
                .apply();
    }


    /**
     * Unlike getFloatPref, the caller supplies the default returned for a missing key.
     */
    public static int getIntPref(Context context, String key, int def) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getInt(key, def);
    }

    public static void setFloatPref(Context context, String key, float value) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putFloat(key, value)
                .apply();
    }

    public static float getFloatPref(Context context, String key) {
        // Any missing float key reads as 0.65, whatever the key.
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getFloat(key, 0.65f);
    }



    public static void removeFilterNew(Context context,String item) {
        SharedPreferences sp =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        // the stored set must not be modified in place, so work on a copy
        Set<String> stored = sp.getStringSet("sp_key_filter_new_set", null);
        // A null set means the key was never initialised; otherwise the copy is what gets edited
        // and written back.
        Set<String> set = stored == null ? null : new HashSet<>(stored);
        if (set != null && set.contains(item)) {
            set.remove(item);
        }
        // The whole set is written back even when the item was absent, so the stored value becomes
        // the edited copy.
        sp.edit().putStringSet("sp_key_filter_new_set", set).apply();
    }

    /**
     * Returns the stored set itself, null before initFilterNewSet has run; callers must not modify
     * it, for the same reason removeFilterNew works on a copy.
     */
    public static Set<String> getFilterNewSet(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        return sp.getStringSet("sp_key_filter_new_set", null);
    }

    public static void initFilterNewSet(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE);
        // The flag makes the initialisation run once: later calls leave the set alone even if
        // removeFilterNew has emptied it. The set and the flag are written by two separate apply
        // calls.
        boolean isSet = sp.getBoolean("sp_key_filter_init_2_20", false);
        if (!isSet) {
            //第一次运行，初始化为空
            Set<String> set = new HashSet<>();
            sp.edit().putStringSet("sp_key_filter_new_set", set).apply();
            sp.edit().putBoolean("sp_key_filter_init_2_20", true).apply();
        }
    }


    /**
     * Copies in 1024-byte chunks and closes both streams in finally; an IOException is printed and
     * not rethrown, so the caller gets no signal that the copy failed or was cut short.
     */
    public static void copyFile(String from, String to) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = (new FileInputStream(from));
            os = (new FileOutputStream(to));

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; a zero-length read ends it
            // too.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Closes both the given streams when done, including on error, so the caller must not use
     * either stream afterwards.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // Flushed before the close in finally so buffered bytes reach the output; on
            // IOException the error is printed and the copy may be partial.
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getCountryCode(Context context) {
        return context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .getString("country_code", "");
    }

    public static void setCountryCode(Context context,String code) {
        context.getSharedPreferences("common_sp", Activity.MODE_PRIVATE)
                .edit().putString("country_code",code)
                .apply();
    }


    /**
     * Decodes the bytes at a reduced size, turns them upright with the EXIF orientation, and
     * applies the caller's rotation only to a portrait result. Returns null if decoding fails.
     */
    public static Bitmap decodeOrientedBitmap(byte[] bytesCache, int outWidth, int outHeight,
                                              int rotation) {
        Bitmap bitmap = decodeArgbBitmap(bytesCache, outWidth, outHeight);
        if (bitmap != null) {
            // The orientation read from the JPEG bytes comes first, so the portrait check below
            // looks at the image as the EXIF data says it should be viewed.
            bitmap = BitmapUtils.rotate(bitmap, ExifUtils.getOrientation(bytesCache));
        }
        // Example: a 3000x4000 result is portrait and is rotated by the given rotation, while a
        // 4000x3000 result is left as it is.
        if (bitmap != null && bitmap.getWidth() < bitmap.getHeight()) {
            bitmap = BitmapUtils.rotate(bitmap, rotation);
        }
        // Rotation can yield a bitmap in another config, so the ARGB_8888 conversion is repeated
        // here; the old bitmap is recycled once copied.
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap argb8888Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = argb8888Bitmap;
        }
        return bitmap;
    }


    private static Bitmap decodeArgbBitmap(byte[] bytesCache, int outWidth, int outHeight) {
        final Rect boundsRect = BitmapUtils.decodeBounds(bytesCache);
        // Compares pixel counts, not sides: a 4000x3000 source against a 1920x1080 target passes
        // 12,000,000 and 2,073,600 to calcSampleSize.
        int sampleSize = calcSampleSize(boundsRect.width() * boundsRect.height(),
                outWidth * outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytesCache, 0,
                bytesCache.length, options);
        // The decoder may ignore inPreferredConfig, so the result is copied to ARGB_8888 and the
        // original recycled.
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap argb8888Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = argb8888Bitmap;
        }
        return bitmap;
    }

    /**
     * Raises the factor until the source area divided by its square fits the target. Example: src
     * 12,000,000 and des 2,073,600 give 3,000,000 at 2, then 1,333,333 at 3, so 3 is returned. A
     * source no larger than the target gives 1.
     */
    private static int calcSampleSize(int src, int des) {
        int ret = 1;
        int sizeInBytes = src;
        while (sizeInBytes > des) {
            ret++;
            // Integer division means the estimate rounds down, so a factor is accepted as soon as
            // the rounded area is at most des.
            sizeInBytes = src / (ret * ret);
        }
        return ret;
    }

    public static boolean isUnsupported(Context context) {
        return false;
    }

    /**
     * Maps the display's Surface rotation constant to degrees; any value outside the four cases
     * stays 0.
     */
    public static int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * Returns the clockwise degrees for the preview of camera camId at the current screen
     * rotation, or 270 if reading the camera info throws.
     */
    public static int getCameraDisplayOrientation(Context context, int camId) {
        try {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(camId, info);
            int degrees = getScreenRotation(context);
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // Back camera example: sensor orientation 90 with screen at 0 gives (360 - 90 + 0
                // + 360) % 360 = 270. The added 360 keeps the sum positive before the modulo.
                result = (360 - info.orientation + degrees + 360) % 360;
            } else {  // front-facing
                result = (info.orientation + degrees + 360) % 360;
                // Front camera example: orientation 270 with screen at 0 gives (270 + 360) % 360 =
                // 270, then (360 - 270) % 360 = 90.
                result = (360 - result) % 360;  // compensate the mirror
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback used only when getCameraInfo or the calculation throws.
        return 270;
    }

    public static long coldStartTime;
    public static String coldTotalTimeKey = "cold_total_time";

    public static HashMap<String, String> cache;

    /**
     * Returns 0 when no bar takes up space, otherwise the system "navigation_bar_height" dimension
     * in pixels. On API 17 and up it first compares the usable height with the real screen height
     * from getScreenSize.
     */
    public static int getNavigationBarHeight(Context context) {
        ScreenSize screenSize;

        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenSize = getScreenSize(context);
            // usable height equal to the real height means no navigation bar is taking space
            if (dm.heightPixels == screenSize.getHeight()) {
                return 0;
            }
        }
        // Below API 17 there is no height comparison, so the DeviceUtils check and
        // hasNavigationBar alone decide whether to look up the system dimension.
        if (!DeviceUtils.isNavigationBarSupported()) {
            return 0;
        }
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources res = context.getResources();
        int resourceId =
                res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, in which case the height
        // is reported as 0.
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @SuppressLint("PrivateApi")
    private static String readSystemProperty() {
        // Below KitKat the property is never read and null is returned, which hasNavigationBar
        // treats like an absent value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        } else {
            try {
                @SuppressWarnings("rawtypes")
                Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
                @SuppressWarnings("unchecked")
                Method method = systemPropertyClazz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                // Reads the "qemu.hw.mainkeys" system property through the hidden
                // SystemProperties.get method by reflection; any failure, including a missing
                // class or method, gives null.
                return (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                return null;
            }
        }
    }

    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // An id of 0 means the system has no "config_showNavigationBar" resource, so the decision
        // falls through to the menu key check below.
        if (id != 0) {
            boolean configShown = rs.getBoolean(id);
            // "1" forces the bar off, "0" forces it on, anything else keeps the config value
            String navBarOverride = readSystemProperty();
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if (!"0".equals(navBarOverride)) {
                hasNavigationBar = configShown;
            }
            return hasNavigationBar;
        }
        // Without the system resource, a device with no permanent menu key is taken to have a
        // navigation bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static ScreenSize getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The width comes from getWidth, which excludes system decorations, while the height below
        // is the real full-screen height where it can be read.
        int widthPixels = display.getWidth();
        int heightPixels = 0;

        // On API 17 and up getRealMetrics gives the full height including system bars; on 14 to 16
        // the hidden getRawHeight is called by reflection, falling back to getMetrics if that
        // throws; below 14 the height stays 0.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            heightPixels = displayMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                heightPixels = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                heightPixels = displayMetrics.heightPixels;
            }
        }
        ScreenSize size = new ScreenSize(widthPixels,
                heightPixels);
        // Logs the measured size on every call before returning it.
        LogUtils.logDebug("getScreenSize", size.toString());
        return size;
    }
}

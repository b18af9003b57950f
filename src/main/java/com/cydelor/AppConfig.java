package com.cydelor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.util.AppContexts;
import com.cydelor.util.ScreenSize;

import java.io.File;

/**
 * The app's shared state: application context, screen size and insets, working folders, and the
 * user's standing (VIP, free chances, reward unlocks), kept in the "app_config" preferences.
 * The user is not VIP until setVip(true) is called by the billing code after a purchase, so every
 * VIP, ad-free and unlock check answers for an unpaid user until then.
 */
public class AppConfig {

    private static final String PREFS = "app_config";
    private static final String KEY_VIP = "is_vip";
    private static final String KEY_FREE_CHANCES = "free_chances";
    private static final String KEY_FREE_UNLOCKS = "free_unlocks";
    private static final String KEY_REWARD_UNLOCKS = "reward_unlocks";
    private static final String KEY_STICKERS_UNLOCKED = "stickers_unlocked";
    private static final int DEFAULT_MAKEUP_STRENGTH = 60;

    public static final AppConfig instance = new AppConfig();

    public static String rootPath;
    public static String stickerDir;
    public static String particleDir;
    public static String recommendDir;
    public static String editTempPath;
    public static String cachePath;
    public static String tempPath;

    public Context appContext;
    public Context context;
    public int screenWidth;
    public int screenHeight;
    /** The screen resolution (width in pixels) sent with resource requests. */
    public int serverConfig;
    private boolean hasNotch;
    private int notchHeight;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        instance.ensureContext();
        return instance;
    }

    public static AppConfig getConfig() {
        return getInstance();
    }

    /** Sets the application context and screen size; activities call it as they start. */
    public synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appContext = app;
        context = app;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        serverConfig = screenWidth;
    }

    private void ensureContext() {
        if (appContext != null && context != null && screenWidth > 0) {
            return;
        }
        Context ctx = appContext != null ? appContext : context;
        if (ctx == null) {
            ctx = AppContexts.app();
        }
        if (ctx != null) {
            init(ctx);
        }
    }

    public Application getApplication() {
        ensureContext();
        return appContext == null ? null : (Application) appContext.getApplicationContext();
    }

    /** The working folders under the app's own storage; stickerDir and the others keep any value set. */
    public static void loadPaths() {
        AppConfig config = getInstance();
        Context ctx = config.appContext;
        if (ctx == null) {
            return;
        }
        rootPath = ctx.getFilesDir().getAbsolutePath() + File.separator;
        String cache = ctx.getCacheDir().getAbsolutePath() + File.separator;
        editTempPath = cache + "edit_temp" + File.separator;
        cachePath = cache + "cache" + File.separator;
        tempPath = cache + "temp" + File.separator;
    }

    public static ScreenSize getScreenSize() {
        AppConfig config = getInstance();
        return new ScreenSize(config.screenWidth, config.screenHeight);
    }

    // ---- screen and insets ----

    public void setHasNotch(boolean value) {
        hasNotch = value;
    }

    public void setNotchHeight(int height) {
        notchHeight = height;
    }

    public int getStatusBarHeight() {
        return appContext == null ? 0 : DisplayUtils.getStatusBarHeight(appContext);
    }

    /** The space the top of a full-screen layout leaves: the notch when there is one, else the status bar. */
    public int getTopInset() {
        return hasNotch && notchHeight > 0 ? notchHeight : getStatusBarHeight();
    }

    /** A tall screen (taller than 16:9) that lays out edge to edge. */
    public boolean isFullScreenDisplay() {
        return screenWidth > 0 && (float) screenHeight / screenWidth > 16f / 9f + 0.01f;
    }

    public int getRetryMarginTop() {
        return getTopInset();
    }

    public int configType() {
        return getRetryMarginTop();
    }

    /** The longest side a picture is decoded to: the screen's longer side, at most 2048. */
    public int getMaxSize() {
        int longSide = Math.max(screenWidth, screenHeight);
        return longSide <= 0 ? 1080 : Math.min(longSide, 2048);
    }

    // ---- the user's standing ----

    public boolean isVip() {
        return prefs() != null && prefs().getBoolean(KEY_VIP, false);
    }

    /** Called by the billing code with the verified purchase state. */
    public void setVip(boolean vip) {
        if (prefs() != null) {
            prefs().edit().putBoolean(KEY_VIP, vip).apply();
        }
    }

    public boolean isPro() {
        return isVip();
    }

    public boolean isProUser() {
        return isVip();
    }

    public boolean isPremium() {
        return isVip();
    }

    public boolean isPurchased() {
        return isVip();
    }

    public boolean isAdFree() {
        return isVip();
    }

    public boolean isAdDisabled() {
        return isVip();
    }

    /** Grants free template chances (e.g. from the gift box). */
    public void addFreeChances(int count) {
        if (count > 0 && prefs() != null) {
            prefs().edit().putInt(KEY_FREE_CHANCES, getAvailableTimes() + count).apply();
        }
    }

    public int getAvailableTimes() {
        return prefs() == null ? 0 : prefs().getInt(KEY_FREE_CHANCES, 0);
    }

    public boolean hasFreeChance() {
        return getAvailableTimes() > 0;
    }

    /** Spends one free chance; false when there was none. */
    public boolean useFreeChance() {
        int left = getAvailableTimes();
        if (left <= 0) {
            return false;
        }
        prefs().edit().putInt(KEY_FREE_CHANCES, left - 1).apply();
        return true;
    }

    public boolean consumeFreeChance() {
        return useFreeChance();
    }

    /** A VIP unlocks any sticker; others need a free sticker unlock left. */
    public boolean canUnlockForFree() {
        return isVip() || (prefs() != null && prefs().getInt(KEY_FREE_UNLOCKS, 0) > 0);
    }

    /** Spends one free sticker unlock (a VIP spends none). */
    public void consumeFreeUnlock() {
        if (isVip() || prefs() == null) {
            return;
        }
        int left = prefs().getInt(KEY_FREE_UNLOCKS, 0);
        if (left > 0) {
            prefs().edit().putInt(KEY_FREE_UNLOCKS, left - 1).apply();
        }
    }

    /** Stores one reward unlock, earned by watching a rewarded ad. */
    public void grantRewardUnlock() {
        if (prefs() != null) {
            prefs().edit().putInt(KEY_REWARD_UNLOCKS, prefs().getInt(KEY_REWARD_UNLOCKS, 0) + 1).apply();
        }
    }

    public boolean hasRewardUnlock() {
        return prefs() != null && prefs().getInt(KEY_REWARD_UNLOCKS, 0) > 0;
    }

    public void consumeRewardUnlock() {
        if (prefs() == null) {
            return;
        }
        int left = prefs().getInt(KEY_REWARD_UNLOCKS, 0);
        if (left > 0) {
            prefs().edit().putInt(KEY_REWARD_UNLOCKS, left - 1).apply();
        }
    }

    /** Counts the stickers a premium user has unlocked. */
    public void onStickerUnlocked() {
        if (prefs() != null) {
            prefs().edit().putInt(KEY_STICKERS_UNLOCKED, prefs().getInt(KEY_STICKERS_UNLOCKED, 0) + 1).apply();
        }
    }

    // ---- makeup defaults per makeup type ----

    public int getMakeupIndex(int type) {
        return prefs() == null ? 0 : prefs().getInt("makeup_index_" + type, 0);
    }

    public int getMakeupStrength(int type) {
        return prefs() == null ? DEFAULT_MAKEUP_STRENGTH : prefs().getInt("makeup_strength_" + type, DEFAULT_MAKEUP_STRENGTH);
    }

    public void setMakeupStrength(int type, int strength) {
        if (prefs() != null) {
            prefs().edit().putInt("makeup_strength_" + type, strength).apply();
        }
    }

    // ---- stored values ----

    public void putBoolean(String key, boolean value) {
        if (prefs() != null) {
            prefs().edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs() == null ? defValue : prefs().getBoolean(key, defValue);
    }

    public void saveLong(String key, long value) {
        if (prefs() != null) {
            prefs().edit().putLong(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        return prefs() == null ? defValue : prefs().getLong(key, defValue);
    }

    /** Stores the object as JSON. */
    public void putObject(String key, Object value) {
        if (prefs() != null) {
            prefs().edit().putString(key, value == null ? null : JsonUtils.toJson(value)).apply();
        }
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return prefs() == null ? null : JsonUtils.fromJson(prefs().getString(key, null), clazz);
    }

    private SharedPreferences prefs() {
        ensureContext();
        return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.cydelor.AppConfig;

import java.util.Locale;

/** Shared state of the advanced editor: the app context, screen size and the editor's own flags. */
public final class AdvanceEditor {
    private static final String PREFS = "advance_editor";
    private static final AdvanceEditor INSTANCE = new AdvanceEditor();

    /** Set by the first screen that opens (BaseActivity). */
    public Context context;
    public int screenWidth;
    private int screenHeight;

    private AdvanceEditor() {
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static AdvanceEditor getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getVersionCode() {
        Context app = getAppContext();
        if (app == null) {
            return 0;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** Paid editor resources are open only to subscribers. */
    public boolean isUnlocked() {
        return AppConfig.getInstance().isVip();
    }

    /** A tool shows its "new" tag until markToolUsed is called for it. */
    public boolean isToolNew(int toolId) {
        SharedPreferences prefs = prefs();
        return prefs != null && !prefs.getBoolean("tool_used_" + toolId, false);
    }

    public void markToolUsed(int toolId) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean("tool_used_" + toolId, true).apply();
        }
    }

    /** A tip is shown until disableTip is called for its key. */
    public boolean isTipEnabled(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null && !prefs.getBoolean("tip_off_" + key, false);
    }

    public void disableTip(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean("tip_off_" + key, true).apply();
        }
    }

    /** The filter position chosen last (written by the filter list), -1 when none. */
    public int getLastPosition() {
        Context app = getAppContext();
        return app == null ? -1 : app.getSharedPreferences("config_pref", Context.MODE_PRIVATE)
                .getInt("res_download_filter_select_item_position", -1);
    }

    /** Remembers the selection of the component of this type (e.g. 2: stickers). */
    public void rememberComponent(int componentType, String selection) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("component_" + componentType, selection).apply();
        }
    }

    public String getComponentSelection(int componentType) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString("component_" + componentType, null);
    }

    /** Forgets what the component of this type remembered (its last selection). */
    public void resetComponent(int componentType) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove("component_" + componentType).apply();
        }
    }

    private SharedPreferences prefs() {
        Context app = getAppContext();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

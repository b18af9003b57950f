/*
 * Keeps camera settings in one process-wide object. Collage, aspect ratios, capture timer and
 * touch capture persist in a private SharedPreferences file, while camera ids per mode and several
 * feature flags live only in memory and reset when the process restarts. getInstance builds the
 * object lazily, and getPrefs opens the preferences file on first use so that every save and read
 * goes to the same file.
 */
package com.cydelor.justshot.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.cydelor.mediabridgelib.bean.Collage;

/**
 * Camera setting config
 */
public class CameraConfig {
    private final static String CONFIG_NAME = "camera_config_pref";
    private static CameraConfig instance;
    private SharedPreferences prefs = null;

    private boolean touchEnabled = false;
    
    /**
     * Camera id per mode key such as "main" or "april_fool"; access is synchronized on the map
     * itself, and nothing here is persisted.
     */
    private ArrayMap<String, Integer> cameraIds = new ArrayMap<>();

    /**
     * In-memory index, separate from the lastCollageIndex stored in preferences.
     */
    private int collageIndex = 0;

    private Context context;

    private boolean featureEnabled = false;
    private boolean aprilFoolEnabled = false;

    private CameraConfig(Context c) {
        context = c;
    }

    public int getDefaultCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void setLastCollageIndex(int index) {
        // Negative indices are stored as 0, so -3 saves 0.
        saveInt("lastCollageIndex", index < 0 ? 0 : index);
    }

    public int getLastCollageIndex() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt("lastCollageIndex", 0);
    }

    /**
     * Saves the path of the collage in use, or null when there is none.
     *
     * @param c collage
     */
    public void setCollage(Collage c) {
        String path = null;
        if (c != null) {
            path = c.getPath();
        }
        saveString("collage_use", path);
    }

    public Collage getCollage() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        }
        // Returns null when no path is saved or the saved one is empty; otherwise it builds a new
        // Collage from the path on each call.
        String path = prefs.getString("collage_use", "");
        Collage collage = null;
        if (!TextUtils.isEmpty(path)) {
            collage = new Collage(context, path);
        }
        return collage;
    }

    public void setTargetAspectRatio(float aspectRatio) {
        saveFloat("target_aspect_ratio", aspectRatio);
    }

    /**
     * Will fall back to target_aspect_ratio if one has not been previously set
     * through the use of the setter.
     *
     * @return ratio
     */
    public float getAspectRatio() {
        // Lookup order is aspectRatio, then target_aspect_ratio, then -1f: with only a target of
        // 0.75 set this returns 0.75, and with neither set it returns -1.
        float fallback = getTargetAspectRatio();
        return getPrefs().getFloat("aspectRatio", fallback);
    }

    /**
     * Get a -1 fallback only if the target aspect ratio has not been set.
     *
     * @return aspect ratio
     */
    public float getTargetAspectRatio() {
        return getPrefs().getFloat("target_aspect_ratio", -1f);
    }

    public void setAspectRatio(float aspectRatio) {
        saveFloat("aspectRatio", aspectRatio);
    }

    public void setDelayCaptureTimer(int timer) {
        saveInt("delayCaptureTimer", timer);
    }

    public int getDelayCaptureTimer() {
        return getPrefs().getInt("delayCaptureTimer", 0);
    }

    public void saveTouchCapture(boolean touch) {
        saveBoolean("isTouchCapture", touch);
    }

    public boolean isTouchCapture() {
        return getPrefs().getBoolean("isTouchCapture", false);
    }

    public int getMainCameraId() {
        return getCameraId("main");
    }

    public int getCameraIdForMode(boolean main){
        return getCameraId(main ? "main" : "april_fool");
    }

    public void setMainCameraId(int id) {
        setCameraId("main", id);
    }

    public void setCameraId(String mode, int id) {
        synchronized (cameraIds) {
            cameraIds.put(mode, id);
        }
    }

    public int getCameraId(String mode) {
        synchronized (cameraIds) {
            // With fewer than two cameras the back camera is returned, whatever id was stored for
            // the mode.
            if (Camera.getNumberOfCameras() < 2) {
                return Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            Integer id = cameraIds.get(mode);
            if (id != null) {
                return id;
            }
        }
        // A mode with no stored id defaults to the front camera, for example "april_fool" before
        // setCameraId was called for it.
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public static CameraConfig getInstance(Context c) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the singleton does not hold on
            // to an activity.
            instance = new CameraConfig(c.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private void saveInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read through the same prefs already sees the value.
        editor.apply();
    }

    private void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void saveString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isAprilFoolEnabled() {
        return aprilFoolEnabled;
    }

    public void setAprilFoolEnabled(boolean aprilFoolEnabled) {
        this.aprilFoolEnabled = aprilFoolEnabled;
    }

    public int getCollageIndex() {
        return collageIndex;
    }

    public void setCollageIndex(int collageIndex) {
        this.collageIndex = collageIndex;
    }
}

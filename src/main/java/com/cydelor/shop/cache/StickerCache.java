/*
 * Keeps scene, sticker and particle JSON plus request timestamps in one SharedPreferences file,
 * and a one-time clear flag in a second file. A single instance is reached through getInstance.
 * init stores the context, wipes the caches while the clear flag is still on, and then seeds scene
 * and sticker JSON from bundled assets on a background thread when no scene JSON is stored. Every
 * accessor opens its preferences lazily through getContext and quietly does nothing, or returns a
 * default, when no context is available.
 */
package com.cydelor.shop.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.app.AppContext;
import com.cydelor.common.storage.CacheStore;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StickerCache {

    /**
     * Opened on first use; holds the scene list, per-scene sticker JSON, particle JSON and all
     * timestamps.
     */
    private SharedPreferences sceneSp = null;
    /**
     * Holds only clear_cache_switch; opened on first use by either flag method.
     */
    private SharedPreferences switchSp = null;
    /**
     * Null until init; getContext then falls back to the application context.
     */
    private Context context;

    public static StickerCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static StickerCache INSTANCE = new StickerCache();
    }

    /**
     * Returns null only when no context can be found; every caller treats null as a no-op or a
     * default value.
     */
    private SharedPreferences getSceneSp() {
        if (sceneSp == null && getContext() != null) {
            sceneSp = getContext().getSharedPreferences("sticker_server_config", Context.MODE_PRIVATE);
        }
        return sceneSp;
    }

    /**
     * The flag defaults to true, so the first init on a fresh install clears things. It turns the
     * flag off first, then empties the sticker list in CacheStore and the whole scene file.
     * Seeding is always requested, and the thread decides whether to do anything.
     */
    public void init(Context context) {
        this.context = context;
        if (isClearCacheEnabled()) {
            disableClearCache();
            CacheStore cacheStore = CacheStore.getInstance(getContext());
            cacheStore.saveList("sticker", (List) null);
            clearSceneCache();
        }
        saveCacheFromAssets();
    }

    /**
     * Seeds only when scene JSON is empty. Scene JSON is saved before the sticker asset is opened,
     * so if a later read throws, later runs see scene JSON and skip seeding. The same sticker.json
     * text goes under every scene id and under -1000: scenes 3 and 7 fill list_sticker_json_3,
     * list_sticker_json_7 and list_sticker_json_-1000 with identical text.
     */
    private void saveCacheFromAssets() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("CacheUtil", "save cache start=" + System.currentTimeMillis());
                InputStream inputStreamScene = null;
                InputStream inputStreamSticker = null;
                if (TextUtils.isEmpty(getSceneJson())) {
                    try {
                        inputStreamScene = getContext().getAssets().open("cache/scene.json");
                        String sceneStr = readStreamToString(inputStreamScene);
                        saveSceneJson(sceneStr);
                        inputStreamSticker = getContext().getAssets().open("cache/sticker.json");
                        String stickerStr = readStreamToString(inputStreamSticker);
                        if (!TextUtils.isEmpty(sceneStr)) {
                            Gson gson = new Gson();
                            List<Scene> scenes = gson.fromJson(sceneStr, new TypeToken<List<Scene>>() {
                            }.getType());
                            for (int i = 0; i < scenes.size(); i++) {
                                saveStickerJson(scenes.get(i).getScene_id(), stickerStr);
                            }
                        }
                        saveDefaultStickerJson(stickerStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStreamScene != null) {
                            try {
                                inputStreamScene.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (inputStreamSticker != null) {
                            try {
                                inputStreamSticker.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                LogUtils.logDebug("CacheUtil", "save cache end=" + System.currentTimeMillis());
            }
        }, "saveCacheUtil").start();
    }

    public void saveParticleJson(String particleJson) {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("list_particle_json", particleJson);
        editor.apply();
    }

    public void saveSceneJson(String sceneJson) {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("list_scene_json", sceneJson);
        editor.apply();
    }

    /**
     * Prefers the context given to init, else uses the application-wide one.
     */
    public Context getContext() {
        return context != null ? context : AppContext.getContext();
    }

    public String getParticleJson() {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return "";
        return sp.getString("list_particle_json", "");
    }

    public long getRequestParticleTimeStamp() {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return 0;
        return sp.getLong("request_particle_time_stamp", 0);
    }

    public long getRequestSceneTimeStamp() {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return 0;
        return sp.getLong("request_scene_time_stamp", 0);
    }

    public String getSceneJson() {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return "";
        return sp.getString("list_scene_json", "");
    }

    public long getRequestStickerNewTimeStamp() {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return 0L;
        return sp.getLong("request_sticker_new_time_stamp", 0L);
    }

    public void disableClearCache() {
        if (switchSp == null && getContext() != null) {
            switchSp = getContext().getSharedPreferences("sticker_server_switch", Context.MODE_PRIVATE);
        }
        if (switchSp == null) return;
        SharedPreferences.Editor editor = switchSp.edit();
        editor.putBoolean("clear_cache_switch", false);
        editor.apply();
    }

    public String getStickerJson(int sceneId) {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return "";
        return sp.getString("list_sticker_json_" + sceneId, "");
    }

    /**
     * Returns true when the switch file can't be opened or the flag was never written.
     */
    public boolean isClearCacheEnabled() {
        if (switchSp == null && getContext() != null) {
            switchSp = getContext().getSharedPreferences("sticker_server_switch", Context.MODE_PRIVATE);
        }
        if (switchSp == null) return true;
        return switchSp.getBoolean("clear_cache_switch", true);
    }

    public void saveStickerJson(int sceneId, String stickerJson) {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("list_sticker_json_" + sceneId, stickerJson);
        editor.apply();
    }

    /**
     * Stickers saved under the default scene id -1000.
     */
    public List<Sticker> getSavedStickers() {
        // Stickers saved under -1000 get their scene_id set to "-1000" on the way out. Returns
        // null when nothing is stored or Gson yields null.
        String json = getStickerJson(-1000);
        if (!TextUtils.isEmpty(json)) {
            List<Sticker> data = (new Gson()).fromJson(json, new TypeToken<List<Sticker>>() {
            }.getType());
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).scene_id = String.valueOf(-1000);
                }
            }
            return data;
        }

        return null;
    }

    /**
     * Clears the whole config file, including particle JSON and every timestamp, not just scene
     * data.
     */
    public void clearSceneCache() {
        if (getSceneSp() == null) return;
        getSceneSp().edit().clear().apply();
    }

    public void saveDefaultStickerJson(String scene) {
        SharedPreferences sp = getSceneSp();
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        // This key equals "list_sticker_json_" + -1000, so getStickerJson(-1000) and
        // getSavedStickers read what is written here.
        editor.putString("list_sticker_json_-1000", scene);
        editor.apply();
    }

    public void saveRequestStickerNewTimeStamp(long timestamp) {
        if (getSceneSp() == null) return;
        getSceneSp().edit().putLong("request_sticker_new_time_stamp", timestamp).apply();
    }

    public void saveRequestSceneTimeStamp(long timestamp) {
        if (getSceneSp() == null) return;
        getSceneSp().edit().putLong("request_scene_time_stamp", timestamp).apply();
    }

    public void saveSceneTimeStamp(int sceneId, long timestamp) {
        LogUtils.logDebug("CacheUtil", "id = " + sceneId + "  timestamp = " + timestamp);
        if (getSceneSp() == null) return;
        getSceneSp().edit().putLong("scene_time_stamp_" + sceneId, timestamp).apply();
    }

    public long getSceneTimeStamp(int sceneId) {
        if (getSceneSp() == null) return 0L;
        // Returns 0 when preferences are unavailable but -1 when no stamp is stored for that id,
        // so the two cases stay distinct.
        return getSceneSp().getLong("scene_time_stamp_" + sceneId, -1L);
    }

    /**
     * readLine drops line breaks, so the lines are joined with nothing between them: "a\nb"
     * becomes "ab", which is harmless for JSON. It uses the platform default charset. On an
     * IOException it returns the text read so far, and it always closes the stream.
     */
    public static String readStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

}

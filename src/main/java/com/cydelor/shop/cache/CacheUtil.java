/*
 * Keeps the shop's scene, sticker and particle JSON lists, plus their request timestamps, in a
 * key-value store named "cache_config" that it reaches through MMKVHelper. Sticker lists and scene
 * timestamps get one key per scene id, made by appending the id to a prefix. clearCache wipes that
 * store only while a flag is set. The flag defaults to true and lives in a separate store, and
 * clearCache turns it off before wiping. After that, clearCache always hands a task to ThreadPool,
 * which seeds scenes and stickers from the bundled assets whenever no scene list is stored.
 * getCachedStickers returns the sticker list stored under scene id -1000.
 */
package com.cydelor.shop.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.storage.CacheStore;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.NetworkUtil;
import com.cydelor.core.AppContextProvider;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.MMKVHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CacheUtil {
    /**
     * Name of the store that every getter and setter below uses; clearCacheConfig empties all of
     * it at once.
     */
    private static final String CACHE_NAME = "cache_config";
    private static final String KEY_LIST_PARTICLE_JSON = "list_particle_json";
    private static final String KEY_LIST_SCENE_JSON = "list_scene_json";
    /**
     * Prefix for per-scene sticker lists: scene id 7 gives "list_sticker_json_7", and id -1000
     * gives "list_sticker_json_-1000", the key that putCachedStickers writes as a literal.
     */
    private static final String KEY_LIST_STICKER_JSON_ = "list_sticker_json_";
    private static final String KEY_REQUEST_PARTICLE_TIME_STAMP = "request_particle_time_stamp";
    private static final String KEY_REQUEST_SCENE_TIME_STAMP = "request_scene_time_stamp";
    private static final String KEY_REQUEST_STICKER_NEW_TIME_STAMP = "request_sticker_new_time_stamp";
    /**
     * Prefix for per-scene timestamps, completed by the scene id in the same way as the sticker
     * prefix.
     */
    private static final String KEY_SCENE_TIME_STAMP_ = "scene_time_stamp_";
    /**
     * Kept apart from CACHE_NAME so that clearing the cache store leaves the clear-cache flag in
     * place.
     */
    private static final String PREF_SWITCH_CACHE = "cache_switch";

    public static void clearCache() {
        // The flag is turned off before the wipe, so later calls skip the wipe. Seeding comes
        // after the wipe so the emptied scene list gets refilled from the assets. Seeding runs on
        // ThreadPool and may still be running when this method returns.
        if (isClearCacheEnabled()) {
            disableClearCache();
            CacheStore.getInstance(getContext()).putList("sticker", null);
            clearCacheConfig();
        }
        saveCacheFromAssets();
    }

    public static boolean isOffline(Context context) {
        // A null context counts as online and returns false without asking NetworkUtil.
        if (context == null) {
            return false;
        }
        return !NetworkUtil.isNetworkConnected(context);
    }

    public static List<Sticker> getCachedStickers() {
        // Reads the list stored under scene id -1000. An empty or missing string returns null
        // without any parsing.
        String json = getStickerJson(-1000);
        if (!TextUtils.isEmpty(json)) {
            List stickers = (List) new Gson().fromJson(json, new TypeToken<List<Sticker>>() {
            }.getType());
            // Gson returns null for a JSON null, and that null is returned as is. Otherwise each
            // parsed sticker gets scene_id "-1000", matching the key the list was read from.
            if (stickers != null) {
                for (int i = 0; i < stickers.size(); i++) {
                    ((Sticker) stickers.get(i)).scene_id = String.valueOf(-1000);
                }
            }
            return stickers;
        }
        return null;
    }

    public static String getParticleJson() {
        return getString(KEY_LIST_PARTICLE_JSON, "");
    }

    public static long getParticleRequestTime() {
        // Read as an int and widened to long. The cast in getInt throws ClassCastException if the
        // stored value is not an Integer.
        return getInt(KEY_REQUEST_PARTICLE_TIME_STAMP, 0);
    }

    public static long getSceneRequestTime() {
        return getLong(KEY_REQUEST_SCENE_TIME_STAMP, 0L);
    }

    public static String getSceneJson() {
        return getString(KEY_LIST_SCENE_JSON, "");
    }

    public static long getSceneTimeStamp(int sceneId) {
        // Defaults to -1 rather than 0, so a scene with no stored timestamp reads as -1.
        return getLong(KEY_SCENE_TIME_STAMP_ + sceneId, -1L);
    }

    public static String getStickerJson(int sceneId) {
        return getString(KEY_LIST_STICKER_JSON_ + sceneId, "");
    }

    public static long getStickerRequestTime() {
        return getLong(KEY_REQUEST_STICKER_NEW_TIME_STAMP, 0L);
    }

    public static Context getContext() {
        return AppContextProvider.getContext();
    }

    private static int getInt(String key, int defValue) {
        // These three readers cast decodeValue's result to the type of their default. The unboxing
        // throws on a type mismatch or on null.
        return (Integer) MMKVHelper.INSTANCE.decodeValue(key, defValue, CACHE_NAME);
    }

    private static long getLong(String key, long defValue) {
        return (Long) MMKVHelper.INSTANCE.decodeValue(key, defValue, CACHE_NAME);
    }

    private static String getString(String key, String defValue) {
        return (String) MMKVHelper.INSTANCE.decodeValue(key, defValue, CACHE_NAME);
    }

    public static boolean isClearCacheEnabled() {
        // Defaults to true while the switch store is empty, so the first clearCache wipes the
        // cache.
        return (Boolean) MMKVHelper.INSTANCE.decodeValue("clear_cache_switch", Boolean.TRUE, PREF_SWITCH_CACHE);
    }

    public static void disableClearCache() {
        MMKVHelper.INSTANCE.encodeValue("clear_cache_switch", Boolean.FALSE, PREF_SWITCH_CACHE);
    }

    public static void clearCacheConfig() {
        try {
            // An IllegalStateException from the clear is swallowed, so clearCache still goes on to
            // seed from the assets.
            MMKVHelper.INSTANCE.clearMmkv(CACHE_NAME);
        } catch (IllegalStateException e) {
        }
    }

    /** Seeds the scene and sticker cache from the bundled assets when no scene list is stored yet. */
    private static void saveCacheFromAssets() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("CacheUtil", "save cache start=" + System.currentTimeMillis());
                // Seeding only when the scene list is empty keeps a stored list from being
                // overwritten by the bundled copy.
                if (TextUtils.isEmpty(CacheUtil.getSceneJson())) {
                    InputStream in = null;
                    InputStream in2 = null;
                    try {
                        in = CacheUtil.getContext().getAssets().open("cache/scene.json");
                        String sceneJson = CacheUtil.readStream(in);
                        CacheUtil.putSceneJson(sceneJson);
                        in2 = CacheUtil.getContext().getAssets().open("cache/sticker.json");
                        String stickJson = CacheUtil.readStream(in2);
                        if (!TextUtils.isEmpty(sceneJson)) {
                            // Every scene in the asset list gets the same sticker text under its
                            // own id. For example, scenes 3 and 8 give keys "list_sticker_json_3"
                            // and "list_sticker_json_8" holding identical JSON.
                            List<Scene> list = new Gson().fromJson(sceneJson, new TypeToken<List<Scene>>() {
                            }.getType());
                            for (int i = 0; i < list.size(); i++) {
                                CacheUtil.putStickerJson(list.get(i).getScene_id(), stickJson);
                            }
                        }
                        // The same sticker text is stored again under -1000 for getCachedStickers.
                        CacheUtil.putCachedStickers(stickJson);
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                        if (in2 != null) {
                            try {
                                in2.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e22) {
                                e22.printStackTrace();
                            }
                        }
                        if (in2 != null) {
                            try {
                                in2.close();
                            } catch (IOException e22) {
                                e22.printStackTrace();
                            }
                        }
                    } catch (Throwable th) {
                        // Unchecked errors, such as a Gson JsonSyntaxException from malformed
                        // asset JSON, close both streams and then propagate out of run.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e222) {
                                e222.printStackTrace();
                            }
                        }
                        if (in2 != null) {
                            try {
                                in2.close();
                            } catch (IOException e2222) {
                                e2222.printStackTrace();
                            }
                        }
                        throw th;
                    }
                }
                LogUtil.log("CacheUtil", "save cache end=" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Joins all lines with their line breaks dropped, so "[\n{}\n]" becomes "[{}]", which leaves
     * JSON meaning intact. It decodes with the platform default charset and closes the given
     * stream on every path. On an IOException it returns whatever was read before the error.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            try {
                is.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                is.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            throw th;
        }
        return sb.toString();
    }

    public static void putCachedStickers(String json) {
        // This literal equals KEY_LIST_STICKER_JSON_ + (-1000), the key that getStickerJson(-1000)
        // and getCachedStickers read.
        putString("list_sticker_json_-1000", json);
    }

    private static void putLong(String key, long value) {
        MMKVHelper.INSTANCE.encodeValue(key, value, CACHE_NAME);
    }

    private static void putString(String key, String value) {
        MMKVHelper.INSTANCE.encodeValue(key, value, CACHE_NAME);
    }

    public static void putParticleJson(String value) {
        putString(KEY_LIST_PARTICLE_JSON, value);
    }

    public static void putSceneRequestTime(long timeStamp) {
        putLong(KEY_REQUEST_SCENE_TIME_STAMP, timeStamp);
    }

    public static void putSceneJson(String value) {
        putString(KEY_LIST_SCENE_JSON, value);
    }

    public static void putSceneTimeStamp(int sceneId, long timeStamp) {
        putLong(KEY_SCENE_TIME_STAMP_ + sceneId, timeStamp);
    }

    public static void putStickerJson(int sceneId, String value) {
        putString(KEY_LIST_STICKER_JSON_ + sceneId, value);
    }

    public static void putStickerRequestTime(long timeStamp) {
        putLong(KEY_REQUEST_STICKER_NEW_TIME_STAMP, timeStamp);
    }
}

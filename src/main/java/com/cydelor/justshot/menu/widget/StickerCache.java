package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.AppConfig;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.shop.server.response.Sticker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the camera's sticker menu knows about stickers while it runs: each sticker's state by id
 * ("0" not downloaded, "1" downloading, "2" on the device; read as sticker state or download status),
 * the stickers by id, the special stickers by key ("recommend", "push"), the selected sticker and
 * scene, and the ids of locked and music stickers. Stickers on the device ("2") are also kept in
 * preferences, so {@link #restoreCache()} brings them back after {@link #clearCache()} or a restart.
 */
public final class StickerCache {

    private static final String PREFS = "sticker_cache";
    private static final String KEY_DOWNLOADED = "downloaded_ids";
    private static final StickerCache INSTANCE = new StickerCache();

    private final Map<Integer, String> states = new ConcurrentHashMap<>();
    private final Map<Integer, Sticker> stickers = new ConcurrentHashMap<>();
    private final Map<String, SpecialSticker> specialStickers = new HashMap<>();

    /** Id of the sticker in use, 0 for none. */
    public int selectedId;
    /** Id of the scene the menu shows. */
    public int currentSceneId;
    public final Set<String> lockedStickerIds = new HashSet<>();
    public final Set<String> bgmStickerIds = new HashSet<>();

    private StickerCache() {
    }

    public static StickerCache getInstance() {
        return INSTANCE;
    }

    public String getStickerState(Integer id) {
        return id == null ? null : states.get(id);
    }

    public void setStickerState(Integer id, String state) {
        if (id == null) {
            return;
        }
        if (state == null) {
            states.remove(id);
        } else {
            states.put(id, state);
        }
        persist(id, "2".equals(state));
    }

    public String getDownloadStatus(Integer id) {
        return getStickerState(id);
    }

    public void setDownloadStatus(Integer id, String status) {
        setStickerState(id, status);
    }

    public Sticker getSticker(int id) {
        return stickers.get(id);
    }

    public void putSticker(int id, Sticker sticker) {
        if (sticker == null) {
            stickers.remove(id);
        } else {
            stickers.put(id, sticker);
        }
    }

    /** The app's built-in stickers: known by id and on the device. */
    public void setLocalStickers(List<Sticker> local) {
        if (local == null) {
            return;
        }
        for (Sticker sticker : local) {
            stickers.put(sticker.getRes_id(), sticker);
            states.put(sticker.getRes_id(), "2");
        }
    }

    public synchronized SpecialSticker getSpecialSticker(String key) {
        return specialStickers.get(key);
    }

    /** Null removes the entry. */
    public synchronized void setSpecialSticker(SpecialSticker sticker, String key) {
        if (sticker == null) {
            specialStickers.remove(key);
        } else {
            specialStickers.put(key, sticker);
        }
    }

    public SpecialSticker get(String key) {
        return getSpecialSticker(key);
    }

    public void put(SpecialSticker sticker, String key) {
        setSpecialSticker(sticker, key);
    }

    public void remove(String key) {
        setSpecialSticker(null, key);
    }

    /** Forgets the states and stickers held in memory (the saved ones stay). */
    public void clearCache() {
        states.clear();
        stickers.clear();
    }

    /** Marks again as on the device every sticker saved as such. */
    public void restoreCache() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        for (String id : prefs.getStringSet(KEY_DOWNLOADED, new HashSet<>())) {
            try {
                states.put(Integer.valueOf(id), "2");
            } catch (NumberFormatException ignored) {
                // not an id: skipped
            }
        }
    }

    private synchronized void persist(int id, boolean downloaded) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        Set<String> saved = new HashSet<>(prefs.getStringSet(KEY_DOWNLOADED, new HashSet<>()));
        boolean changed = downloaded ? saved.add(String.valueOf(id)) : saved.remove(String.valueOf(id));
        if (changed) {
            prefs.edit().putStringSet(KEY_DOWNLOADED, saved).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppConfig.getInstance().appContext;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

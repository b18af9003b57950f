package com.lanrovo.renderlite.sticker;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which sticker effects are loaded in the engine (by effect id) and whether each is shown. */
public class StickerStateManager {
    private final Map<Integer, Boolean> stickers = new LinkedHashMap<>();

    public synchronized void setVisible(int effectId, boolean visible) {
        stickers.put(effectId, visible);
    }

    public synchronized boolean isVisible(int effectId) {
        Boolean v = stickers.get(effectId);
        return v != null && v;
    }

    public synchronized void remove(int effectId) {
        stickers.remove(effectId);
    }

    public synchronized void clear() {
        stickers.clear();
    }
}

/*
 * Keeps one MakeupInfo per makeup type in a list. setPath and setRatio both go through item, which
 * finds the entry for the type or appends a new one, so entries keep the order in which their
 * types were first set. reset empties the list, making isDefault true again.
 */
package com.cydelor.render.param;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** The makeup layers, one per slot type (lips, eyebrow, blush ...), each with its resource and strength. */
public class MakeupParam extends EffectParam {
    private final List<MakeupInfo> items = new ArrayList<>();

    public List<MakeupInfo> getItems() {
        return items;
    }

    /** True while no slot is set. */
    public boolean isDefault() {
        return items.isEmpty();
    }

    public void setPath(int type, String path) {
        item(type).path = path;
    }

    public void setRatio(int type, int ratio) {
        item(type).ratio = ratio;
    }

    /**
     * Entries are appended only after this search misses, so setPath and setRatio keep one entry
     * per type.
     */
    private MakeupInfo item(int type) {
        for (MakeupInfo i : items) {
            if (i.type == type) {
                return i;
            }
        }
        MakeupInfo info = new MakeupInfo();
        info.type = type;
        items.add(info);
        return info;
    }

    @Override
    public void reset() {
        super.reset();
        items.clear();
    }

    public static class MakeupInfo {
        public int type;
        public String path;
        public RectF rect;
        public int ratio;
    }
}

/*
 * Null-safe emptiness checks for collections, maps and arrays, where null counts as empty, plus a
 * pass that prunes dead entries from a collection.
 */
package com.cydelor.common.utils;

import android.app.Activity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** Drops null entries and activities that are finishing or destroyed. */
    public static void removeInvalid(Collection<?> collection) {
        if (collection == null) {
            return;
        }
        // Items are removed through the iterator, so the walk can drop them without a
        // ConcurrentModificationException; items that are neither null nor an Activity are kept.
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item == null) {
                it.remove();
            } else if (item instanceof Activity) {
                Activity activity = (Activity) item;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    it.remove();
                }
            }
        }
    }
}

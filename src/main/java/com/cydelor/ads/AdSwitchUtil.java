package com.cydelor.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Switches that turn an ad channel, or one ad type of a channel, off. A switched-off source is
 * skipped in the waterfall.
 */
public class AdSwitchUtil {

    /** Stands for every ad type of a channel. */
    public static final int ALL_TYPES = -1;

    private static final Set<String> closed = new HashSet<>();

    public static synchronized void setClosed(int channelId, int adTypeId, boolean isClosed) {
        String key = channelId + ":" + adTypeId;
        if (isClosed) {
            closed.add(key);
        } else {
            closed.remove(key);
        }
    }

    public static synchronized boolean isClosed(int channelId, int adTypeId) {
        return closed.contains(channelId + ":" + ALL_TYPES) || closed.contains(channelId + ":" + adTypeId);
    }
}

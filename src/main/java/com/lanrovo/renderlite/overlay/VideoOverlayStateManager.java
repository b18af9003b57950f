/*
 * Keeps at most one VideoDecodeProvider per int layer, with every access under the object's lock.
 * releaseAll releases each stored provider before it empties the map.
 */
package com.lanrovo.renderlite.overlay;

import java.util.HashMap;
import java.util.Map;

/** The video overlay provider set for each overlay layer. */
public class VideoOverlayStateManager {
    private final Map<Integer, VideoDecodeProvider> providers = new HashMap<>();

    public synchronized void setProvider(int layer, VideoDecodeProvider provider) {
        // A null provider removes the layer's entry instead of storing null. getProvider therefore
        // returns null for both a layer never set and a layer cleared this way.
        if (provider == null) {
            providers.remove(layer);
        } else {
            providers.put(layer, provider);
        }
    }

    public synchronized VideoDecodeProvider getProvider(int layer) {
        return providers.get(layer);
    }

    /** Releases and forgets every provider. */
    public synchronized void releaseAll() {
        for (VideoDecodeProvider p : providers.values()) {
            p.release();
        }
        providers.clear();
    }
}

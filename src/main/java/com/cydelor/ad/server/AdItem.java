package com.cydelor.ad.server;

import java.util.Arrays;
import java.util.Objects;

/**
 * The ad configuration of one slot: its waterfall of ad sources (levels, tried in order) and how
 * long to wait for the sources that load side by side ("sync") before taking the best one loaded.
 */
public class AdItem {

    public int slotId;
    /** Milliseconds to wait for the sync sources before going on down the waterfall. */
    public int waitTime;
    public AdInfo[] adInfos;

    public AdItem() {
    }

    public AdItem(int slotId, int waitTime, AdInfo... adInfos) {
        this.slotId = slotId;
        this.waitTime = waitTime;
        this.adInfos = adInfos;
    }

    /** One ad source of a slot. */
    public static class AdInfo {
        /** 0 off, 1 Facebook, 3 Google, 13 web page ad, 14 own ad server. */
        public int channelId;
        public int adTypeId;
        /** The network's placement id. */
        public String advertiseKey;
        /** Seconds a loaded ad of this source may be kept. */
        public int cache;
        /** Most ads of this source a slot shows in a day; 0 means no limit. */
        public int dayLimit;
        public int sync;

        public AdInfo() {
        }

        public AdInfo(int channelId, int adTypeId, String advertiseKey) {
            this.channelId = channelId;
            this.adTypeId = adTypeId;
            this.advertiseKey = advertiseKey;
        }

        public boolean isSync() {
            return sync == 1;
        }

        public String getId() {
            return channelId + "_" + adTypeId + "_" + advertiseKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AdInfo)) {
                return false;
            }
            AdInfo that = (AdInfo) o;
            return channelId == that.channelId && adTypeId == that.adTypeId && cache == that.cache
                    && dayLimit == that.dayLimit && sync == that.sync
                    && Objects.equals(advertiseKey, that.advertiseKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(channelId, adTypeId, advertiseKey, cache, dayLimit, sync);
        }

        @Override
        public String toString() {
            return "AdInfo{channelId=" + channelId + ", adTypeId=" + adTypeId + ", key=" + advertiseKey
                    + ", cache=" + cache + ", dayLimit=" + dayLimit + ", sync=" + sync + "}";
        }
    }

    @Override
    public String toString() {
        return "AdItem{slotId=" + slotId + ", waitTime=" + waitTime + ", adInfos=" + Arrays.toString(adInfos) + "}";
    }
}

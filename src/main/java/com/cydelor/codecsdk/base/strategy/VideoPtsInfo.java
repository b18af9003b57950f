package com.cydelor.codecsdk.base.strategy;

import java.util.ArrayList;
import java.util.List;

/** The presentation times (microseconds, ascending) of a video's frames. */
public class VideoPtsInfo {
    public final List<Long> pts;

    public VideoPtsInfo(List<Long> pts) {
        this.pts = pts == null ? new ArrayList<>() : pts;
    }

    public List<Long> getPts() {
        return pts;
    }

    /** The time of the last frame at or before timeUs; the first frame's time before it. */
    public long frameTimeAt(long timeUs) {
        if (pts.isEmpty()) {
            return timeUs;
        }
        int lo = 0;
        int hi = pts.size() - 1;
        if (timeUs <= pts.get(0)) {
            return pts.get(0);
        }
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (pts.get(mid) <= timeUs) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return pts.get(lo);
    }
}

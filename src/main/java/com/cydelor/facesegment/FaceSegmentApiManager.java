package com.cydelor.facesegment;

/**
 * Holds the host of the cloud segmentation service that the segment requests go to.
 */
public final class FaceSegmentApiManager {
    private static final FaceSegmentApiManager INSTANCE = new FaceSegmentApiManager();

    private volatile String segmentHost = "";

    private FaceSegmentApiManager() {
    }

    public static FaceSegmentApiManager getInstance() {
        return INSTANCE;
    }

    public String getSegmentHost() {
        return segmentHost;
    }

    /** A null host is kept as "" (no cloud service set). */
    public void setSegmentHost(String host) {
        segmentHost = host == null ? "" : host;
    }
}

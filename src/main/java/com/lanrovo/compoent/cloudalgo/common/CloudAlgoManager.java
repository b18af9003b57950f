package com.lanrovo.compoent.cloudalgo.common;

/**
 * Holds the host of the cloud algorithm service that segment requests go to.
 */
public final class CloudAlgoManager {
    private static final CloudAlgoManager INSTANCE = new CloudAlgoManager();

    private volatile String segmentHost = "";

    private CloudAlgoManager() {
    }

    public static CloudAlgoManager getInstance() {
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

/*
 * Upload envelope that pairs client info with a list of events, serialized as one JSON document.
 */
package com.cydelor.common.eventcollector.auto.model;

import com.cydelor.common.network.NetworkTime;

import java.util.List;

public class LogInfoModel extends BaseModel {
    public static final String LOG_VERSION = "1.0";
    public ClientInfo clientInfo;
    public List<EventInfo> eventInfos;
    /**
     * logVersion and time are filled in when the model is built. clientInfo and eventInfos stay
     * null until the caller sets them, as HeartbeatReporter does.
     */
    public String logVersion = LOG_VERSION;
    public long time = NetworkTime.now();
}

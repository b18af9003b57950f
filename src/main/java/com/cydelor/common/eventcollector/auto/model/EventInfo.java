/*
 * A single collected event that is serialized to JSON for upload inside a LogInfoModel.
 */
package com.cydelor.common.eventcollector.auto.model;

import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.storage.RandomStrings;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.JsonUtils;

import java.util.Map;

public class EventInfo extends BaseModel {
    protected static final Long SERIAL_VERSION_UID = 1l;

    public String id;
    public String eventType;
    public String eventName;
    public Map<String, String> param;
    public String session;
    public long time;

    /**
     * The two constructors differ only in the event type. Each one stamps the time from
     * NetworkTime and the current session id from the AutoEventCollector singleton, so that
     * singleton must be available when an event is built.
     */
    public EventInfo() {
        eventType = "custom_other";
        time = NetworkTime.now();
        // The id is the result of randomString(3), an underscore and the timestamp; if that call
        // returned "k7q" and the time were 1234, the id would be "k7q_1234".
        id = RandomStrings.randomString(3) + "_" + time;
        session = AutoEventCollector.getInstance().getSessionId();
    }

    public EventInfo(String type) {
        eventType = type;
        time = NetworkTime.now();
        id = RandomStrings.randomString(3) + "_" + time;
        session = AutoEventCollector.getInstance().getSessionId();
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}

/*
 * Replays a static list of buffered events to EventCollector, sending each with its parameter map
 * when it has one and by name alone otherwise, then empties the list.
 */
package com.cydelor.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.eventcollector.EventCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingEventFlusher {

    private static class PendingEvent {
        String eventName;
        HashMap<String, String> eventParams;
    }

    private static final List<PendingEvent> pendingEvents = new ArrayList<>();

    public static void flushPendingEvents(Context context){
        try {
            for(PendingEvent pendingEvent:pendingEvents) {
                // Entries with an empty or null name are skipped by both branches; a null
                // parameter map drops to the name-only call.
                if (!TextUtils.isEmpty(pendingEvent.eventName) && pendingEvent.eventParams != null) {
                    EventCollector.onEventWithParams(context, pendingEvent.eventName, pendingEvent.eventParams);
                } else if(!TextUtils.isEmpty(pendingEvent.eventName)) {
                    EventCollector.onEvent(context, pendingEvent.eventName);
                }
            }
            // Clearing runs only after the loop finishes, so an exception partway through jumps
            // past it and leaves every entry, including those already sent, in the list.
            pendingEvents.clear();
        } catch (Exception e){

        }
    }
}

/*
 * Holds one batch of events with its oldest and newest event times, and when run hands the batch
 * to the configured Uploader together with a TaskCallback. The callback uses this task's time
 * range and owner afterwards.
 */
package com.cydelor.common.eventcollector.auto.upload;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.eventcollector.auto.AutoEventCollector;

import java.util.List;

class UploadTask implements Runnable {

    final UploadThread owner;
    final List events;
    final long startTime;
    final long endTime;

    UploadTask(UploadThread owner, List events ,long startTime, long endTime) {
        this.owner = owner;
        this.events = events;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {

        // Each attempt also reports a "penny_upload_event" event through EventCollector.
        EventCollector.onEvent(AutoEventCollector.getInstance().context, "penny_upload_event");
        //提交事件到上传的地方
        AutoEventCollector.getInstance().getUploader().upload(events, new TaskCallback(this));
    }


}

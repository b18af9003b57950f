/*
 * Ends one upload attempt. On success it deletes the uploaded time range and resets the shared
 * retry count. On failure it raises that count, and once the count has reached 3 it deletes the
 * batch instead and records that the data was discarded. Either way, a full batch of 100 means
 * more events may be waiting, so it asks the owning UploadThread to load and upload again.
 */
package com.cydelor.common.eventcollector.auto.upload;

import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.storage.EventLogger;
import com.cydelor.common.eventcollector.auto.report.EventReporter;

import java.util.HashMap;

/**
 * Call After Upload Finish
 */
class TaskCallback implements Uploader.UploadCallback {

    final UploadTask task;

    TaskCallback(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {

        AutoEventCollector.getInstance().setRetryCount(0);
        AutoEventCollector.log("upload server success ");
        AutoEventCollector.log("delete event from :" + task.startTime +" to : " + task.endTime);
        EventLogger.deleteRange(task.startTime ,task.endTime);

        //当获取的事件大于100的时候，再次尝试处理
        if (task.events.size() >= 100){
            task.owner.uploadPending();
        }
    }

    @Override
    public void onFailure(int errorCode) {
        //错误码为2时什么都不处理
        if (errorCode == 2){
            return;
        }

        int backoff = AutoEventCollector.getInstance().getRetryCount();


        //重试三次都失败了，那就不再使用
        if (backoff >=  3) {
            AutoEventCollector.getInstance().setRetryCount(0);
            AutoEventCollector.log("upload server fail too many times , give up !!!!");
            AutoEventCollector.log("delete event from :" + task.startTime +" to : " + task.endTime);
            EventLogger.deleteRange(task.startTime ,task.endTime);
            HashMap<String , String> param = new HashMap<>();
            param.put("from" , task.startTime+"");
            param.put("to" , task.endTime+"");
            EventReporter.reportEvent("discarded_event_data" ,param);
        }else {
            AutoEventCollector.getInstance().setRetryCount(backoff + 1);
        }


        //当获取的事件大于100的时候，再次尝试处理
        if (task.events.size() >= 100 ){
            task.owner.uploadPending();
        }

        AutoEventCollector.log("upload server fail. errorCode : " + errorCode);
    }
}

/*
 * Drives uploading. Running the thread calls uploadPending, which loads up to 100 stored events
 * through EventLogger. In the load callback it adjusts the shared upload interval, then queues an
 * UploadTask on a bounded pool. TaskCallback calls uploadPending again after a full batch, so
 * draining a large backlog happens as a chain of load, upload and callback. run returns as soon as
 * the load is queued; the work itself happens on the EventLogger and upload pool threads.
 */
package com.cydelor.common.eventcollector.auto.upload;

import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.eventcollector.auto.storage.EventLogger;
import com.cydelor.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadThread extends Thread {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };
    /**
     * With a queue bounded at 200, the pool grows past its 4 core threads only once the queue is
     * full. With 8 threads busy and 200 tasks waiting, execute throws RejectedExecutionException,
     * and uploadBatch catches it.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(200);
    private static Executor executor = new ThreadPoolExecutor(4, 8,
        1, TimeUnit.SECONDS,
        workQueue, threadFactory);

    public UploadThread() {
        super("UploadThread");
    }

    /**
     * 上传或者创建Task
     */
    protected void uploadPending() {
        //读取事件
        EventLogger.load(new EventLogger.LoadCallback() {
            @Override
            public void onLoaded(List<EventInfo> events) {
                // A load that returns null still goes on with an empty list, so an upload task is
                // queued even when nothing is stored.
                if (CollectionUtils.isEmpty(events)) {
                    events = new ArrayList<>();
                }

                int  interval = AutoEventCollector.getInstance().getUploadInterval();
                // When backoff is on and at most 10 events came back, an interval below 900
                // doubles; an interval from 900 up to 1799 goes straight to 1800. For example, 480
                // becomes 960, then 1800.
                if (AutoEventCollector.getInstance().isBackoffEnabled()){
                    if (interval < 60 * 15){
                        //事件不多时把间隔加倍
                        if (events.size() <= 10 ){
                            AutoEventCollector.getInstance().setUploadInterval(interval * 2);
                        }
                    }else if (interval < 60 * 30){
                        AutoEventCollector.getInstance().setUploadInterval(60 * 30);
                    }
                }  else {

                    //间隔不超过默认值
                    if (interval > AutoEventCollector.getInstance().getDefaultUploadInterval()){
                        AutoEventCollector.getInstance().setUploadInterval(AutoEventCollector.getInstance().getDefaultUploadInterval());
                    }
                }
                uploadBatch(events);
            }
        });
    }

    @Override
    public void run() {
        AutoEventCollector.log("upload thread start");
        uploadPending();
    }

    private void uploadBatch(List<EventInfo> events) {
        try {
            long from = 0;
            long to = 0;
            // Events come back oldest first, so the first and last give the range to delete after
            // upload; an empty batch uses 0 to 0.
            if (!CollectionUtils.isEmpty(events)){
                from = events.get(0).time;
                to =  events.get(events.size() - 1).time;
            }
            executor.execute(new UploadTask(this, events , from ,to));
        } catch (RejectedExecutionException e) {
            AutoEventCollector.log("upload server fail. errorCode : too many upload task");
        }
    }


}

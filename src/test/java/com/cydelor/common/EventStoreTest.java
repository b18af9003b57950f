package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.eventcollector.auto.storage.EventLogger;
import com.cydelor.common.eventcollector.auto.upload.Uploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Events kept for the heartbeat upload: stored, handed to the uploader, removed once sent. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    @Test
    public void storedEventsAreUploadedAndThenRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<EventInfo> uploaded = new ArrayList<>();
        CountDownLatch sent = new CountDownLatch(1);
        Uploader uploader = (events, callback) -> {
            uploaded.addAll(events);
            callback.onSuccess();
            sent.countDown();
        };
        AutoEventCollector.getInstance().start(app, "uid-1", uploader);

        EventCollector.onEvent(app, "gift_open");
        // The save runs on the logger's two-thread pool, so a read may pass it: read until it is there.
        List<EventInfo> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            CountDownLatch stored = new CountDownLatch(1);
            EventLogger.load(events -> {
                if (events != null) {
                    found.addAll(events);
                }
                stored.countDown();
            });
            assertTrue(stored.await(10, TimeUnit.SECONDS));
            if (found.isEmpty()) {
                Thread.sleep(50);
            }
        }
        assertEquals(1, found.size());
        assertEquals("gift_open", found.get(0).eventName);

        AutoEventCollector.getInstance().uploadNow();
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        assertEquals("gift_open", uploaded.get(0).eventName);

        // The delete and the marker's save run on the logger's pool: the store is read until both are done.
        List<EventInfo> left = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            CountDownLatch read = new CountDownLatch(1);
            List<EventInfo> now = new ArrayList<>();
            EventLogger.load(events -> {
                if (events != null) {
                    now.addAll(events);
                }
                read.countDown();
            });
            assertTrue(read.await(10, TimeUnit.SECONDS));
            left = now;
            if (left.size() == 1 && "penny_upload_event".equals(left.get(0).eventName)) {
                break;
            }
            Thread.sleep(50);
        }
        // The sent event is gone; only the upload's own marker event waits for the next round.
        assertEquals(1, left.size());
        assertEquals("penny_upload_event", left.get(0).eventName);
    }
}

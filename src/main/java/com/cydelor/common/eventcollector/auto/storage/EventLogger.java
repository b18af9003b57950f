/*
 * Runs all event storage work on a shared two-thread executor so callers never touch SQLite on
 * their own thread. save, deleteRange and load each queue a task. Each task takes the EventLogger
 * class lock and checks that storage is ready before using AutoEventCollector's dbHelper. The lock
 * stops two database operations from overlapping, but with two threads a task can still run before
 * one queued earlier. When storage is not ready, a task does nothing, and load never calls its
 * callback.
 */
package com.cydelor.common.eventcollector.auto.storage;

import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EventLogger implements EventSink {

  public static ExecutorService executor = Executors.newFixedThreadPool(2);

  public static final SimpleDateFormat dateFormat =
      new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
  private static final SimpleDateFormat simpleDateFormat =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.getDefault());
  /**
   * Worked out once, when the class loads, from NetworkTime, so it keeps that day for the rest of
   * the process.
   */
  public static final String today = dateFormat.format(new Date(NetworkTime.currentTime()));

  /**
   * 设置日志的name
   */
  private static final String logFileName = "MonitorLog" + today + ".txt";


  /**
   * 保存事件
   *
   */
  public static void save(final EventInfo info) {

    //事件采集功能被禁用，不做任何处理
    if (!AutoEventCollector.getInstance().isCollectEnabled()) {
      return;
    }
    //设置当前的session
    info.session = AutoEventCollector.getInstance().getSession();
    AutoEventCollector.logEvent("save event log", info);

    executor.execute(new Runnable() {
      @Override
      public void run() {
        // The lock is the class object, so save, deleteRange and load share one lock, and so would
        // any other code that synchronizes on EventLogger.class.
        synchronized (EventLogger.class) {
          //功能已经被禁用
          if (!AutoEventCollector.getInstance().isStorageReady()) {
            return;
          }
          AutoEventCollector.getInstance().dbHelper.insert(info);
        }
      }
    });
  }

  public static void deleteRange(final long startTime, final long endTime) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (EventLogger.class) {
          if (!AutoEventCollector.getInstance().isStorageReady()) {
            return;
          }
          AutoEventCollector.getInstance().dbHelper.deleteRange(startTime, endTime);
        }
      }
    });
  }

  public interface LoadCallback {
    void onLoaded(List<EventInfo> events);
  }

  /**
   * 读取事件
   *
   */
  public static void load(final LoadCallback listener) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (EventLogger.class) {
          // When storage is not ready the task returns here, and the listener is never called.
          if (!AutoEventCollector.getInstance().isStorageReady()) {
            return;
          }
          List<EventInfo> events = AutoEventCollector.getInstance().dbHelper.queryEvents();

          if (CollectionUtils.isEmpty(events)) {
            AutoEventCollector.log("event is empty");
          } else {
            long to = events.get(events.size() - 1).time;
            AutoEventCollector.log(String.format(Locale.US,
                "load event from : %d  to : %d size : %d ", events.get(0).time, to,
                events.size()));
          }

          // The listener runs on an executor thread while the class lock is still held, so storage
          // tasks already queued wait until it returns.
          if (listener != null) {
            listener.onLoaded(events);
          }
        }
      }
    });
  }
}

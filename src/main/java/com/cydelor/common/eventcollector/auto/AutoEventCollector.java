/*
 * A single shared collector: start records the application context, user id and uploader, creates
 * the EventDbHelper once and sets collectEnabled last; isStorageReady, uploadNow and
 * EventCollector's store all depend on that flag, so before start nothing is kept or sent. The
 * session id stays fixed for the life of the process, and the interval, retry and backoff values
 * are held here behind getters and setters.
 */
package com.cydelor.common.eventcollector.auto;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.eventcollector.auto.model.ClientInfo;
import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.eventcollector.auto.storage.EventDbHelper;
import com.cydelor.common.eventcollector.auto.upload.UploadThread;
import com.cydelor.common.eventcollector.auto.upload.Uploader;

import java.util.UUID;

import retrofit2.Response;

/**
 * Collects events into a local database and uploads them in batches. Nothing is collected until
 * start() gives it a context, a user id and an uploader; after that uploadNow() (or the caller's
 * own schedule, every getUploadInterval() seconds) sends what is stored.
 */
public class AutoEventCollector {

    private static final String TAG = "AutoEventCollector";
    /**
     * Seconds: 240 is four minutes.
     */
    private static final int DEFAULT_UPLOAD_INTERVAL = 240;
    private static final AutoEventCollector INSTANCE = new AutoEventCollector();

    public Context context;
    public EventDbHelper dbHelper;

    /**
     * Made once with the single instance, so there is one id per process run; getSession returns
     * the same value.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private volatile String uid;
    private volatile Uploader uploader;
    private volatile int uploadInterval = DEFAULT_UPLOAD_INTERVAL;
    private volatile int retryCount;
    private volatile boolean backoffEnabled = true;
    private volatile boolean collectEnabled;

    public static AutoEventCollector getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two concurrent starts cannot each create a database helper; a later start
     * replaces the context, uid and uploader but keeps the first helper.
     */
    public synchronized void start(Context ctx, String userId, Uploader eventUploader) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        uid = userId;
        uploader = eventUploader;
        if (dbHelper == null) {
            dbHelper = new EventDbHelper(context);
        }
        // Written after dbHelper: the flag is volatile, so a thread that reads true also sees the
        // helper.
        collectEnabled = true;
    }

    /** Starts one upload round on its own thread. */
    public void uploadNow() {
        // Does nothing before start or while the uploader is null.
        if (isStorageReady() && uploader != null) {
            new UploadThread().start();
        }
    }

    public boolean isCollectEnabled() {
        return collectEnabled;
    }

    public boolean isStorageReady() {
        return collectEnabled && dbHelper != null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSession() {
        return sessionId;
    }

    public String getUid() {
        return uid;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public ClientInfo getClientInfo() {
        // Before start there is no context, so an empty ClientInfo is returned.
        return context == null ? new ClientInfo() : ClientInfo.from(context, uid);
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    public void setUploadInterval(int seconds) {
        uploadInterval = seconds;
    }

    public int getDefaultUploadInterval() {
        return DEFAULT_UPLOAD_INTERVAL;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public boolean isBackoffEnabled() {
        return backoffEnabled;
    }

    public void setBackoffEnabled(boolean enabled) {
        backoffEnabled = enabled;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logEvent(String message, EventInfo info) {
        Log.d(TAG, message + " : " + info);
    }

    public static void logResponse(Response<?> response) {
        if (response == null) {
            Log.d(TAG, "response is null");
        } else {
            // For a non-success reply, Retrofit's body() is null.
            Log.d(TAG, "response " + response.code() + " : " + response.body());
        }
    }
}

/*
 * Times each activity's time in the foreground with a Firebase Performance trace and counts its
 * rendered frames. onActivityResumed starts a trace named after the activity's simple class name
 * and registers the activity with a FrameMetricsAggregator. onActivityPaused then moves the
 * gathered frames into the trace's metrics, stops the trace and drops it, so a pause only acts
 * after a matching resume. A list of created activity class names shrinks on each destroy; when it
 * empties, quick save is turned off and SettingsHelper.enabled is set back to true.
 */
package com.cydelor.justshot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.core.app.FrameMetricsAggregator;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cydelor.resource.SettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityPerformanceTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Open traces are keyed by simple class name, so two resumed instances of one class share a
     * key and the later put replaces the earlier trace.
     */
    Map<String, Trace> traces = new HashMap<>();
    FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();
    /**
     * Holds one entry per created activity, and duplicates of a class are kept. Each destroy
     * removes only one entry, so the list empties only after every created activity has been
     * destroyed.
     */
    List<String> activityNames = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activityNames.add(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (null != activity) {
            com.cydelor.common.AppContextHolder.update(activity.getApplicationContext());
        }
        if (activity != null && activity.getClass() != null) {
            Trace trace = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
            trace.start();
            traces.put(activity.getClass().getSimpleName(), trace);
            frameMetrics.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (traces.containsKey(activity.getClass().getSimpleName())) {
            Log.v("FirebasePerformance", "stopTrace:" + activity.getClass().getSimpleName());
            Trace trace = traces.get(activity.getClass().getSimpleName());
            // reset returns the frames gathered since the last reset and clears them. It runs
            // before remove so that this activity's frames are read while it is still tracked.
            // Each non-null array maps a frame duration to the number of frames that took that
            // long.
            SparseIntArray[] sparseIntArrays = frameMetrics.reset();
            frameMetrics.remove(activity);
            if (sparseIntArrays != null) {
                for (SparseIntArray array : sparseIntArrays) {
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            // A duration above 700 adds its frame count to frozen_frames, one above
                            // 16 adds it to slow_frames, and every count goes to total_frames, so
                            // three frames of 20 add three slow and three total.
                            int duration = array.keyAt(i);
                            int count = array.valueAt(i);
                            if (duration > 700) {
                                trace.incrementMetric("frozen_frames", count);
                            } else if (duration > 16) {
                                trace.incrementMetric("slow_frames", count);
                            }
                            trace.incrementMetric("total_frames", count);
                        }
                    }
                }
            }
            trace.stop();
            // Once the entry is removed, a second pause with no new resume finds no trace and does
            // nothing.
            traces.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityNames.remove(activity.getClass().getName());
        if (activityNames != null && 0 == activityNames.size()) {
            SettingsHelper.setQuickSave(AppPreferences.getInstance().appContext, false);
            SettingsHelper.enabled = true;
        }
    }
}

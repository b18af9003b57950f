/*
 * Shows a live countdown in each bound TextView, keyed by an id whose friend record from
 * UserManager holds the timing. Remaining seconds are the record's expireTime minus now when
 * expireTime is positive, otherwise createTime plus expiryDuration minus now, using NetworkTime.
 * Binding the first view starts a single Handler task that refreshes every bound view once per
 * second, reports expired ones to the listener and drops them from the map. The Handler is created
 * on the thread of the first bind, which must have a Looper.
 */
package com.cydelor.challenge.util;

import android.os.Handler;
import android.widget.TextView;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.common.network.NetworkTime;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CountdownTextManager {

    /**
     * One view per id; binding an id again replaces its view without restarting the tick.
     */
    Map<String, TextView> views = new HashMap<>();
    private Runnable tickTask = null;
    /**
     * Added to createTime, which is in seconds, so this is a duration in seconds.
     */
    private long expiryDuration;
    private Handler handler;
    public ExpireListener listener;

    public CountdownTextManager(long expiryDuration) {
        this.expiryDuration = expiryDuration;
    }

    /**
     * 绑定id与显示倒计时的TextView
     *
     * @param id
     * @param v
     */
    public void bind(String id, TextView v) {
        views.put(id, v);
        // An id with no friend record gets a remaining time of 0.
        long time = 0;
        if (UserManager.getInstance().getFriend(id) != null) {
            if (UserManager.getInstance().getFriend(id).expireTime > 0) {
                time = (UserManager.getInstance().getFriend(id).expireTime - NetworkTime
                    .getTimeMillis() / 1000L);
            }
            else {
                time = UserManager.getInstance().getFriend(id).createTime + expiryDuration - NetworkTime
                    .getTimeMillis() / 1000L;
            }

        }
        v.setText(ChatUtils.formatDuration(time));
        // The tick is scheduled only when the map goes from empty to one entry; later binds join
        // the task already running.
        if (views.size() == 1) {
            scheduleTick();
        }
    }

    private void scheduleTick() {
        if (tickTask == null) {
            tickTask = new Runnable() {
                @Override
                public void run() {
                    List<String> expireList = new ArrayList<>();
                    for (String id : views.keySet()) {
                        if(UserManager.getInstance().getFriend(id) == null){
                            // A bound id with no friend record is skipped for this tick.
                            continue;
                        }
                        long duration;
                        if (UserManager.getInstance().getFriend(id).expireTime > 0) {
                            duration = UserManager.getInstance().getFriend(id).expireTime - NetworkTime
                                .getTimeMillis() / 1000L;
                        }
                        else {
                            duration = UserManager.getInstance().getFriend(id).createTime + expiryDuration - NetworkTime
                                .getTimeMillis() / 1000L;
                        }
                        // Expired ids are collected and removed after the loop, because removing
                        // from the map while iterating its keySet would throw
                        // ConcurrentModificationException.
                        if (duration <= 0) {
                            expireList.add(id);
                        }
                        // An expired view still receives one last text update before it is
                        // reported and unbound.
                        views.get(id).setText(ChatUtils.formatDuration(duration));
                    }
                    for (String expireid : expireList) {
                        if (listener != null) {
                            listener.onExpired(views.get(expireid));
                        }
                        views.remove(expireid);
                    }
                    // The task reposts itself every second, whether or not any views remain.
                    handler.postDelayed(tickTask, 1000);
                }
            };
            // new Handler() attaches to the Looper of the current thread, so ticks run on that
            // thread.
            handler = new Handler();
        }
        if (views.isEmpty()) {
            handler.removeCallbacks(tickTask);
        } else {
            // Callbacks are removed before posting, so a second scheduling never leaves two ticks
            // running.
            handler.removeCallbacks(tickTask);
            handler.postDelayed(tickTask, 1000);
        }
    }

    /**
     * 通过view移除
     *
     * @param v
     */
    public void unbindView(TextView v) {
        if (views.isEmpty()) return;

        for (Iterator<Map.Entry<String, TextView>> it = views.entrySet().iterator(); it.hasNext(); ) {
            try {
                String key = it.next().getKey();
                // Every entry whose view equals v is removed through the iterator, so a view bound
                // under several ids is fully unbound.
                if (views.get(key).equals(v)) {
                    it.remove();
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过key移除
     *
     * @param s
     */
    public void unbindKey(String s) {
        if (views.isEmpty()) return;
        for (Iterator<Map.Entry<String, TextView>> it = views.entrySet().iterator(); it.hasNext(); ) {
            try {
                String key = it.next().getKey();
                // This is a substring match: unbinding "1" also removes "12" and "31".
                if (key.contains(s)) {
                    it.remove();
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }

    public void setExpireListener(ExpireListener listener) {
        this.listener = listener;
    }

    public interface ExpireListener {
        void onExpired(TextView v);
    }
}

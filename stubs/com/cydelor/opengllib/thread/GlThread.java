// Stand-in for the GL thread of the GL library: a worker thread without an EGL context.
package com.cydelor.opengllib.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class GlThread {
    private final HandlerThread thread = new HandlerThread("GlThread");
    private Handler handler;

    public void start() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void makeCurrent() {
    }

    public void flush() {
    }

    public void quit() {
        thread.quitSafely();
    }
}

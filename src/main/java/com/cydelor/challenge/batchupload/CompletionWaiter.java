/*
 * Blocks a pool thread until a CountDownLatch reaches zero, then tells its listener once:
 * onLatchReleased after the wait, or onInterrupted if the waiting thread is interrupted first.
 */
package com.cydelor.challenge.batchupload;

import java.util.concurrent.CountDownLatch;

public class CompletionWaiter implements Runnable {
    private CountDownLatch latch;
    private CompletionListener listener;

    public interface CompletionListener {
        void onLatchReleased();

        void onInterrupted();
    }

    CompletionWaiter(CountDownLatch latch, CompletionListener listener) {
        this.latch = latch;
        this.listener = listener;
    }

    /**
     * A null listener is allowed; the wait still happens but nobody is told.
     */
    public void run() {
        try {
            this.latch.await();
            if (this.listener != null) {
                this.listener.onLatchReleased();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onInterrupted();
            }
        }
    }
}

/*
 * Uploads a list of files in the background and reports results on the main thread. processFiles
 * sizes a latch to the list and submits a CompletionWaiter and one UploadTask per path to a fresh
 * pool; each task counts the latch down when it ends. A successful upload posts BATCH_PROGRESS
 * with its position and result, and the waiter posts BATCH_NOTIFY_COMPLETE once the latch hits
 * zero. BatchHandler turns both into BatchListener calls, so setListener must be called before
 * processing starts.
 */
package com.cydelor.challenge.batchupload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileBatchProcessor {
    private static final int BATCH_NOTIFY_COMPLETE = 103;
    private static final int BATCH_PROGRESS = 101;
    private BatchHandler handler;
    private BatchListener listener;
    private ExecutorService executor;
    private CountDownLatch latch;
    private int count = 0;
    /**
     * The waiter holds one of these threads until every upload ends, so uploads run one at a time
     * on the other; with a single thread the waiter would block it and no upload would start.
     */
    private int threadCount = 2;

    static {
        Runtime.getRuntime().availableProcessors();
    }

    public interface BatchListener {
        void onComplete();

        void onFileComplete(int position, String resultFile);
    }

    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        // shutdownNow interrupts running tasks; a waiting CompletionWaiter then takes its
        // interrupted path, which still posts the completion message.
        this.executor.shutdownNow();
    }

    public FileBatchProcessor() {
        createHandler();
    }

    public void createHandler() {
        this.handler = new BatchHandler(this);
    }

    public void processFiles(final List<String> paths) {
        this.count = paths.size();
        // An empty list gives a zero latch, so the waiter releases at once and onComplete is the
        // only callback.
        this.latch = new CountDownLatch(this.count);
        this.executor = Executors.newFixedThreadPool(this.threadCount);
        this.executor.submit(new CompletionWaiter(this.latch, new CompletionWaiter.CompletionListener() {
            @Override
            public void onLatchReleased() {
                FileBatchProcessor.this.handler.sendEmptyMessage(BATCH_NOTIFY_COMPLETE);
            }

            @Override
            public void onInterrupted() {
                FileBatchProcessor.this.handler.sendEmptyMessage(BATCH_NOTIFY_COMPLETE);
            }
        }));
        for (int i = 0; i < this.count; i++) {
            String file = paths.get(i);
            // Each file gets its own bundle, filled with position and source path now and with the
            // result file later on the upload thread.
            final Bundle bundle = new Bundle();
            bundle.putInt("thread_position", i);
            bundle.putString("thread_src_file", file);
            this.executor.submit(new UploadTask(this.latch, file, new UploadCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(String resultFile) {
                    bundle.putString("thread_result_file", resultFile);
                    Message.obtain(FileBatchProcessor.this.handler, 101, bundle).sendToTarget();
                }
            }));
        }
        this.executor.shutdown();
    }

    private static class BatchHandler extends Handler {
        private WeakReference<FileBatchProcessor> owner;

        private BatchHandler(FileBatchProcessor fileBatchProcessor) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(fileBatchProcessor);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the processor be collected while messages are queued;
            // messages arriving after that are dropped.
            FileBatchProcessor processor = this.owner.get();
            if (processor != null) {
                Bundle b = (Bundle) msg.obj;
                switch (msg.what) {
                    case FileBatchProcessor.BATCH_PROGRESS :
                        int position = b.getInt("thread_position");
                        processor.listener.onFileComplete(position, b.getString("thread_result_file"));
                        return;
                    case FileBatchProcessor.BATCH_NOTIFY_COMPLETE :
                        processor.listener.onComplete();
                        return;
                    default :
                        return;
                }
            }
        }
    }
}

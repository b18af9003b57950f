/*
 * Runs one Glide download on whatever thread executes it and blocks until the file is ready. It
 * then hands the file, or null after any exception, to a DownloadResultTask posted to the main
 * looper, so the callback runs on the main thread.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.concurrent.ExecutionException;

final class DownloadTask implements Runnable {

    final Context context;
    final String url;
    final ImageFileHelper.ResultCallback callback;

    DownloadTask(Context context, String url, ImageFileHelper.ResultCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        File imgFile = null;
        try {
            // The application context keeps the request independent of any activity. get() blocks,
            // so run must execute off the main thread.
            FutureTarget<File> target = Glide.with(context.getApplicationContext())
                    .download(url)
                    .submit();
            imgFile = target.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Handler(Looper.getMainLooper()).post(new DownloadResultTask(this, imgFile));
    }

}

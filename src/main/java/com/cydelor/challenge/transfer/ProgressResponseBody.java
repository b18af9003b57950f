/*
 * Wraps a download body so reads through source() are counted by ProgressSource and reported on
 * the main thread.
 */
package com.cydelor.challenge.transfer;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    /**
     * Shared by all instances; every ProgressNotifier is posted here, so download callbacks run on
     * the main thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BufferedSource bufferedSource;
    ProgressManager.ProgressCallback callback;
    private ResponseBody body;
    String url;

    ProgressResponseBody(String url, ResponseBody body, ProgressManager.ProgressCallback callback) {
        this.url = url;
        this.callback = callback;
        this.body = body;
    }

    public long contentLength() {
        return this.body.contentLength();
    }

    public MediaType contentType() {
        return this.body.contentType();
    }

    public BufferedSource source() {
        // The wrapped source is made once and cached; a new wrapper per call would restart the
        // byte count at zero.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(wrapSource(this.body.source()));
        }
        return this.bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ProgressSource(this, source);
    }
}

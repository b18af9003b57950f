/*
 * Wraps an upload body so each chunk written to the network reports cumulative bytes to the
 * ProgressCallback under its key.
 */
package com.cydelor.challenge.transfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private RequestBody body;
    private ProgressManager.ProgressCallback callback;
    private String url;

    ProgressRequestBody(String url, RequestBody body, ProgressManager.ProgressCallback callback) {
        this.body = body;
        this.callback = callback;
        this.url = url;
    }

    public long contentLength() throws IOException {
        return this.body.contentLength();
    }

    public MediaType contentType() {
        return this.body.contentType();
    }

    public void writeTo(BufferedSink sink) throws IOException {
        // In-memory buffers are written directly without progress tracking.
        if (sink instanceof Buffer) {
            // A full pass into memory would otherwise reach 100% and remove the upload listener
            // before the network write starts.
            this.body.writeTo(sink);
            return;
        }
        // The Okio buffer gathers writes, so the flush is what pushes the last bytes through the
        // counting sink and lets the final report reach the total.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        this.body.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0;
            long totalBytes = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read lazily on first write; e.g. 20000 bytes written as 8192, 8192
                // and 3616 report 8192, 16384 and 20000 of 20000.
                if (this.totalBytes == 0) {
                    this.totalBytes = ProgressRequestBody.this.contentLength();
                }
                this.bytesWritten += byteCount;
                ProgressRequestBody.this.callback.onProgress(ProgressRequestBody.this.url, this.bytesWritten, this.totalBytes);
            }
        };
    }
}

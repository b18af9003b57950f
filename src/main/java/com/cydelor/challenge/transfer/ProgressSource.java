/*
 * Counts bytes as a downloaded body is read and posts a ProgressNotifier to the main thread
 * whenever the running total changes.
 */
package com.cydelor.challenge.transfer;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class ProgressSource extends ForwardingSource {
    long bytesRead = 0;
    long lastReported;
    final ProgressResponseBody responseBody;

    ProgressSource(ProgressResponseBody responseBody, Source source) {
        super(source);
        this.responseBody = responseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesReadInOneCall = super.read(sink, byteCount);
        boolean endOfStream = false;
        if (bytesReadInOneCall == -1) {
            endOfStream = true;
        }
        // End of stream (-1) adds nothing to the total.
        long count = 0;
        if (!endOfStream) {
            count = bytesReadInOneCall;
        }
        this.bytesRead += count;
        // Skipping unchanged totals means the final -1 read, or a zero-byte read, posts no
        // duplicate update.
        if (!(this.responseBody.callback == null || this.lastReported == this.bytesRead)) {
            this.lastReported = this.bytesRead;
            ProgressResponseBody.mainHandler.post(new ProgressNotifier(this));
        }
        return bytesReadInOneCall;
    }
}

package com.cydelor.challenge.util;

import java.io.Closeable;
import java.io.IOException;

/** Closes streams where a failure to close changes nothing for the caller. */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the data was already written or read
        }
    }
}

// A stand-in for the native media editor: lengths are read with the system's MediaMetadataRetriever.
package com.cydelor.nativecodec;

import android.media.MediaMetadataRetriever;

public final class NativeMediaEditor {
    private NativeMediaEditor() {
    }

    /** The length of the media file in ms; 0 when it can't be read. */
    public static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }
}

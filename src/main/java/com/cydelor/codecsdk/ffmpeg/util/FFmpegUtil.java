/*
 * Lists a video track's frame times with the platform MediaExtractor: the first video track is
 * selected, each sample's time is read in turn, and the sorted list is wrapped in VideoPtsInfo for
 * frameTimeAt's binary search.
 */
package com.cydelor.codecsdk.ffmpeg.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FFmpegUtil {
    private static final String TAG = "FFmpegUtil";

    private FFmpegUtil() {
    }

    /** The frame times of the file's first video track; empty when it has none or cannot be read. */
    public static VideoPtsInfo getVideoPtsInfo(String path) {
        List<Long> pts = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                    break;
                }
            }
            if (track >= 0) {
                extractor.selectTrack(track);
                long t;
                // A negative time means the extractor has no sample left.
                while ((t = extractor.getSampleTime()) >= 0) {
                    pts.add(t);
                    if (!extractor.advance()) {
                        break;
                    }
                }
                // Samples come in stored order, which need not be presentation order, while
                // frameTimeAt needs the times ascending.
                Collections.sort(pts);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + path, e);
        } finally {
            // Runs on every path, including a failed setDataSource.
            extractor.release();
        }
        return new VideoPtsInfo(pts);
    }
}

/*
 * Cuts a clip out of a media file: transcode starts a worker thread, and run selects tracks with
 * MediaExtractor, adds them to an MP4 MediaMuxer and copies samples in the time range unchanged.
 * Every listener call happens on that worker thread. destroy only raises the cancelled flag, and
 * the loop checks it between samples.
 */
package com.cydelor.codecsdk.base.auto;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.cydelor.codecsdk.base.asbtract.IMediaTranscoder;
import com.cydelor.codecsdk.base.param.TranscodeParam;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts a time range out of a media file by copying its samples into an MP4 (no re-encoding); with
 * dstMediaType 1 only the audio track is kept. Runs on its own thread.
 */
class MuxerTranscoder implements IMediaTranscoder {
    /**
     * volatile because destroy writes it on the caller's thread while the worker reads it on each
     * pass of the loop.
     */
    private volatile boolean cancelled;
    private Thread worker;

    @Override
    public void transcode(TranscodeParam param, OnMediaTranscodeListener listener) {
        // Reset per job, so a transcoder that was destroyed earlier can run again; each call
        // starts a new thread.
        cancelled = false;
        worker = new Thread(() -> run(param, listener), "MuxerTranscoder");
        worker.start();
    }

    private void run(TranscodeParam param, OnMediaTranscodeListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(param.srcPath);
            muxer = new MediaMuxer(param.dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps extractor track index to muxer track index; dropped tracks hold -1 and are
            // never selected, so they never come out of the loop.
            int[] map = new int[extractor.getTrackCount()];
            int kept = 0;
            for (int i = 0; i < map.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean audio = mime != null && mime.startsWith("audio/");
                map[i] = -1;
                // Audio is always kept and video unless dstMediaType is 1; any other mime type is
                // dropped.
                if (audio || (param.dstMediaType != 1 && mime != null && mime.startsWith("video/"))) {
                    extractor.selectTrack(i);
                    map[i] = muxer.addTrack(format);
                    kept++;
                }
            }
            if (kept == 0) {
                throw new IllegalStateException("no track to keep");
            }
            long startUs = param.clipStartTimeMs * 1000L;
            // A clipEndTimeMs of 0 or less means copy to the end of the file.
            long endUs = param.clipEndTimeMs > 0 ? param.clipEndTimeMs * 1000L : Long.MAX_VALUE;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // The seek lands on a sync sample at or before the start, and startUs moves back to it
            // so video opens on a key frame. Example: start 5000 ms with a key frame at 4.2 s
            // gives startUs 4,200,000, and that sample is written at time 0. With no sample,
            // getSampleTime gives -1 and startUs becomes 0.
            startUs = Math.min(startUs, Math.max(0L, extractor.getSampleTime()));
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!cancelled) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Stops at end of stream (size -1) or at the first sample of any track past the
                // end.
                if (size < 0 || time > endUs) {
                    break;
                }
                if (time >= startUs) {
                    // Times are shifted so the clip starts at 0; only the key-frame flag is
                    // carried over.
                    info.set(0, size, time - startUs, extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    muxer.writeSampleData(map[extractor.getSampleTrackIndex()], buffer, info);
                    if (endUs != Long.MAX_VALUE) {
                        // Sent only when the end is known. Example: startUs 4.2 s, end 10 s,
                        // sample at 7.1 s gives 2.9 / 5.8 = 0.5.
                        listener.onProgress(this, Math.min(1f, (time - startUs) / (float) (endUs - startUs)));
                    }
                }
                extractor.advance();
            }
            muxer.stop();
            // Cleared so the finally block does not stop the muxer a second time.
            started = false;
            if (cancelled) {
                new File(param.dstPath).delete();
                listener.onCancel(this);
            } else {
                listener.onFinish(this);
            }
        } catch (Exception e) {
            // Any failure removes the partial file and reports code -1.
            new File(param.dstPath).delete();
            listener.onError(this, -1, e.getMessage());
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // Reached after an exception thrown mid-copy; stop errors are swallowed so
                    // release still runs.
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // already stopped
                }
            }
        }
    }

    @Override
    public void destroy() {
        cancelled = true;
    }
}

/*
 * Reads single frames with MediaMetadataRetriever: load opens the source and fills one shared
 * VideoInfo from metadata, and readFrameSync asks for the frame closest to a time and returns its
 * pixels as an RGBA byte array. Sync mode, strategy, GL and rewind calls do nothing, because every
 * read is a synchronous seek by time. Reads return null until load succeeds, and again after
 * destroy.
 */
package com.cydelor.codecsdk.base.auto;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.cydelor.codecsdk.base.asbtract.IVideoFrameReader;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.nio.ByteBuffer;

/** A frame reader on Android's MediaMetadataRetriever; frames come as RGBA bytes. */
class RetrieverFrameReader implements IVideoFrameReader {
    private static final String TAG = "RetrieverFrameReader";

    private final Context context;
    private final VideoInfo videoInfo = new VideoInfo();
    private MediaMetadataRetriever retriever;
    private VideoPtsInfo ptsInfo;
    private OnErrorInfoListener errorListener;

    RetrieverFrameReader(Context context) {
        // The application context is kept when there is one, so the reader does not hold an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void setSyncMode(boolean sync) {
        // reads are always synchronous here
    }

    @Override
    public void setStrategyType(int type) {
    }

    @Override
    public void load(Uri uri) {
        // Releases any earlier retriever, so load can be called again on the same reader.
        destroy();
        retriever = new MediaMetadataRetriever();
        try {
            // A path with no scheme, or a file: URI, is opened by path; other schemes such as
            // content go through the context.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            videoInfo.width = parse(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoInfo.height = parse(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoInfo.rotation = parse(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Duration metadata is in milliseconds, and VideoInfo stores microseconds.
            videoInfo.duration = parse(MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000L;
            int frames = parse(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            // Frames per second. Example: 300 frames over 10,000,000 µs gives 300 × 1,000,000 /
            // 10,000,000 = 30. A missing frame count gives 0.
            videoInfo.frameRate = videoInfo.duration > 0 ? frames * 1000000f / videoInfo.duration : 0f;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot load " + uri, e);
            if (errorListener != null) {
                errorListener.onErrorInfo(null, "cannot load " + uri + ": " + e.getMessage());
            }
            videoInfo.width = 0;
            videoInfo.height = 0;
            videoInfo.rotation = 0;
            videoInfo.duration = 0;
            videoInfo.frameRate = 0f;
            destroy();
        }
    }

    /**
     * Missing or non-numeric metadata reads as 0.
     */
    private int parse(int key) {
        String v = retriever.extractMetadata(key);
        try {
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public VideoInfo getVideoInfo() {
        // The same object every time; each load overwrites its fields.
        return videoInfo;
    }

    @Override
    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        this.ptsInfo = ptsInfo;
    }

    @Override
    public VideoFrame readFrameSync(long ptsUs) {
        if (retriever == null) {
            return null;
        }
        // With ptsInfo the request is mapped to a frame time, and that time is both asked for and
        // stamped on the frame.
        long time = ptsInfo != null ? ptsInfo.frameTimeAt(ptsUs) : ptsUs;
        Bitmap bmp;
        try {
            // OPTION_CLOSEST asks for the nearest frame of any kind, not only sync frames; a
            // retriever error becomes a null frame.
            bmp = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        }
        if (bmp == null) {
            return null;
        }
        // Copied only when needed; an ARGB_8888 bitmap's pixel bytes lie in R, G, B, A order,
        // which is what FORMAT_RGBA callers read.
        Bitmap rgba = bmp.getConfig() == Bitmap.Config.ARGB_8888 ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(rgba.getByteCount());
        rgba.copyPixelsToBuffer(buffer);
        // Pixels stay as stored; rotation from the metadata travels with the frame for the
        // consumer to apply.
        return new VideoFrame(VideoFrame.FORMAT_RGBA, rgba.getWidth(), rgba.getHeight(), buffer.array(), 0,
                videoInfo.rotation, time);
    }

    @Override
    public void setOnErrorInfoListener(OnErrorInfoListener listener) {
        errorListener = listener;
    }

    @Override
    public void glInit() {
        // frames come as bytes, no GL resources
    }

    @Override
    public void glUnInit() {
    }

    @Override
    public void rewind() {
        // every read seeks by time
    }

    @Override
    public void destroy() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
            // Nulling makes reads return null and lets destroy run twice harmlessly.
            retriever = null;
        }
    }
}

// A stand-in for the native BZMedia library (FFmpeg-based video/GIF tools loaded over JNI), which
// cannot be had here. Duration and frame grabs use Android's MediaMetadataRetriever; the operations
// that need the native codec report failure to their callers.
package com.cydelor.bzmedia;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cydelor.bzmedia.bean.VideoTransCodeParams;

import java.io.File;
import java.io.FileOutputStream;

public class BZMedia {

    public enum PixelFormat { YUVI420, NV21, RGBA, TEXTURE }

    public interface OnActionListener {
        void progress(float progress);

        void fail();

        void success();
    }

    public interface OnGifBitmapParseListener {
        void onBitmapParseSuccess(Bitmap bitmap);
    }

    public interface OnVideoTransCodeListener {
        int onTextureCallBack(int textureId, int width, int height, long time, long totalTime);

        byte[] onPcmCallBack(byte[] bytes);

        void videoTransCodeFinish();

        void videoTransCodeProgress(float progress);
    }

    /** Duration in milliseconds, or -1 when the file cannot be read. */
    public static float getMediaDuration(String path) {
        if (path == null || !new File(path).exists()) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? -1 : Float.parseFloat(d);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Writes the frame at timeMs (milliseconds) of the video as a JPEG; returns 0 on success, -1 otherwise. */
    public static int getImageFromVideoAtTime(String videoPath, String outputPath, long timeMs) {
        if (videoPath == null || outputPath == null || !new File(videoPath).exists()) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return -1;
            }
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int clipVideo(String input, String output, long startTime, long endTime) {
        return -1;
    }

    public static void mergeVideo(String[] inputPaths, String output, OnActionListener listener) {
        if (listener != null) {
            listener.fail();
        }
    }

    public static void closeVideoAudio(String input, String output, OnActionListener listener) {
        if (listener != null) {
            listener.fail();
        }
    }

    public static void replaceBackgroundMusic(String videoPath, String musicPath, String output, OnActionListener listener) {
        if (listener != null) {
            listener.fail();
        }
    }

    public static long initVideoTransCode() {
        return 0;
    }

    public static int startVideoTransCode(long handle, VideoTransCodeParams params, OnVideoTransCodeListener listener) {
        return -1;
    }

    public static int stopVideoTransCode(long handle) {
        return 0;
    }

    /** No native GIF encoder here: the handle is 0 and frames added to it are dropped. */
    public static long initGifEncoder(String gifPath, int width, int height, int delay, int quality) {
        return 0;
    }

    public static int addGifData(long handle, Bitmap bitmap) {
        return -1;
    }

    public static int stopGifEncoder(long handle) {
        return -1;
    }

    public static int parseVideo4Gif(String path, int fps, OnGifBitmapParseListener listener) {
        return parseVideo4Gif(path, fps, -1, listener);
    }

    public static int parseVideo4Gif(String path, int fps, int maxCount, OnGifBitmapParseListener listener) {
        return -1;
    }
}

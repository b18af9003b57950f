/*
 * A software decoder built on a RetrieverFrameReader: load opens the video and counts it ready
 * only when width and height are positive, and decodeVideo reads the RGBA frame at a time,
 * converts it with toNV21 and keeps the result as the current frame. getCurrentVideoFrame returns
 * that last frame. The GL methods do nothing, and getCodecType reports 2.
 */
package com.cydelor.codecsdk.base.auto;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.asbtract.IVideoDecoder;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener;
import com.cydelor.codecsdk.base.listener.OnVideoDecodeListener;

/** A software decoder: frames read by time through the retriever reader, handed on as NV21. */
class RetrieverVideoDecoder implements IVideoDecoder {
    private final RetrieverFrameReader reader;
    private OnErrorInfoListener errorListener;
    private OnVideoDecodeListener decodeListener;
    private boolean ready;
    private VideoFrame current;

    RetrieverVideoDecoder(Context context) {
        reader = new RetrieverFrameReader(context);
    }

    @Override
    public void load(Uri uri) {
        current = null;
        reader.load(uri);
        // The inner reader has no error listener of its own, so a failed open is reported here,
        // with this decoder as the source.
        ready = reader.getVideoInfo().getWidth() > 0 && reader.getVideoInfo().getHeight() > 0;
        if (!ready && errorListener != null) {
            errorListener.onErrorInfo(this, "cannot open " + uri);
        }
    }

    @Override
    public void setDecodeSync(boolean sync) {
        reader.setSyncMode(sync);
    }

    @Override
    public void setOnErrorInfoListener(OnErrorInfoListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnDecodeControlListener(OnVideoDecodeListener listener) {
        decodeListener = listener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getCodecType() {
        return 2;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return reader.getVideoInfo();
    }

    @Override
    public void decodeVideo(long timestampUs) {
        if (!ready) {
            return;
        }
        // On a failed read the previous current frame is kept and only onDecodeError fires.
        VideoFrame rgba = reader.readFrameSync(timestampUs);
        if (rgba == null) {
            if (decodeListener != null) {
                decodeListener.onDecodeError();
            }
            return;
        }
        current = new VideoFrame(VideoFrame.FORMAT_NV21, rgba.getWidth(), rgba.getHeight(),
                toNV21(rgba.getData(), rgba.getWidth(), rgba.getHeight()), 0, rgba.getRotate(), rgba.getPtsUs());
    }

    static byte[] toNV21(byte[] rgba, int width, int height) {
        int frame = width * height;
        // The Y plane at full size plus interleaved chroma at half size, rounded up. Example: 5x3
        // gives 15 + 2 × 3 × 2 = 27 bytes.
        byte[] out = new byte[frame + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Expects 4 bytes per pixel with rows packed at width × 4.
                int i = (y * width + x) * 4;
                int r = rgba[i] & 0xff, g = rgba[i + 1] & 0xff, b = rgba[i + 2] & 0xff;
                // BT.601 limited-range luma; white (255,255,255) gives (56100 + 128) >> 8 = 219,
                // plus 16 = 235.
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, without averaging.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = frame + (y >> 1) * ((width + 1) / 2) * 2 + (x >> 1) * 2;
                    // NV21 puts V (Cr) first and then U (Cb) in each pair.
                    out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    @Override
    public VideoFrame getCurrentVideoFrame() {
        return current;
    }

    @Override
    public void glInit() {
    }

    @Override
    public void glUpdateTexture() {
    }

    @Override
    public void glUnInit() {
    }

    @Override
    public void destroy() {
        // Clears ready, so decodeVideo does nothing until the next successful load.
        ready = false;
        current = null;
        reader.destroy();
    }
}

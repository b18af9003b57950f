/*
 * Re-encodes a video's picture track with a watermark drawn onto each frame, using a native
 * BZMedia transcode handle. The constructor prepares the parameters, the handle and the watermark.
 * transcode() fills in the paths and runs the native call, forwarding progress and finish to an
 * optional listener. It then stops and forgets the handle, so a later call creates a new one.
 */
package com.cydelor.fx.util;

import android.content.Context;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoTransCodeParams;
import com.cydelor.fx.R;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.stickersdk.adapter.VideoWaterMarkController;
import com.cydelor.util.AppPrefs;

public class VideoTranscoder {
    /**
     * Native transcoder handle; 0 means none is held.
     */
    private long handle = 0;
    private VideoTransCodeParams transCodeParams;
    private VideoWaterMarkController waterMarkController;
    private TranscodeListener listener;
    private Context context;

    public VideoTranscoder(Context context) {
        this.context = context;
        this.init();
    }

    /**
     * Params are set up first and the watermark last. The handle created here is used by the first
     * transcode call.
     */
    private void init() {
        initParams();
        initHandle();
        initWatermark();
    }

    private void initHandle() {
        handle = BZMedia.initVideoTransCode();
    }

    /**
     * Video-only output at 24 fps with audio off. Soft decoding is used when hard decoding is
     * disabled in AppPrefs, and video callbacks are requested so frames reach onTextureCallBack.
     */
    private void initParams() {
        transCodeParams = new VideoTransCodeParams();

        transCodeParams.setDoWithVideo(true);
        transCodeParams.setDoWithAudio(false);
        transCodeParams.setFrameRate(24);
        transCodeParams.setUserSoftDecode(!AppPrefs.isHardDecodeEnabled());
        transCodeParams.setNeedCallBackVideo(true);
    }

    /**
     * The same drawable is passed for both Builder arguments.
     */
    private void initWatermark() {
        Watermark watermark = new Watermark.Builder(R.drawable.ic_water_mark, R.drawable.ic_water_mark).build();
        waterMarkController = new VideoWaterMarkController(context);
        waterMarkController.setWatermark(watermark);
    }

    /**
     * Uses the current native handle, creating a fresh one if none is held, and stops it once
     * startVideoTransCode returns.
     * Params and watermark are rebuilt only if they are null. The native result code is returned
     * unchanged.
     */
    public int transcode(String input, String output) {
        if (handle == 0) {
            initHandle();
        }

        if (null == transCodeParams) {
            initParams();
        }

        if (null == waterMarkController) {
            initWatermark();
        }

        transCodeParams.setInputPath(input);
        transCodeParams.setOutputPath(output);

        int result = BZMedia.startVideoTransCode(handle, transCodeParams, new BZMedia.OnVideoTransCodeListener() {
            @Override
            public int onTextureCallBack(int textureId, int width, int height, long time, long totalTime) {
                // Each frame's texture goes through the watermark controller, and the texture id
                // it returns is handed back to the native side.
                return waterMarkController.gl_process(textureId, width, height);
            }

            @Override
            public byte[] onPcmCallBack(byte[] bytes) {
                // Audio is disabled in the params, so PCM data is answered with an empty array.
                return new byte[0];
            }

            @Override
            public void videoTransCodeFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
                // The watermark's GL resources are released after the listener hears about the
                // finish.
                waterMarkController.gl_release();
            }

            @Override
            public void videoTransCodeProgress(float v) {
                if (listener != null) {
                    listener.onProgress(v);
                }
            }
        });
        BZMedia.stopVideoTransCode(handle);
        // Reset so the next transcode call initializes a new handle.
        handle = 0;
        return result;
    }

    /**
     * Set this before transcode to receive its progress and finish callbacks.
     */
    public void setListener(TranscodeListener l) {
        listener = l;
    }

    public interface TranscodeListener {
        void onFinish();

        void onProgress(float percent);
    }
}

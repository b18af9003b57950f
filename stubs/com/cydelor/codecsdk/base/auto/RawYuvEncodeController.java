// Stand-in for the native video encoder: writes each frame's raw YUV420p bytes to the save file.
package com.cydelor.codecsdk.base.auto;

import com.cydelor.codecsdk.base.asbtract.IEncodeController;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.param.EncodeParam;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RawYuvEncodeController implements IEncodeController {
    private OnEncoderListener listener;
    private EncodeParam param;
    private OutputStream out;

    @Override
    public int getCodecType() {
        return 2;
    }

    @Override
    public void setOnEncoderListener(OnEncoderListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare(EncodeParam param) {
        this.param = param;
        try {
            out = new FileOutputStream(param.savePath);
        } catch (IOException e) {
            out = null;
            if (listener != null) {
                listener.onEncodeError(e.getMessage());
            }
        }
    }

    @Override
    public void glInit() {
    }

    @Override
    public boolean addFrame(VideoFrame frame) {
        if (out == null || frame == null || frame.getData() == null) {
            return true;
        }
        try {
            out.write(frame.getData());
            return true;
        } catch (IOException e) {
            if (listener != null) {
                listener.onEncodeError(e.getMessage());
            }
            return true;
        }
    }

    @Override
    public void addAudioFrame(byte[] pcm, long ptsUs) {
    }

    @Override
    public void stopVideo() {
        if (out == null) {
            return;
        }
        try {
            out.close();
            if (listener != null) {
                listener.onEncodeFinish(param.savePath);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onEncodeError(e.getMessage());
            }
        }
        out = null;
    }

    @Override
    public void glUnInit() {
    }

    @Override
    public void destroy() {
        stopVideo();
    }
}

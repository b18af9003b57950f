/*
 * Declares a recorder's settings (surface view, maximum duration, watermark, listeners and
 * callback), its start, stop, finish and reset calls, and updateTexture, which receives each
 * rendered Texture with its size.
 */
package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.listener.OnRecordPCMListener;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

/** A video recorder fed with rendered textures. */
public interface IEncodeInterface {
    void init();

    boolean attachEdgeTime();

    void delVideo();

    void finish();

    long getMaxDuration();

    void release();

    void resetRecord();

    void setGLSurfaceView(GLSurfaceView surfaceView);

    void setMaxRecordDuration(long time);

    void setOnRecordPCMListener(OnRecordPCMListener listener);

    void setOnRecorderErrorListener(OnRecorderErrorListener listener);

    void setVideoRecorderCallBack(VideoRecorderCallBack callback);

    void setWaterMark(Watermark watermark);

    void startRecord(Context context, String videoPath, int rate);

    void stopRecord();

    /**
     * The audio bitrate is passed with each texture update, while startRecord takes only a path
     * and a rate.
     */
    void updateTexture(Context context, Texture texture, int width, int height, int audioBitrate);
}

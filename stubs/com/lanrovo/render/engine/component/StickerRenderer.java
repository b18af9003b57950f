// A stand-in for the native/GL render engine's sticker renderer: keeps the sticker's settings and frame state, draws nothing.
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.landmark.LandmarkProcessor;

public class StickerRenderer {
    private final Context context;
    private FBO fbo;
    private Texture input;
    private String stickerPath;
    private StickerConfigInfo config;
    private StickerAnimator.OnFinishListener finishListener;
    private int[] frameIndices = new int[0];
    private boolean playing = true;
    private boolean visible = true;
    private boolean trackingEnabled = true;
    private float intensity = 1f;
    private float saturation = 1f;
    private float progress;

    public StickerRenderer(Context context) {
        this.context = context;
    }

    /**
     * No file is read here: the config is made from the path plus "Config" and reports a plain
     * single-layer sticker.
     */
    public void setStickerPath(String path) {
        stickerPath = path;
        config = new StickerConfigInfo(context, path + "Config");
    }

    public StickerConfigInfo getStickerConfig() { return config; }
    public void setFbo(FBO fbo) { this.fbo = fbo; }
    public void setInputTexture(Texture texture) { input = texture; }
    /** Without a GL engine no sticker is drawn: true while there is an input to pass on. */
    public boolean draw() { return input != null; }
    /**
     * Hands back the input texture itself, so the output is always the input.
     */
    public Texture getOutputTexture() { return input; }
    public void setSize(int width, int height) { }
    public void setOnFinishListener(StickerAnimator.OnFinishListener listener) { finishListener = listener; }
    public void restart() { progress = 0; playing = true; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setTrackingEnabled(boolean enabled) { trackingEnabled = enabled; }
    public int[] getFrameIndices() { return frameIndices; }
    /**
     * Null becomes an empty array, so getFrameIndices never returns null.
     */
    public void setRenderIndices(int[] indices) { frameIndices = indices == null ? new int[0] : indices; }
    public void play() { playing = true; }
    public void pause() { playing = false; }
    public void reset() { progress = 0; }
    public void setIntensity(float intensity) { this.intensity = intensity; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public void setOriginFilterEnabled(boolean enabled) { }
    public void setFilter(String filterClassName, int blendType) { }
    public void setProgress(float progress) { this.progress = progress; }
    public void setLandmarks(float[][] faces, float[][] leftEye, float[][] rightEye, float[][] nose, float[][] mouth,
                             float[] rotate, int trackFaceNumber, int faceCount, int orientation, LandmarkProcessor processor) { }
    public void release() { input = null; fbo = null; }
}

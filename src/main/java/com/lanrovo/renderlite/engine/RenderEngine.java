/*
 * Declares the contract of the effect engine. It covers lifecycle calls, input setup (frame
 * source, source type, camera and content sizes), output access (texture, output size, readPixels)
 * and per-frame tracking data for faces, hair and hands. It also covers typed parameter blocks and
 * the state managers for group scenes, stickers and video overlays.
 */
package com.lanrovo.renderlite.engine;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.lanrovo.renderlite.constant.ScaleType;
import com.lanrovo.renderlite.groupScene.GroupSceneStateManager;
import com.lanrovo.renderlite.overlay.VideoDecodeProvider;
import com.lanrovo.renderlite.overlay.VideoOverlayStateManager;
import com.lanrovo.renderlite.param.HandParam;
import com.lanrovo.renderlite.param.ParamBase;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamHair;
import com.lanrovo.renderlite.param.ParamNormalizedFace;
import com.lanrovo.renderlite.source.FrameSource;
import com.lanrovo.renderlite.sticker.StickerStateManager;

/** The effect engine behind the render views. All calls but the setters run on the GL thread. */
public interface RenderEngine {
    void init();

    void setup();

    void refresh();

    void update();

    void render();

    void onPause();

    void release();

    void onDestroy();

    void destroy();

    /** 0: no input, 1: frames given as sources, 2: a camera SurfaceTexture. */
    int getInputMode();

    void setEngineMode(int engineMode);

    void setEngineFlag(int flag);

    boolean isUnsupported(int flag);

    void setAsyncMode(boolean async);

    void setDebugMode(boolean debug);

    void setLogLevel(int logLevel);

    /**
     * Any FrameSource is accepted, including a CameraFrame, which adds NV21 bytes, a rotation and
     * a mirror flag to the slot, texture and size fields.
     */
    void setSource(FrameSource source);

    /**
     * Takes the int code rather than the enum; SrcType.type() gives 0 for NONE, 1 for YUV and 2
     * for TEXTURE.
     */
    void setSrcType(int srcType);

    void setCameraSize(int width, int height);

    void setCameraFlag(int flag, boolean enable);

    void setContentSize(int width, int height);

    Point getContentSize();

    Point getOutputSize();

    int getOutputTexture();

    int getTextureId(int width, int height);

    void setViewport(int x, int y, int width, int height);

    /**
     * ScaleType offers FIT_CENTER, CENTER_CROP and FIT_XY.
     */
    void setRenderScaleType(ScaleType type);

    void setBgColor(int color);

    void setFrameTime(long time);

    void setPreviewEnabled(boolean enable);

    void setSaveMirror(boolean on);

    void setToolStep(int step, boolean enable);

    void setMaskAlpha(int maskId, float alpha);

    void setEffectPriority(int seq, int effectId);

    void setFaceInfo(ParamFace face);

    void setNormalizedFaceInfo(ParamNormalizedFace face);

    void setHairTrackInfo(ParamHair hair);

    void setHandInfo(HandParam hand);

    <T extends ParamBase> T getParam(int paramId);

    /**
     * Takes the ParamBase form. getParam, by contrast, lets the caller choose the subclass T, and
     * an erased generic return is cast at the call site. Asking for the wrong subclass therefore
     * fails with a ClassCastException where the result is assigned.
     */
    void setParamById(int paramId, ParamBase param);

    int[] getIntParams(int... keys);

    void setIntParams(int[] params);

    /**
     * VideoOverlayStateManager keys its providers by the same int layer.
     */
    void setVideoOverlayProvider(int layer, VideoDecodeProvider provider);

    GroupSceneStateManager getGroupSceneStateManager();

    StickerStateManager getStickerStateManager();

    VideoOverlayStateManager getVideoOverlayStateManager();

    /** Copies the last rendered frame into the bitmap. */
    void readPixels(Bitmap bitmap);
}

// A stand-in for the native effect engine (a GL renderer loaded over JNI), which cannot be had
// here. It keeps what it is given (sizes, sources, parameters, states) and draws no effect: the
// output is the input source texture at the content size; readPixels leaves the bitmap as it is.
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

import java.util.HashMap;
import java.util.Map;

public class StandInRenderEngine implements RenderEngine {
    private final GroupSceneStateManager groupScene = new GroupSceneStateManager();
    private final StickerStateManager stickers = new StickerStateManager();
    private final VideoOverlayStateManager overlays = new VideoOverlayStateManager();
    private final Map<Integer, ParamBase> params = new HashMap<>();
    private final Map<Integer, Integer> intParams = new HashMap<>();
    private final Point contentSize = new Point();
    private final Point outputSize = new Point();
    private FrameSource source;
    private int engineMode;
    private int inputMode;

    @Override public void init() { }
    @Override public void setup() { }
    @Override public void refresh() { }

    @Override
    public void update() {
        // The output size follows the content size only when update runs; before the first update,
        // getOutputSize gives 0 by 0.
        outputSize.set(contentSize.x, contentSize.y);
    }

    @Override public void render() { }
    @Override public void onPause() { }
    @Override public void release() { }

    @Override
    public void onDestroy() {
        overlays.releaseAll();
    }

    @Override
    public void destroy() {
        params.clear();
        stickers.clear();
        groupScene.clear();
    }

    @Override public int getInputMode() { return inputMode; }
    @Override public void setEngineMode(int engineMode) { this.engineMode = engineMode; }
    @Override public void setEngineFlag(int flag) { }
    @Override public boolean isUnsupported(int flag) { return true; }
    @Override public void setAsyncMode(boolean async) { }
    @Override public void setDebugMode(boolean debug) { }
    @Override public void setLogLevel(int logLevel) { }

    @Override
    public void setSource(FrameSource source) {
        this.source = source;
        // The source's size fills the content size only while its width is still 0, so an earlier
        // setContentSize or an earlier source keeps its size.
        if (source != null && source.size != null && contentSize.x == 0) {
            contentSize.set(source.size.x, source.size.y);
        }
    }

    @Override public void setSrcType(int srcType) { inputMode = srcType; }
    @Override public void setCameraSize(int width, int height) { }
    @Override public void setCameraFlag(int flag, boolean enable) { }
    @Override public void setContentSize(int width, int height) { contentSize.set(width, height); }
    @Override public Point getContentSize() { return new Point(contentSize); }
    @Override public Point getOutputSize() { return new Point(outputSize); }
    @Override public int getOutputTexture() { return source != null ? source.textureId : 0; }
    @Override public int getTextureId(int width, int height) { return 0; }
    @Override public void setViewport(int x, int y, int width, int height) { }
    @Override public void setRenderScaleType(ScaleType type) { }
    @Override public void setBgColor(int color) { }
    @Override public void setFrameTime(long time) { }
    @Override public void setPreviewEnabled(boolean enable) { }
    @Override public void setSaveMirror(boolean on) { }
    @Override public void setToolStep(int step, boolean enable) { }
    @Override public void setMaskAlpha(int maskId, float alpha) { }
    @Override public void setEffectPriority(int seq, int effectId) { }
    @Override public void setFaceInfo(ParamFace face) { }
    @Override public void setNormalizedFaceInfo(ParamNormalizedFace face) { }
    @Override public void setHairTrackInfo(ParamHair hair) { }
    @Override public void setHandInfo(HandParam hand) { }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ParamBase> T getParam(int paramId) {
        return (T) params.get(paramId);
    }

    @Override
    public void setParamById(int paramId, ParamBase param) {
        params.put(paramId, param);
    }

    @Override
    public int[] getIntParams(int... keys) {
        int[] out = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Integer v = intParams.get(keys[i]);
            // A key that was never set reads as 0.
            out[i] = v == null ? 0 : v;
        }
        return out;
    }

    /** Pairs of key and value. */
    @Override
    public void setIntParams(int[] pairs) {
        // A trailing entry with no partner is skipped; for example, {1, 5, 2} stores only key 1
        // with value 5.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            intParams.put(pairs[i], pairs[i + 1]);
        }
    }

    @Override
    public void setVideoOverlayProvider(int layer, VideoDecodeProvider provider) {
        overlays.setProvider(layer, provider);
    }

    @Override public GroupSceneStateManager getGroupSceneStateManager() { return groupScene; }
    @Override public StickerStateManager getStickerStateManager() { return stickers; }
    @Override public VideoOverlayStateManager getVideoOverlayStateManager() { return overlays; }
    @Override public void readPixels(Bitmap bitmap) { }
}

/*
 * Draws sticker overlays onto an input texture with up to four sticker renderers, in one of three
 * modes chosen by the loaded sticker config. In single mode one renderer draws straight into the
 * target framebuffer. In four-grid mode each renderer draws into a shared framebuffer and its
 * output is passed to a grid compositor as one cell. In pipeline mode the first renderer is
 * replaced by each stage's renderer when a frame counter reaches that stage's count. setSticker
 * loads the config, rebuilds the renderers, points the landmark processor at the config and
 * reports grid mode and a filter to the component listener; setters pass each value to every
 * non-null renderer.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.render.engine.landmark.LandmarkProcessor;
import com.lanrovo.render.engine.landmark.StickerCallback;
import com.lanrovo.render.engine.data.PipeLineInfo;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.program.GridCompositor;
import com.lanrovo.render.engine.program.RenderBuffer;
import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.RestoreUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class StickerMultiComponent extends BaseComponent {
    private static final String TAG = "y";
    /**
     * Four slots: all are filled in four-grid mode, only slot 0 in single and pipeline mode.
     * release() sets the array to null, after which every method that loops over renderers does
     * nothing.
     */
    private StickerRenderer[] renderers = new StickerRenderer[4];
    private GridCompositor gridTexture = null;
    /**
     * Intermediate framebuffer shared by the four grid renderers. It is created in setSticker only
     * for four-grid configs and released when a non-grid config is loaded, or in release().
     */
    private FBO fbo = null;
    private StickerCallback listener;
    private int width = 0;
    private int height = 0;
    /**
     * Path the caller last passed to setSticker, used to skip reloading the same non-empty path.
     */
    private String stickerPath = null;
    private StickerConfigInfo config = null;
    private LandmarkProcessor landmarkProcessor = null;
    /**
     * Counts calls to renderPipeLine. Each stage is loaded on the call where this equals its
     * condition count, and it goes back to 0 when the last stage finishes with repeat 0.
     */
    private int pipeLineFrame = 0;
    private PipeLineInfo[] pipeLineInfos = null;
    private String[] pipeLineStickerDirs = null;
    private RenderBuffer renderBuffer;
    private boolean originFilterEnabled = false;


    public StickerMultiComponent(Context context) {
        super(context, ComponentType.StickerMulti);
        initialize(context, false);
    }

    @Override
    public void initialize(Context context, boolean twoPass) {
        super.initialize(context, twoPass);
        landmarkProcessor = new LandmarkProcessor();
        // Only slot 0 gets a renderer up front; setSticker fills the other slots for four-grid
        // configs.
        renderers[0] = new StickerRenderer(context);
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        super.setTrackingEnabled(enabled);
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setTrackingEnabled(enabled);
                }
            }
        }

    }

    @Override
    public boolean isSeparateLayer() {
        return false;
    }

    @Override
    public boolean draw() {
        // Without a framebuffer to draw into and a texture to draw from, the frame reports
        // failure.
        if (targetFbo == null || inputTexture == null) {
            return false;
        }

        // Stage switching runs before drawing, so a renderer swapped in on this call is the one
        // drawn.
        if (config != null && config.isPipeLine() && pipeLineInfos != null) {
            renderPipeLine();
        }

        int w = inputTexture.getWidth();
        int h = inputTexture.getHeight();

        if (config != null && config.isFourGrid()) {
            // For each cell i, renderer i draws the input into the shared fbo at the input size,
            // and its output goes to the grid compositor as cell i while targetFbo is bound. The
            // method returns true after cell 3, and false at the first missing fbo or renderer or
            // failed draw.
            for (int i = 0; i < renderers.length; i++) {
                if (fbo == null || renderers[i] == null) {
                    return false;
                }

                // Every cell starts from the untouched input texture, not from the previous cell's
                // output.
                Texture outputTexture = inputTexture;
                if (renderers[i] != null) {
                    fbo.setTexSize(w, h);
                    renderers[i].setFbo(fbo);
                    renderers[i].setInputTexture(outputTexture);
                    if (!renderers[i].draw()) {
                        LogUtils.logError(TAG, "four grid draw failed!!!");
                        return false;
                    }

                    outputTexture = renderers[i].getOutputTexture();
                }

                if (gridTexture == null) {
                    gridTexture = new GridCompositor();
                }
                targetFbo.setTexSize(w, h);
                targetFbo.bindFrameBuffer();
                gridTexture.setTexture(outputTexture);
                gridTexture.setIndex(i);
                targetFbo.unbindFrameBuffer();

                // All four cells have been composed
                if (i == 3) {
                    return true;
                }
            }
            return false;
        } else {
            // Single and pipeline modes draw only slot 0, straight into targetFbo with no
            // intermediate framebuffer.
            if (renderers[0] != null) {
                Texture outputTexture = inputTexture;
                targetFbo.setTexSize(w, h);
                renderers[0].setFbo(targetFbo);
                renderers[0].setInputTexture(outputTexture);
                if (!renderers[0].draw()) {
                    LogUtils.logError(TAG, "single sticker draw failed!!!");
                    return false;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * For each stage whose count equals pipeLineFrame, slot 0 is released. If the stage has a
     * sticker dir, a new renderer is built with the stored size, the stage filter, visibility and
     * tracking, put in slot 0, and its config goes to the landmark processor. Example: with counts
     * 0 and 90, call 0 loads stage 0 and call 90 loads stage 1. The counter then goes up by one.
     */
    private void renderPipeLine() {
        for (int i = 0; i < pipeLineInfos.length; i++) {
            // Switch to the next pipeline stage once its frame count is reached
            if (pipeLineFrame == pipeLineInfos[i].conditionBean.count) {
                StickerRenderer renderer = renderers[0];
                if (renderer != null) {
                    renderer.release();
                    renderers[0] = null;
                }

                renderer = null;
                // A stage with no sticker dir leaves slot 0 null, so draw returns false until a
                // later stage loads.
                if (pipeLineStickerDirs != null && pipeLineStickerDirs.length > i) {
                    renderer = new StickerRenderer(context);
                    renderer.setSize(width, height);
                    renderer.setStickerPath(pipeLineStickerDirs[i]);
                    String[] stageFilters = config.getPipeLineFilters();
                    if (stageFilters != null && stageFilters.length > i) {
                        renderer.setFilter(stageFilters[i], 0);
                    }
                    renderer.setVisible(visible);
                    renderer.setTrackingEnabled(trackingEnabled);
                }

                if (renderer != null) {
                    final PipeLineInfo pipeLineInfo = config.getmPipeLineInfos()[i];

                    if (renderers[0] != null) {
                        renderers[0].release();
                    }

                    renderers[0] = renderer;

                    final int index = i;
                    // When a stage with repeat 0 finishes, the last stage sets the counter back to
                    // 0, so the stage with count 0, if any, loads again. Any other stage restarts
                    // whatever renderer is in slot 0 and replays until the counter reaches the
                    // next stage's count.
                    renderers[0].setOnFinishListener(new StickerAnimator.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            if (pipeLineInfo.conditionBean.repeat == 0) {
                                if (index == pipeLineInfos.length - 1) {
                                    pipeLineFrame = 0;
                                } else {
                                    renderers[0].restart();
                                }
                            }
                        }
                    });
                    landmarkProcessor.setSticker(renderers[0].getStickerConfig(), listener);
                }
            }
        }

        pipeLineFrame++;
    }


    /**
     * Passes the size to existing renderers and keeps it for renderers that setSticker and
     * renderPipeLine build later. The size is only stored while the renderers array exists.
     */
    public void setSize(int width, int height) {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setSize(width, height);
                }
            }
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setVisible(isVisible);
                }
            }
        }
    }


    @Override
    public void release() {
        // After this the renderers array is null, so setSticker's rebuild loop and every fan-out
        // method are skipped.
        if (fbo != null) {
            fbo.uninitFBO();
            fbo = null;
        }

        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].release();
                    renderers[i] = null;
                }
            }
            renderers = null;
        }

        if (gridTexture != null) {
            gridTexture.recycle();
            gridTexture = null;
        }

        if (renderBuffer != null) {
            renderBuffer.recycle();
            renderBuffer = null;
        }
    }

    public StickerConfigInfo getStickerConfig() {
        return config;
    }

    /**
     * Returns one row per slot and stops at the first empty slot, so later rows stay null. In
     * single mode, for example, the result is {row0, null, null, null}.
     */
    public int[][] getFrameIndices() {
        if (renderers != null) {
            int[][] indices = new int[renderers.length][];
            for (int i = 0; i < indices.length; i++) {
                if (renderers[i] == null) {
                    break;
                }
                indices[i] = renderers[i].getFrameIndices();
            }

            return indices;
        }

        return null;
    }

    public void play() {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].play();
                }
            }
        }
    }

    public void pause() {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].pause();
                }
            }
        }
    }

    public void reset() {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].reset();
                }
            }
        }
    }

    /**
     * Uses the origin filter when enabled, otherwise the name from RestoreUtil.getFilter. An empty
     * name sends a null filter.
     */
    private void applyDefaultFilter() {
        String filterName;
        if (originFilterEnabled) {
            filterName = "filters/origin/origin";
        } else {
            filterName = RestoreUtil.getFilter(context);
        }

        Filter f = null;
        if (!TextUtils.isEmpty(filterName)) {
            f = new Filter(context, filterName);
        }

        dispatchFilter(f, 0);
    }

    /**
     * Four-grid stickers send a null filter, because each cell renderer got its own filter in
     * setSticker. Other stickers use their filter class path through FilterMapHelper, or the same
     * default choice as applyDefaultFilter when the path is empty.
     */
    private void applyStickerFilter(StickerConfigInfo config) {
        if (config.isFourGrid()) {
            dispatchFilter(null, 0);
        } else {
            String path = config.getFilterClassName();
            Filter f = null;
            if (TextUtils.isEmpty(path)) {
                String filterName;
                if (originFilterEnabled) {
                    filterName = "filters/origin/origin";
                } else {
                    filterName = RestoreUtil.getFilter(context);
                }
                if (!TextUtils.isEmpty(filterName)) {
                    f = new Filter(context, filterName);
                }
            } else {
                f = FilterMapHelper.getInstance(context).getFilterByPath(path);
            }
            dispatchFilter(f, 0);
        }
    }

    public void setIntensity(float intensity) {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setIntensity(intensity);
                }
            }
        }
    }

    public void setSaturation(float saturation) {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setSaturation(saturation);
                }
            }
        }
    }

    private void dispatchFilter(Filter filter, int blendType) {
        if (componentListener != null) {
            componentListener.onFilterChanged(filter, blendType);
        }
    }

    /**
     * The flag is kept only while the renderers array exists; it decides which default filter the
     * next setSticker call picks.
     */
    public void setOriginFilterEnabled(boolean enabled) {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setOriginFilterEnabled(enabled);
                }
            }
            originFilterEnabled = enabled;
        }
    }


    /**
     * Loads a sticker config, or the built-in default bundle for a null or empty path, then
     * rebuilds the renderer slots for that config's mode and sends grid mode and a filter to the
     * component listener.
     */
    public void setSticker(String sticker, StickerCallback l) {
        // Only non-empty paths return early, so repeated null or empty calls reload the default
        // bundle each time.
        if (!TextUtils.isEmpty(sticker) && sticker.equals(stickerPath)) {
            return;
        }

        stickerPath = sticker;
        if (!TextUtils.isEmpty(sticker)) {
            config = new StickerConfigInfo(context, sticker + "/Scene/" + "Config");
        } else {
            // sticker is reassigned so the single-mode dir and the default-filter check below see
            // the bundle path, while stickerPath keeps the caller's value.
            sticker = "sticker/-1000.bundle";
            config = new StickerConfigInfo(context, sticker + "/Scene/" + "Config");
        }

        this.listener = l;
        landmarkProcessor.setSticker(config, l);
        String[] filterClassNames = null, stickerDirs = null;
        // 4 slots for grid configs, otherwise 1. In pipeline mode slot 0 is built from the first
        // stage dir until renderPipeLine swaps it.
        int renderCount = 1;
        if (config != null) {
            if (config.isFourGrid()) {
                renderCount = 4;
                filterClassNames = config.getFourGridsFilterClassName();
                stickerDirs = config.getFourGridsStickerDirs();
                if (fbo == null) {
                    fbo = new FBO();
                    fbo.initFBO();
                }
            } else {
                if (config.isPipeLine()) {
                    filterClassNames = config.getPipeLineFilters();
                    stickerDirs = config.getPipeLineStickerDirs();
                    pipeLineInfos = config.getmPipeLineInfos();
                    pipeLineStickerDirs = stickerDirs;
                } else {
                    stickerDirs = new String[]{sticker + "/Scene/"};
                    filterClassNames = new String[]{config.getFilterClassName()};
                }

                // Only four-grid drawing uses the shared framebuffer, so other configs free it.
                if (fbo != null) {
                    fbo.uninitFBO();
                    fbo = null;
                }
            }
        }

        // Slots below renderCount are released and rebuilt with the stored size, visibility and
        // tracking, and the rest are released. stickerDirs and filterClassNames need at least
        // renderCount entries.
        if (renderers != null && stickerDirs != null) {
            for (int i = 0; i < renderers.length; i++) {
                if (i < renderCount) {
                    if (renderers[i] != null) {
                        renderers[i].release();
                        renderers[i] = null;
                    }

                    renderers[i] = new StickerRenderer(context);
                    renderers[i].setSize(width, height);
                    renderers[i].setStickerPath(stickerDirs[i]);
                    renderers[i].setFilter(filterClassNames[i], 0);
                    renderers[i].setVisible(visible);
                    renderers[i].setTrackingEnabled(trackingEnabled);
                } else {
                    if (renderers[i] != null) {
                        renderers[i].release();
                        renderers[i] = null;
                    }
                }
            }
        }

        if (componentListener != null) {
            componentListener.onFourGridChanged(config.isFourGrid());
        }

        // Only the default bundle gets the default filter; every other sticker gets its own filter
        // choice.
        if (sticker.endsWith("sticker/-1000.bundle")) {
            applyDefaultFilter();
        } else {
            applyStickerFilter(config);
        }
    }

    /**
     * Reads indices[i] for each non-null slot, matching the row layout returned by
     * getFrameIndices.
     */
    public void setRenderIndices(int[][] indices) {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setRenderIndices(indices[i]);
                }
            }
        }
    }

    public void setProgress(float progress) {
        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setProgress(progress);
                }
            }
        }
    }

    public void setLandmarks(float[][] faces, float[][] leftEye, float[][] rightEye,
                             float[][] nose, float[][] mouth, float[] pointRotate,
                             int trackFaceNumber, int faceCount, int orientation) {

        // The processor gets the face points with the current visible and mirrored state before
        // the renderers, which receive the raw arrays together with this processor.
        landmarkProcessor.setLandmarks(faces, visible, mirrored);

        if (renderers != null && renderers.length > 0) {
            for (int i = 0; i < renderers.length; i++) {
                if (renderers[i] != null) {
                    renderers[i].setLandmarks(faces, leftEye, rightEye, nose, mouth, pointRotate, trackFaceNumber, faceCount, orientation, landmarkProcessor);
                }
            }
        }
    }
}

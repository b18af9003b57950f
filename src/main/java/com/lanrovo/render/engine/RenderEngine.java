/*
 * Runs an image through an ordered list of processing components and exposes setters that forward
 * settings to the component of a given type. An input is loaded as a bitmap, a byte frame, or
 * camera and face data, and that call also fixes the working size. renderFrame then walks the
 * components sorted by their order. Each component renders into one of a pair of ping-pong FBOs,
 * and its output texture becomes the next component's input. The result is kept in outputTexture,
 * which drawToScreen draws and the readback methods copy into a bitmap. Most list operations do
 * nothing while componentsEnabled is false, and render checkpoints wake a thread waiting on the
 * optional lock.
 */
package com.lanrovo.render.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.component.BaseComponent;
import com.lanrovo.render.engine.component.BrightnessComponent;
import com.lanrovo.render.engine.component.ComponentFactory;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.ColorAdjustComponent;
import com.lanrovo.render.engine.component.CPUBeautyComponent;
import com.lanrovo.render.engine.component.CopyLayerComponent;
import com.lanrovo.render.engine.component.CropComponent;
import com.lanrovo.render.engine.component.FaceDeformComponent;
import com.lanrovo.render.engine.component.FacialMakeupComponent;
import com.lanrovo.render.engine.component.FacialShapeComponent;
import com.lanrovo.render.engine.component.FilterComponent;
import com.lanrovo.render.engine.component.FrameEffectComponent;
import com.lanrovo.render.engine.component.GLBeautyComponent;
import com.lanrovo.render.engine.component.MaskMixComponent;
import com.lanrovo.render.engine.component.NV21ConvertComponent;
import com.lanrovo.render.engine.component.RotateComponent;
import com.lanrovo.render.engine.component.StickerMultiComponent;
import com.lanrovo.render.engine.component.WatermarkComponent;
import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.renderer.FilterRenderer;
import com.lanrovo.render.engine.renderer.TextureRenderer;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Also acts as the listener that components call back into, through setFilterOverride and
 * setFilterSuppressed.
 */
public class RenderEngine implements BaseComponent.ComponentListener {
    private Context context = null;

    protected Texture sourceTexture = null;
    protected Texture outputTexture = null;
    /**
     * Draws outputTexture unchanged in drawToScreen; it is recycled and nulled by release.
     */
    private TextureRenderer passThroughRenderer = null;

    /**
     * Two pairs of FBOs. Pair 0 is sized to the input, and pair 1 is sized with width and height
     * swapped, for use after a 90 or 270 degree rotation. Within a pair, renderFrame alternates
     * between the two buffers.
     */
    private FBO[][] fboPool = null;

    private List<BaseComponent> components;
    /**
     * Written by setSwapSize, which renderFrame calls with the negation of its flip argument. When
     * true, pair 1 is used after quarter-turn rotations. When false, each FBO is resized to the
     * current texture before use.
     */
    private boolean flipEnabled = true;
    /**
     * Passed to every component each frame. loadFrameWithStrength also requires it before taking
     * the strength-aware load path.
     */
    private boolean flipInput = true;

    /**
     * True for rotations of 0 or 180 and false otherwise; it is pushed to components as their
     * upright flag.
     */
    private boolean uprightOrientation = true;
    /**
     * Set by setOrientation. When true, setCropRect mirrors the crop rectangle horizontally.
     */
    private boolean mirrored;

    /**
     * Fixed at construction. Only with this set can a loaded frame be given the beauty strength
     * directly.
     */
    private boolean useCpuPath = false;

    /**
     * Optional monitor supplied by the caller; notifyWaiter wakes one thread waiting on it.
     */
    private Object lock = null;

    /**
     * Size of the current input. renderFrame refuses to render when either dimension is 0.
     */
    private int textureWidth;
    private int textureHeight;

    /**
     * Default strength used by loadFrame. It is updated by setBeautyStrength and applyBeautyLevel.
     */
    private float beautyStrength = 0.0f;

    /**
     * Index in the list where addComponent last appended, taken before re-sorting. releaseSticker
     * checks it is in range before decrementing the copy-layer count.
     */
    int currentIndex = -1;
    /**
     * Copy layer count
     */
    int pendingOverlays = 0;

    /**
     * Working copy reused by setCropRect, so the caller's RectF is never changed by the mirroring.
     */
    private RectF cropRect = new RectF();

    /**
     * While true, refreshFilterOrder(false) leaves the filter's order where it is instead of
     * restoring its default.
     */
    private boolean filterSuppressed = false;

    /**
     * Gates almost every operation on the component list. It is false after an empty or null type
     * array and after clearComponents.
     */
    private boolean componentsEnabled = false;

    /**
     * Builds the FBO pool, creates the components, registers this engine as their listener and
     * puts the filter at its order. Only components existing at this point get the listener; copy,
     * rotate and watermark components added later do not.
     */
    public RenderEngine(Context context, ComponentType[] componentTypes, boolean cpuFlag) {
        this.context = context;
        this.useCpuPath = cpuFlag;

        fboPool = new FBO[2][];
        for (int i = 0; i < fboPool.length; i++) {
            fboPool[i] = new FBO[2];
            for (int j = 0; j < 2; j++) {
                fboPool[i][j] = new FBO();
                fboPool[i][j].initFBO();
            }
        }

        // Must run before notifyComponents, which only reaches components already in the list.
        setComponentTypes(componentTypes);
        notifyComponents(this);

        passThroughRenderer = new TextureRenderer();

        // false means the filter goes back to its type's default order, unless the current filter
        // is a mirror filter or filtering is suppressed.
        refreshFilterOrder(false);
    }

    private StickerConfigInfo getStickerConfig() {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        return component != null ? component.getStickerConfig() : null;
    }

    /**
     * Sorts ascending by getOrder, so lower orders render first. Collections.sort is stable, so
     * components with equal orders keep their insertion order.
     */
    private void sortComponents() {
        if (components == null) return;
        Collections.sort(components, new Comparator<BaseComponent>() {
            @Override
            public int compare(BaseComponent d1, BaseComponent d2) {
                return d1.getOrder() - d2.getOrder();
            }
        });
    }

    /**
     * Called after a view-size change so that the beauty and sticker components can rebuild
     * whatever depends on size.
     */
    private void refreshEffects() {
        GLBeautyComponent glBeautyComponent = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (glBeautyComponent != null) {
            glBeautyComponent.refresh();
        }

        StickerMultiComponent stickerMultiComponent = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (stickerMultiComponent != null) {
            stickerMultiComponent.refresh();
        }
    }

    public void setLock(Object lock) {
        this.lock = lock;
    }

    /**
     * Quarter turns, such as 90 or 270, clear the upright flag, while 0 and 180 set it. The flag
     * goes to every component, and the raw rotation goes to the filter.
     */
    public void setRotation(int rotation) {
        if (rotation == 0 || rotation == 180) {
            uprightOrientation = true;
        } else {
            uprightOrientation = false;
        }
        setMirrorAll(uprightOrientation);

        FilterComponent filterComponent = (FilterComponent) getComponent(ComponentType.Filter);
        if (filterComponent != null) {
            filterComponent.setRotation(rotation);
        }
    }

    /**
     * A null bitmap is ignored. The texture object is reused across loads, and the working size
     * comes from the bitmap.
     */
    public void loadSourceBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        if (sourceTexture == null) {
            sourceTexture = new Texture();
        }
        sourceTexture.load(bitmap);
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();
    }

    public Filter getFilter() {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        return (component != null ? component.getFilter() : null);
    }

    public void setExposure(float exposure) {
        BrightnessComponent component = (BrightnessComponent) getComponent(ComponentType.Brightness);
        if (component != null) {
            component.setExposure(exposure);
        }
    }

    public void setContrast(float level) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setContrast(level);
        }
    }

    public void setSaturation(float saturation) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setSaturation(saturation);
        }
    }

    public void setFilterStrength(float strength) {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setStrength(strength);
        }
    }

    public void setTemperature(float temperature) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setTemperature(temperature);
        }
    }

    /**
     * With force, the filter is moved to one past the sticker's default order so that it renders
     * right after the sticker. Without force, its default order is restored only if the current
     * filter is not a mirror filter and filtering is not suppressed. For example, if
     * StickerMulti's order is 7, force gives the filter order 8.
     */
    public void refreshFilterOrder(boolean force) {
        if (force) {
            setComponentOrder(ComponentType.Filter, ComponentType.StickerMulti.order() + 1);
            return;
        }

        Filter curFilter = getFilter();
        if (!isMirrorFilter(curFilter) && !filterSuppressed) {
            setComponentOrder(ComponentType.Filter, ComponentType.Filter.order());
        }
    }

    /**
     * Releases the sticker content, then lowers the copy-layer count when the last added index
     * still lies inside the list.
     */
    public void releaseSticker() {
        StickerMultiComponent stickerMultiComponent = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (stickerMultiComponent != null) {
            stickerMultiComponent.releaseSticker();
        }

        if (!componentsEnabled) return;

        if (components != null && (currentIndex >= 0 && components.size() > currentIndex)) {
            pendingOverlays--;
        }
    }

    /**
     * On success renderFrame has already set outputTexture; this assignment also covers the case
     * where the source texture is returned unprocessed. A null result leaves the previous
     * outputTexture in place.
     */
    public Texture renderToTexture() {
        Texture result = renderFrame(true);
        if (result == null) {
            return null;
        }
        outputTexture = result;
        return outputTexture;
    }

    /**
     * Frees the GL objects in turn: the pass-through renderer, all four FBOs, the source texture,
     * and then every component through clearComponents. fboPool becomes null, so rendering after
     * this is not possible.
     */
    public void release() {
        if (passThroughRenderer != null) {
            passThroughRenderer.recycle();
            passThroughRenderer = null;
        }

        for (FBO[] fbos : fboPool) {
            for (FBO fbo : fbos) {
                fbo.uninitFBO();
            }
        }
        fboPool = null;

        if (sourceTexture != null) {
            sourceTexture.recycle();
            sourceTexture = null;
        }

        clearComponents();
    }

    public void setBrightnessContrast(float strength) {
        BrightnessComponent brightnessComponent = (BrightnessComponent) getComponent(ComponentType.Brightness);
        if (brightnessComponent != null) {
            brightnessComponent.setContrast(strength);
        }
    }

    public void setBeautySmooth(float stress) {
        GLBeautyComponent component = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (component != null) {
            component.setWhiteStrength(stress);
        }
    }

    public void removeWatermark() {
        if (!componentsEnabled) return;
        removeComponentsOfType(ComponentType.WaterMark);
    }

    public void setStickerAlpha(float alpha) {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setAlpha(alpha);
        }
    }

    /**
     * A filter counts as a mirror filter when its root path ends with "mirror-l" or with any entry
     * of the factory's video magic filter list. A null filter or root counts as not a mirror.
     */
    private boolean isMirrorFilter(Filter curFilter) {
        if (curFilter == null || curFilter.mRoot == null) return false;

        if (curFilter.mRoot.endsWith("mirror-l")) {
            return true;
        }
        for (String sFilter : FilterProgramFactory.videoMagicFilterList) {
            if (curFilter.mRoot.endsWith(sFilter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts first so that the last element is the component with the highest order.
     */
    private BaseComponent getLastComponent() {
        if (!componentsEnabled) return null;

        sortComponents();
        return components.get(components.size() - 1);
    }

    public void setBrightness(float level) {
        BrightnessComponent component = (BrightnessComponent) getComponent(ComponentType.Brightness);
        if (component != null) {
            component.setBrightness(level);
        }
    }

    public int getFrameEffectType() {
        FrameEffectComponent component = (FrameEffectComponent) getComponent(ComponentType.FrameEffect);
        return component != null ? component.getFrameType() : 0;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public float[] getFilterMatrix() {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        return (component != null ? component.getMatrix() : null);
    }

    public List<BaseComponent> getComponents() {
        return components;
    }

    public void setSharpness(float strength) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setSharpness(strength);
        }
    }

    /**
     * Releases each component before dropping the list, then marks the engine as having no
     * components.
     */
    public void clearComponents() {
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                components.get(i).release();
            }
            components = null;
        }
        componentsEnabled = false;
    }

    /**
     * Only a loaded sticker whose configuration says it is a particle sticker is advanced.
     */
    public void updateParticleSticker() {
        StickerConfigInfo stickerConfigInfo = getStickerConfig();
        if (stickerConfigInfo == null || !stickerConfigInfo.isParticleSticker()) return;

        StickerMultiComponent multiComponent = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (multiComponent != null) {
            multiComponent.updateParticle();
        }
    }

    public void setVignette(float radius) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setVignette(radius);
        }
    }

    public void setStickerScale(float scale) {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setScale(scale);
        }
    }

    public void setFlipInput(boolean flipInput) {
        this.flipInput = flipInput;
    }

    /**
     * Despite the parameter name, this sets each component's upright flag.
     */
    public void setMirrorAll(boolean mirror) {
        if (!componentsEnabled) return;
        for (BaseComponent component : components) {
            component.setUpright(mirror);
        }
    }

    /**
     * The flag is stored even while components are disabled, so renderFrame still sees it.
     */
    public void setSwapSize(boolean swapSize) {
        flipEnabled = swapSize;
        if (!componentsEnabled) return;

        for (BaseComponent component : components) {
            component.setSwapSize(swapSize);
        }
    }

    public boolean isFrameEffectEnabled() {
        FrameEffectComponent component = (FrameEffectComponent) getComponent(ComponentType.FrameEffect);
        return component != null && component.isEnabled();
    }

    /**
     * Used by addComponent to reject a component whose order is already taken.
     */
    private boolean hasComponentWithOrder(int order) {
        if (!componentsEnabled) return false;
        for (BaseComponent component : components) {
            if (component.getOrder() == order) return true;
        }
        return false;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        MaskMixComponent component = (MaskMixComponent) getComponent(ComponentType.MaskMix);
        if (component != null) {
            component.setMask(maskBitmap);
        }
    }

    /**
     * Forwards the value to each component's mirrored setting.
     */
    public void setComponentsVisible(boolean visible) {
        if (!componentsEnabled) return;

        for (BaseComponent component : components) {
            component.setMirrored(visible);
        }
    }

    /**
     * notify wakes at most one waiting thread. Nothing happens if no lock was set.
     */
    private void notifyWaiter(String message) {
        if (lock != null) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Sends the size to the beauty and sticker components, then asks both to refresh.
     */
    public void setViewSize(int width, int height) {
        GLBeautyComponent glBeautyComponent = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (glBeautyComponent != null) {
            glBeautyComponent.setViewSize(width, height);
        }

        StickerMultiComponent stickerMultiComponent = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (stickerMultiComponent != null) {
            stickerMultiComponent.setViewSize(width, height);
        }

        refreshEffects();
    }

    /**
     * Runs the pipeline once and returns the last texture produced. It returns null when the size
     * is 0 or a notifying component fails, and the source texture unprocessed when no components
     * are enabled.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public Texture renderFrame(boolean flip) {
        // flip true clears flipEnabled, so every FBO is resized per component. flip false uses the
        // fixed, swapped-size pair 1 after quarter turns.
        setSwapSize(!flip);

        int textureWidth = this.textureWidth;
        int textureHeight = this.textureHeight;

        if (textureWidth == 0 || textureHeight == 0) {
            notifyWaiter(" size 0");
            return null;
        }

        Texture texture = sourceTexture;
        List<BaseComponent> components = componentsEnabled ? getComponents() : null;
        if (components == null) {
            notifyWaiter("component null");
            return texture;
        }
        // Both pairs hold 2 FBOs, so fboCount is 2 whichever pair is active.
        FBO[] fbos = fboPool[0];

        final int fboCount = fbos.length;
        for (int k = 0; k < 2; k++) {
            fboPool[0][k].setTexSize(textureWidth, textureHeight);
        }
        // Pair 1 gets transposed sizes. For example, a 1280x720 input gives pair 1 a size of
        // 720x1280, ready for output rotated by 90 degrees.
        if (flipEnabled) {
            for (int k = 0; k < 2; k++) {
                fboPool[1][k].setTexSize(textureHeight, textureWidth);
            }
        }
        boolean bResult = false;
        int fboIndex = 0;
        int pingPongIndex = 0;
        for (int i = 0; i < components.size(); i++) {
            // Keeps the index within the pair, so it alternates 0, 1, 0, ... across components
            // that produce output.
            fboIndex = fboIndex % fboCount;
            BaseComponent component = components.get(i);
            if (flipEnabled) {
                if (component instanceof RotateComponent) {
                    RotateComponent rotateComponent = (RotateComponent) component;
                    int angle = rotateComponent.getRotation();
                    // Only a remainder of exactly 90 switches pairs. For example, 90 % 180 and 270
                    // % 180 both give 90 and switch, while 180 gives 0 and does not. Two such
                    // rotations switch back to pair 0.
                    if (angle % 180 == 90) {
                        pingPongIndex++;
                        pingPongIndex = pingPongIndex % 2;
                        fbos = fboPool[pingPongIndex];
                    }
                }
            } else {
                // Without the swapped pair, the target FBO follows the size of the previous
                // output, which may have changed after a rotate or crop.
                fbos[fboIndex].setTexSize(textureWidth, textureHeight);
            }
            component.setFlipInput(flipInput);
            component.setFBO(fbos[fboIndex]);
            component.setInputTexture(texture);
            // Deformation uses the landmark points already reshaped by the facial shape component,
            // wrapped as a single face, with the other face fields null.
            if (component instanceof FaceDeformComponent) {
                FacialShapeComponent facialShapeComponent = (FacialShapeComponent) getComponent(ComponentType.FacialShape);
                if (facialShapeComponent != null) {
                    float[] allPointsAfterDeform = facialShapeComponent.getDeformedPoints();
                    if (allPointsAfterDeform != null) {
                        ((FaceDeformComponent) component).setFaceData(new float[][]{allPointsAfterDeform}, null, null,
                                null, null, null, 0, textureWidth, textureHeight);
                    }
                }
            }
            bResult = component.render();
            // A notifying component that fails aborts the frame, but the waiter is woken first so
            // that it does not block.
            if (component.shouldNotify() && !bResult) {
                notifyWaiter("bResult false");
                return null;
            }

            if (component.shouldNotify()) {
                notifyWaiter("normal");
            }

            // Only a component that succeeded and produced a texture becomes the next input and
            // advances the FBO. A skipped component leaves the texture, the size and the FBO index
            // unchanged.
            if (bResult && component.getOutputTexture() != null) {
                texture = component.getOutputTexture();
                textureWidth = texture.getWidth();
                textureHeight = texture.getHeight();
                fboIndex++;
            }

        }
        outputTexture = texture;
        // Leaves blending off for whatever draws next.
        GLES20.glDisable(GLES20.GL_BLEND);
        return texture;
    }

    public void setColorAdjust(float strength) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setTint(strength);
        }
    }

    /**
     * Forwards the mirror flag to the filter component only.
     */
    public void setFilterMirror(boolean mirror) {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setMirror(mirror);
        }
    }

    public void setHueShift(float shift) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setHueShift(shift);
        }
    }

    /**
     * Gives the same mirror flag to the sticker, beauty and facial shape components.
     */
    public void setFaceEffectsEnabled(boolean faceEffectsEnabled) {
        StickerMultiComponent stickerComponent = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (stickerComponent != null) {
            stickerComponent.setMirror(faceEffectsEnabled);
        }

        GLBeautyComponent beautyComponent = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (beautyComponent != null) {
            beautyComponent.setMirror(faceEffectsEnabled);
        }

        FacialShapeComponent shapeComponent = (FacialShapeComponent) getComponent(ComponentType.FacialShape);
        if (shapeComponent != null) {
            shapeComponent.setMirror(faceEffectsEnabled);
        }
    }

    /**
     * Compares by identity and removes every occurrence. The component is not released.
     */
    private void detachComponent(BaseComponent baseComponent) {
        if (!componentsEnabled) return;

        ListIterator<BaseComponent> iterator = components.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next() == baseComponent) {
                iterator.remove();
            }
        }
    }

    /**
     * Renders into a temporary FBO the size of maskBitmap and reads the pixels back into that same
     * bitmap. It returns the bitmap's size, or (0, 0) when nothing has been rendered yet.
     */
    public Point blendAndReadPixels(Bitmap maskBitmap) {
        if (this.outputTexture == null) return new Point(0, 0);

        int maskWidth = maskBitmap.getWidth();
        int maskHeight = maskBitmap.getHeight();

        String vertexShader = "" +
                "attribute vec4 aPosition;" +
                "attribute vec2 aTextureCoord;" +
                "varying vec2 vTextureCoord;" +
                "void main() {" +
                "    gl_Position = aPosition;" +
                "    vTextureCoord = aTextureCoord;" +
                "}";

        // The sampler named texture1 holds the source and the sampler named texture holds the
        // effect. Where the source's alpha exceeds 0.01, the result is mix(orig, effect, alpha).
        // For example, alpha 0.6 gives 0.4 of orig plus 0.6 of effect. Alpha 0.005 gives
        // transparent black.
        String fragment = "" +
                "precision mediump float;\n" +
                "\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D texture;\n" +
                "uniform sampler2D texture1;\n" +
                "uniform float fpercent;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 orig = texture2D (texture1,vTextureCoord);\n" +
                "    vec4 effect = texture2D (texture,vTextureCoord);\n" +
                "    if(orig.a>0.01) {\n" +
                "        gl_FragColor = mix(orig, effect, orig.a);\n" +
                "    } else {\n" +
                "        gl_FragColor = vec4(0.0);\n" +
                "    }\n" +
                "}";

        FilterRenderer renderer = new FilterRenderer(new Filter(context, vertexShader, fragment));
        FBO fbo = new FBO();
        fbo.initFBO();
        fbo.setTexSize(maskWidth, maskHeight);
        fbo.bindFrameBuffer();
        renderer.setTexture(this.outputTexture);
        // Binds the source texture to the shader's texture1 sampler.
        renderer.setUniformTexture("texture1", this.sourceTexture);
        renderer.draw();
        // Reads from the temporary FBO, which is still bound, so the unbind comes after the read.
        ShaderUtil.glReadPixelsToBitmap(maskBitmap);
        ShaderUtil.checkGlError("glReadPixelsToBitmap");
        fbo.unbindFrameBuffer();
        fbo.uninitFBO();
        renderer.recycle();

        return new Point(maskWidth, maskHeight);
    }

    public void loadFrame(byte[] frame) {
        loadFrameWithStrength(frame, beautyStrength);
    }

    /**
     * The strength-aware load is used only on the CPU path, with flipInput set and a strength
     * above 0.01. For example, 0.005 takes the plain load. The size comes from the texture after
     * loading.
     */
    public void loadFrameWithStrength(byte[] frame, float strength) {
        if (sourceTexture == null) {
            sourceTexture = new Texture();
        }
        if (strength > 0.01f && flipInput && useCpuPath) {
            sourceTexture.load(frame, strength);
        } else {
            sourceTexture.load(frame);
        }
        textureWidth = sourceTexture.getWidth();
        textureHeight = sourceTexture.getHeight();
    }

    /**
     * Sets highlights on the ColorAdjust component.
     */
    public void setHighlight(float val) {
        ColorAdjustComponent component = (ColorAdjustComponent) getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setHighlights(val);
        }
    }

    public void setComponentsLayer(int layer) {
        if (!componentsEnabled) return;
        for (BaseComponent component : components) {
            component.setLayer(layer);
        }
    }

    /**
     * Drops the source texture, so the bytes reach the pipeline only through the beauty and NV21
     * components given them below. The working size is taken from the arguments.
     */
    public void updateCameraFrame(byte[] yuv420sp, int width, int height) {
        if (sourceTexture != null) {
            sourceTexture.recycle();
            sourceTexture = null;
        }

        GLBeautyComponent glBeautyComponent = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (glBeautyComponent != null) {
            glBeautyComponent.setFrameData(yuv420sp, width, height, null);
        }

        CPUBeautyComponent cpuBeautyComponent = (CPUBeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (cpuBeautyComponent != null) {
            cpuBeautyComponent.setFrameData(yuv420sp, width, height, null);
        }

        NV21ConvertComponent nv21ConvertComponent = (NV21ConvertComponent) getComponent(ComponentType.NV21Convertor);
        if (nv21ConvertComponent != null) {
            nv21ConvertComponent.setFrameData(yuv420sp, width, height);
        }

        textureWidth = width;
        textureHeight = height;
    }

    /**
     * Also stored as the default for loadFrame.
     */
    public void setBeautyStrength(float strength) {
        beautyStrength = strength;
        GLBeautyComponent component = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (component != null) {
            component.setBeautyStrength(strength);
        }

        CPUBeautyComponent cpuBeautyComponent = (CPUBeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (cpuBeautyComponent != null) {
            cpuBeautyComponent.setBeautyStrength(strength);
        }
    }

    /**
     * The source texture and size are reset only when frame bytes are given. With null bytes, only
     * the face and landmark data are pushed, and the components still receive the null buffer.
     */
    public void updateFaceData(byte[] yuv420sp, int width, int height, float[][] faceLandmarkPoints,
                               float[][] faceTrackingRotate, float[][] faceDetectionLeftTop, float[][] faceDetectionRightBottom,
                               float[][] eyeCenterPoints, float[] handKeyPoint, int faceCount) {
        if (yuv420sp != null) {
            if (sourceTexture != null) {
                sourceTexture.recycle();
                sourceTexture = null;
            }
            textureWidth = width;
            textureHeight = height;
        }

        GLBeautyComponent glBeautyComponent = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (glBeautyComponent != null) {
            glBeautyComponent.setFrameData(yuv420sp, width, height, faceLandmarkPoints);
        }

        FacialShapeComponent facialShapeComponent = (FacialShapeComponent) getComponent(ComponentType.FacialShape);
        if (facialShapeComponent != null) {
            facialShapeComponent.setFacePoints(faceLandmarkPoints);
        }

        FacialMakeupComponent facialMakeupComponent = (FacialMakeupComponent) getComponent(ComponentType.FacialMakeup);
        if (facialMakeupComponent != null) {
            facialMakeupComponent.setFacePoints(faceLandmarkPoints);
        }

        CPUBeautyComponent cpuBeautyComponent = (CPUBeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (cpuBeautyComponent != null) {
            cpuBeautyComponent.setFrameData(yuv420sp, width, height, faceLandmarkPoints);
        }

        NV21ConvertComponent nv21ConvertComponent = (NV21ConvertComponent) getComponent(ComponentType.NV21Convertor);
        if (nv21ConvertComponent != null) {
            nv21ConvertComponent.setFrameData(yuv420sp, width, height);
        }

        StickerMultiComponent stickerMultiComponent = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (stickerMultiComponent != null) {
            // The sticker uses the given frame size, unlike updateStickerData, which uses the
            // stored texture size.
            stickerMultiComponent.setLandmarks(faceLandmarkPoints, faceTrackingRotate, faceDetectionLeftTop,
                    faceDetectionRightBottom, eyeCenterPoints, handKeyPoint, faceCount, width, height);
        }
    }

    /**
     * Adds a copy layer after the last component. It returns null when components are disabled,
     * when force is true, or when a copy layer is already pending.
     */
    public CopyLayerComponent addCopyLayer(boolean force) {
        BaseComponent lastComponent = getLastComponent();
        if (lastComponent == null) {
            return null;
        }

        if (force || pendingOverlays != 0) {
            return null;
        }

        CopyLayerComponent copyLayerComponent = new CopyLayerComponent(context);

        // A trailing watermark keeps the final position. For example, a watermark at order 10
        // moves to 11 and the copy takes 10; otherwise the copy gets one more than the last order.
        if (lastComponent instanceof WatermarkComponent) {
            copyLayerComponent.setOrder(lastComponent.getOrder());
            lastComponent.setOrder(lastComponent.getOrder() + 1);
        } else {
            copyLayerComponent.setOrder(lastComponent.getOrder() + 1);
        }

        copyLayerComponent.setMirror(true);
        addComponent(copyLayerComponent);
        // Synchronized on this, the same monitor as removeCopyLayer and setCropRect.
        synchronized (this) {
            pendingOverlays++;
        }
        return copyLayerComponent;
    }

    /**
     * Ignores anything that is not a copy layer. Removal resets the pending count to 0 without
     * releasing the component.
     */
    public void removeCopyLayer(BaseComponent component) {
        if (component == null) {
            return;
        }
        if (!(component instanceof CopyLayerComponent)) {
            return;
        }

        detachComponent(component);
        synchronized (this) {
            pendingOverlays = 0;
        }
    }

    public RectF getFilterCropRect() {
        FilterComponent filterComponent = (FilterComponent) getComponent(ComponentType.Filter);
        return filterComponent != null ? filterComponent.getCropRect() : null;
    }

    public void setStickerFade(float fade) {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setFade(fade);
        }
    }

    /**
     * Landmarks are paired with the size of the last loaded input.
     */
    public void updateStickerData(float[][] faceLandmarkPoints, float[][] faceTrackingRotate, float[][]
            faceDetectionLeftTop, float[][] faceDetectionRightBottom, float[][] eyeCenterPoints,
                                  float[] handKeyPoint, int faceCount) {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setLandmarks(faceLandmarkPoints, faceTrackingRotate, faceDetectionLeftTop,
                    faceDetectionRightBottom, eyeCenterPoints, handKeyPoint, faceCount, textureWidth, textureHeight);
        }
    }

    public void setFrameEffectType(int type) {
        FrameEffectComponent component = (FrameEffectComponent) getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setFrameType(type);
        }
    }

    /**
     * Copies outputTexture through an empty filter into a temporary FBO the size of outputBitmap,
     * reads it into that bitmap and returns its size. It returns (0, 0) if nothing has been
     * rendered.
     */
    public Point readbackFiltered(Bitmap outputBitmap) {
        if (outputTexture == null) return new Point(0, 0);

        int width = outputBitmap.getWidth();
        int height = outputBitmap.getHeight();
        FilterRenderer renderer = new FilterRenderer(FilterUtil.getEmptyFilter());
        FBO fbo = new FBO();
        fbo.initFBO();
        fbo.setTexSize(width, height);
        fbo.bindFrameBuffer();
        renderer.setTexture(outputTexture);
        renderer.draw();
        ShaderUtil.glReadPixelsToBitmap(outputBitmap);
        ShaderUtil.checkGlError("glReadPixelsToBitmap");
        fbo.unbindFrameBuffer();
        fbo.uninitFBO();
        renderer.recycle();

        return new Point(width, height);
    }

    /**
     * A non-null filter also repositions the filter component: right after the sticker for mirror
     * filters, otherwise at its default order if filtering is not suppressed.
     */
    public void setFilterWithStrength(Filter filter, int strength) {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setFilter(filter, strength);
        }
        if (filter != null) {
            refreshFilterOrder(isMirrorFilter(filter));
        }
    }

    // ////////////////////////////////////////////////////////////Component
    public void addComponent(BaseComponent baseComponent) {
        // A component whose order is already taken is silently dropped. Otherwise it is appended,
        // recorded as currentIndex and the list is re-sorted.
        if (!componentsEnabled) return;

        if (hasComponentWithOrder(baseComponent.getOrder())) {
            return;
        }

        components.add(baseComponent);
        currentIndex = components.size() - 1;

        sortComponents();
    }

    public int[][] getStickerPoints() {
        StickerMultiComponent component = ((StickerMultiComponent) getComponent(ComponentType.StickerMulti));
        return component != null ? component.getPoints() : null;
    }

    public void setWatermark(Watermark watermark) {
        WatermarkComponent waterMarkComponent = (WatermarkComponent) getComponent(ComponentType.WaterMark);
        if (waterMarkComponent != null) {
            waterMarkComponent.setWatermark(watermark);
        }
    }

    /**
     * Removes every component of the given type without releasing it.
     */
    private void removeComponentsOfType(ComponentType type) {
        if (!componentsEnabled) return;

        ListIterator<BaseComponent> iterator = components.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == type) {
                iterator.remove();
            }
        }
    }

    /**
     * Draws into whatever framebuffer is currently bound; nothing is drawn before the first
     * successful render.
     */
    public void drawToScreen() {
        if (outputTexture == null) return;

        passThroughRenderer.setTexture(outputTexture);
        passThroughRenderer.draw();
    }

    /**
     * Spreads one level object over the beauty, CPU beauty, shape and makeup components, and keeps
     * its beauty strength for loadFrame.
     */
    public void applyBeautyLevel(FacialShapeLevel level) {
        this.beautyStrength = level.getBeautystrength();

        GLBeautyComponent glBeautyComponent = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (glBeautyComponent != null) {
            glBeautyComponent.setBeautyStrength(level.getBeautystrength());
            glBeautyComponent.setWhiteStrength(level.getWhitestrength());
        }

        CPUBeautyComponent cpuBeautyComponent = (CPUBeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (cpuBeautyComponent != null) {
            cpuBeautyComponent.setBeautyStrength(level.getBeautystrength());
        }

        FacialShapeComponent facialShapeComponent = (FacialShapeComponent) getComponent(ComponentType.FacialShape);
        if (facialShapeComponent != null) {
            facialShapeComponent.setLevel(level);
        }

        FacialMakeupComponent facialMakeupComponent = (FacialMakeupComponent) getComponent(ComponentType.FacialMakeup);
        if (facialMakeupComponent != null) {
            facialMakeupComponent.setLevel(level);
        }
    }

    /**
     * Passes the rotation to the shape and rotate components and the visibility flag to all
     * components and to the Mirror-type component. It records the flag for setCropRect.
     */
    public void setOrientation(int rotation, boolean enabled) {
        FacialShapeComponent facialShapeComponent = (FacialShapeComponent) getComponent(ComponentType.FacialShape);
        if (facialShapeComponent != null) {
            facialShapeComponent.setRotation(rotation);
        }

        RotateComponent rotateComponent = (RotateComponent) getComponent(ComponentType.Rotate);
        if (rotateComponent != null) {
            rotateComponent.setRotation(rotation);
        }

        setComponentsVisible(enabled);

        CopyLayerComponent copyLayerComponent = (CopyLayerComponent) getComponent(ComponentType.Mirror);
        if (copyLayerComponent != null) {
            copyLayerComponent.setMirror(enabled);
        }

        mirrored = enabled;
    }

    /**
     * Places the rotation two orders below the last component. For example, a last order of 8
     * gives 6. If 6 is already taken, addComponent drops it, but the new object is still returned.
     */
    public BaseComponent addRotateComponent(int angle) {
        if (!componentsEnabled) {
            return null;
        }

        sortComponents();
        BaseComponent lastComponent = getLastComponent();
        if (lastComponent == null) {
            return null;
        }

        RotateComponent rotateComponent = new RotateComponent(context);

        rotateComponent.setOrder(lastComponent.getOrder() - 2);
        rotateComponent.setRotation(angle);

        addComponent(rotateComponent);
        return rotateComponent;
    }

    /**
     * Only one watermark is allowed; the call returns null if one already exists.
     */
    public BaseComponent addWatermark(Watermark watermark) {
        if (!componentsEnabled) {
            return null;
        }
        WatermarkComponent watermarkComponent = (WatermarkComponent) getComponent(ComponentType.WaterMark);
        if (watermarkComponent != null) {
            return null;
        } else {
            watermarkComponent = new WatermarkComponent(context);
        }

        watermarkComponent.setWatermark(watermark);

        addComponent(watermarkComponent);
        return watermarkComponent;
    }

    /**
     * Works in normalized 0 to 1 coordinates. When mirrored, edges are reflected, so left 0.1 and
     * right 0.4 become left 0.6 and right 0.9.
     */
    public synchronized void setCropRect(RectF rect) {
        if (rect == null) return;

        cropRect.set(rect);
        if (mirrored) {
            float left = 1.f - cropRect.right;
            float right = 1.f - cropRect.left;
            cropRect.right = right;
            cropRect.left = left;
        }
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setCropRect(cropRect);
        }
    }

    public void setFilterMatrix(float[] matrix) {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setMatrix(matrix);
        }
    }

    public void setStickerData(String config, StickerCallback callBack) {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setSticker(config, callBack);
        }
    }

    public void setStickerPoints(int[][] points) {
        StickerMultiComponent component = (StickerMultiComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setPoints(points);
        }
    }

    public void setCropRatio(float ratio) {
        CropComponent component = (CropComponent) getComponent(ComponentType.Crop);
        if (component != null) {
            component.setRatio(ratio);
        }
    }

    public void setFrame(Frame frame) {
        FrameEffectComponent component = (FrameEffectComponent) getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setFrame(frame);
        }
    }

    public void setEditFrame(EditFrame editFrame) {
        FrameEffectComponent component = (FrameEffectComponent) getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setEditFrame(editFrame);
        }
    }

    public void setFramePath(String framePath) {
        FrameEffectComponent component = (FrameEffectComponent) getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setFramePath(framePath);
        }
    }

    /**
     * Component callback; a null filter is ignored.
     */
    @Override
    public void setFilterOverride(Filter filter, int strength) {
        if (filter != null) {
            setFilterWithStrength(filter, strength);
        }
    }

    /**
     * Suppression pulls the filter to just after the sticker. Clearing it restores the default
     * order unless a mirror filter is active.
     */
    @Override
    public void setFilterSuppressed(boolean value) {
        filterSuppressed = value;
        refreshFilterOrder(value);
    }

    // 组合器的添加
    public void setComponentTypes(ComponentType[] types) {
        // A null or empty array disables components but keeps and does not release any existing
        // list.
        if (types == null || (types != null && types.length == 0)) {
            componentsEnabled = false;
            return;
        }
        // Set before adding, because addComponent does nothing while components are disabled.
        componentsEnabled = true;
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                components.get(i).release();
            }
            components = null;
        }
        components = new ArrayList<>();

        for (int i = 0; i < types.length; i++) {
            // Types the factory cannot build are skipped. Types sharing an order keep only the
            // first one added.
            BaseComponent component = ComponentFactory.create(types[i], context);
            if (component == null) {
                continue;
            }
            addComponent(component);
        }
    }

    /**
     * Registers the listener on components present now; later additions do not get it.
     */
    private void notifyComponents(BaseComponent.ComponentListener listener) {
        if (!componentsEnabled) return;
        ListIterator<BaseComponent> iterator = components.listIterator();
        while (iterator.hasNext()) {
            iterator.next().setListener(listener);
        }
    }

    /**
     * Returns the first component of the type, or null when there is none or components are
     * disabled.
     */
    public BaseComponent getComponent(ComponentType type) {
        if (!componentsEnabled) return null;

        for (BaseComponent component : components) {
            if (component.getType() == type) {
                return component;
            }
        }
        return null;
    }

    /**
     * Sets the order on every component of the type, then re-sorts so that renderFrame uses the
     * new sequence.
     */
    public void setComponentOrder(ComponentType type, int order) {
        if (!componentsEnabled) return;

        for (BaseComponent component : components) {
            if (component.getType() == type) {
                component.setOrder(order);
            }
        }

        sortComponents();
    }

    public void removeComponent(BaseComponent baseComponent) {
        detachComponent(baseComponent);
    }

    /**
     * Exchanges the two orders and re-sorts. It is not gated by componentsEnabled.
     */
    public void swapComponents(BaseComponent comp1, BaseComponent comp2) {
        int oldOrder = comp1.getOrder();
        comp1.setOrder(comp2.getOrder());
        comp2.setOrder(oldOrder);

        sortComponents();
    }
}

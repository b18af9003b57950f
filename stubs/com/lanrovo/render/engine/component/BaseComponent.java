// A stand-in for the native/GL render engine's component base: no GL pipeline can run here, so a component draws nothing and passes its input on.
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class BaseComponent {
    public interface ComponentListener {
        void setFilterOverride(Filter filter, int strength);

        void setFilterSuppressed(boolean value);

        default void onFilterChanged(Filter filter, int blendType) {
            setFilterOverride(filter, blendType);
        }

        default void onFourGridChanged(boolean fourGrid) {
            setFilterSuppressed(fourGrid);
        }
    }

    protected Context context;
    protected Texture inputTexture;
    protected FBO targetFbo;
    protected ComponentListener componentListener;
    protected boolean visible = true;
    protected boolean trackingEnabled = true;
    protected boolean mirrored;
    protected boolean flipInput;
    private final ComponentType type;
    private int order;
    private int layer;
    private Texture outputTexture;

    public BaseComponent(Context context, ComponentType type) {
        this.context = context;
        this.type = type;
        this.order = type.order();
    }

    public void initialize(Context context, boolean twoPass) {
        this.context = context;
    }

    public ComponentType getType() { return type; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public void setLayer(int layer) { this.layer = layer; }
    public void setListener(ComponentListener listener) { componentListener = listener; }
    public void setTrackingEnabled(boolean enabled) { trackingEnabled = enabled; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setMirrored(boolean mirrored) { this.mirrored = mirrored; }
    public void setMirror(boolean mirror) { this.mirrored = mirror; }
    public void setUpright(boolean upright) { }
    public void setSwapSize(boolean swapSize) { }
    public void setFlipInput(boolean flipInput) { this.flipInput = flipInput; }
    public void setFBO(FBO fbo) { targetFbo = fbo; }
    public void setInputTexture(Texture texture) { inputTexture = texture; }
    public boolean isSeparateLayer() { return true; }
    public boolean shouldNotify() { return false; }
    public void refresh() { }
    public void setViewSize(int width, int height) { }
    public void setAlpha(float alpha) { }
    public void setScale(float scale) { }
    public void setFade(float fade) { }
    public void setPoints(int[][] points) { }
    public int[][] getPoints() { return null; }
    public void releaseSticker() { }
    public void updateParticle() { }

    /** Draws into the target FBO; false when nothing was drawn. */
    public boolean draw() {
        return false;
    }

    /** Runs draw(); a drawn frame is the target FBO's texture, otherwise the input passes on. */
    public boolean render() {
        boolean drawn = draw();
        outputTexture = drawn && targetFbo != null ? targetFbo.getTexture() : null;
        return drawn;
    }

    public Texture getOutputTexture() { return outputTexture; }

    public void release() { }
}

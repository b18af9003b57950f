package com.calnonex.component.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanrovo.renderlite.view.GLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A render view that runs an effect engine on one source bitmap. Rendering is queued on the render
 * thread (the source is set at once); the prepared callback runs on the main thread once the
 * surface is there.
 */
public class EditRenderView extends GLTextureView implements GLTextureView.Renderer {

    public interface RenderPreparedCallback {
        void onPrepared();

        void onSizeChanged(int width, int height);
    }

    private final EditRenderEngine engine = new EditRenderEngine();
    private RenderPreparedCallback preparedCallback;
    private int renderSrcType;
    private volatile boolean rendering = true;

    public EditRenderView(Context context) {
        this(context, null);
    }

    public EditRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public EditRenderEngine getEngine() {
        return engine;
    }

    /** Where the source comes from (3: a bitmap set with setSrcBitmap). */
    public void setRenderSrcType(int type) {
        renderSrcType = type;
    }

    public int getRenderSrcType() {
        return renderSrcType;
    }

    public void setEditRenderPreparedCallback(RenderPreparedCallback callback) {
        preparedCallback = callback;
    }

    /** Takes effect at once, so a render block that sets a source renders that source. */
    public void setSrcBitmap(Bitmap bitmap) {
        engine.setSrcBitmap(bitmap);
    }

    public void requestRenderFrame() {
        requestRender();
    }

    public void refreshRender() {
        requestRender();
    }

    /** Renders a frame and then runs the block on the render thread. */
    public void requestRenderWithBlock(Runnable block) {
        queueEvent(() -> {
            engine.renderFrame();
            block.run();
        });
    }

    public void runOnRenderThread(Runnable block) {
        queueEvent(block);
    }

    public void pauseRender() {
        rendering = false;
        onPause();
    }

    public void resumeRender() {
        rendering = true;
        onResume();
    }

    public void stopRender() {
        rendering = false;
    }

    public void destroyRender() {
        queueEvent(engine::release);
    }

    public void onDestroy() {
        pauseRender();
        destroyRender();
        preparedCallback = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        rendering = true;
        post(() -> {
            if (preparedCallback != null) {
                preparedCallback.onPrepared();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        post(() -> {
            if (preparedCallback != null) {
                preparedCallback.onSizeChanged(width, height);
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (rendering) {
            engine.renderFrame();
        }
    }
}

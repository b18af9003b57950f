/*
 * Renders a source image with a Frame applied through the superclass's render engine. The image
 * can be given as JPEG bytes, as a YUV buffer of known size or as a bitmap. Image and frame
 * setters store their input in fields and queue the matching engine call on the render thread. A
 * value set while no engine exists is replayed when onSurfaceCreated builds one. onPause saves the
 * engine's effect type and derives a scale type from it before releasing the engine, and
 * onSurfaceCreated restores both. Three frame fields keep the current frame, the last plain effect
 * frame and the last EditFrame for that replay.
 */
package com.cydelor.advanceditor.filter.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.view.RenderSurface;
import com.cydelor.advanceditor.editbase.util.TraceLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染界面：依赖于RenderEngine进行渲染
 */
public class FrameSurface extends RenderSurface {

    /**
     * Frame sent to the engine on every draw. setFrame replaces it, and onSurfaceCreated may swap
     * it for effectFrame.
     */
    private Frame frame;

    /**
     * Last frame given to setFrame that is neither an EditFrame nor crop-only.
     */
    private Frame effectFrame;

    /**
     * Last EditFrame given to setFrame.
     */
    private EditFrame editFrame;

    /**
     * -1 until onPause stores the engine's effect type, which is then applied to each new engine.
     */
    private int savedEngineState = -1;

    /**
     * Becomes center_crop when the engine had its frame effect enabled at pause, and fit_center
     * otherwise.
     */
    private String scaleType = "fit_center";

    public FrameSurface(Context context) {
        super(context);
    }

    public FrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Frame getEffectFrame() {
        // Returns null while the engine's frame effect is enabled. With no engine, the stored
        // effectFrame is returned.
        if(updateRotation()){
            return null;
        }
        return effectFrame;
    }

    public Frame getFrame() {
        return frame;
    }


    @Override
    public void onDrawFrame(GL10 gl10) {
        if (null == engine) {
            return;
        }
        TraceLog.begin("dev process");
        // The frame is set on every draw, so any reassignment of the field takes effect on the
        // next render.
        engine.setFrame(frame);
        engine.renderFrame(true);
        TraceLog.end("dev process");

        TraceLog.begin("dev draw");
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        engine.drawToScreen();
        TraceLog.end("dev draw");
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        if (null != engine) {
            return;
        }
        engine = createEngine();

        // Only one source is loaded, in this priority: JPEG bytes, then the YUV buffer with its
        // stored size, then the bitmap.
        if (null != jpegBytes) {
            engine.loadFrame(jpegBytes);
        } else if (currentYuv != null){
            engine.updateCameraFrame(currentYuv, imageWidth, imageHeight);
        } else if (null != originalBitmap) {
            engine.loadSourceBitmap(originalBitmap);
        }

        engine.setFrameEffectType(savedEngineState);

        // frames handed to the new engine lose their crop-only flag
        if (null != editFrame){
            editFrame.clearOnlyForCrop();
            engine.setFrame(editFrame);
        }

        if (null != effectFrame){
            effectFrame.clearOnlyForCrop();
            // effectFrame is set after editFrame, so when both exist it is the one the engine
            // received last.
            engine.setFrame(effectFrame);
        }

        // A frame that is not crop-only is replaced by effectFrame when one exists. Under
        // "center_crop" that frame is then marked crop-only again. Any other frame is passed to the
        // engine directly.
        if (!frame.isOnlyForCrop() && null != effectFrame) {
            // No setFrame call is needed here, since effectFrame was already given to the engine
            // above. For example, after a pause with the frame effect enabled, scaleType is
            // center_crop. A plain current frame then becomes effectFrame, is marked crop-only and
            // gets that scale type.
            frame = effectFrame;
            if (scaleType.equals("center_crop")) {
                frame.setAsOnlyForCrop();
                frame.setScaleType(scaleType);
            }
        } else {
            engine.setFrame(frame);
        }

        engine.setFramePath(scaleType);

        requestRender();
    }

    @Override
    public void onPause() {
        // The effect type and scale type are read before release so that onSurfaceCreated can
        // restore them on the next engine.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != engine) {
                    savedEngineState = engine.getFrameEffectType();
                    scaleType = engine.isFrameEffectEnabled() ? "center_crop" : "fit_center";
                    engine.release();
                }
                engine = null;
            }
        });
        super.onPause();
    }

    @Override
    public synchronized void setImage(final byte[] jpegBytes) {
        this.jpegBytes = jpegBytes;
        // The bytes and the orientation are kept even when no engine exists, and onSurfaceCreated
        // loads jpegBytes at that point.
        decodeOrientation(jpegBytes);
        if (engine == null) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != engine && null != jpegBytes) {
                    engine.loadFrame(jpegBytes);
                }
            }
        });
    }

    public synchronized void setImage(final byte[] yuv, final int width, final int height) {
        this.currentYuv = yuv;
        this.imageWidth = width;
        this.imageHeight = height;

        // Unlike the JPEG overload, this one queues even with no engine, and the queued null check
        // then skips the update.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != engine) {
                    engine.updateCameraFrame(yuv, width, height);
                }
            }
        });
    }

    public void setImage(final Bitmap bitmap){
        originalBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != engine) {
                    engine.loadSourceBitmap(bitmap);
                }
            }
        });
    }

    public void setImageAndWait(final Bitmap bitmap) {
        // done is set whether or not an engine exists, so the caller is not left waiting. An
        // interrupt ends the wait early after printing the stack trace.
        final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != engine) {
                    engine.readbackFiltered(bitmap);
                }
                synchronized (recordLock) {
                    done[0] = true;
                    recordLock.notify();
                }
            }
        });

        try {
            synchronized (recordLock) {
                while (!done[0]) {
                    recordLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean updateRotation() {
        if(engine != null){
            // Only reads engine state. Returns true only when an engine exists and its frame
            // effect is enabled.
            if(engine.isFrameEffectEnabled()){
                return true;
            }
        }
        return false;
    }

    public void setFrame(Frame frame){
        this.frame = frame;

        boolean isEditFrame = frame instanceof EditFrame;

        // Crop-only frames and EditFrames never become effectFrame. An EditFrame is kept
        // separately below.
        if(!isEditFrame && !this.frame.isOnlyForCrop()) {
            effectFrame = frame;
        }

        if(isEditFrame){
            editFrame = (EditFrame) frame;
        }

        if(engine == null){
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != engine) {
                    // The field is read when the event runs. If setFrame is called twice before it
                    // runs, both events pass the latest frame.
                    engine.setFrame(FrameSurface.this.frame);
                }
            }
        });
    }
}

/*
 * Feeds camera frames to the engine and draws them, taking them either from a SurfaceTexture whose
 * frame-available events trigger redraws, or from byte arrays passed to setCameraFrame. Byte
 * frames are written into a single reused CameraFrame on the GL thread. cameraWidth and
 * cameraHeight, set by setCameraSize or setCameraFrame, gate those frames, so a stored frame of
 * another size is not drawn. Each onDrawFrame latches the input, sets the frame time, applies a
 * pending content size, runs engine update and render, then reports the output size and texture to
 * the listeners. Optional performance logging averages the draw cost over windows of 30 frames.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.lanrovo.renderlite.constant.SrcType;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamHair;
import com.lanrovo.renderlite.source.CameraFrame;
import com.lanrovo.renderlite.source.FrameSource;
import com.cydelor.common.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
class CameraRenderView extends UFRenderView {
    /**
     * One frame object reused for every byte frame; its fields are overwritten on the GL thread by
     * setCameraFrame.
     */
    private CameraFrame cameraFrame;

    public void setIntArray(int[] params) {
        engine.setIntParams(params);
    }

    public CameraRenderView(Context context, int engineMode) {
        super(context, engineMode);
        // The engine is put into synchronous mode before any frame can be drawn.
        engine.setAsyncMode(false);
        FrameSource src = new FrameSource();
        cameraFrame = new CameraFrame();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int inputType;

    protected int cameraWidth;
    protected int cameraHeight;
    protected int outputWidth;
    protected int outputHeight;
    protected int contentWidth;
    protected int contentHeight;

    /**
     * When true, onDrawFrame replays the stored content size on the GL thread before the engine
     * update, then clears the flag.
     */
    private boolean pendingContentSize = false;


    /**
     * Taken around requestRender in setCameraFrame; onDrawFrame does not take it.
     */
    private Object cameraDataLock = new Object();

    // frame rate stats
    private long frameCount = 0;
    private long frameStartTime = 0;

    // performance stats
    private long totalDrawCost = 0;
    private long perfSampleCount = 0;


    @Override
    public void onDrawFrame(GL10 gl) {
        // frameCount and frameStartTime are never reset, so the logged rate is the average since
        // the first frame, e.g. 300 frames over 10000 ms logs 30.0; when no time has passed, the
        // float division yields Infinity rather than throwing.
        frameCount++;
        if (frameStartTime <= 0) {
            frameStartTime = System.currentTimeMillis();
        }

        if (performanceLog) {
            // glFinish drains queued GL work so the measured cost starts from an idle pipeline;
            // perfSampleCount counts the frames in the current window.
            GLES20.glFinish();
            if (perfSampleCount == 0) {
                LogUtil.debug("CamSurface", "performance-log onDrawFrame start");
            }
            ++perfSampleCount;
        }

        long startTime = System.currentTimeMillis();
        LogUtil.error("CamSurface", "预览帧率=" + (frameCount * 1000f / (System.currentTimeMillis() - frameStartTime)));
        // rendering is set on surface creation; when false, nothing is latched, cleared or drawn.
        if (!isRendering()) {
            return;
        }
        long t = System.currentTimeMillis();
        if (isSurfaceTextureMode()) {
            // Latches the newest camera image into the external texture; in byte mode, the last
            // stored CameraFrame is handed to the engine instead.
            textureHelper.updateTexImage();
            LogUtil.debug("CamSurface", "updateSurfaceTexture takes time=" + (System.currentTimeMillis() - t));
        } else {
            CameraFrame cf = cameraFrame;
            if (cf.data != null) {
                // A stored frame whose size differs from the camera size returns before clearing
                // or rendering, e.g. after setCameraSize(1280, 720) a 640x480 frame is skipped.
                if (cameraWidth != cf.size.x || cameraHeight != cf.size.y) {
                    return;
                }
                engine.setSource(cf);
                LogUtil.debug("CamSurface", "setCameraData takes time=" + (System.currentTimeMillis() - t));
            }
        }
        // Always 0 outside surface-texture mode.
        long time = getTextureTimeStamp();
        setFrameTime(time);
        GLES20.glClearColor(.0f, .0f, .0f, .0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (pendingContentSize) {
            pendingContentSize = false;
            setContentSize(contentWidth, contentHeight);
        }
        engine.update();
        engine.render();

        // update size
        Point size = engine.getOutputSize();

        // The cached output size is updated only for a non-zero size, so a 0x0 report keeps the
        // previous size for the texture notification below.
        if (size != null && !size.equals(0, 0)) {
            notifyFrameSize(outputWidth = size.x, outputHeight = size.y);
        }
        notifyTextureUpdated(engine.getOutputTexture(), outputWidth, outputHeight);

        if (performanceLog) {
            GLES20.glFinish();
            long cost = System.currentTimeMillis() - startTime;
            totalDrawCost += cost;
            // Logs the mean cost of the window and resets, e.g. a total of 450 ms over 30 frames
            // logs 15.
            if (perfSampleCount >= 30) {
                LogUtil.debug("CamSurface", "performance-log onDrawFrame end , cost = " + (totalDrawCost / perfSampleCount));
                perfSampleCount = 0;
                totalDrawCost = 0;
            }
        } else {
            LogUtil.debug("CamSurface", "onDraw takes time=" + (System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtil.debug("CamSurface", "onSurfaceChanged w: " + width + " h: " + height);
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil.debug("CamSurface", "onSurfaceCreated");
        rendering = true;
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void setContentSize(int width, int height) {
        // The size is also kept so onDrawFrame can reapply it when pendingContentSize is set.
        super.setContentSize(width, height);
        this.contentWidth = width;
        this.contentHeight = height;
    }

    @Override
    public void setFaceInfo(ParamFace face) {
        super.setFaceInfo(face);
    }

    @Override
    public void setHairTrackInfo(ParamHair hair) {
        super.setHairTrackInfo(hair);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture st) {
        super.setSurfaceTexture(st);
        if (st == null) {
            return;
        }
        st.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Frame arrivals trigger a redraw only in surface-texture mode; in byte mode they
                // are ignored.
                if (isSurfaceTextureMode()) {
                    LogUtil.info("CamSurface", "refresh: texture");
                    CameraRenderView.this.requestRender();
                }
            }
        });
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setCameraFlag(int flag, boolean enable) {
        engine.setCameraFlag(flag, enable);
    }

    public void setCameraSize(int width, int height) {
        // Sets the size that byte frames must match before onDrawFrame renders them.
        cameraWidth = width;
        cameraHeight = height;
        LogUtil.info("CamSurface", "performance-log setCameraSize:  w " + width + " h " + height);
        engine.setCameraSize(width, height);
    }

    public void setCameraFrame(byte[] y, int width, int height, int rotation, boolean isMirror) {
        if (isSurfaceTextureMode()) {
            return;
        }
        LogUtil.info("CamSurface", "refresh: yuv w " + width + " h " + height);
        // The size is recorded at once on the calling thread, while the frame fields are written
        // later on the GL thread; the array is stored by reference, not copied.
        cameraWidth = width;
        cameraHeight = height;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraFrame.data = y;
                cameraFrame.size = new Point(width, height);
                cameraFrame.rotation = rotation;
                cameraFrame.mirror = isMirror;
                if (cameraDataLock != null) {
                    synchronized (cameraDataLock) {
                        requestRender();
                    }
                } else {
                    requestRender();
                }
            }
        });
    }

    public void setInputType(SrcType type) {
        // Setting the same type again does nothing; otherwise the engine's source type changes and
        // a redraw is requested from the calling thread.
        if (type.type() == inputType) {
            return;
        }
        Log.e("CamSurface", "inputType changed: " + type);
        inputType = type.type();
        engine.setSrcType(inputType);
        requestRender();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

}

/*
 * Wraps a native video effect engine behind an opaque handle. prepare creates the engine once,
 * drawFrame renders a frame into a texture through it, and release frees it so prepare can run
 * again.
 */
package com.lanrovo.render.engine.videomagic;

import android.graphics.Bitmap;

/**
 * @Description 视频魔法特效引擎
 */
public class VideoMagicEngine {

    static {
        System.loadLibrary("tsvideomagic");
    }

    /**
     * Zero means no native engine exists; prepare and drawFrame test this value instead of a
     * separate flag.
     */
    private long engineHandle = 0;
    private int mode = -1;
    private int width = 0;
    private int height = 0;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Resetting the handle after uninit keeps a second release from freeing the same engine twice.
     */
    public void release(){
        if(engineHandle != 0){
            uninit(engineHandle);
            engineHandle = 0;
        }
    }

    /**
     * Does nothing while a handle exists, so size and mode can change only after release. The
     * fields are recorded even when init returns 0, and in that case a later prepare tries again.
     */
    public void prepare(int width, int height, int mode, Bitmap[] bmps){
        if(engineHandle == 0){
            engineHandle = init(width, height, mode, bmps);
            this.mode = mode;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Returns false without a native call when the engine has not been prepared.
     */
    public boolean drawFrame(int textureId, int frameIndex){
        if(engineHandle != 0){
            return draw(engineHandle, textureId, frameIndex);
        }
        return false;
    }

    private static native long init(int width, int height, int mode, Bitmap[] bmps);

    private static native boolean draw(long engine, int textureId, int frameIndex);

    private static native void uninit(long engine);


}

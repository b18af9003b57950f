/*
 * Wraps a native face-tracking engine in one process-wide instance. The engine lives behind a
 * native handle returned by init. Tracking, reset, stability and track-mode calls go through that
 * handle and are skipped while it is 0. release() frees the engine and zeroes the handle, reinit()
 * builds a new one, and finalization also releases it.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.cydelor.mediabridgelib.detect.DetectUtils;

public class RtFaceTracker {

    /**
     * These are the pixel format codes passed to the native track call through getValue().
     */
    public enum RTDataType {
        NV21(1), BGR(2), GRAY(3);
        private final int miValue;


        private RTDataType(int iValue) {
            miValue = iValue;
        }


        public int getValue() {
            return miValue;
        }
    }


    static {
        // Both native libraries load when the class is first initialized, before any native method
        // can run.
        System.loadLibrary("RtFacialOutline");
        System.loadLibrary("RtTracker");
    }


    private static RtFaceTracker instance = null;


    /**
     * 0 means no native engine is held, and the public methods check this before calling native
     * code.
     */
    private long nativeHandle = 0;


    private RtFaceTracker(Context context) {
        initTracker(context);
    }


    /**
     * Only the first call's context builds the engine; later calls return the existing instance
     * and ignore their context.
     */
    public static synchronized RtFaceTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (RtFaceTracker.class) {
                if (instance == null) {
                    instance = new RtFaceTracker(context);
                }
            }
        }
        return instance;
    }


    /**
     * The DetectUtils settings are read once here, so later changes reach the engine only through
     * reinit(). USYS_FACE_DETECT is the exception, because trackFrame reads it again on every
     * call.
     */
    private void initTracker(Context context) {
        int max_track_count = 3;
        int ma_faceid = 24;
        int phone_num = 3;
        boolean sys_face_detect = DetectUtils.USYS_FACE_DETECT;
        int mPrecisionLevel = DetectUtils.mPrecisionLevel;

        nativeHandle = init(context, DetectUtils.mPrintTimeLog, max_track_count, ma_faceid, phone_num, sys_face_detect, mPrecisionLevel);
    }


    public int trackFrame(byte[] data, int width, int height, RTDataType datatype, int rotation,
                          Rect[] faces,
                          int max_face_num,
                          float[][] landmarks,
                          float[][] pose,
                          float[][] expression,
                          float[][] shape,
                          float[][] extra) {
        // -1 is returned without touching the output arrays when no engine is held; otherwise the
        // native result is passed through.
        int ret = -1;
        if (nativeHandle != 0) {
            ret = track(nativeHandle,
                    data,
                    width,
                    height,
                    datatype.getValue(),
                    rotation,
                    faces,
                    max_face_num,
                    landmarks,
                    pose,
                    expression,
                    shape,
                    extra,
                    DetectUtils.USYS_FACE_DETECT);
        }
        return ret;
    }


    /**
     * Tracking into per-face buffers: landmarks (212 values), Euler angles (pose, 3 values) and
     * translation/scale (the engine's extra output, 4 values), for at most landmarks.length faces.
     */
    public int trackFrame(byte[] data, int width, int height, RTDataType datatype, int rotation,
                          float[][] translation, float[][] landmarks, float[][] euler) {
        // landmarks.length sets the face count. faces starts as nulls for the engine to fill, and
        // expression and shape are one-value scratch rows whose results are dropped. For example,
        // landmarks of length 2 allocates a Rect[2] and two float[2][1] arrays. euler and
        // translation are passed as the pose and extra buffers.
        int max = landmarks.length;
        Rect[] faces = new Rect[max];
        float[][] expression = new float[max][1];
        float[][] shape = new float[max][1];
        return trackFrame(data, width, height, datatype, rotation, faces, max, landmarks, euler, expression, shape,
                translation);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // release() does nothing once the handle is 0, so an engine already freed by an explicit
        // release() is not freed again here.
        release();
    }


    public void reinit(Context context) {
        // Frees the current engine, then creates a new one from the current DetectUtils settings
        // with the given context.
        release();
        initTracker(context);
    }


    public int resetTracker() {
        int ret = -1;
        if (nativeHandle != 0) {
            ret = reset(nativeHandle);
        }
        return ret;
    }


    public void setStabilityLevel(final long stability_level) {
        if (nativeHandle != 0) {
            if (DetectUtils.mPrintTimeLog) {
                Log.e("JNI_Tracker", "setStability " + stability_level);
            }
            setStability(nativeHandle, stability_level);
        }
    }


    public void release() {
        if (nativeHandle != 0) {
            unInit(nativeHandle);
            // Zeroing the handle turns repeated release() calls, and later calls to the other
            // methods, into no-ops.
            nativeHandle = 0;
        }
    }

    public void enableTrackMode(boolean isTrackMode) {
        if (DetectUtils.mPrintTimeLog) {
            Log.e("JNI_Tracker", "setTrackMode " + isTrackMode);
        }
        if (nativeHandle != 0) {
            setTrackMode(nativeHandle, isTrackMode);
        }
    }


    private native long init(Context context, boolean print_time_log, int max_track_count, int MA_FaceId_Range, int Phone_Mode,
                             boolean sys_face_detect, int mPrecisionLevel);
    private native int track(long nativeHandle,
                             byte[] data,
                             int width,
                             int height,
                             int datatype,
                             int rotation,
                             Rect[] faces,
                             int max_face_num,
                             float[][] landmarks,
                             float[][] pose,
                             float[][] expression,
                             float[][] shape,
                             float[][] extra,
                             boolean mUSystem);

    private native int reset(long nativeHandle);
    private native int setStability(long nativeHandle, long stability_level);
    private native int setTrackMode(long nativeHandle, boolean isTrackMode);
    private native void unInit(long nativeHandle);
}

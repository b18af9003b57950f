/*
 * Holds the settings that implementations share: session, facing, flash, audio, state,
 * orientations, sizes, the preview ratio and support flags. It also defines a broad abstract
 * surface covering opening, preview, focus, flash, zoom, exposure, white balance, face detection,
 * capture, video recording and buffer return. The callbacks come in through the constructor and
 * can be swapped later by setters. The one computed value is the picture rotation, which
 * setDeviceOrientation derives from the sensor orientation and facing. The state, preview-started
 * and switching fields are volatile, so a write on one thread is visible to reads on others.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;

import java.io.File;

import render.preview.listener.OnPreviewListener;

/**
 * A camera driven by the app: opening, preview, focus, flash and capture. Holds the state that the
 * implementations share; the callbacks get the camera's events and frames.
 */
public abstract class CameraController {
    /**
     * Stored exactly as given to the constructor or setter; nothing here checks for null.
     */
    protected CameraCallback mCameraCallbacks;
    protected FrameCallback mFrameCallback;
    protected OnPreviewListener mOnPreviewListener;

    protected SessionType mSessionType = SessionType.PICTURE;
    protected Facing mFacing = Facing.BACK;
    protected Flash mFlash = Flash.OFF;
    protected Audio mAudio = Audio.ON;
    /**
     * Volatile makes single reads and writes visible across threads, but a check followed by a set
     * is still not atomic.
     */
    protected volatile CameraState mCameraState = CameraState.STATE_PREVIEW_STOPPED;

    protected int mCameraId;
    /** The sensor's orientation, in degrees. */
    protected int mCameraOrientation = 90;
    /** The display's rotation, in degrees. */
    protected int mDisplayOrientation;
    /** The rotation a taken picture gets, from the device's orientation. */
    protected int mPictureOrientation;

    /**
     * Null until an implementation assigns it, so getPreviewSize and getPictureSize can return
     * null.
     */
    protected Size mPreviewSize;
    protected Size mPictureSize;
    /**
     * These ints are separate from the Size fields. The width and height getters return these, so
     * implementations must keep both in step.
     */
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected int mPicWidth;
    /**
     * getPictureHeight returns this field.
     */
    protected int mPicwHeight;
    /**
     * A 16:9 ratio by default.
     */
    protected Point mPreviewRatio = new Point(16, 9);

    protected volatile boolean mPreviewStart;
    protected volatile boolean mIsSwitching;
    protected boolean mSmoothPreview;
    /** Use the torch for "flash on" where the front camera has no flash mode. */
    protected boolean mTorchReplaceON;
    protected boolean mSupportAutoFocus;
    protected boolean mSupportFocusArea;
    protected boolean mSupportFocusMeteringArea;

    protected CameraController(CameraCallback cameraCallback, FrameCallback frameCallback) {
        mCameraCallbacks = cameraCallback;
        mFrameCallback = frameCallback;
    }

    public void setCameraCallback(CameraCallback callback) {
        mCameraCallbacks = callback;
    }

    public void setFrameCallback(FrameCallback callback) {
        mFrameCallback = callback;
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        mOnPreviewListener = listener;
    }

    /**
     * Stored as given, with no range check or normalising.
     */
    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    /** Sets the rotation of the pictures taken while the device is held at this orientation. */
    public void setDeviceOrientation(int deviceOrientation) {
        // A front camera subtracts the device angle; adding 360 before the modulo keeps the result
        // non-negative for angles in 0..359. For example, a sensor at 270 with the device at 90
        // gives (270 - 90 + 360) % 360 = 180.
        if (mFacing == Facing.FRONT) {
            mPictureOrientation = (mCameraOrientation - deviceOrientation + 360) % 360;
        } else {
            // A back camera adds the device angle. For example, a sensor at 90 with the device at
            // 270 gives (90 + 270) % 360 = 0.
            mPictureOrientation = (mCameraOrientation + deviceOrientation) % 360;
        }
    }

    public void setSmoothPreview(boolean smooth) {
        // Only stored here; any effect depends on the implementation.
        mSmoothPreview = smooth;
    }

    public void setTorchReplaceON(boolean torchReplaceOn) {
        mTorchReplaceON = torchReplaceOn;
    }

    public Facing getFacing() {
        return mFacing;
    }

    public Flash getFlash() {
        return mFlash;
    }

    public SessionType getSessionType() {
        return mSessionType;
    }

    public CameraState getCameraState() {
        return mCameraState;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getCameraOrientation() {
        return mCameraOrientation;
    }

    public int getPictureOrientation() {
        return mPictureOrientation;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getPictureWidth() {
        return mPicWidth;
    }

    public int getPictureHeight() {
        return mPicwHeight;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public Size getPictureSize() {
        return mPictureSize;
    }

    public boolean isSupportAutoFoucs() {
        return mSupportAutoFocus;
    }

    public boolean isSupportFocusArea() {
        return mSupportFocusArea;
    }

    public boolean isSupportFocusMeteringArea() {
        return mSupportFocusMeteringArea;
    }

    public abstract void openCamera(SessionType sessionType);

    public abstract void reStartCamera();

    public abstract void closeCamera();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void switchCamera();

    public abstract boolean isSwitchingCamera();

    public abstract void setFacing(Facing facing);

    public abstract void setSessionType(SessionType sessionType);

    public abstract void setPreviewRatio(Point ratio);

    public abstract void setAudio(Audio audio);

    public abstract void setHdr(Hdr hdr);

    public abstract void setPlaySounds(boolean playSounds);

    public abstract void setFlash(Flash flash);

    public abstract boolean isFlashSupport();

    public abstract boolean isFlashModeSupport(Flash flash);

    public abstract void setWhiteBalance(WhiteBalance whiteBalance);

    public abstract void setZoom(float zoom, PointF[] points, boolean stopAnimation);

    public abstract void setExposureCorrection(float value, float[] newValues, PointF[] bounds, boolean stopAnimation);

    public abstract void setVideoQuality(VideoQuality videoQuality);

    /**
     * Abstract, so each implementation decides whether a state change also starts or stops
     * anything.
     */
    public abstract void setCameraState(CameraState cameraState);

    public abstract void autoFocus();

    public abstract void cancleAutoFocus();

    public abstract void manualFocus(float x, float y);

    public abstract boolean needAutoFocusCall();

    public abstract void setFocusArea(Rect rect);

    public abstract void startFaceDetect();

    public abstract void stopFaceDetect();

    /**
     * Takes an untyped listener, so each implementation decides what type it accepts.
     */
    public abstract void setFaceDetectListener(Object listener);

    public abstract void capturePicture();

    public abstract void startRecordVideo(File videoFile);

    public abstract void endRecordVideo();

    /** A preview buffer is free to take the next frame. */
    public abstract void onBufferAvailable(byte[] buffer);
}

/*
 * Holds what every controller shares: the context, a single CamParam, the two callbacks, the
 * screen size, an orientation listener and a wrapper that crops taken pictures. The life-cycle
 * hooks are empty here. Each camera operation is abstract and left to the subclass. The callbacks
 * are set only through setters, so they stay null until a caller sets them.
 */
package com.lanrovo.camerabase.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.OrientationEventListener;

import com.lanrovo.camerabase.CameraType;

import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

/**
 * A camera bound to a screen's life cycle (onResume/onPause/onDestroy). Its state is kept in one
 * CamParam, which the callback gets whenever it changes.
 */
public abstract class AbsCameraController {
    protected final Context mContext;
    /**
     * Final, and getCamParam returns this same object, so a caller's reference shows later
     * changes. Subclasses must update it in place, never replace it.
     */
    protected final CamParam mCamParam = new CamParam();
    protected CameraCallback mCameraCallback;
    protected FrameCallback mFrameCallback;
    /**
     * Null until a subclass assigns it; getCameraType returns it as it stands.
     */
    protected CameraType mCameraType;
    protected OrientationEventListener mOrientationListener;
    /** The screen in pixels, portrait: width is the short side. */
    protected Size mSizeScreen = new Size(0, 0);
    /**
     * One wrapper per controller. Each cropPicture call overwrites the last crop, so read its
     * results before the next capture.
     */
    protected final CapturePictureWrapper mCapturePictureWrapper = new CapturePictureWrapper();

    protected AbsCameraController(Context context) {
        mContext = context;
    }

    public CameraType getCameraType() {
        return mCameraType;
    }

    public CamParam getCamParam() {
        return mCamParam;
    }

    public void setCameraCallback(CameraCallback callback) {
        mCameraCallback = callback;
    }

    public void setFrameCallback(FrameCallback callback) {
        mFrameCallback = callback;
    }

    /**
     * These three do nothing here. Subclasses override the ones they need.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public abstract void openCamera(SessionType sessionType);

    public abstract void closeCamera();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void switchCamera();

    public abstract boolean isInSwitchCamera();

    public abstract void setFacing(Facing facing);

    public abstract void setSessionType(SessionType sessionType);

    public abstract void setFlash(Flash flash);

    public abstract boolean isFlashSupport();

    public abstract boolean isFlashModeSupport(Flash flash);

    public abstract void capturePicture();

    public abstract void autoFocus();

    public abstract void cancelAutoFocus();

    public abstract void manualFocus(float x, float y);

    public abstract boolean needAutoFocusCall();

    public abstract void setFocusArea(Rect focusArea);

    /** The sensor region the last focus used, or null. */
    public abstract Rect getFocusCropRegion();
}

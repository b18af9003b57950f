/*
 * A mutable holder of camera state with plain getters and setters. The three sizes are final
 * objects whose fields the setters write in place, so a Size taken earlier from a getter follows
 * later sets. By default it holds the back camera, flash off, a picture session, a stopped
 * preview, 0x0 sizes, a 16:9 clip ratio and a camera rotation of 90. toString covers the ids,
 * modes, sizes and rotations, but not the clip ratio or the boolean flags.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;

import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

/** The state of an open camera: ids, sizes, rotations, modes and what it supports. */
public class CamParam {
    /**
     * Defaults to 0 until set.
     */
    private int cameraId;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private SessionType sessionType = SessionType.PICTURE;
    private CameraState cameraState = CameraState.STATE_PREVIEW_STOPPED;
    /**
     * The size fields are final and mutated in place by their setters, never replaced.
     */
    private final Size sizePreview = new Size(0, 0);
    private final Size sizePicture = new Size(0, 0);
    private final Size sizeClip = new Size(0, 0);
    /**
     * The long side is in x and the short side in y. setRatioClip replaces this reference.
     */
    private Point ratioClip = new Point(16, 9);
    /**
     * Starts at 90 degrees; the other two rotations start at 0.
     */
    private int rotCamera = 90;
    private int rotDevice;
    private int rotPicture;
    private boolean inSwitching;
    private boolean previewAvailable;
    private boolean supportAutoFocus;
    private boolean supportFocusAreas;
    private boolean supportMeteringAreas;
    private boolean torchFlash;

    public int getCameraId() { return cameraId; }
    public void setCameraId(int cameraId) { this.cameraId = cameraId; }
    public Facing getFacing() { return facing; }
    public void setFacing(Facing facing) { this.facing = facing; }
    /**
     * Derived from facing rather than stored, so it always agrees with setFacing.
     */
    public boolean isFrontCamera() { return facing == Facing.FRONT; }
    public Flash getFlash() { return flash; }
    public void setFlash(Flash flash) { this.flash = flash; }
    public SessionType getSessionType() { return sessionType; }
    public void setSessionType(SessionType sessionType) { this.sessionType = sessionType; }
    public CameraState getCameraState() { return cameraState; }
    public void setCameraState(CameraState cameraState) { this.cameraState = cameraState; }
    public Size getSizePreview() { return sizePreview; }
    /**
     * Writes the existing Size's fields, so any reference from getSizePreview sees the new values.
     */
    public void setSizePreview(int width, int height) { sizePreview.mWidth = width; sizePreview.mHeight = height; }
    public Size getSizePicture() { return sizePicture; }
    public void setSizePicture(int width, int height) { sizePicture.mWidth = width; sizePicture.mHeight = height; }
    public Size getSizeClip() { return sizeClip; }
    public void setSizeClip(int width, int height) { sizeClip.mWidth = width; sizeClip.mHeight = height; }
    public Point getRatioClip() { return ratioClip; }
    /**
     * Keeps the caller's Point itself, with no copy, so later changes to that Point show up here.
     */
    public void setRatioClip(Point ratioClip) { this.ratioClip = ratioClip; }
    public int getRotCamera() { return rotCamera; }
    public void setRotCamera(int rotCamera) { this.rotCamera = rotCamera; }
    public int getRotDevice() { return rotDevice; }
    public void setRotDevice(int rotDevice) { this.rotDevice = rotDevice; }
    public int getRotPicture() { return rotPicture; }
    public void setRotPicture(int rotPicture) { this.rotPicture = rotPicture; }
    public boolean isInSwitching() { return inSwitching; }
    public void setInSwitching(boolean inSwitching) { this.inSwitching = inSwitching; }
    public boolean isPreviewAvailable() { return previewAvailable; }
    public void setPreviewAvailable(boolean previewAvailable) { this.previewAvailable = previewAvailable; }
    public boolean isSupportAutoFocus() { return supportAutoFocus; }
    public void setSupportAutoFocus(boolean supportAutoFocus) { this.supportAutoFocus = supportAutoFocus; }
    public boolean isSupportFocusAreas() { return supportFocusAreas; }
    public void setSupportFocusAreas(boolean supportFocusAreas) { this.supportFocusAreas = supportFocusAreas; }
    public boolean isSupportMeteringAreas() { return supportMeteringAreas; }
    public void setSupportMeteringAreas(boolean supportMeteringAreas) { this.supportMeteringAreas = supportMeteringAreas; }
    public boolean isTorchFlash() { return torchFlash; }
    public void setTorchFlash(boolean torchFlash) { this.torchFlash = torchFlash; }

    @Override
    public String toString() {
        return "CamParam{id=" + cameraId + ", facing=" + facing + ", flash=" + flash + ", session=" + sessionType
                + ", state=" + cameraState + ", preview=" + sizePreview + ", picture=" + sizePicture
                + ", clip=" + sizeClip + ", rotCamera=" + rotCamera + ", rotDevice=" + rotDevice
                + ", rotPicture=" + rotPicture + "}";
    }
}

/*
 * Hosts a foreground gesture view and an FxCameraView, and exposes the per-clip data of the
 * foreground view, such as BGM, facing, switch times, orientation and clip count. When the
 * foreground view is absent, each getter returns a fixed fallback. setClip selects the current
 * clip and switches the camera whenever that clip's facing differs from the last facing noted
 * here. Bitrate, flash and overlay error settings are forwarded to the camera view or the overlay
 * provider when present.
 */
package com.cydelor.fxcapture;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrovo.camerabase.options.Facing;
import com.cydelor.fxcapture.interfaces.FxResItem;
import com.cydelor.fxcapture.interfaces.OnStatusChangedListener;
import com.cydelor.fxcapture.provider.OverlayLoader;
import com.cydelor.fxcapture.provider.OverlayProvider;

import java.util.List;

@SuppressLint("ViewConstructor")
public class FxCaptureGestureView extends FrameLayout {

    private FxGestureForegroundView foregroundView;
    private FxCameraView cameraView;
    private OverlayProvider overlayProvider;
    private FxResItem screenInfo;
    private Facing facing;
    private int clipIndex;

    public View getView() {
        return this;
    }

    protected FxCaptureGestureView() {
        super(null);
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    public String getBGM() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getBGM(clipIndex);
        }
        return null;
    }

    private Facing facingForClip(int index) {
        if (isNotNull(foregroundView)) {
            String facing = foregroundView.getFacing(index);
            // Only the string "back" maps to the back camera; any other value, null included,
            // gives the front camera.
            return TextUtils.equals(facing, "back") ? Facing.BACK : Facing.FRONT;
        }
        return Facing.FRONT;
    }

    private List<String> getBGMs() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getBGMs();
        }
        return null;
    }

    @SuppressWarnings("unused")
    private List<Boolean> getBGMLoop() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getBGMLoop();
        }
        return null;
    }

    public String getOverrideAudio() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getOverrideAudio();
        }
        // Returns the text "null" here, not a null reference, unlike the other getters.
        return "null";
    }

    private List<Long> getSwitchTime() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getSwitchTime();
        }

        return null;
    }

    public int getOrientation() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getOrientation();
        }
        // Falls back to 1, the value FxMenu.setOrientation treats as upright.
        return 1;
    }

    public int getClipNum() {
        if (isNotNull(foregroundView)) {
            return foregroundView.getClipNum();
        }
        return 0;
    }

    public void setClip(int index) {
        if (isNotNull(foregroundView)&&isNotNull(cameraView)) {
            clipIndex = index;
            foregroundView.setClip(index);
            // An index of -1 is still passed to the foreground view, but it never triggers a
            // camera switch.
            if (index != -1) {
                Facing targetFacing = facingForClip(index);
                // The camera switches only when the clip's facing differs from the one last
                // recorded here. Before the first switch that is the camera's own facing.
                if (facing == null) {
                    facing = cameraView.getFacing();
                }
                if (targetFacing != facing) {
                    facing = targetFacing;
                    cameraView.switchCamera();
                }
            }
        }
    }

    private FrameLayout.LayoutParams getViewParams() {
        int width = 0;
        int height = 0;
        // Fits a 9:16 box inside the screen size; for 1080x2340 that gives 1080x1920, and for
        // 1080x1800 it gives 1012x1800. A size that isn't positive yields 0x0.
        if (screenInfo.getSize().x * screenInfo.getSize().y > 0) {
            width = screenInfo.getSize().x;
            height = 16 * screenInfo.getSize().x / 9;
            if (height > screenInfo.getSize().y) {
                height = screenInfo.getSize().y;
                width = 9 * screenInfo.getSize().y / 16;
            }
        }
        return new FrameLayout.LayoutParams(width, height);
    }

    @SuppressWarnings("unused")
    public void setStatusChangedListener(OnStatusChangedListener listener) {

    }

    public void setBitrateRatio(float ratio){
        if(isNotNull(cameraView)){
            cameraView.setBitrateRatio(ratio);
        }
    }

    public void setFlash(boolean isFlash){
        if(isNotNull(cameraView)){
            cameraView.setFlash(isFlash);
        }
    }

    public void setOverlayErrorListener(OverlayLoader.OnErrorListener overlayErrorListener){
        if(isNotNull(overlayProvider)) {
            overlayProvider.setOverlayErrorListener(overlayErrorListener);
        }
    }
}

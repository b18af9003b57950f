/*
 * Keeps the top bar's mute, speed and capture-mode state, flips each one on a tap and reports the
 * change to the TopMenuListener. Each tap handler updates its field, calls refreshState and only
 * then notifies, so the listener sees a bar that is already redrawn. refreshState draws all three
 * controls from the fields. setAnimatedMode and setNonVideoMode only store flags; the second also
 * hides the mute button. Their effect on the speed button appears only at the next refreshState,
 * for example through onStyleChanged.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.stickersdk.camera.CaptureMode;

import sweetsnap.lite.snapchat.R;

/** The camera's top bar: sound on/off, recording speed, capture mode and the collage entry. */
public class TopMenu extends LinearLayout {
    public interface TopMenuListener {
        void onCaptureModeChanged(CaptureMode captureMode);

        void onShow();

        void onSaveFile(String path);

        void onHide();

        void onCollageChanged(Collage config, float progress);

        void onReset();

        void onStopRecordClick();

        void onRelease();

        void onStickerSelected(String stickerPath, int mode);

        void onCloseClick();

        void onMuteChanged(boolean mute);

        void onSpeedChanged(float speedScale);
    }

    /**
     * The speed button cycles through these scales in order.
     */
    private static final float[] SPEEDS = {0.5f, 1f, 2f};

    private TopMenuListener listener;
    private TextView muteView;
    private TextView speedView;
    private TextView captureModeView;
    private View collageView;
    private boolean mute;
    /**
     * Index into SPEEDS; 1 starts recording at normal 1x speed.
     */
    private int speedIndex = 1;
    private CaptureMode captureMode = CaptureMode.CAPTURE_MODE_SCREEN;
    private boolean animatedMode;
    private boolean nonVideoMode;

    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        muteView = findViewById(R.id.top_mute);
        speedView = findViewById(R.id.top_speed);
        captureModeView = findViewById(R.id.top_capture_mode);
        collageView = findViewById(R.id.top_collage);
        muteView.setOnClickListener(v -> {
            mute = !mute;
            refreshState(false);
            if (listener != null) {
                listener.onMuteChanged(mute);
            }
        });
        speedView.setOnClickListener(v -> {
            // The modulo wraps the cycle: index 1 goes to 2 (2x), then to 0 (0.5x), then back to 1
            // (1x).
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            refreshState(false);
            if (listener != null) {
                listener.onSpeedChanged(SPEEDS[speedIndex]);
            }
        });
        captureModeView.setOnClickListener(v -> {
            // Toggles between the two modes; any value other than SCREEN becomes SCREEN.
            captureMode = captureMode == CaptureMode.CAPTURE_MODE_SCREEN
                    ? CaptureMode.CAPTURE_MODE_NORMAL : CaptureMode.CAPTURE_MODE_SCREEN;
            refreshState(false);
            if (listener != null) {
                listener.onCaptureModeChanged(captureMode);
            }
        });
        // Draws the starting state without notifying the listener.
        refreshState(false);
    }

    public void setTopMenuListener(TopMenuListener listener) {
        this.listener = listener;
    }

    public boolean isMute() {
        return mute;
    }

    public float getSpeed() {
        return SPEEDS[speedIndex];
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    /** Shows the current sound, speed and capture mode; speed only where a video is recorded. */
    public void refreshState(boolean resumed) {
        muteView.setSelected(mute);
        // Float concatenation gives labels such as "0.5x", "1.0x" and "2.0x".
        speedView.setText(SPEEDS[speedIndex] + "x");
        // Speed is hidden only when the mode is non-video and not animated; an animated mode keeps
        // it even when non-video is set.
        speedView.setVisibility(nonVideoMode && !animatedMode ? GONE : VISIBLE);
        // Selected marks NORMAL capture; SCREEN shows as unselected.
        captureModeView.setSelected(captureMode == CaptureMode.CAPTURE_MODE_NORMAL);
    }

    public void setAnimatedMode(boolean animated) {
        // No redraw happens here, so the speed button changes only at the next refreshState.
        animatedMode = animated;
    }

    public void setNonVideoMode(boolean nonVideo) {
        nonVideoMode = nonVideo;
        // Unlike the speed button, mute is hidden or shown at once.
        muteView.setVisibility(nonVideo ? GONE : VISIBLE);
    }

    public void setCollageButtonVisible(boolean visible) {
        collageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void onStyleChanged(int style) {
        // Redraws from the stored flags, so speed visibility set by setNonVideoMode or
        // setAnimatedMode before a style change shows up.
        refreshState(false);
    }
}

/*
 * Connects the camera view's top menu to the collage host. start() takes the menu from the host's
 * camera view and installs a TopMenuListener that forwards each menu event to the host, its camera
 * view or its camera presenter. onResume refreshes the menu only after start() has set it.
 */
package com.cydelor.justshot.camera.ui;

import android.view.View;

import com.cydelor.justshot.camera.CameraSettings;
import com.cydelor.justshot.menu.TopMenu;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.stickersdk.camera.CaptureMode;

public class TopMenuPresenter extends BasePresenter implements MenuBaseView {
    private CollageView host;
    private TopMenu topMenu;

    public TopMenuPresenter(CollageView host) {
        this.host = host;
    }

    @Override
    public void onResume() {
        // topMenu is null until start() runs, and a camera view style of 0 skips the refresh.
        if (topMenu != null && host.getCameraView().getStyle() != 0) {
            topMenu.refreshState(true);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void start() {
        topMenu = host.getCameraView().getTopMenu();
        topMenu.setOnClickListener(view -> {
            onTopMenuClick(view);
        });
        topMenu.setTopMenuListener(new TopMenu.TopMenuListener() {
            @Override
            public void onCaptureModeChanged(CaptureMode captureMode) {
                // The capture mode is stored in the camera parameters before the view and the
                // filter menu refresh, so both read the new mode.
                host.getCameraPresenter().getCameraParam().setCaptureMode(captureMode);
                host.getCameraView().refreshCaptureMode();
                host.getCameraView().getFilterMenu().refresh();
            }


            @Override
            public void onShow() {
                host.onShow();
            }

            @Override
            public void onSaveFile(String path) {
                host.onSaveFile(path);
            }

            @Override
            public void onHide() {
                host.onHide();
            }

            @Override
            public void onCollageChanged(Collage config, float progress) {
                host.onCollageApplied(config, progress);
            }

            @Override
            public void onReset() {
                host.onReset();
            }

            @Override
            public void onStopRecordClick() {
                // Only an active recording is stopped, and the host is reset before recording
                // stops.
                if (host.getCameraView().getRecordButton().isRecording()) {
                    host.onReset();
                    host.getCameraView().stopRecording();
                }
            }

            @Override
            public void onRelease() {
                host.onRelease();
            }

            @Override
            public void onStickerSelected(String stickerPath, int mode) {
                host.getCameraView().handleTopMenuEvent(stickerPath, mode);
            }

            @Override
            public void onCloseClick() {
                host.onClose();
                // When the camera view style is 0, closing also calls the host's onRecordStart.
                if (host.getCameraView().getStyle() == 0) {
                    host.onRecordStart();
                }
            }


            @Override
            public void onMuteChanged(boolean mute) {
                host.getCameraPresenter().setMute(mute);
            }

            @Override
            public void onSpeedChanged(float speedScale) {
                // With main menu style 3 the speed is not saved to CameraSettings, but the host's
                // progress still updates to speedScale.
                int style = host.getCameraView().getMainMenu().getStyle();
                if (style != 3) {
                    CameraSettings.getInstance().setSpeedScale(speedScale);
                }
                host.setProgress(speedScale);
            }
        });
    }

    @Override
    public void stop() {
    }

    private static void onTopMenuClick(View v) {
    }
}

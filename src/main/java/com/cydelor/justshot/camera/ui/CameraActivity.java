/*
 * Runs the camera screen. onCreate builds a CameraUiController, and the screen then forwards
 * lifecycle, back and saved-state calls to it, answering the controller's view calls by updating
 * its own flags, the CameraMenu and the CameraControlView inside the preview container. Push
 * intents from onCreate and onNewIntent reach the push dispatcher with this screen as
 * PushHandler's listener, which is cleared on pause and set again on resume. A captured photo
 * either opens the photo editor or, when the intent carries "from", goes back to the caller as the
 * result.
 */
package com.cydelor.justshot.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydelor.justshot.StPhotoEditorActivity;
import com.cydelor.advanceditor.view.filter.FilterManager;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.camera.PushHandler;
import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.justshot.menu.UnlockCallback;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.push.PushDispatcher;
import com.cydelor.stickersdk.camera.CameraControlView;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.StickerAssets;

import java.io.File;

import sweetsnap.lite.snapchat.R;

/**
 * The camera screen: the preview with the camera's menus over it. CameraUiController drives the
 * menus and the shot; this screen is the view it drives.
 */
@com.melnetor.selfie.route.Activity(path = "snap/camera")
public class CameraActivity extends BaseActivity implements CameraUiView, PushHandler.PushListener {

    /**
     * Read once in onCreate and exposed through getDefaultTab.
     */
    private int defaultTab;
    /**
     * Created in onCreate; attachPresenter replaces it with whatever presenter it receives.
     */
    private CameraUiController controller;
    /**
     * Set only in initView, so initView must have run before onCreate reaches the beauty panel and
     * before any menu call.
     */
    private CameraMenu cameraMenu;
    private CameraControlView cameraControlView;
    private View previewContainer;
    private RectF previewRect;
    private int previewWidth;
    private int previewHeight;
    /**
     * Toggled only in switchCamera, together with the preview's own switch, so it tracks the real
     * camera only while every switch goes through that method.
     */
    private boolean frontCamera;
    /**
     * True from onCameraStart until onCameraStop or releaseCamera; isReady reports it.
     */
    private boolean started;
    private boolean loading;
    private boolean recordEnabled = true;
    private boolean flashEnabled;
    private float bgmVolume = 1f;
    private int style;
    private int timer;
    /**
     * Index found by setFilterPaths; -1 until a match is seen.
     */
    private int selectedIndex = -1;
    /**
     * Only the latest callback handed to applyMenuItem is kept.
     */
    private UnlockCallback pendingUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The challenge's photo entries ask for the Photo tab (style 1) by type "image".
        defaultTab = "image".equals(getIntent().getStringExtra("type")) ? 1 : getIntent().getIntExtra("defualt_tab_key", 0);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        controller = new CameraUiController(this, this);
        // setStyle follows start and passes the tab read above as the starting style.
        controller.start();
        controller.setStyle(defaultTab);
        // A level set in the beauty panel: the levels and makeups are read again and handed to the shot.
        cameraMenu.getBeautyMenu().setOnLevelChanged(() -> {
            // A new BeautyParams is built each time and filled with levels first, then makeup
            // images, so nothing from an earlier change carries over.
            com.cydelor.core.BeautyParams params = new com.cydelor.core.BeautyParams();
            controller.applyBeautyLevels(params);
            controller.applyMakeupImages(params);
        });
        // Treats the launching intent the same way onNewIntent treats later ones.
        onPushIntent(getIntent());
        // A sticker contest's sticker is shown as a pushed one is, on the default scene's page, and
        // chosen as a tap does once the page lists it.
        if (getIntent().hasExtra("sticker_id")) {
            // Both calls read the same id, which is 0 when the extra is not an int; the menu marks
            // the choice first, then onSpecialSticker caches it and shows the push tip.
            cameraMenu.getStickerMenu().chooseSticker(getIntent().getIntExtra("sticker_id", 0));
            onSpecialSticker(new SpecialSticker(AppPrefs.getDefaultSceneResId(), getIntent().getIntExtra("sticker_id", 0)));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again for a reused screen, so a push tapped while the camera is
        // open is handled here; getIntent is not updated, so onPhotoSaved still reads the
        // launching intent's extras.
        onPushIntent(intent);
    }

    /** A tapped push that opened or brought back the camera is handed to the push dispatcher. */
    private void onPushIntent(Intent intent) {
        // The listener is set before dispatch, so a push handled straight away reaches this
        // screen.
        PushHandler.getInstance().setListener(this);
        PushDispatcher.getInstance().dispatch(this, intent);
    }

    public int getDefaultTab() {
        return defaultTab;
    }

    public CameraUiController getController() {
        return controller;
    }

    @Override
    public void attachPresenter(CameraPresenterHost presenter) {
        // Any presenter that is not a CameraUiController throws ClassCastException here.
        this.controller = (CameraUiController) presenter;
    }

    @Override
    public void initView() {
        cameraMenu = findViewById(R.id.camera_menu);
        previewContainer = findViewById(R.id.camera_preview);
        // The preview view is made here and added as a child of the preview container, which must
        // be a ViewGroup for the cast to succeed.
        cameraControlView = new CameraControlView(this);
        ((ViewGroup) previewContainer).addView(cameraControlView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering resumes before the controller; onPause runs the same steps in reverse,
        // clearing the listener first and pausing rendering last, before super.
        cameraControlView.onRenderResume();
        controller.onResume();
        PushHandler.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        PushHandler.getInstance().setListener(null);
        controller.onPause();
        cameraControlView.onRenderPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The controller is stopped before super tears the activity down.
        controller.stop();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller writes its own state into the same bundle and reads it back after super
        // has restored the views.
        controller.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        controller.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the controller instead of super, so the screen closes only if the
        // controller finishes it.
        controller.onBackPressed();
    }

    @Override
    public View getRootView() {
        return getWindow().getDecorView();
    }

    @Override
    public void switchCamera() {
        frontCamera = !frontCamera;
        cameraControlView.switchCamera();
    }

    @Override
    public CameraMenu getCameraMenu() {
        return cameraMenu;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public void setPreviewSize(int cameraWidth, int cameraHeight) {
        previewWidth = cameraWidth;
        previewHeight = cameraHeight;
    }

    @Override
    public void setPreviewRect(RectF rect) {
        previewRect = rect;
    }

    @Override
    public void applyBeautyParam(String key, String modelPath) {
        controller.applyBeautyParams(new com.cydelor.core.BeautyParams());
    }

    @Override
    public void setStickerPaths(String[] paths, String selectedPath) {
        setSticker(selectedPath);
    }

    @Override
    public void onCameraStart() {
        started = true;
    }

    @Override
    public void onCameraAction() {
        cameraMenu.resetCaptureState();
    }

    @Override
    public void onStickerChanging() {
        showLoading();
    }

    @Override
    public void onStickerChanged() {
        hideLoading();
    }

    @Override
    public void showCameraPreview() {
        previewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCameraPreview() {
        previewContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBgmVolume(float volume) {
        bgmVolume = volume;
    }

    /** A locked item is unlocked by a rewarded video; until one plays the item stays locked. */
    @Override
    public void applyMenuItem(UnlockCallback unlockCallback) {
        pendingUnlock = unlockCallback;
        // The callback is only stored here; the toast tells the user the item is locked.
        Toast.makeText(this, R.string.camera_locked, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setFilterPaths(String[] paths, String selectedPath) {
        // The last path equal to selectedPath wins, and with no match selectedIndex keeps its
        // previous value. Example: paths {a, b, a} with a selected gives 2. A null entry throws
        // NullPointerException.
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].equals(selectedPath)) {
                selectedIndex = i;
            }
        }
    }

    @Override
    public void setTimer(int timer) {
        this.timer = timer;
    }

    @Override
    public void setSticker(String path) {
        // The sticker object is looked up from its path, and both are handed to the controller.
        controller.applySticker(StickerAssets.getStickerByPath(path), path);
    }

    @Override
    public void onFocus(float rawX, float rawY) {
        cameraControlView.tryManualFocus(rawX, rawY);
    }

    @Override
    public void onCameraStop() {
        started = false;
    }

    @Override
    public boolean isFrontCamera() {
        return frontCamera;
    }

    @Override
    public void showMenu() {
        cameraMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMenuPanel() {
        cameraMenu.consumeBackPressed();
    }

    @Override
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void showLoading() {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    @Override
    public void releaseCamera() {
        cameraControlView.closeCamera();
        started = false;
    }

    @Override
    public void resetCamera() {
        controller.resetCamera();
    }

    @Override
    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
        // The menu's record button is enabled or disabled in step with the flag.
        cameraMenu.getRecordButton().setEnabled(enabled);
    }

    @Override
    public boolean isRecording() {
        // Read from the record button rather than from any field here.
        return cameraMenu.getRecordButton().isRecording();
    }

    @Override
    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
    }

    @Override
    public void onTakePhoto() {
        // The preview view saves the photo and calls onPhotoSaved with the path, or null on
        // failure.
        cameraControlView.capturePhoto(this::onPhotoSaved);
    }

    /**
     * A screen that opened the camera through its route ("from") gets the photo back; otherwise
     * the photo opens in the photo editor. A failed capture (null) leaves the camera as it is.
     */
    void onPhotoSaved(String path) {
        if (path == null) {
            return;
        }
        // The controller records the path before either branch runs.
        controller.onSaveFile(path);
        if (!getIntent().hasExtra("from")) {
            // The editor gets the path as extra "file_path"; the camera is not finished, so it
            // stays beneath the editor.
            startActivity(new Intent(this, StPhotoEditorActivity.class).putExtra("file_path", path));
        } else {
            // The result carries the file uri, and an int sticker id goes back as a String: 42
            // becomes "42".
            Intent data = new Intent().setData(Uri.fromFile(new File(path)));
            if (getIntent().hasExtra("sticker_id")) {
                data.putExtra("sticker_id", String.valueOf(getIntent().getIntExtra("sticker_id", 0)));
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public CameraControlView getCameraControlView() {
        return cameraControlView;
    }

    @Override
    public void showTip(int headTip) {
        Toast.makeText(this, headTip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearState() {
        // Closes an open panel as back would, then clears the sticker choice.
        cameraMenu.consumeBackPressed();
        cameraMenu.resetStickerSelection();
    }

    @Override
    public void showStickerTip() {
        cameraMenu.setShowStickTip(false);
    }

    @Override
    public void onCameraMode(int cameraMode) {
        controller.setStyle(cameraMode);
    }

    /** As if picked in the filter panel. */
    @Override
    public void onFilter(String filterName) {
        // A null name leaves the current filter as it is.
        if (filterName == null) {
            return;
        }
        // The result is used without a check, so createFilter must return a filter for any name
        // that reaches here; the same object goes to the shot and to the filter menu.
        Filter filter = FilterManager.getInstance().createFilter(filterName);
        controller.applyFilter(filter);
        cameraMenu.getFilterMenu().updateFilter(filter, true);
        cameraMenu.showFilterName(filter.getEnglishName(), 30);
    }

    /** Cached as the "push" sticker, which the sticker menu opens on. */
    @Override
    public void onSpecialSticker(SpecialSticker specialSticker) {
        // The sticker menu presenter is started only once; a later push reuses it and just shows
        // the tip again.
        StickerCache.getInstance().put(specialSticker, "push");
        StickerMenuView stickerMenu = controller.getStickerMenuPresenter();
        if (!stickerMenu.isStarted()) {
            stickerMenu.start();
        }
        stickerMenu.showPushTip();
    }

    @Override
    public void onJumpToEvent() {
        ChallengeNavigator.openHomePageDefault(this);
    }
}

/*
 * Ties the camera screen's view to a set of sub-presenters and passes calls between them, with the
 * shot controller receiving most capture, filter, beauty and sticker calls. start() must run
 * before stop, onPause, onResume or the menu listener's shot-related callbacks, because it builds
 * every sub-presenter and they are dereferenced without null checks there. Sticker choices come in
 * through the menu listener, which checks the download and unlock state and then applies or
 * downloads the sticker. Applied stickers then come back through applySticker into switchSticker,
 * which updates the shared path, the makeup state and every sticker consumer. Beauty levels and
 * makeup images are loaded on a pool thread once the menus are set up, and analytics events are
 * logged for style changes and shots.
 */
package com.cydelor.justshot.camera.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetor.gallery.util.ClickThrottle;
import com.cydelor.AppConfig;
import com.cydelor.bean.MakeupTemplate;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.NetworkUtil;
import com.cydelor.core.BeautyParams;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.justshot.menu.BeautyManager;
import com.cydelor.justshot.menu.FacialMakeupBean;
import com.cydelor.justshot.menu.BeautyMenu;
import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.justshot.menu.MemeTipView;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.justshot.menu.widget.StickerUnlockManager;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.provider.AppContext;
import com.cydelor.resource.FacialMakeupConfigLoader;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.camera.CameraControlView;
import com.cydelor.stickersdk.util.AssetReader;
import com.cydelor.stickersdk.util.StorageUtil;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.StickerAssets;
import com.cydelor.util.ToastUtil;
import com.cydelor.view.LowStorageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import sweetsnap.lite.snapchat.R;

/**
 * Presenter linking the camera view to its sub-presenters. It also serves as its own CameraScreenState,
 * and isPreviewReady always returns true.
 */
public class CameraUiController extends BasePresenter implements CameraPresenterHost, CollageView, CameraActions, MainMenuView, StickerHostView, CameraCaptureHost, CameraScreenState {

    /**
     * Holds a TopMenuPresenter; it is started in start() and saves and restores state with the
     * others.
     */
    private MenuBaseView galleryPanel;
    private FilterView filterPanel;
    /**
     * Holds a StickerMenuPresenter; startTimer on the menu listener calls its start(), since
     * start() here does not.
     */
    private StickerMenuView timerPanel;
    private CameraStickerControls filterController;
    private ShotController shotController;
    /**
     * Holds a FilterMenuPresenter; switchSticker passes it every new sticker path, and the menu
     * listener starts it.
     */
    private StickerHandler stickerHandler;
    /**
     * Current sticker path; switchSticker overwrites it, and so does restoreSticker even when the
     * stored sticker fails to load.
     */
    private String stickerPath = "sticker/-1000.bundle";
    /**
     * Distinct, non-empty sticker paths recorded by onStickerPrepare; reset() and stop() clear it,
     * and getStickerHistoryCount reports its size.
     */
    private final ArrayList<String> stickerHistory = new ArrayList<>();
    private CameraUiView host;
    /**
     * Last filter passed to setFilter; switchSticker sets it back to null, so shot reports use
     * "Origin" until a filter is set again.
     */
    private Filter currentFilter;
    private BeautyParams beautyParams;
    /**
     * Filled on a pool thread by loadMakeupBean; while it is null getMakeupTemplate returns null.
     */
    private FacialMakeupBean makeupBean = null;
    /**
     * Set by switchSticker and cleared 40 ms later by resetBeautyBusy, or directly through
     * setBeautyBusy.
     */
    private boolean beautyBusy = false;
    private Activity activity;

    public CameraUiController(Activity act, CameraUiView v) {
        activity = act;
        host = v;
        // The view is handed this presenter before initView runs, so initView can already call
        // back into it.
        host.attachPresenter(this);
        host.initView();
    }

    /**
     * Registered on the camera menu in start(); most callbacks forward to shotController, so the
     * menu must not fire them before start() has created it.
     */
    private CameraMenu.CameraMenuListener menuListener = new CameraMenu.CameraMenuListener() {
        @Override
        public Filter getFilter() {
            return filterController.getFilter();
        }

        @Override
        public void onStickerSelected(Scene scene, Sticker sticker) {
            // A null scene or sticker means no selection, so the saved sticker is restored
            // instead.
            if (scene == null || sticker == null) {
                restoreSticker();
            } else {
                handleStickerSelect(scene, sticker);
            }
        }

        private void handleStickerSelect(final Scene scene, final Sticker sticker) {
            final String stickerId = String.valueOf(sticker.getRes_id());
            final StickerCache cache = StickerCache.getInstance();
            Integer id = sticker.getRes_id();
            // The download state lives in the shared StickerCache; a missing entry is stored as
            // "0", so this sticker later follows the download branch.
            String stickerState = cache.getStickerState(id);
            if (stickerState == null) {
                stickerState = "0";
                cache.setStickerState(id, stickerState);
            }

            SpecialSticker recommendSticker = cache.getSpecialSticker("recommend");
            if (recommendSticker != null) {
                // The cached "recommend" sticker is dropped when its message is missing or
                // disabled.
                if (recommendSticker.getStickerMessage() == null || !recommendSticker.getStickerMessage().isEnable()) {
                    cache.setSpecialSticker(null, "recommend");
                }
            }

            // 未解锁的贴纸：非会员需先走解锁流程
            if (sticker.isNeedLockSticker()) {
                StickerUnlockManager manager = StickerUnlockManager.INSTANCE;
                if (!manager.isStickerUnlocked(stickerId)) {
                    // For non-premium users the unlock and apply are wrapped in a callback handed
                    // to the host, and nothing is applied here; the state captured now is the one
                    // used later.
                    if (!AppConfig.getInstance().isPremium()) {
                        final String downloadState = stickerState;
                        host.applyMenuItem(() -> unlockAndApply(stickerId, scene, sticker, downloadState));
                        return;
                    } else if (ClickThrottle.canClick(300L)) {
                        manager.unlockSticker(stickerId);
                        AppConfig.getInstance().onStickerUnlocked();
                    }
                }
            }
            applyStickerItem(scene, sticker, stickerState);
        }

        private void unlockAndApply(final String stickerId, final Scene scene, final Sticker sticker, final String downloadState) {
            // A second tap within 300 ms does nothing at all, so the sticker is neither unlocked
            // nor applied.
            if (ClickThrottle.canClick(300L)) {
                StickerUnlockManager.INSTANCE.unlockSticker(stickerId);
                // The apply step is posted to the main thread, because it shows toasts and dialogs
                // and touches the sticker menu.
                DensityUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        applyStickerItem(scene, sticker, downloadState);
                    }
                });
            }
        }

        private void applyStickerItem(Scene scene, Sticker sticker, String downloadState) {
            StickerCache cache = StickerCache.getInstance();
            // States "0" and "3" start a download, and state "2" selects the sticker; any other
            // state leaves everything unchanged.
            if (downloadState.equals("0") || downloadState.equals("3")) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showToast(activity, R.string.common_network_error);
                } else if (StorageUtil.getAvailableSpace() < 10) {
                    new LowStorageDialog(activity).show();
                } else {
                    getCameraMenu().getStickerMenu().downloadSticker(sticker, false);
                }
            } else if (downloadState.equals("2")) {
                // The id is written into the shared cache before the menu is given the sticker, so
                // other readers see the new selection.
                cache.selectedId = sticker.getRes_id();
                getCameraMenu().getStickerMenu().setSticker(sticker);
            }
        }

        @Override
        public void onStickerPathSet(String path) {
            shotController.onStickerPathSet(path);
        }

        @Override
        public void onStickerPrepare() {
            // Records the current path once. For example, preparing the same sticker twice leaves
            // the history count at 1, and an empty path is never counted.
            if (!TextUtils.isEmpty(stickerPath) && !stickerHistory.contains(stickerPath)) {
                stickerHistory.add(stickerPath);
            }
        }


        //开始处理贴纸
        @Override
        public void startStickerHandler() {
            stickerHandler.start();
        }

        @Override
        public void delVideo() {
            shotController.delVideo();
        }

        @Override
        public boolean isTouchInPreview(float x, float y) {
            return getCameraControlView().isTouchInPreview(x, y);
        }

        @Override
        public void onTakePhotoFinish() {
            // Capture runs before the shot report, so an A/B capture event and the capture call
            // both happen before the click is logged.
            onCaptureStart();
            reportCameraShot();
        }

        @Override
        public void startTimer() {
            timerPanel.start();
        }

        @Override
        public void resetCamera() {
            if (host != null) {
                // The host may be absent, so this call is skipped when it is null.
                host.resetCamera();
            }
        }

        @Override
        public boolean isReady() {
            return host.isReady();
        }

        @Override
        public void setPreviewRect(RectF previewRect) {
            host.setPreviewRect(previewRect);
        }

        @Override
        public void onRecordStop() {
            shotController.stopRecord();
        }

        @Override
        public void reset() {
            getCameraControlView().applyDefaultStyle();
        }

        @Override
        public void applyFilterStrength(String path, float strength) {
            shotController.applyFilterStrength(path, strength);
        }

        @Override
        public void setFlashMode(boolean isZoom, int mode) {
            shotController.setFlashMode(isZoom, mode);
        }

        @Override
        public boolean isFrontCamera() {
            return host.isFrontCamera();
        }

        @Override
        public boolean isControllerEnabled() {
            // getCameraState returns this presenter, whose isPreviewReady always returns true, so
            // the controller is always reported as enabled.
            return getCameraState().isPreviewReady();
        }

        @Override
        public void onFocus(float x, float y) {
            if (host != null) {
                host.onFocus(x, y);
            }
        }


        @Override
        public void onRecordSwitch(boolean recording) {
            shotController.setRecording(recording);
            // Each switch of the record state is reported as a camera shot with the current filter
            // and sticker.
            reportCameraShot();
        }
    };

    @Override
    public void onTakePhotoFinishFlag() {
        // Clears the capture state on the camera menu once a photo has finished.
        host.getCameraMenu().resetCaptureState();
    }

    @Override
    public void onCollageApplied(Collage collage, float ratio) {
        shotController.onCollageApplied(collage, ratio);
    }

    @Override
    public void releaseCamera() {
        host.releaseCamera();
    }

    /**
     * Must run after shotController exists: restoreSticker may apply a sticker to it, and the
     * background beauty load also uses it.
     */
    private void initMenus() {
        getCameraMenu().initMenu();

        // Beauty setup runs before restoreSticker; its makeup load runs on a pool thread, so it
        // may finish after the rest of this method.
        initBeautyParams();
        restoreSticker();
        getCameraMenu().getMemeTipView().setListener(memeTipListener);
    }

    private MemeTipView.Listener memeTipListener = new MemeTipView.Listener() {
        @Override
        public void onTipClick() {
            getCameraMenu().onMemeTipClick();
        }
    };

    /**
     * Builds five sub-presenters and starts only three of them. The menu listener is attached
     * before shotController is created, and initMenus runs last because it needs shotController.
     */
    @Override
    public void start() {
        galleryPanel = new TopMenuPresenter(this);
        galleryPanel.start();
        filterPanel = new MainMenuPresenter(this);
        filterPanel.start();
        timerPanel = new StickerMenuPresenter(this);
        filterController = new CameraStickerControlsPresenter(this);
        stickerHandler = new FilterMenuPresenter(this);
        getCameraMenu().setCameraMenuListener(menuListener);
        shotController = new CameraShotPresenter(this);
        shotController.start();
        initMenus();
    }

    @Override
    public void reset() {

        // Only the sticker history is cleared; the current path and filter are kept.
        stickerHistory.clear();
    }

    @Override
    public void applySticker(Sticker sticker, String stickerPath) {
        switchSticker(sticker, stickerPath);
    }

    @Override
    public void applyBeautyParams(BeautyParams beautyParams) {
        // Guarded because the background beauty load or other early callers can arrive before
        // start() has created shotController.
        if (shotController != null) {
            shotController.applyBeautyParams(beautyParams);
        }
    }

    @Override
    public float getAspectRatio() {
        return shotController.getAspectRatio();
    }

    @Override
    public void setPreviewSize(int width, int height) {
        host.setPreviewSize(width, height);
    }

    @Override
    public void onCameraStart() {
        host.onCameraStart();
    }

    @Override
    public void onCameraAction() {
        host.onCameraAction();
    }

    public Collage getCollage() {
        return shotController.getCollage();
    }


    @Override
    public void setStyle(int style) {
        // Styles run from 0 to 3. The edit view shows only for 1, animated mode is used for 2 and
        // 3, every style except 0 is non-video, and the collage button shows only for 1 when no
        // collage is set.
        if (host == null)
            return;
        if (shotController == null)
            return;

        host.setStyle(style);
        shotController.setStyle(style);
        getCameraMenu().updateStyle(style);
        getCameraMenu().setEditViewVisible(style == 1);
        getCameraMenu().getTopMenu().setAnimatedMode(style == 3 || style == 2);
        getCameraMenu().getTopMenu().setNonVideoMode(style != 0);
        getCameraMenu().getTopMenu().setCollageButtonVisible(style == 1 && getCollage() == null);
        getCameraMenu().getTopMenu().onStyleChanged(style);
        getCameraMenu().refreshLayout();

        // Entering style 2 turns off the boomerang tip flag.
        if (style == 2 && AppPrefs.getBoolean("show_boomerang_tip_update")) {
            AppPrefs.putBoolean("show_boomerang_tip_update", false);
        }

        // Each style logs its own label for the same event; a style outside 0 to 3 logs nothing.
        if (style == 0) {
            OneEventLogger.onEvent(AppContext.getContext(),
                    "camera_click",
                    "click",
                    "video");
        } else if (style == 1) {
            OneEventLogger.onEvent(AppContext.getContext(),
                    "camera_click",
                    "click",
                    "normal");
        } else if (style == 3) {
            OneEventLogger.onEvent(AppContext.getContext(),
                    "camera_click",
                    "click",
                    "gif");
        } else if (style == 2) {
            OneEventLogger.onEvent(AppContext.getContext(),
                    "camera_click",
                    "click",
                    "boomerang");
        }
    }

    @Override
    public void switchCamera() {
        host.switchCamera();
    }

    @Override
    public int getShotMode() {
        return shotController.getShotMode();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each sub-presenter is null-checked, since state can be restored before start() has built
        // them; the base class is called last.
        if (filterPanel != null) {
            filterPanel.onRestoreInstanceState(savedInstanceState);
        }

        if (shotController != null) {
            shotController.onRestoreInstanceState(savedInstanceState);
        }

        if (filterController != null) {
            filterController.onRestoreInstanceState(savedInstanceState);
        }

        if (timerPanel != null) {
            timerPanel.onRestoreInstanceState(savedInstanceState);
        }

        if (galleryPanel != null) {
            galleryPanel.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves in the same order as the restore above, so each sub-presenter reads back its own
        // entries.
        if (filterPanel != null) {
            filterPanel.onSaveInstanceState(outState);
        }

        if (shotController != null) {
            shotController.onSaveInstanceState(outState);
        }

        if (filterController != null) {
            filterController.onSaveInstanceState(outState);
        }

        if (timerPanel != null) {
            timerPanel.onSaveInstanceState(outState);
        }

        if (galleryPanel != null) {
            galleryPanel.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void stop() {
        // No null checks here, so start() must already have run; the menu is destroyed before the
        // sub-presenters are stopped.
        getCameraMenu().onDestroy();
        galleryPanel.stop();
        filterPanel.stop();
        timerPanel.stop();
        filterController.stop();
        shotController.stop();
        stickerHandler.stop();
        stickerHistory.clear();
    }

    @Override
    public void onPause() {
        // Reads the selected id from the shared cache before the menus are paused.
        int stickerId = StickerCache.getInstance().selectedId;

        getCameraMenu().onPause();
        galleryPanel.onPause();
        filterPanel.onPause();
        timerPanel.onPause();
        filterController.onPause();
        shotController.onPause();

    }

    @Override
    public void onResume() {
        // Resumes the camera menu first and then the sub-presenters, in the same order as onPause.
        getCameraMenu().onResume(true);
        galleryPanel.onResume();
        filterPanel.onResume();
        timerPanel.onResume();
        filterController.onResume();
        shotController.onResume();
    }

    private void onCaptureStart() {
        final Sticker sticker = StickerManager.getInstance().getSticker();
        // A/B-test stickers log their own event, named from the sticker's A/B key plus "_capture",
        // before the shot controller captures.
        if (sticker != null && sticker.isABTest()) {
            OneEventLogger.onEvent(AppContext.getContext(), sticker.getAb_key() + "_capture");
        }

        shotController.capture();
    }

    @Override
    public CameraUiView getHost() {
        return host;
    }

    /**
     * Sets the makeup image and strength for slots 0, 2, 3 and 1 in that order, then pushes the
     * params to the shot controller. Strength is a stored percentage, so 80 becomes 0.8f.
     */
    public void applyMakeupImages(BeautyParams beautyParams) {
        try {
            beautyParams.setMakeupImage(0,
                    getMakeupTemplate(0, AppConfig.getInstance().getMakeupIndex(0)).getImagePath());
            beautyParams.setMakeupStrength(0, (float) AppConfig.getInstance().getMakeupStrength(0) / 100f);

            beautyParams.setMakeupImage(2,
                    getMakeupTemplate(2, AppConfig.getInstance().getMakeupIndex(2)).getImagePath());
            beautyParams.setMakeupStrength(2, (float) AppConfig.getInstance().getMakeupStrength(2) / 100f);

            beautyParams.setMakeupImage(3,
                    getMakeupTemplate(3, AppConfig.getInstance().getMakeupIndex(3)).getImagePath());
            beautyParams.setMakeupStrength(3, (float) AppConfig.getInstance().getMakeupStrength(3) / 100f);

            beautyParams.setMakeupImage(1,
                    getMakeupTemplate(1, AppConfig.getInstance().getMakeupIndex(1)).getImagePath());
            beautyParams.setMakeupStrength(1, (float) AppConfig.getInstance().getMakeupStrength(1) / 100f);

            shotController.applyBeautyParams(beautyParams);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取美妆模版
     */
    public MakeupTemplate getMakeupTemplate(int type, int id) {

        MakeupTemplate makeupTemplate = null;
        if (makeupBean != null) {
            // Assumes the bean returns a list for this type and holds the index; otherwise get
            // throws.
            makeupTemplate = makeupBean.getTemplate(type).get(id);
        }
        return makeupTemplate;
    }

    /**
     * 应用美型数值
     */
    public void applyBeautyLevels(BeautyParams beautyParams) {
        boolean purchased = AppConfig.getInstance().isPurchased();
        // Only purchased users get their stored face-shape levels. Others get each mode's default
        // level, while smooth and white always come from prefs.
        boolean isBefore = purchased;

        // 美肤
        beautyParams.setSmooth((float) AppPrefs.getInt(BeautyManager.BeautyMode.SMOOTH.name(),
                BeautyManager.BeautyMode.SMOOTH.getDefaultLevel()) / 100f);

        // 美白
        beautyParams.setWhite((float) AppPrefs.getInt(BeautyManager.BeautyMode.WHITE.name(),
                BeautyManager.BeautyMode.WHITE.getDefaultLevel()) / 100f);


        // 瘦脸
        int slim = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.SLIM.name(),
                BeautyManager.BeautyMode.SLIM.getDefaultLevel()) :
                BeautyManager.BeautyMode.SLIM.getDefaultLevel();
        beautyParams.setSlim(slim);

        // 大眼
        int enlarge = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.ENLARGE.name(),
                BeautyManager.BeautyMode.ENLARGE.getDefaultLevel()) :
                BeautyManager.BeautyMode.ENLARGE.getDefaultLevel();
        beautyParams.setEnlarge(enlarge);

        // 瘦鼻
        int narrow = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.NARROW.name(),
                BeautyManager.BeautyMode.NARROW.getDefaultLevel()) :
                BeautyManager.BeautyMode.NARROW.getDefaultLevel();
        beautyParams.setNarrow(narrow);

        // 长鼻
        int length = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.LENGTH.name(),
                BeautyManager.BeautyMode.LENGTH.getDefaultLevel()) :
                BeautyManager.BeautyMode.LENGTH.getDefaultLevel();
        beautyParams.setLength(length);

        // 下巴
        int slant = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.SLANT.name(),
                BeautyManager.BeautyMode.SLANT.getDefaultLevel()) :
                BeautyManager.BeautyMode.SLANT.getDefaultLevel();
        beautyParams.setSlant(slant);

        // 山根
        int hump = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.HUMP.name(),
                BeautyManager.BeautyMode.HUMP.getDefaultLevel()) :
                BeautyManager.BeautyMode.HUMP.getDefaultLevel();
        beautyParams.setHump(hump);

        // 眉毛
        int brow = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.BROW.name(),
                BeautyManager.BeautyMode.BROW.getDefaultLevel()) :
                BeautyManager.BeautyMode.BROW.getDefaultLevel();
        beautyParams.setBrow(brow);

        int nose = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.SIZE.name(),
                BeautyManager.BeautyMode.SIZE.getDefaultLevel()) :
                BeautyManager.BeautyMode.SIZE.getDefaultLevel();
        beautyParams.setSize(nose);

        int smile = isBefore ? AppPrefs.getInt(BeautyManager.BeautyMode.SMILE.name(),
                BeautyManager.BeautyMode.SMILE.getDefaultLevel()) :
                BeautyManager.BeautyMode.SMILE.getDefaultLevel();
        beautyParams.setSmile(smile);

        // Pushes the updated levels at once. When called from loadMakeupBean this runs on the pool
        // thread.
        shotController.applyBeautyParams(beautyParams);
    }

    @Override
    public CameraScreenState getCameraState() {
        // The presenter is its own screen state, so the state checks below answer for the whole
        // screen.
        return this;
    }

    @Override
    public CameraMenu getCameraMenu() {
        return host.getCameraMenu();
    }

    @Override
    public boolean isPreviewReady() {
        return true;
    }

    @Override
    public ShotController getShotController() {
        return shotController;
    }

    @Override
    public StickerHandler getStickerHandler() {
        return stickerHandler;
    }

    @Override
    public CameraStickerControls getFilterController() {
        return filterController;
    }

    @Override
    public CameraControlView getCameraControlView() {
        return host.getCameraControlView();
    }

    @Override
    public String getStickerPath() {
        return stickerPath;
    }

    @Override
    public int getStickerHistoryCount() {
        // The history list is final and never null, so this returns its current size.
        return stickerHistory == null ? 0 : stickerHistory.size();
    }

    @Override
    public boolean isBeautyBusy() {
        return beautyBusy;
    }

    @Override
    public void setBeautyBusy(boolean isBusy) {
        beautyBusy = isBusy;
    }

    private void reportCameraShot() {
        // Falls back to "Origin" when there is no filter or its English name is empty.
        String filterName = currentFilter != null && !TextUtils.isEmpty(currentFilter.getEnglishName()) ? currentFilter.getEnglishName() : "Origin";

        String stickerName = "null";
        if (StickerManager.getInstance().getSticker() != null) {
            // Builds the sticker label as scene id, underscore and resource id, using "150" when
            // the scene id is null. For example, scene "12" with resource 345 gives "12_345"; with
            // no sticker the label is the string "null".
            String sceneId = StickerManager.getInstance().getSticker().scene_id == null ? String.valueOf(150) : StickerManager.getInstance().getSticker().scene_id;
            stickerName = sceneId+"_"+StickerManager.getInstance().getSticker().getRes_id();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("sticker", stickerName);
        map.put("filter", filterName);

        OneEventLogger.onEvent(AppContext.getContext(), "camera_shot_click", map);
    }

    private void resetBeautyBusy() {
        beautyBusy = false;
    }

    private void initBeautyParams() {
        // The params object is created before the pool task starts, so the task fills this same
        // instance.
        beautyParams = new BeautyParams();
        // The makeup config is loaded off the main thread; the beauty menu is initialised right
        // away, without waiting for it.
        ThreadPool.getInstance().execute(this::loadMakeupBean);
        getCameraMenu().initBeautyMenu();
    }

    private void loadMakeupBean() {
        // Runs on a pool thread. The bean is assigned before the levels and images are applied, so
        // getMakeupTemplate can find the templates.
        makeupBean = FacialMakeupConfigLoader.loadFacialMakeupBean(AppContext.getContext());
        applyBeautyLevels(beautyParams);
        applyMakeupImages(beautyParams);
    }

    private void switchSticker(Sticker sticker, String path) {
        // Returns without changing anything while the host, its menu or the beauty menu is
        // missing, so the path and beautyBusy are left as they were.
        if(host == null) return;
        if(host.getCameraMenu() == null) return;
        if(host.getCameraMenu().getBeautyMenu() == null) return;

        // Marks beauty as busy for 40 ms while the sticker changes; the reset is posted on the
        // camera menu.
        beautyBusy = true;
        host.getCameraMenu().postDelayed(this::resetBeautyBusy, 40L);

        host.onStickerChanging();
        this.stickerPath = path;
        BeautyMenu menu = host.getCameraMenu().getBeautyMenu();
        boolean disableMakeup = false;
        // A sticker loaded from outside the bundled assets turns makeup off: makeup is cleared and
        // hidden, and only then is the sticker recorded in StickerManager.
        if (sticker != null && !AssetReader.isAsset(path)) {
            disableMakeup = true;
        }
        if (disableMakeup) {
            menu.clearMakeup();
            menu.hideMakeup();
            StickerManager.getInstance().setSticker(sticker);
        }
        menu.setMakeUpEnable(!disableMakeup);
        // The same path goes to the shot controller, the sticker controls and the sticker handler,
        // and the host is notified before and after.
        shotController.applySticker(sticker, path);
        filterController.applySticker(sticker, path);
        stickerHandler.setStickerPath(path);
        host.onStickerChanged();
        currentFilter = null;
    }

    private void restoreSticker() {
        int lastStickerId = StickerUnlockManager.INSTANCE.getValidUnlockedStickerId();
        // The ids -1 and -1000 both clear the menu's sticker selection; any other id reloads the
        // last stored path.
        if(lastStickerId == -1 || lastStickerId == -1000) {
            getCameraMenu().resetStickerSelection();
        }else {
            String path = AppPrefs.getLastStickerPath();
            // The stored path becomes current before loading, so it is kept even if the sticker
            // fails to load. Only the shot controller receives a restored sticker.
            stickerPath = path;
            Sticker sticker = StickerAssets.loadSticker(path);
            if (sticker != null) {
                shotController.applySticker(sticker, path);
            } else {
                getCameraMenu().resetStickerSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The camera menu gets the first chance to handle back; only if it declines does the shot
        // controller handle it.
        if(!getCameraMenu().consumeBackPressed()) {
            shotController.onBackPressed();
        }
        // For styles other than 0, 2 and 3 the menu's own back handling also runs, whether or not
        // back was consumed above.
        if(host.getCameraMenu().getStyle() != 0 && host.getCameraMenu().getStyle() != 2 && host.getCameraMenu().getStyle() != 3) {
            host.getCameraMenu().onBackPressed();
        }
    }

    @Override
    public void setFilter(Filter filter) {
        // The filter is stored even before shotController exists, so shot reports can use it.
        currentFilter = filter;
        if (shotController != null) {
            shotController.setFilter(filter);
        }
    }

    @Override
    public void setProgress(float progress) {
        shotController.setProgress(progress);
        // The progress is stored first and then applied.
        shotController.applyProgress();
    }

    @Override
    public void onSaveFile(String path) {
        shotController.onSaveFile(path);
    }

    @Override
    public StickerMenuView getTimerPanel() {
        return timerPanel;
    }

    @Override
    public void resetCamera() {
        shotController.resetCamera();
    }

    @Override
    public int getFlashMode() {
        return shotController.getFlashMode();
    }

    @Override
    public Filter getCurrentFilter() {
        return currentFilter;
    }

    @Override
    public void setControlsVisible(boolean visible, boolean animate) {
        // Acts on the main menu's current style and ignores animate. Showing controls clears the
        // normal tip in style 1 and the GIF tip in style 3, while style 2 clears the boomerang tip
        // on both show and hide.
        int menuStyle = getCameraMenu().getMainMenu().getStyle();
        switch (menuStyle) {
            case 1:
                if(visible) {
                    AppPrefs.setShowNormalTip(false);
                }
                break;
            case 3:
                if(visible) {
                    AppPrefs.setShowGifTip(false);
                }
                break;
            case 2:
                AppPrefs.putBoolean("show_boomerang_tip_update", false);
                break;
        }
    }

    @Override
    public void setRecordEnabled(boolean enabled) {
        if (shotController != null) {
            shotController.setRecordEnabled(enabled);
        }
    }

    @Override
    public void setZoomLevel(float level) {
        if (shotController != null) {
            shotController.setZoomLevel(level);
        }
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    @Override
    public CameraUiView getStickerPresenter() {
        return host;
    }

    @Override
    public void resetState() {
        // Calls this presenter's own reset(), which clears only the sticker history.
        reset();
    }

    @Override
    public void onRelease() {
        releaseCamera();
    }

    @Override
    public void onReset() {
        shotController.resetCamera();
    }

    @Override
    public void onHide() {
        setControlsVisible(false, false);
    }

    @Override
    public void onShow() {
        setControlsVisible(true, false);
    }

    @Override
    public void onClose() {
        shotController.delVideo();
    }

    @Override
    public void onRecordStart() {
        shotController.setRecording(true);
    }

    @Override
    public void onScrollPosition(int detailScrollx, int position) {
        // Stores the reported scroll offset and position in the fields declared below.
        stickerScrollX = detailScrollx;
        stickerScrollPosition = position;
    }

    private int stickerScrollX;
    private int stickerScrollPosition;
}

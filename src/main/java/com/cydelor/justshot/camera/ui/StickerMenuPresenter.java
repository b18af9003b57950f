/*
 * Drives the sticker menu: loads scene lists and their stickers through a StickerRepository and
 * forwards menu events to the host. start must run first, as it fetches the menu, builds the
 * repository and binds the listener; scene and sticker loads before that have no loader.
 * SceneListCallback turns repository results into menu updates, adding a synthetic MY scene and
 * registering free scene ids with SceneUnlockManager. Selection is persisted in AppPrefs before
 * the host applies the sticker.
 */
package com.cydelor.justshot.camera.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.justshot.menu.RecordButton;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.menu.UnlockCallback;
import com.cydelor.justshot.menu.widget.SceneUnlockManager;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.provider.AppContext;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerMenuPresenter extends BasePresenter implements StickerMenuView {

    private StickerHostView view;
    private StickerRepository loader;
    private StickerMenu stickerMenu;
    private boolean started = false;

    public StickerMenuPresenter(StickerHostView view) {
        this.view = view;
    }

    /**
     * One instance per request; it starts from any preset scenes and receives both scene-list and
     * sticker results from the repository.
     */
    private class SceneListCallback implements StickerRepository.StickerLoadCallback {

        List<Scene> scenes = new ArrayList<>();

        public SceneListCallback(List<Scene> presetScenes) {
            if (presetScenes != null) {
                this.scenes.addAll(presetScenes);
            }
        }

        /**
         * A non-empty list replaces the held scenes, e.g. loaded [A(5), HOT(150)] becomes [MY(-1),
         * A, HOT], and the ids of MY, HOT and new scenes are marked free. An empty or null list
         * shows no scenes. Only the statistic list triggers a further hot-scene load; server lists
         * pass false and end there.
         */
        private void updateScenes(List<Scene> scenes, boolean statistic) {
            if (scenes != null && scenes.size() > 0) {
                this.scenes.clear();
                // Id -1 is the local scene that applyScene answers from cached stickers without
                // loading.
                Scene scene = new Scene(-1, "MY", "local_scene_icon", 0);
                this.scenes.addAll(scenes);
                this.scenes.add(0, scene);
                for(Scene listedScene : this.scenes) {
                    String sceneName = listedScene.getScene_name();
                    if ("MY".equals(sceneName) || "HOT".equals(sceneName) || "new".equals(sceneName)) {
                        SceneUnlockManager.INSTANCE.getFreeSceneIds().add(listedScene.getScene_id());
                    }
                }
                if (stickerMenu != null) {
                    stickerMenu.showScenes(this.scenes, statistic);
                }
            } else if (stickerMenu != null) {
                stickerMenu.showScenes(null, statistic);
            }
            if (statistic) {
                loadHotScenes(false);
            }
        }

        @Override
        public void onScenesLoaded(List<Scene> scenes) {
            updateScenes(scenes, true);
        }

        @Override
        public void onServerScenesLoaded(List<Scene> scenes) {
            updateScenes(scenes, false);
        }

        @Override
        public void onScenesAlreadyLoaded() {
            if (stickerMenu != null) {
                stickerMenu.showScenesReady();
            }
        }

        @Override
        public void onScenesFailed() {
            if (stickerMenu != null) {
                stickerMenu.showScenesError();
            }
        }

        @Override
        public void onStickersFailed(Scene scene) {
            if (stickerMenu != null) {
                stickerMenu.showStickersError(scene);
            }
        }

        @Override
        public void onStickersLoaded(List<Sticker> stickers, Scene scene, boolean fromCache) {
            // Empty or null results are dropped, leaving what the menu already shows.
            if (stickers == null || stickers.isEmpty()) {
                return;
            }
            stickerMenu.showStickers(stickers, scene, fromCache);
        }

        @Override
        public void onStickersAlreadyLoaded(Scene scene) {
            if (stickerMenu != null) {
                stickerMenu.showCachedStickers();
            }
        }
    }

    private void bindMenuListener() {
        // Each menu event is forwarded to the host or its camera menu; only scene events stay in
        // this presenter.
        stickerMenu.setMenuListener(new StickerMenu.MenuListener() {

            @Override
            public void onUnlock(UnlockCallback callback) {
                view.getStickerPresenter().applyMenuItem(callback);
            }

            @Override
            public void onSetSticker(String path) {
                view.getStickerPresenter().setSticker(path);
            }

            @Override
            public void onStickerMenuEnabled(boolean enabled) {
                view.getCameraMenu().setMenuEnabled(enabled);
            }

            @Override
            public void onStickerSelected(Sticker sticker, String path, int position) {
                // An empty or null path clears the saved selection to an empty path and index -1;
                // either way the host applies the sticker afterwards.
                if (!TextUtils.isEmpty(path)) {
                    AppPrefs.saveStickerPath(path);
                    AppPrefs.saveStickerIndex(position);
                } else {
                    AppPrefs.saveStickerPath("");
                    AppPrefs.saveStickerIndex(-1);
                }
                view.applySticker(sticker, path);
            }

            @Override
            public void onSceneSelected(Scene scene, boolean selected) {
                selectScene(scene, selected);
            }

            @Override
            public void onDetailClick() {
                OneEventLogger.logEvent(AppContext.getContext(), "camera_sticker_detail_click", "sticker", "-1001");
                OneEventLogger.logEvent(AppContext.getContext(), "home_makevideo_click", "sticker", "-1001");
                view.getStickerPresenter().clearState();
            }

            @Override
            public void onScrollPosition(int detailScrollx, int position) {
                view.onScrollPosition(detailScrollx, position);
            }

            @Override
            public RecordButton getRecordButton() {
                return view.getCameraMenu().getRecordButton();
            }

            @Override
            public void onHotScenes(boolean fromCache) {
                loadHotScenes(fromCache);
            }

            @Override
            public Activity getContext() {
                return view.getActivity();
            }

            @Override
            public void onBgmVolumeChanged(float volume) {
                view.getBgmController().setBgmVolume(volume);
            }

            @Override
            public void onShowStickTip() {
                view.getCameraMenu().setShowStickTip(true);
            }

            // Uses the caller's callback, so results return to whoever asked rather than to a new
            // SceneListCallback.
            @Override
            public void onApplyScene(Scene scene, boolean fromCache, StickerRepository.StickerLoadCallback callback) {
                applyScene(scene, fromCache, callback);
            }
        });
    }

    /**
     * Seeds the callback with a HOT scene of id 150 and unlocks that id before requesting scene
     * lists.
     */
    private void loadHotScenes(boolean fromCache) {
        List<Scene> scenes = new ArrayList<>();
        Scene hotScene = new Scene(150, "HOT", "local_scene_icon", 1);
        scenes.add(hotScene);
        SceneUnlockManager.INSTANCE.unlockScene(String.valueOf(150));
        loader.loadScenes(new SceneListCallback(scenes), fromCache);
    }

    /**
     * The selected flag becomes firstLoad, so a freshly selected scene is loaded from local data.
     */
    private void selectScene(Scene scene, boolean firstLoad) {
        applyScene(scene, firstLoad, null);
    }

    /**
     * Null scenes are ignored and the MY scene (id -1) just shows cached stickers. Otherwise
     * cutout is enabled, fake-sticker or first-load scenes come from local data and others come
     * from the server; with no callback a fresh SceneListCallback handles the results.
     */
    private void applyScene(Scene scene, boolean firstLoad, StickerRepository.StickerLoadCallback callback) {
        if (scene == null) {
            return;
        }
        if (scene.getScene_id() == -1) {
            if (stickerMenu != null) {
                stickerMenu.showCachedStickers();
            }
            return;
        }
        loader.setCutoutEnabled(true);
        if (callback == null) {
            callback = new SceneListCallback(null);
        }
        if (scene.isFakeSticker() || firstLoad) {
            loader.requestLocalStickers(callback, scene);
        } else {
            loader.loadServerStickers(callback, scene);
        }
    }

    @Override
    public void showPushTip() {
        // Three conditions must hold: the menu exists, AppPrefs says push has not been shown, and
        // StickerCache has a push entry.
        boolean shouldShow = false;

        if (stickerMenu != null) {
            shouldShow = !AppPrefs.isPushShown();
            if (shouldShow) {
                shouldShow = StickerCache.getInstance().get("push") != null;

                if (shouldShow) {
                    // Open the push sticker only if the sticker menu is still hidden after a short delay
                    view.getCameraMenu().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The entry is removed after showing, so a later call finds nothing to
                            // show until another push sticker is cached.
                            if (stickerMenu.getVisibility() != View.VISIBLE) {
                                stickerMenu.showSpecialSticker(StickerCache.getInstance().get("push"));
                                StickerCache.getInstance().remove("push");
                                view.getCameraMenu().postMessage(4354);
                            }
                        }
                    }, 200);

                }
            }
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Pauses the menu and releases its media; onResume only resumes the menu.
     */
    @Override
    public void onPause() {
        if (ViewUtils.isNotNull(stickerMenu)) {
            stickerMenu.pauseMenu();
            stickerMenu.releaseMedia();
        }
    }

    @Override
    public void onResume() {
        if (ViewUtils.isNotNull(stickerMenu)) {
            stickerMenu.resumeMenu();
        }
    }

    @Override
    public void start() {
        stickerMenu = view.getCameraMenu().getStickerMenu();
        // The repository reports the sticker list to the menu and flags the menu's stickersReady
        // when it initialises.
        loader = new StickerRepository(view.getActivity(), new StickerRepository.StickerListener() {
            @Override
            public void onStickersReady(List<Sticker> stickers) {
                if (stickerMenu != null) {
                    stickerMenu.setStickers(stickers);
                }
            }

            @Override
            public void init() {
                if (stickerMenu != null) {
                    stickerMenu.stickersReady = true;
                }
            }
        });
        bindMenuListener();
        stickerMenu.resumeMenu();
        started = true;
    }

    /**
     * Destroys the menu; started stays true and the loader is kept.
     */
    @Override
    public void stop() {
        if (ViewUtils.isNotNull(stickerMenu)) {
            stickerMenu.onDestroy();
        }
    }

}

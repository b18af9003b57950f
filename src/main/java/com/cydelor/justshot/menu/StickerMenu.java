package com.cydelor.justshot.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.justshot.camera.ui.StickerRepository;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sweetsnap.lite.snapchat.R;

/**
 * The camera's sticker menu: a row of scenes and the stickers of the chosen scene. It holds the
 * ids of the built-in and the downloaded sticker bundles.
 */
public class StickerMenu extends LinearLayout {
    /** Ids of the stickers that ship with the app; null until the menu has loaded them. */
    public static Set<Integer> localStickerIds;
    /** Ids of the sticker bundles on the device; null until the menu has loaded them. */
    public static Set<Integer> stickerBundleIds;

    /** Told by a sticker page when one of its stickers is picked. */
    public interface StickerListener {
    }

    public interface MenuListener {
        void onUnlock(UnlockCallback callback);

        void onSetSticker(String path);

        void onStickerMenuEnabled(boolean enabled);

        void onStickerSelected(Sticker sticker, String path, int position);

        void onSceneSelected(Scene scene, boolean selected);

        void onDetailClick();

        void onScrollPosition(int detailScrollx, int position);

        RecordButton getRecordButton();

        void onHotScenes(boolean fromCache);

        Activity getContext();

        void onBgmVolumeChanged(float volume);

        void onShowStickTip();

        void onApplyScene(Scene scene, boolean fromCache, StickerRepository.StickerLoadCallback callback);
    }

    /** Set by the presenter once the repository has read the local stickers. */
    public boolean stickersReady;

    private MenuListener menuListener;
    private CameraMenu.CameraMenuListener cameraMenuListener;
    private LinearLayout sceneList;
    private LinearLayout stickerList;
    private TextView stateView;
    private final List<Scene> scenes = new ArrayList<>();
    private final List<Sticker> stickers = new ArrayList<>();
    private List<Sticker> cachedStickers = new ArrayList<>();
    private Scene currentScene;
    private Sticker selectedSticker;
    private boolean paused;

    public StickerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sceneList = findViewById(R.id.sticker_scene_list);
        stickerList = findViewById(R.id.sticker_list);
        stateView = findViewById(R.id.sticker_state);
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    void setCameraMenuListener(CameraMenu.CameraMenuListener listener) {
        this.cameraMenuListener = listener;
    }

    public void showScenes(List<Scene> list, boolean statistic) {
        scenes.clear();
        sceneList.removeAllViews();
        if (list == null) {
            showScenesError();
            return;
        }
        scenes.addAll(list);
        for (Scene scene : scenes) {
            TextView tab = new TextView(getContext());
            tab.setText(scene.getScene_name());
            tab.setPadding(16, 8, 16, 8);
            tab.setOnClickListener(v -> selectScene(scene));
            sceneList.addView(tab);
        }
        stateView.setVisibility(GONE);
        if (currentScene == null && !scenes.isEmpty()) {
            selectScene(scenes.get(0));
        }
    }

    private void selectScene(Scene scene) {
        currentScene = scene;
        for (int i = 0; i < sceneList.getChildCount(); i++) {
            sceneList.getChildAt(i).setSelected(scenes.get(i) == scene);
        }
        if (menuListener != null) {
            menuListener.onSceneSelected(scene, stickers.isEmpty());
        }
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void showScenesReady() {
        stateView.setVisibility(GONE);
    }

    public void showScenesError() {
        stateView.setText(R.string.common_network_error);
        stateView.setVisibility(VISIBLE);
    }

    public void showStickersError(Scene scene) {
        if (scene == currentScene) {
            showScenesError();
        }
    }

    public void showStickers(List<Sticker> list, Scene scene, boolean fromCache) {
        currentScene = scene;
        stickers.clear();
        stickers.addAll(list);
        stateView.setVisibility(GONE);
        stickerList.removeAllViews();
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            TextView tile = new TextView(getContext());
            tile.setText(String.valueOf(sticker.getRes_id()));
            tile.setPadding(16, 8, 16, 8);
            tile.setOnClickListener(v -> {
                if (cameraMenuListener != null) {
                    cameraMenuListener.onStickerSelected(currentScene, sticker);
                }
            });
            stickerList.addView(tile);
        }
        refreshSelection();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Shows the stickers the repository read from the device. */
    public void showCachedStickers() {
        showStickers(cachedStickers, currentScene, true);
    }

    public void setStickers(List<Sticker> list) {
        cachedStickers = list != null ? list : new ArrayList<>();
    }

    /** Applies a sticker that is on the device; null takes the sticker off. */
    public void setSticker(Sticker sticker) {
        selectedSticker = sticker;
        refreshSelection();
        if (menuListener != null) {
            String path = sticker != null ? sticker.getRes_local() : "";
            menuListener.onStickerSelected(sticker, path, sticker != null ? stickers.indexOf(sticker) : -1);
        }
    }

    public Sticker getSelectedSticker() {
        return selectedSticker;
    }

    private void refreshSelection() {
        for (int i = 0; i < stickerList.getChildCount(); i++) {
            stickerList.getChildAt(i).setSelected(stickers.get(i) == selectedSticker);
        }
    }

    /** Fetches a sticker bundle; when it is in and autoApply is false it is applied. */
    public void downloadSticker(Sticker sticker, boolean autoApply) {
        final StickerCache cache = StickerCache.getInstance();
        final int id = sticker.getRes_id();
        cache.setStickerState(id, "1");
        String outDir = getContext().getFilesDir() + File.separator + "sticker" + File.separator;
        StickerManager.getInstance().download(sticker.getRes_package(), outDir, String.valueOf(id), new DownloadListener() {
            @Override
            public void onSuccess(String path) {
                cache.setStickerState(id, "2");
                post(() -> {
                    if (!autoApply) {
                        setSticker(sticker);
                    }
                });
            }

            @Override
            public void onFail(String path, int errorCode, String errorMessage) {
                cache.setStickerState(id, "3");
            }
        });
    }

    public void pauseMenu() {
        paused = true;
    }

    public void resumeMenu() {
        paused = false;
        if (scenes.isEmpty() && menuListener != null) {
            menuListener.onHotScenes(true);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void releaseMedia() {
        if (menuListener != null) {
            menuListener.onBgmVolumeChanged(0f);
        }
    }

    public void onDestroy() {
        menuListener = null;
        cameraMenuListener = null;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}

package com.cydelor.justshot.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.AppConfig;
import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.camera.ui.StickerRepository;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.justshot.menu.widget.StickerPagerAdapter;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.util.StickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sweetsnap.lite.snapchat.R;

/**
 * The camera's sticker menu: a row of scenes over a pager with one page of stickers per scene. It
 * holds the ids of the built-in and the downloaded sticker bundles.
 */
public class StickerMenu extends LinearLayout {
    /** Ids of the stickers that ship with the app; null until the menu has loaded them. */
    public static Set<Integer> localStickerIds;
    /** Ids of the sticker bundles on the device; null until the menu has loaded them. */
    public static Set<Integer> stickerBundleIds;

    /** Told by a sticker page when one of its stickers is picked. */
    public interface StickerListener extends StickerAdapter.StickerListener {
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
    private ViewPager pager;
    private StickerPagerAdapter pagerAdapter;
    private TextView stateView;
    private final List<Scene> scenes = new ArrayList<>();
    private final SparseArray<List<Sticker>> sceneStickers = new SparseArray<>();
    private List<Sticker> cachedStickers = new ArrayList<>();
    private Scene currentScene;
    private SpecialSticker specialSticker;
    private boolean paused;
    /** A sticker contest's sticker, chosen as a tap does once a page lists it; -1 for none. */
    private int stickerToChoose = -1;

    private final StickerListener stickerListener = new StickerListener() {
        @Override
        public void onDownloadRequest(Sticker sticker, boolean needUnlock) {
            pick(sticker);
        }

        @Override
        public void onOneKeyDownload(int stickerId) {
            for (Sticker sticker : currentStickers()) {
                String state = StickerCache.getInstance().getStickerState(sticker.getRes_id());
                if (sticker.getRes_id() != stickerId && (state == null || "0".equals(state) || "3".equals(state))) {
                    downloadSticker(sticker, true);
                }
            }
        }

        @Override
        public void onStickerSelected(Sticker sticker, int stickerId) {
            pick(sticker);
        }

        @Override
        public void onClearClick() {
            StickerCache.getInstance().selectedId = -1;
            setSticker(null);
        }

        @Override
        public void onCutoutClick() {
            // The cut-out editor is not part of this app.
        }

        @Override
        public void requestUnlock(StickerAdapter.UnlockCallback callback) {
            if (menuListener != null) {
                menuListener.onUnlock(callback::onUnlockGranted);
            }
        }
    };

    public StickerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sceneList = findViewById(R.id.sticker_scene_list);
        pager = findViewById(R.id.sticker_pager);
        stateView = findViewById(R.id.sticker_state);
        pagerAdapter = new StickerPagerAdapter(getContext());
        pagerAdapter.setStickerData(sceneStickers);
        pagerAdapter.setListener(stickerListener);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectScene(scenes.get(position));
            }
        });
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
        for (int i = 0; i < scenes.size(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext(), null, 0, R.style.CameraMenuItem);
            tab.setText(scenes.get(i).getScene_name());
            tab.setPadding(16, 8, 16, 8);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            sceneList.addView(tab);
        }
        pagerAdapter.setScenes(scenes);
        pagerAdapter.notifyDataSetChanged();
        stateView.setVisibility(GONE);
        if (!scenes.isEmpty()) {
            selectScene(scenes.get(pager.getCurrentItem()));
        }
        showSpecialSticker(specialSticker);
    }

    /** Turns the pager to the special sticker's scene and refreshes its tile; waits for the scenes if that scene is not shown yet. */
    public void showSpecialSticker(SpecialSticker sticker) {
        specialSticker = sticker;
        for (int i = 0; sticker != null && i < scenes.size(); i++) {
            if (scenes.get(i).getScene_id() == sticker.getSceneId()) {
                specialSticker = null;
                pager.setCurrentItem(i);
                pagerAdapter.updateSpecialSticker(sticker);
            }
        }
    }

    private void selectScene(Scene scene) {
        currentScene = scene;
        StickerCache.getInstance().currentSceneId = scene.getScene_id();
        for (int i = 0; i < sceneList.getChildCount(); i++) {
            sceneList.getChildAt(i).setSelected(scenes.get(i) == scene);
        }
        if (menuListener != null) {
            menuListener.onSceneSelected(scene, sceneStickers.get(scene.getScene_id()) == null);
        }
    }

    private List<Sticker> currentStickers() {
        List<Sticker> list = currentScene == null ? null : sceneStickers.get(currentScene.getScene_id());
        return list != null ? list : new ArrayList<>();
    }

    /** A tapped sticker goes to the camera, which applies it or fetches it first. */
    private void pick(Sticker sticker) {
        if (cameraMenuListener != null) {
            cameraMenuListener.onStickerSelected(currentScene, sticker);
        }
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
        sceneStickers.put(scene.getScene_id(), new ArrayList<>(list));
        stateView.setVisibility(GONE);
        pagerAdapter.updatePage(scene.getScene_id());
        for (Sticker sticker : list) {
            if (sticker.getRes_id() == stickerToChoose) {
                stickerToChoose = -1;
                pick(sticker);
            }
        }
    }

    public void chooseSticker(int stickerId) {
        stickerToChoose = stickerId;
    }

    /** Shows the stickers the repository read from the device on the "MY" page (scene -1). */
    public void showCachedStickers() {
        sceneStickers.put(-1, cachedStickers);
        pagerAdapter.updatePage(-1);
    }

    public void setStickers(List<Sticker> list) {
        cachedStickers = list != null ? list : new ArrayList<>();
    }

    /** Applies a sticker that is on the device; null takes the sticker off. */
    public void setSticker(Sticker sticker) {
        if (currentScene != null) {
            pagerAdapter.updatePage(currentScene.getScene_id());
        }
        if (menuListener != null) {
            String path = sticker != null ? StickerUtils.getStickerPath(getContext(), sticker) : "";
            menuListener.onStickerSelected(sticker, path, sticker != null ? currentStickers().indexOf(sticker) : -1);
        }
    }

    /** Fetches a sticker bundle; when it is in and autoApply is false it is applied. */
    public void downloadSticker(Sticker sticker, boolean autoApply) {
        final StickerCache cache = StickerCache.getInstance();
        final int id = sticker.getRes_id();
        cache.setStickerState(id, "1");
        // The package is saved beside the sticker folders and unpacked there into its folder <id>,
        // where StickerUtils.getStickerPath looks for it.
        String outDir = AppConfig.stickerDir + File.separator;
        StickerManager.getInstance().download(sticker.getRes_package(), outDir, new File(sticker.getRes_package()).getName(), new DownloadListener() {
            @Override
            public void onSuccess(String path) {
                cache.setStickerState(id, "2");
                post(() -> {
                    pagerAdapter.updatePage(cache.currentSceneId);
                    if (!autoApply) {
                        cache.selectedId = id;
                        setSticker(sticker);
                    }
                });
            }

            @Override
            public void onFail(String path, int errorCode, String errorMessage) {
                cache.setStickerState(id, "3");
                post(() -> pagerAdapter.updatePage(cache.currentSceneId));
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

/*
 * Wires the main camera menu to the other menus and handles the daily recommended sticker. start
 * reads the main menu from the host, binds its listener and asks the repository for a
 * recommendation, whose callback caches it and sets a pending flag. When the menu next opens, that
 * flag is consumed once and the recommendation is disabled and persisted, so later cached loads
 * skip it. Sub-presenters for stickers, beauty and filters are started lazily from the menu's
 * clicks.
 */
package com.cydelor.justshot.camera.ui;

import android.os.Bundle;

import com.cydelor.AppConfig;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.camera.CameraPrefs;
import com.cydelor.justshot.menu.MainMenu;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.shop.server.response.StickerMessage;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.StickerAssets;

public class MainMenuPresenter extends BasePresenter implements FilterView {

    private MainMenuView view;
    /**
     * Created in the constructor from the host's activity, so it exists before start is called.
     */
    private MainMenuRepository repository;
    private MainMenu mainMenu;

    public MainMenuPresenter(MainMenuView view) {
        this.view = view;
        this.repository = new MainMenuRepository(view.getActivity());
    }

    private void bindMenuListener() {
        mainMenu.setMainMenuControlListener(new MainMenu.ControlListener() {
            @Override
            public void onOpen() {
                // A sub-menu is started when it is already showing or has never been started;
                // otherwise its existing state is kept.
                if (view.getCameraMenu().isStickerMenuShowing() || !view.getCameraState().getStickerMenuPresenter().isStarted()) {
                    view.getCameraState().getStickerMenuPresenter().start();
                }
                if (view.getCameraMenu().isBeautyMenuShowing() || !view.getCameraState().getBeautyHandler().isStarted()) {
                    view.getCameraState().getBeautyHandler().start();
                }
                // Clears the pending flag first so the recommendation is handled once; the
                // disabled copy is saved under the same key the repository reads, and
                // loadCachedRecommend returns early for disabled messages.
                if(CameraPrefs.isRecommendPending()){
                    CameraPrefs.setRecommendPending(false);
                    SpecialSticker specialSticker = StickerCache.getInstance().get("recommend");
                    if (specialSticker != null && specialSticker.isValid()) {
                        StickerMessage sticker = specialSticker.getStickerMessage();
                        if (sticker != null) {
                            sticker.setEnable(false);
                        }
                        specialSticker.setPending(true);
                        specialSticker.setDisplayed(true);
                        AppConfig.getInstance().putObject("sticker_recommend", sticker);
                    }
                }
                if (mainMenu != null) {
                    mainMenu.refresh();
                }
                view.getCameraMenu().postMessage(4354);
            }

            @Override
            public void onBeautyClick() {
                if (view.getCameraMenu().isBeautyMenuShowing() || !view.getCameraState().getBeautyHandler().isStarted()) {
                    // Applies the last saved sticker through the filter controller again once the
                    // beauty handler has started.
                    view.getCameraState().getBeautyHandler().start();
                    String path = AppPrefs.getLastStickerPath();
                    Sticker sticker = StickerAssets.getStickerByPath(path);
                    view.getCameraState().getFilterController().applySticker(sticker, path);
                }
                view.getCameraMenu().postMessage(4355);
                view.getCameraMenu().getBeautyMenu().show();
            }

            @Override
            public void onFilterClick() {
                if (view.getCameraMenu().isFilterMenuShowing() || !view.getCameraState().getFilterHandler().isStarted()) {
                    view.getCameraState().getFilterHandler().start();
                }
                view.getCameraMenu().postMessage(4359);
                // Syncs the filter menu with the filter currently in the camera state; a null
                // filter leaves the menu as it was.
                Filter filter = view.getCameraState().getCurrentFilter();
                if (filter != null) {
                    view.getCameraMenu().getFilterMenu().updateFilter(filter, false);
                }
            }

            @Override
            public void onStyleChanged(int style) {
                MainMenuPresenter.this.view.setStyle(style);
            }

            @Override
            public void onStickerClick() {
                view.getStickerPresenter().showStickerTip();
            }

            @Override
            public void onRecommendSelected(SpecialSticker specialSticker, boolean shouldStop) {
                if (view.getCameraMenu() == null) {
                    return;
                }
                view.getCameraMenu().showRecommendSticker(specialSticker, shouldStop);
            }
        });
    }

    /**
     * Bound once per instance; the repository calls it with each recommendation it delivers,
     * whether fresh or read from storage.
     */
    private MainMenuRepository.RecommendCallback recommendCallback = this::onRecommendReceived;

    /**
     * Wraps the message as a SpecialSticker and routes it through showRecommend, which caches and
     * flags it.
     */
    private void onRecommendReceived(StickerMessage message) {
        SpecialSticker specialSticker = new SpecialSticker(message);
        specialSticker.setStickerMessage(message);
        showRecommend(specialSticker);
    }

    /**
     * Keeps the menu and the host's style in step; calling only one would leave them different.
     */
    private void applyStyleNow(int style) {
        mainMenu.setStyle(style);
        MainMenuPresenter.this.view.setStyle(style);
    }

    /**
     * Posted to the main menu's queue instead of run directly, so it happens after the current
     * call finishes; mainMenu must already be set.
     */
    private void applyStyle(int style) {
        mainMenu.post(() -> applyStyleNow(style));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Style 1 is used when the bundle lacks a saved style.
        if (savedInstanceState != null) {
            int style = savedInstanceState.getInt("style", 1);
            LogUtil.d("MainMenuPresenter","onRestoreInstanceState ,style="+style);
            applyStyle(style);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs mainMenu, so start must have run before the state is saved.
        outState.putInt("style", mainMenu.getStyle());
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks the recommendation pending and caches it under the recommend key; the next onOpen
     * consumes both.
     */
    public void showRecommend(SpecialSticker specialSticker) {
        CameraPrefs.setRecommendPending(true);
        StickerCache.getInstance().put(specialSticker, "recommend");
        if (mainMenu != null) {
            mainMenu.refresh();
        }
    }

    @Override
    public void start() {
        // Order matters: the listener needs mainMenu, and the fetch callback refreshes it.
        mainMenu = view.getCameraMenu().getMainMenu();
        bindMenuListener();
        repository.fetchRecommend(recommendCallback);
    }
}

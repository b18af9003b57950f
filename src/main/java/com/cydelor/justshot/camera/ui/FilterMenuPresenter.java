/*
 * Decides which filter goes with the current sticker and drives the filter menu. getFilter reads
 * the sticker path from the host's camera state and resolves a filter from the sticker's scene
 * config files, falling back to the last filter the user picked. setStickerPath pushes whatever
 * filter the state's filter handler resolves into the menu and the host. start must run before the
 * menu is wired, because it binds the menu's slider and selection callbacks to the host.
 */
package com.cydelor.justshot.camera.ui;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelor.advanceditor.view.filter.FilterManager;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.justshot.menu.FilterMenu;
import com.cydelor.justshot.sticker.StickerInfo;
import com.cydelor.justshot.sticker.StickerTypeChecker;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.provider.AppContext;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.bean.SceneConfig;
import com.cydelor.stickersdk.util.AssetReader;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.StickerAssets;

import java.io.File;

public class FilterMenuPresenter extends BasePresenter implements StickerHandler {

    /**
     * Host that owns the camera state, the menus and filter application; every callback here goes
     * through it.
     */
    private CameraHost view;
    private FilterMenu filterMenu;
    /**
     * Set only by start and reported by isStarted.
     */
    private boolean started = false;

    public FilterMenuPresenter(CameraHost view) {
        this.view = view;
    }

    /**
     * Resolution order: a four-grid group scene or a scene flagged as default filter yields a
     * plain GPUImageFilter; else a named filter file under the sticker's Scene folder; else a
     * filter id from FilterManager; else the last saved filter path; otherwise null. An unknown
     * sticker skips every config and lands on the saved path.
     */
    @Override
    public Filter getFilter() {
        String stickerPath = view.getCameraState().getStickerPath();
        Sticker sticker = StickerAssets.getStickerByPath(stickerPath);
        String filterPath = null;
        String filterId = null;
        boolean noFilter = false;
        Filter filter = null;
        if (sticker != null) {
            // Group scenes keep two config files: Scene/Config names the filter file, and
            // Scene/Scene/Config says whether the layout is four grids.
            if (sticker.isGroupScene()) {
                StickerInfo info = null;
                StickerTypeChecker checker = null;
                File file = new File(stickerPath + "/Scene/Config");
                if (file.exists()) {
                    String data = AssetReader.readText(AppContext.getContext(), stickerPath + "/Scene/Config");
                    info = new Gson().fromJson(data, StickerInfo.class);
                }
                File checkerFile = new File(stickerPath + "/Scene/Scene/Config");
                if (checkerFile.exists()) {
                    String data = AssetReader.readText(AppContext.getContext(), stickerPath + "/Scene/Scene/Config");
                    checker = new Gson().fromJson(data, StickerTypeChecker.class);
                }
                if (info != null) {
                    filterPath = info.getName();
                }
                if (checker != null) {
                    noFilter = checker.isFourGrids();
                }
            } else {
                SceneConfig sc = new SceneConfig(AppContext.getContext(), stickerPath + "/Scene/Config");
                noFilter = sc.isDefaultFilter();
                filterId = sc.getFilterId();
            }
        }

        if (noFilter) {
            FilterManager filterManager = FilterManager.getInstance();
            filter = filterManager.createFilter("GPUImageFilter");
        } else {
            if (!TextUtils.isEmpty(filterPath)) {
                // The name is relative to the Scene folder, e.g. sticker path /s/a with name f1
                // becomes /s/a/Scene/f1.
                filterPath = stickerPath + "/Scene/" + filterPath;
                if (!TextUtils.isEmpty(filterPath)) {
                    filter = new Filter(AppContext.getContext(), filterPath);
                }
            } else if (!TextUtils.isEmpty(filterId)) {
                FilterManager filterManager = FilterManager.getInstance();
                filter = filterManager.createFilter(filterId);
            } else {
                // 1、沿用上次记忆的滤镜路径
                LogUtil.w("BeautyMenuPresenter", "该素材没有选择滤镜,所以使用用户之前设定的滤镜");
                String lastFilter = AppPrefs.getLastFilterPath();
                if (!TextUtils.isEmpty(lastFilter)) {
                    filter = new Filter(AppContext.getContext(), lastFilter);
                }
            }
        }
        return filter;
    }

    /**
     * The path argument is not read; the filter comes from the state's filter handler, and a null
     * result leaves the menu and host unchanged.
     */
    @Override
    public void setStickerPath(String path) {
        Filter filter = null;
        if (view != null && view.getCameraState().getFilterHandler() != null) {
            filter = view.getCameraState().getFilterHandler().getFilter();
        }
        if (filter != null) {
            if (filterMenu != null) {
                filterMenu.updateFilter(filter, true);
            }
            if (view != null) {
                view.applyFilter(filter);
            }
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        // Needs the host's camera menu and its filter menu to exist; a later call replaces the
        // listener.
        filterMenu = view.getCameraMenu().getFilterMenu();
        filterMenu.setFilterMenuControlListener(new FilterMenu.ControlListener() {
            @Override
            public void onValueChanged(float progress) {
                // The slider progress is passed straight through as the filter's alpha.
                view.setFilterAlpha(progress);
            }

            @Override
            public Filter getCurrentFilter() {
                return view.getCameraState().getCurrentFilter();
            }

            @Override
            public void onFilterSelected(Filter filter) {
                view.applyFilter(filter);
                view.getCameraMenu().showFilterName(filter.getEnglishName(), 30);
            }
        });
        started = true;
    }

    /**
     * Releases the shared FilterManager singleton; started is left as it is.
     */
    @Override
    public void stop() {
        FilterManager.getInstance().release();
    }

}

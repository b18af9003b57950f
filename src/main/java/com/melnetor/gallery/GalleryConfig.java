/*
 * Carries one gallery screen's settings as public mutable fields. These include layout and view
 * ids, per-name button and view customisations, the factory that turns a chosen photo into an
 * intent, pinned photos, and display flags. LayoutConfig is filled by chaining create, bind and
 * its setters, each of which returns the same object. GalleryLauncher sets mode and intentFactory
 * and stores the config in GalleryConfigCache, so the screen finds it by its key.
 */
package com.melnetor.gallery;

import android.view.View;

import com.cydelor.gallery.R;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.PinnedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Settings of one gallery screen, handed over through GalleryConfigCache. */
public class GalleryConfig {
    /** View ids of the screen (container, top bar, browse part) and layouts of the grid items. */
    public static class LayoutConfig {
        public View container;
        public int topLayoutId, backId, titleId, folderId, adId;
        public int galleryLayoutId;
        public int browseId, browseContainerId, extraId, pageIndexId, deleteId, shareId, confirmId;
        /**
         * The item layouts start from the library's own layouts, and addLayoutId reuses the camera
         * item layout unless it is overwritten.
         */
        public int photoLayoutId = R.layout.gallery_photo_item;
        public int cameraLayoutId = R.layout.gallery_camera_item;
        public int addLayoutId = R.layout.gallery_camera_item;
        public int headerLayoutId, footerLayoutId;
        public int hasHeader, hasFooter;

        /**
         * Same as new LayoutConfig(); chains read, for example,
         * LayoutConfig.create().bind(root).setGalleryLayoutId(id).
         */
        public static LayoutConfig create() {
            return new LayoutConfig();
        }

        public LayoutConfig bind(View container) {
            this.container = container;
            return this;
        }

        public LayoutConfig setTopIds(int topLayoutId, int backId, int titleId, int folderId, int adId) {
            this.topLayoutId = topLayoutId;
            this.backId = backId;
            this.titleId = titleId;
            this.folderId = folderId;
            this.adId = adId;
            return this;
        }

        public LayoutConfig setGalleryLayoutId(int id) {
            this.galleryLayoutId = id;
            return this;
        }

        public LayoutConfig setBrowseIds(int browseId, int browseContainerId, int extraId, int pageIndexId,
                                         int deleteId, int shareId, int confirmId) {
            this.browseId = browseId;
            this.browseContainerId = browseContainerId;
            this.extraId = extraId;
            this.pageIndexId = pageIndexId;
            this.deleteId = deleteId;
            this.shareId = shareId;
            this.confirmId = confirmId;
            return this;
        }
    }

    /** A custom icon and/or action for a named button of the screen. */
    public static class CustomItem {
        public int iconRes;
        public IntentFactory<PhotoInfo> action;
    }

    /** A custom resource and/or action for a named view of the grid. */
    public static class ViewProperty {
        public int resId;
        public IntentFactory<PhotoInfo> intentFactory;
    }

    /**
     * Starts as null, independent of layout below.
     */
    public LayoutConfig layoutConfig;
    public LayoutConfig layout = new LayoutConfig();
    /**
     * At construction both fields refer to the same LayoutConfig, so a change through either one
     * is seen through the other. Assigning a new object to one of them breaks that link.
     */
    public LayoutConfig layoutProperty = layout;
    /**
     * Both maps are keyed by a button or view name; a name that was never put returns null.
     */
    public Map<String, CustomItem> customItems = new HashMap<>();
    public Map<String, ViewProperty> viewProperties = new HashMap<>();
    /**
     * GalleryLauncher sets this before opening the screen. Given a photo, it notifies the callback
     * and returns the intent to start, or null.
     */
    public IntentFactory<PhotoInfo> intentFactory;
    public List<PinnedItem> pinnedPhotos = new ArrayList<>();
    public boolean pinnedEnabled;
    public boolean showShare;
    public boolean showCutoutTips;
    public boolean showExtra;
    public boolean showCamera;
    public boolean thirdParty;
    public int mode;
    /**
     * selectable and longClickable start true; every other flag starts false, and mode and
     * itemSize start at 0.
     */
    public boolean selectable = true;
    public boolean checkboxVisible;
    public boolean headerEnabled;
    public boolean showEmptyItem;
    public boolean longClickable = true;
    public int itemSize;
}

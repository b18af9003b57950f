package com.melnetor.gallery;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.gallery.data.PhotoInfo;

/**
 * Opens a gallery screen and hands the chosen photo back: to onPhotoSelected, or through the
 * intent provider, whose intent is then started (null: the gallery just closes).
 */
public class GalleryLauncher<T extends PhotoInfo> {
    public interface OnPhotoSelected {
        void onSelected(PhotoInfo photo);
    }

    private final GalleryConfig config = new GalleryConfig();
    private IntentProvider<PhotoInfo> intentProvider;
    private OnPhotoSelected onPhotoSelected;
    private String extra;

    private GalleryLauncher(int mode) {
        config.mode = mode;
    }

    public static <T extends PhotoInfo> GalleryLauncher<T> create(int mode) {
        return new GalleryLauncher<>(mode);
    }

    public static <T extends PhotoInfo> GalleryLauncher<T> build(int mode) {
        return create(mode);
    }

    public GalleryLauncher<T> init() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public GalleryLauncher<T> setIntentProvider(IntentProvider<T> provider) {
        this.intentProvider = (IntentProvider<PhotoInfo>) provider;
        return this;
    }

    public GalleryLauncher<T> onPhotoSelected(OnPhotoSelected callback) {
        this.onPhotoSelected = callback;
        return this;
    }

    /** Passed to the screen as its "enter_edit" extra. */
    public GalleryLauncher<T> setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public GalleryConfig getConfig() {
        return config;
    }

    public void launch(Activity activity) {
        launch(activity, com.melnetor.gallery.version2.GalleryActivity.class);
    }

    public void launch(Activity activity, Class<? extends Activity> screen) {
        config.intentFactory = photo -> {
            if (onPhotoSelected != null) {
                onPhotoSelected.onSelected(photo);
            }
            return intentProvider != null ? intentProvider.provideIntent(photo) : null;
        };
        Intent intent = new Intent(activity, screen);
        intent.putExtra("uniquekey", GalleryConfigCache.put(config));
        if (extra != null) {
            intent.putExtra("enter_edit", extra);
        }
        activity.startActivity(intent);
    }
}

/*
 * Collects a mode, an optional callback, an intent provider and an extra for a gallery screen. On
 * launch it wraps the callback and provider into the config's intentFactory, stores the config in
 * GalleryConfigCache, and starts the screen with the returned key as the "uniquekey" extra.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.Context;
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

    /**
     * create and build do the same thing, and init returns the launcher unchanged; T only types
     * the intent provider.
     */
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
        // The unchecked cast stores a provider for T as one for PhotoInfo. If a photo that is not
        // a T reaches it, the ClassCastException is raised inside the provider.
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

    /** Opens the default gallery screen; from a non-activity context it starts a new task. */
    public void start(Context context) {
        // An Activity starts the screen in its own task. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
        // activity.
        if (context instanceof Activity) {
            launch((Activity) context);
            return;
        }
        Intent intent = prepare(context, com.melnetor.gallery.version2.GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void launch(Activity activity) {
        launch(activity, com.melnetor.gallery.version2.GalleryActivity.class);
    }

    public void launch(Activity activity, Class<? extends Activity> screen) {
        activity.startActivity(prepare(activity, screen));
    }

    private Intent prepare(Context context, Class<? extends Activity> screen) {
        // The lambda reads the callback and provider when a photo is chosen, not now, so values
        // set after launching still apply. The callback runs first, then the provider's intent is
        // returned; without a provider the result is null.
        config.intentFactory = photo -> {
            if (onPhotoSelected != null) {
                onPhotoSelected.onSelected(photo);
            }
            return intentProvider != null ? intentProvider.provideIntent(photo) : null;
        };
        Intent intent = new Intent(context, screen);
        // Every launch registers the config again under a fresh key, and the entry stays in the
        // cache until it is released with that key.
        intent.putExtra("uniquekey", GalleryConfigCache.put(config));
        // "enter_edit" is added only when an extra was set.
        if (extra != null) {
            intent.putExtra("enter_edit", extra);
        }
        return intent;
    }
}

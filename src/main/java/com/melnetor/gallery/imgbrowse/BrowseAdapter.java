/*
 * Shows a list of photos as full-screen pager pages, one ImageView each, loaded with Glide.
 * invalidatePath stamps a path with a new version number that becomes the Glide cache signature,
 * so the next bind of that page loads the file again. Returning POSITION_NONE makes the pager
 * rebuild every page on a data change, and page selection keeps currentIndex in step.
 */
package com.melnetor.gallery.imgbrowse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.melnetor.gallery.adapter.RecyclePagerAdapter;
import com.melnetor.gallery.data.PhotoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Full-screen pages of a bucket's photos. */
public class BrowseAdapter extends RecyclePagerAdapter implements ViewPager.OnPageChangeListener {
    private final Activity activity;
    private final List<PhotoInfo> photos;
    /**
     * Path to the stamp used as its cache signature; paths not in the map use 0.
     */
    private final Map<String, Long> versions = new HashMap<>();
    /**
     * Target decode size; the override applies only when both are positive.
     */
    private int width, height;
    private int currentIndex;
    private boolean paused;

    public BrowseAdapter(Activity activity, List<PhotoInfo> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The next load of this path skips the cached picture (its file changed or moved). */
    public void invalidatePath(String path) {
        if (path != null) {
            // nanoTime gives a fresh value on each call, so a second invalidation also misses the
            // cache.
            versions.put(path, System.nanoTime());
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        // After clearing, every path uses signature 0 again.
        versions.clear();
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as changed, so notifyDataSetChanged rebuilds them all.
        return POSITION_NONE;
    }

    @Override
    public View createView(ViewGroup container, int viewType) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void bindView(int position, View v) {
        PhotoInfo photo = photos.get(position);
        Long version = versions.get(photo.path);
        // Example: a path stamped with 123 loads under key 123, while an unstamped one shares key
        // 0 and can be served from the cache.
        RequestOptions options = new RequestOptions().fitCenter()
                .signature(new ObjectKey(version == null ? 0L : version));
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        // The file path is preferred; the content uri is used only when there is no path.
        Glide.with(activity).load(photo.path != null ? photo.path : photo.uri).apply(options).into((ImageView) v);
    }

    @Override
    public int getViewType(int position) {
        // All pages share one view type, so any recycled ImageView fits any position.
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

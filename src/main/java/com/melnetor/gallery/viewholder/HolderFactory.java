/*
 * Builds the holder for ordinary grid items as a center-cropped ImageView created in code, sized
 * from the config's item size or from the parent width. viewType is not read, so every ordinary
 * type gets the same kind of holder.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryConfig;

/** Holders of the grid's ordinary (not special) item types. */
public final class HolderFactory {
    private HolderFactory() {
    }

    public static RecyclerView.ViewHolder create(GalleryConfig config, Activity activity, ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        // A positive itemSize gives a square cell of that size; otherwise the width fills the
        // column.
        int size = config != null && config.itemSize > 0 ? config.itemSize : ViewGroup.LayoutParams.MATCH_PARENT;
        // Without an itemSize the height is a third of the parent's current width, for example
        // 1080 px gives 360; a parent not yet laid out gives 0.
        image.setLayoutParams(new RecyclerView.LayoutParams(size, config != null && config.itemSize > 0 ? size : parent.getWidth() / 3));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoItemHolder(image);
    }
}

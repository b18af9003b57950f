/*
 * Holds the views of one photo cell and squares the cell to itemSize pixels when the layout has
 * params. Every child view is looked up once in the constructor, so binding code can toggle the
 * mask, checkbox, delete button, pinned label, duration, video icon and disabled overlay without
 * searching the tree again.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.gallery.R;
import com.melnetor.gallery.widget.PhotoView;

/** A photo cell of the grid (layout gallery_photo_item), square of itemSize pixels. */
public class PhotoHolder extends RecyclerView.ViewHolder {
    public final PhotoView photoView;
    public final View maskView;
    public final View checkbox;
    public final View deleteView;
    public final TextView pinnedText;
    public final TextView durationText;
    public final View videoIcon;
    public final View disabledView;

    public PhotoHolder(View itemView, int itemSize, Activity activity) {
        super(itemView);
        // A non-positive itemSize keeps the layout's own dimensions.
        if (itemSize > 0) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.width = itemSize;
                lp.height = itemSize;
            }
        }
        // findViewById returns null for any id missing from the inflated layout, so binding code
        // must allow for a null field.
        photoView = itemView.findViewById(R.id.gallery_photo);
        maskView = itemView.findViewById(R.id.gallery_mask);
        checkbox = itemView.findViewById(R.id.gallery_checkbox);
        deleteView = itemView.findViewById(R.id.gallery_delete);
        pinnedText = itemView.findViewById(R.id.gallery_pinned);
        durationText = itemView.findViewById(R.id.gallery_duration);
        videoIcon = itemView.findViewById(R.id.gallery_video_icon);
        disabledView = itemView.findViewById(R.id.gallery_disabled);
    }
}

/*
 * Binds R.layout.item_fx_video_list and keeps its four child views: a cover image, an edit image,
 * a selector image and a duration text. bind checks each ID in turn and throws a
 * NullPointerException naming the first missing one, so a built instance never has a null field.
 * As a ViewBinding it gives the bound root through getRoot.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.cydelor.fx.R;

/** Binding for R.layout.item_fx_video_list. */
public final class ItemFxVideoListBinding implements ViewBinding {
    private final View root;
    public final ImageView ivCover;
    public final ImageView ivEdit;
    public final ImageView ivSelector;
    public final TextView tvDuration;

    /**
     * Private; bind is the only way an instance is made, and only after all four views are found.
     */
    private ItemFxVideoListBinding(View root, ImageView ivCover, ImageView ivEdit, ImageView ivSelector, TextView tvDuration) {
        this.root = root;
        this.ivCover = ivCover;
        this.ivEdit = ivEdit;
        this.ivSelector = ivSelector;
        this.tvDuration = tvDuration;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static ItemFxVideoListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added only when attachToParent is true, which then
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.item_fx_video_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Any view containing these IDs works as rootView, since findViewById also searches the view's
     * descendants.
     */
    public static ItemFxVideoListBinding bind(View rootView) {
        ImageView ivCover = rootView.findViewById(R.id.iv_cover);
        if (ivCover == null) {
            throw new NullPointerException("Missing required view with ID: iv_cover");
        }
        ImageView ivEdit = rootView.findViewById(R.id.iv_edit);
        if (ivEdit == null) {
            throw new NullPointerException("Missing required view with ID: iv_edit");
        }
        ImageView ivSelector = rootView.findViewById(R.id.iv_selector);
        if (ivSelector == null) {
            throw new NullPointerException("Missing required view with ID: iv_selector");
        }
        TextView tvDuration = rootView.findViewById(R.id.tv_duration);
        if (tvDuration == null) {
            throw new NullPointerException("Missing required view with ID: tv_duration");
        }
        return new ItemFxVideoListBinding(rootView, ivCover, ivEdit, ivSelector, tvDuration);
    }
}

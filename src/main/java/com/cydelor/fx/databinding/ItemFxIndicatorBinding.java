/*
 * Inflates R.layout.item_fx_indicator, or binds a root inflated elsewhere, and holds its five
 * child views in public final fields. It implements ViewBinding, so getRoot returns the bound root
 * to code that takes any binding. bind looks the IDs up in a fixed order and stops at the first
 * missing one with a NullPointerException naming it. As a result, no instance ever has a null
 * field.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.cydelor.fx.R;

/** Binding for R.layout.item_fx_indicator. */
public final class ItemFxIndicatorBinding implements ViewBinding {
    private final View root;
    public final ImageView ivSelector;
    public final FrameLayout flClipEdit;
    public final ImageView ivClip;
    public final TextView tvDuration;
    public final ImageView ivThumb;

    private ItemFxIndicatorBinding(View root, ImageView ivSelector, FrameLayout flClipEdit, ImageView ivClip, TextView tvDuration, ImageView ivThumb) {
        this.root = root;
        this.ivSelector = ivSelector;
        this.flClipEdit = flClipEdit;
        this.ivClip = ivClip;
        this.tvDuration = tvDuration;
        this.ivThumb = ivThumb;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static ItemFxIndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets the parent supply layout parameters. The
        // root is attached only through addView, which needs a non-null parent when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.item_fx_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById searches rootView and all its descendants, so rootView may be this layout's
     * root or any view that contains these IDs.
     */
    public static ItemFxIndicatorBinding bind(View rootView) {
        ImageView ivSelector = rootView.findViewById(R.id.iv_selector);
        if (ivSelector == null) {
            throw new NullPointerException("Missing required view with ID: iv_selector");
        }
        FrameLayout flClipEdit = rootView.findViewById(R.id.fl_clip_edit);
        if (flClipEdit == null) {
            throw new NullPointerException("Missing required view with ID: fl_clip_edit");
        }
        ImageView ivClip = rootView.findViewById(R.id.iv_clip);
        if (ivClip == null) {
            throw new NullPointerException("Missing required view with ID: iv_clip");
        }
        TextView tvDuration = rootView.findViewById(R.id.tv_duration);
        if (tvDuration == null) {
            throw new NullPointerException("Missing required view with ID: tv_duration");
        }
        ImageView ivThumb = rootView.findViewById(R.id.iv_thumb);
        if (ivThumb == null) {
            throw new NullPointerException("Missing required view with ID: iv_thumb");
        }
        return new ItemFxIndicatorBinding(rootView, ivSelector, flClipEdit, ivClip, tvDuration, ivThumb);
    }
}

/*
 * Holds the views of the item_video_image layout. inflate builds the view tree and hands it to
 * bind, which finds the image view and keeps it together with the root.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import com.cydelor.fx.R;

/** Binding for R.layout.item_video_image. */
public final class ItemVideoImageBinding implements ViewBinding {
    private final View root;
    public final ImageView ivImage;

    private ItemVideoImageBinding(View root, ImageView ivImage) {
        this.root = root;
        this.ivImage = ivImage;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static ItemVideoImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand only on request, so the binding's root
        // is always the item's own view. parent may be null only when attachToParent is false.
        View root = inflater.inflate(R.layout.item_video_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemVideoImageBinding bind(View rootView) {
        ImageView ivImage = rootView.findViewById(R.id.iv_image);
        if (ivImage == null) {
            throw new NullPointerException("Missing required view with ID: iv_image");
        }
        return new ItemVideoImageBinding(rootView, ivImage);
    }
}

/*
 * Holds the views of the multi_preview_tip layout without implementing ViewBinding. Both inflate
 * overloads end in bind, which finds the description text view and pairs it with the root.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.fx.R;

/** Binding for R.layout.multi_preview_tip: a tip text under a plain root. */
public final class MultiPreviewTipBinding {
    private final View root;
    public final TextView tvDesc;

    private MultiPreviewTipBinding(View root, TextView tvDesc) {
        this.root = root;
        this.tvDesc = tvDesc;
    }

    public View getRoot() {
        return root;
    }

    public static MultiPreviewTipBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout parameters have no container to resolve against, and
        // the view stays detached.
        return inflate(inflater, null, false);
    }

    public static MultiPreviewTipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.multi_preview_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MultiPreviewTipBinding bind(View root) {
        // bind can be given any inflated tree holding tv_desc. It throws rather than return a
        // binding with a null field.
        TextView tvDesc = root.findViewById(R.id.tv_desc);
        if (tvDesc == null) {
            throw new NullPointerException("Missing required view with ID: tv_desc");
        }
        return new MultiPreviewTipBinding(root, tvDesc);
    }
}

/*
 * Wraps the inflated ad_activity_container_sp layout, whose root is a RelativeLayout. Both inflate
 * overloads inflate without attaching, add the view to the parent only when asked, and then hand
 * it to bind, which is the one place the root's type is checked.
 */
package com.cydelor.plutussdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydelor.plutussdk.R;

/**
 * Binding for R.layout.ad_activity_container_sp: the root layout the ad is shown in.
 */
public final class AdActivityContainerSpBinding {

    private final RelativeLayout root;
    public final RelativeLayout rlRoot;

    private AdActivityContainerSpBinding(RelativeLayout root) {
        this.root = root;
        // rlRoot is the same object as root, so either field reaches the whole layout.
        this.rlRoot = root;
    }

    @NonNull
    public static AdActivityContainerSpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdActivityContainerSpBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while attaching later lets the inflater build the parent's layout
        // params; when attachToParent is true, parent must not be null or addView throws.
        View root = inflater.inflate(R.layout.ad_activity_container_sp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdActivityContainerSpBinding bind(@NonNull View rootView) {
        // A root of any other type is rejected with a NullPointerException naming rootView.
        if (!(rootView instanceof RelativeLayout)) {
            throw new NullPointerException("rootView");
        }
        return new AdActivityContainerSpBinding((RelativeLayout) rootView);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}

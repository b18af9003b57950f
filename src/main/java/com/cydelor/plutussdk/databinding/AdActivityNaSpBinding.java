/*
 * Holds the four views the native splash layout must contain (the ad's FrameLayout container, the
 * app logo, the app name and the return button) together with its LinearLayout root. Both inflate
 * overloads inflate without attaching, add the view to the parent only when asked, and pass it to
 * bind. bind looks up each child id in turn and builds the binding only when every one is found.
 */
package com.cydelor.plutussdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cydelor.plutussdk.R;

/**
 * Binding for R.layout.ad_activity_na_sp: the native splash ad's container, the app's logo and
 * name, and the return button.
 */
public final class AdActivityNaSpBinding {

    private final LinearLayout root;
    public final FrameLayout adContainer;
    public final ImageView ivAppLogo;
    public final TextView tvAppName;
    public final TextView btnReturn;

    private AdActivityNaSpBinding(LinearLayout root, FrameLayout adContainer, ImageView ivAppLogo,
                                  TextView tvAppName, TextView btnReturn) {
        this.root = root;
        this.adContainer = adContainer;
        this.ivAppLogo = ivAppLogo;
        this.tvAppName = tvAppName;
        this.btnReturn = btnReturn;
    }

    @NonNull
    public static AdActivityNaSpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdActivityNaSpBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; with attachToParent true a null parent
        // makes addView throw.
        View root = inflater.inflate(R.layout.ad_activity_na_sp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdActivityNaSpBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this labelled block past the constructor, and id still
        // holds the id being tried, so the error names the first missing view. For example, if
        // iv_app_logo is absent, id is R.id.iv_app_logo when the break happens.
        missingId:
        {
            id = R.id.ad_container;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }
            id = R.id.iv_app_logo;
            ImageView ivAppLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivAppLogo == null) {
                break missingId;
            }
            id = R.id.tv_app_name;
            TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
            if (tvAppName == null) {
                break missingId;
            }
            id = R.id.btn_return;
            TextView btnReturn = ViewBindings.findChildViewById(rootView, id);
            if (btnReturn == null) {
                break missingId;
            }
            // The root is cast to LinearLayout without a check, so a root of another type throws
            // ClassCastException instead of the missing-view error.
            return new AdActivityNaSpBinding((LinearLayout) rootView, adContainer, ivAppLogo, tvAppName, btnReturn);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}

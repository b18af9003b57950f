/*
 * Inflates R.layout.fx_record_button, or binds an inflated root, and exposes five required child
 * views: the Lottie record animation, a plain view, a ConstraintLayout Group, an
 * FxDownloadProgress and a loading TextView. A ConstraintLayout Group sets the visibility of the
 * views it references, so fxDownloadGroup shows or hides those views together. bind looks up all
 * five views before testing any of them.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.fx.R;
import com.cydelor.fx.view.FxDownloadProgress;

/** Binding for R.layout.fx_record_button: the record animation, an ad tag and the download state. */
public final class FxRecordButtonBinding {
    private final View root;
    public final LottieAnimationView fxRecordLottie;
    public final View fxRecordAdView;
    public final Group fxDownloadGroup;
    public final FxDownloadProgress fxDownloadProgress;
    public final TextView fxLoadingTxt;

    private FxRecordButtonBinding(View root, LottieAnimationView lottie, View adView, Group group,
                                  FxDownloadProgress progress, TextView loadingTxt) {
        this.root = root;
        this.fxRecordLottie = lottie;
        this.fxRecordAdView = adView;
        this.fxDownloadGroup = group;
        this.fxDownloadProgress = progress;
        this.fxLoadingTxt = loadingTxt;
    }

    public View getRoot() {
        return root;
    }

    public static FxRecordButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added by hand, so a true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fx_record_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FxRecordButtonBinding bind(View root) {
        LottieAnimationView lottie = root.findViewById(R.id.fx_record_lottie);
        View adView = root.findViewById(R.id.fx_record_ad_view);
        Group group = root.findViewById(R.id.fx_download_group);
        FxDownloadProgress progress = root.findViewById(R.id.fx_download_progress);
        TextView loadingTxt = root.findViewById(R.id.fx_loading_txt);
        // All five are tested in one condition, so the exception does not say which ID is missing;
        // the layout must hold every one of them.
        if (lottie == null || adView == null || group == null || progress == null || loadingTxt == null) {
            throw new NullPointerException("Missing a required view of fx_record_button");
        }
        return new FxRecordButtonBinding(root, lottie, adView, group, progress, loadingTxt);
    }
}

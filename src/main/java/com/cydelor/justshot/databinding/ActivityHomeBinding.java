package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cydelor.justshot.home.view.HomeBannerView;
import com.cydelor.justshot.home.view.HomeFeatureView;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.activity_home. Only guidelineTop and root are exposed as fields.
 */
public final class ActivityHomeBinding {

  public final View guidelineTop;
  public final ConstraintLayout root;

  private ActivityHomeBinding(ConstraintLayout rootView, AppBarLayout appbar,
                              HomeBannerView bannerView, CoordinatorLayout clContent, ImageView floatBtn,
                              Guideline guidelineBottom, View guidelineTop, HomeFeatureView homeFeature,
                              HomeFeatureView homeTopFeature, ImageView lottieActivitiesEntrance, ConstraintLayout root,
                              RecyclerView rv, ViewStub vbEmpty, ViewStub vsAgreePrivacyPolicy) {
    this.guidelineTop = guidelineTop;
    // root is rootView itself, cast to ConstraintLayout in bind.
    this.root = root;
  }
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation. When attachToParent is true it is added below
    // instead, so parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. A break therefore leaves id holding the first missing
    // view, which is what gets reported after the block.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      id = R.id.banner_view;
      HomeBannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }
      id = R.id.cl_content;
      CoordinatorLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }
      id = R.id.float_btn;
      ImageView floatBtn = ViewBindings.findChildViewById(rootView, id);
      if (floatBtn == null) {
        break missingId;
      }
      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }
      id = R.id.guideline_top;
      View guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }
      id = R.id.home_feature;
      HomeFeatureView homeFeature = ViewBindings.findChildViewById(rootView, id);
      if (homeFeature == null) {
        break missingId;
      }
      id = R.id.home_top_feature;
      HomeFeatureView homeTopFeature = ViewBindings.findChildViewById(rootView, id);
      if (homeTopFeature == null) {
        break missingId;
      }
      id = R.id.lottie_activities_entrance;
      ImageView lottieActivitiesEntrance = ViewBindings.findChildViewById(rootView, id);
      if (lottieActivitiesEntrance == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout. This runs before
      // the rv lookup, so that error wins over a missing rv.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // A ViewStub removes itself from the hierarchy once inflated. Binding must therefore happen
      // before either stub is inflated, or this lookup fails.
      id = R.id.vb_empty;
      ViewStub vbEmpty = ViewBindings.findChildViewById(rootView, id);
      if (vbEmpty == null) {
        break missingId;
      }

      id = R.id.vs_agree_privacy_policy;
      ViewStub vsAgreePrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (vsAgreePrivacyPolicy == null) {
        break missingId;
      }

      return new ActivityHomeBinding((ConstraintLayout) rootView, appbar, bannerView, clContent,
          floatBtn, guidelineBottom, guidelineTop, homeFeature, homeTopFeature,
          lottieActivitiesEntrance, root, rv, vbEmpty, vsAgreePrivacyPolicy);
    }
    // Turns the numeric id into its "package:type/entry" name for the message. An id unknown to
    // these resources makes getResourceName throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references into the crop screen built from the td_activity_crop layout, a
 * ConstraintLayout containing a fail page, a success page, top and bottom containers, a progress
 * bar and two guidelines. inflate produces the view tree and passes it to bind. bind requires all
 * nineteen listed children to be present and otherwise throws a NullPointerException naming the
 * first absent id in its fixed order. Callers take the root from getRoot and work with the eight
 * public fields, among them both result pages, the tips text, the face progress bar and the back
 * button.
 */
package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

public final class TdActivityCropBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both pages are bound at the same time. bind only checks that they exist and changes no
   * visibility, so which page shows is left to whatever code holds this binding.
   */
  @NonNull
  public final ConstraintLayout cropFailPage;

  @NonNull
  public final ConstraintLayout cropSuccessPage;

  @NonNull
  public final FrameLayout flCropContainer;

  @NonNull
  public final ConstraintLayout flCropDoneBg;

  @NonNull
  public final TextView flCropTips;

  @NonNull
  public final FrameLayout flCropTop;

  @NonNull
  public final ProgressBar flFaceProgressbar;

  @NonNull
  public final ImageView ivBack;

  private TdActivityCropBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView cropFailBtn,
      @NonNull ImageView cropFailBtnBg, @NonNull TextView cropFailContent,
      @NonNull ImageView cropFailIcon, @NonNull ConstraintLayout cropFailPage,
      @NonNull TextView cropFailTitle, @NonNull ConstraintLayout cropSuccessPage,
      @NonNull Guideline failPageGuide, @NonNull ConstraintLayout flCropBottom,
      @NonNull FrameLayout flCropContainer, @NonNull ConstraintLayout flCropDoneBg,
      @NonNull ImageView flCropDoneIcon, @NonNull TextView flCropDoneTv,
      @NonNull ImageView flCropNextIcon, @NonNull TextView flCropTips,
      @NonNull FrameLayout flCropTop, @NonNull ProgressBar flFaceProgressbar,
      @NonNull Guideline guide, @NonNull ImageView ivBack) {
    this.rootView = rootView;
    this.cropFailPage = cropFailPage;
    this.cropSuccessPage = cropSuccessPage;
    this.flCropContainer = flCropContainer;
    this.flCropDoneBg = flCropDoneBg;
    this.flCropTips = flCropTips;
    this.flCropTop = flCropTop;
    this.flFaceProgressbar = flFaceProgressbar;
    this.ivBack = ivBack;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root comes back detached and without parent layout
   * params.
   */
  @NonNull
  public static TdActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; parent only provides layout params. With attachToParent true, a
   * null parent makes addView throw NullPointerException before bind is reached.
   */
  @NonNull
  public static TdActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.td_activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casts the root before searching, so a root that is not a ConstraintLayout fails with
   * ClassCastException ahead of any missing-view error. The nineteen lookups then run in the order
   * below, each under the same root.
   */
  @NonNull
  public static TdActivityCropBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.crop_fail_btn;
      TextView cropFailBtn = ViewBindings.findChildViewById(rootView, id);
      if (cropFailBtn == null) {
        break missingId;
      }

      id = R.id.crop_fail_btn_bg;
      ImageView cropFailBtnBg = ViewBindings.findChildViewById(rootView, id);
      if (cropFailBtnBg == null) {
        break missingId;
      }

      id = R.id.crop_fail_content;
      TextView cropFailContent = ViewBindings.findChildViewById(rootView, id);
      if (cropFailContent == null) {
        break missingId;
      }

      id = R.id.crop_fail_icon;
      ImageView cropFailIcon = ViewBindings.findChildViewById(rootView, id);
      if (cropFailIcon == null) {
        break missingId;
      }

      id = R.id.crop_fail_page;
      ConstraintLayout cropFailPage = ViewBindings.findChildViewById(rootView, id);
      if (cropFailPage == null) {
        break missingId;
      }

      id = R.id.crop_fail_title;
      TextView cropFailTitle = ViewBindings.findChildViewById(rootView, id);
      if (cropFailTitle == null) {
        break missingId;
      }

      id = R.id.crop_success_page;
      ConstraintLayout cropSuccessPage = ViewBindings.findChildViewById(rootView, id);
      if (cropSuccessPage == null) {
        break missingId;
      }

      // Guidelines are required like any other child, so a layout without fail_page_guide makes
      // bind throw on this ninth lookup.
      id = R.id.fail_page_guide;
      Guideline failPageGuide = ViewBindings.findChildViewById(rootView, id);
      if (failPageGuide == null) {
        break missingId;
      }

      id = R.id.fl_crop_bottom;
      ConstraintLayout flCropBottom = ViewBindings.findChildViewById(rootView, id);
      if (flCropBottom == null) {
        break missingId;
      }

      id = R.id.fl_crop_container;
      FrameLayout flCropContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCropContainer == null) {
        break missingId;
      }

      id = R.id.fl_crop_done_bg;
      ConstraintLayout flCropDoneBg = ViewBindings.findChildViewById(rootView, id);
      if (flCropDoneBg == null) {
        break missingId;
      }

      id = R.id.fl_crop_done_icon;
      ImageView flCropDoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (flCropDoneIcon == null) {
        break missingId;
      }

      id = R.id.fl_crop_done_tv;
      TextView flCropDoneTv = ViewBindings.findChildViewById(rootView, id);
      if (flCropDoneTv == null) {
        break missingId;
      }

      id = R.id.fl_crop_next_icon;
      ImageView flCropNextIcon = ViewBindings.findChildViewById(rootView, id);
      if (flCropNextIcon == null) {
        break missingId;
      }

      id = R.id.fl_crop_tips;
      TextView flCropTips = ViewBindings.findChildViewById(rootView, id);
      if (flCropTips == null) {
        break missingId;
      }

      id = R.id.fl_crop_top;
      FrameLayout flCropTop = ViewBindings.findChildViewById(rootView, id);
      if (flCropTop == null) {
        break missingId;
      }

      id = R.id.fl_face_progressbar;
      ProgressBar flFaceProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (flFaceProgressbar == null) {
        break missingId;
      }

      // The second guideline is checked near the end, so its absence is reported only if all
      // seventeen earlier children were found.
      id = R.id.guide;
      Guideline guide = ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      // This iv_back is searched for only within this crop layout's tree. TitleBarBinding looks up
      // an id of the same name, but under its own title bar root, so the two never collide.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The first two arguments are the same cast root. The nineteen children follow in the same
      // order they were looked up.
      return new TdActivityCropBinding(rootLayout, rootLayout, cropFailBtn, cropFailBtnBg,
          cropFailContent, cropFailIcon, cropFailPage, cropFailTitle, cropSuccessPage,
          failPageGuide, flCropBottom, flCropContainer, flCropDoneBg, flCropDoneIcon,
          flCropDoneTv, flCropNextIcon, flCropTips, flCropTop, flFaceProgressbar, guide, ivBack);
    }
    // Example: if fl_crop_tips is absent, the fifteenth lookup breaks out with id equal to
    // R.id.fl_crop_tips. The message then carries that id's resource name, and fl_crop_top,
    // fl_face_progressbar, guide and iv_back are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

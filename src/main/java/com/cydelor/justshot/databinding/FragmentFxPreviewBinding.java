package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.fragment_fx_preview. Its root must be a ConstraintLayout.
 */
public final class FragmentFxPreviewBinding {

  private final ConstraintLayout root;

  public final FrameLayout flVideo;
  public final ImageView ivPlay;
  public final LinearLayout llPreviewBack;
  public final LinearLayout llPreviewSave;
  public final ProgressBar pbHorizontal;
  public final ProgressBar pbVertical;
  public final TextureView videoTexture;

  /**
   * Parameters are matched by position only. Two LinearLayouts, two ProgressBars and two TextViews
   * share types, so an order change would compile but mix views up.
   */
  private FragmentFxPreviewBinding(ConstraintLayout constraintLayout, FrameLayout frameLayout,
      ImageView imageView, LinearLayout linearLayout, LinearLayout linearLayout2,
      ProgressBar progressBar, ProgressBar progressBar2, TextView textView,
      TextView textView2, TextureView textureView) {
    this.root = constraintLayout;
    this.flVideo = frameLayout;
    this.ivPlay = imageView;
    this.llPreviewBack = linearLayout;
    this.llPreviewSave = linearLayout2;
    this.pbHorizontal = progressBar;
    this.pbVertical = progressBar2;
    this.videoTexture = textureView;
  }
  @NonNull
  public static FragmentFxPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull
  public static FragmentFxPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false. Attaching is done manually, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fx_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static FragmentFxPreviewBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so the exception names the first missing view.
    missingId: {
      id = R.id.fl_video;
      FrameLayout flVideo = ViewBindings.findChildViewById(rootView, id);
      if (flVideo == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ll_preview_back;
      LinearLayout llPreviewBack = ViewBindings.findChildViewById(rootView, id);
      if (llPreviewBack == null) {
        break missingId;
      }

      id = R.id.ll_preview_save;
      LinearLayout llPreviewSave = ViewBindings.findChildViewById(rootView, id);
      if (llPreviewSave == null) {
        break missingId;
      }

      id = R.id.pb_horizontal;
      ProgressBar pbHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (pbHorizontal == null) {
        break missingId;
      }

      id = R.id.pb_vertical;
      ProgressBar pbVertical = ViewBindings.findChildViewById(rootView, id);
      if (pbVertical == null) {
        break missingId;
      }

      // Both preview TextViews are required. A layout without them fails bind even though no field
      // exposes them.
      id = R.id.tv_preview_back;
      TextView tvPreviewBack = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewBack == null) {
        break missingId;
      }

      id = R.id.tv_preview_save;
      TextView tvPreviewSave = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewSave == null) {
        break missingId;
      }

      id = R.id.video_texture;
      TextureView videoTexture = ViewBindings.findChildViewById(rootView, id);
      if (videoTexture == null) {
        break missingId;
      }

      // The order is flVideo, ivPlay, back, save, horizontal, vertical, the two TextViews, then
      // the texture. It must match the constructor exactly.
      return new FragmentFxPreviewBinding((ConstraintLayout) rootView, flVideo, ivPlay,
          llPreviewBack, llPreviewSave, pbHorizontal, pbVertical, tvPreviewBack,
          tvPreviewSave, videoTexture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}

/*
 * Wraps an already-inflated panel whose root is a FrameLayout. It checks that nine child views
 * exist and exposes five of them as public fields for callers to show, hide or wire up. Because
 * the constructor is private, bind is the only way to get an instance: it finds each child by
 * resource id under the given root and either returns a filled binding or throws, naming the first
 * id it could not find. There is no inflate method, so the caller must inflate the layout and pass
 * its root to bind.
 */
package com.cydelor.justshot.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

public final class AdFreeUseBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView adBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final ConstraintLayout rlADBtnLayout;

  @NonNull
  public final RelativeLayout rlFreeLayout;

  private AdFreeUseBinding(@NonNull FrameLayout rootView, @NonNull ImageView adBtn,
      @NonNull AppCompatTextView adVideoTxt, @NonNull AppCompatTextView freeUseTxt,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout progressLayout,
      @NonNull ConstraintLayout rlADBtnLayout, @NonNull ConstraintLayout rlAdVideoLayout,
      @NonNull RelativeLayout rlFreeLayout, @NonNull TextView tvDownloading) {
    this.rootView = rootView;
    this.adBtn = adBtn;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.rlADBtnLayout = rlADBtnLayout;
    this.rlFreeLayout = rlFreeLayout;
  }

  /**
   * Lookups run in a fixed order and stop at the first absent view, so the error names only that
   * one. For example, if both adVideoTxt and tv_downloading are absent, the message reports
   * adVideoTxt and tv_downloading is never searched for. The search covers the views beneath
   * rootView, so rootView's own id is never matched.
   */
  @NonNull
  public static AdFreeUseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.adBtn;
      ImageView adBtn = ViewBindings.findChildViewById(rootView, id);
      if (adBtn == null) {
        break missingId;
      }

      id = R.id.adVideoTxt;
      AppCompatTextView adVideoTxt = ViewBindings.findChildViewById(rootView, id);
      if (adVideoTxt == null) {
        break missingId;
      }

      id = R.id.freeUseTxt;
      AppCompatTextView freeUseTxt = ViewBindings.findChildViewById(rootView, id);
      if (freeUseTxt == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.rlADBtnLayout;
      ConstraintLayout rlADBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlADBtnLayout == null) {
        break missingId;
      }

      id = R.id.rlAdVideoLayout;
      ConstraintLayout rlAdVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlAdVideoLayout == null) {
        break missingId;
      }

      id = R.id.rlFreeLayout;
      RelativeLayout rlFreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlFreeLayout == null) {
        break missingId;
      }

      id = R.id.tv_downloading;
      TextView tvDownloading = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloading == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after all nine lookups succeed. A root of another type
      // therefore throws ClassCastException rather than the missing-view error, and only once
      // every child has been found.
      return new AdFreeUseBinding((FrameLayout) rootView, adBtn, adVideoTxt, freeUseTxt,
          progressBar, progressLayout, rlADBtnLayout, rlAdVideoLayout, rlFreeLayout,
          tvDownloading);
    }
    // Reached only through a break. At that point id still holds the last value assigned, which is
    // the id whose lookup returned null. getResourceName turns it into a package:type/name string
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

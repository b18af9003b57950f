package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.fragment_splash. Both cover_view and video_view must exist under a
 * ConstraintLayout root.
 */
public final class FragmentSplashBinding {

  private final ConstraintLayout root;

  public final ImageView coverView;
  public final VideoView videoView;

  private FragmentSplashBinding(ConstraintLayout constraintLayout, ImageView imageView,
      VideoView videoView) {
    this.root = constraintLayout;
    this.coverView = imageView;
    this.videoView = videoView;
  }
  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation. With attachToParent true the view is added manually, and a
    // null parent throws.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the lookup that failed, and that id is used for the error.
    missingId: {
      id = R.id.cover_view;
      ImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentSplashBinding((ConstraintLayout) rootView, coverView, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}

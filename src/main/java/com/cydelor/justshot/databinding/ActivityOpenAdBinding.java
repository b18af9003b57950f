package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.activity_open_ad. splash_image_view is the only required child.
 */
public final class ActivityOpenAdBinding {

  private final ConstraintLayout root;
  public final ImageView splashImageView;

  private ActivityOpenAdBinding(ConstraintLayout constraintLayout, ImageView imageView) {
    this.root = constraintLayout;
    this.splashImageView = imageView;
  }
  @NonNull
  public static ActivityOpenAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull
  public static ActivityOpenAdBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_open_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static ActivityOpenAdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.splash_image_view;
      ImageView splashImageView = ViewBindings.findChildViewById(rootView, id);
      if (splashImageView == null) {
        break missingId;
      }
      // Throws ClassCastException when the layout root is not a ConstraintLayout.
      return new ActivityOpenAdBinding((ConstraintLayout) rootView, splashImageView);
    }
    // id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}

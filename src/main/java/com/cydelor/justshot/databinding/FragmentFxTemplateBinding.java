package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.justshot.fxcapture.template.view.FxPreButtonLayout;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.fragment_fx_template. Its ids are camelCase, unlike the snake_case ids of
 * the other layouts.
 */
public final class FragmentFxTemplateBinding {

  private final ConstraintLayout root;

  public final FxPreButtonLayout bottomBtnLayout;
  public final ImageView fxBackBtn;
  public final TextView fxRemoveAdTxt;
  public final ViewPager2 templateVp;

  /**
   * Parameters are positional. The ImageView and TextView map to fxBackBtn and fxRemoveAdTxt in
   * that order.
   */
  private FragmentFxTemplateBinding(ConstraintLayout constraintLayout,
      FxPreButtonLayout fxPreButtonLayout, ImageView imageView, TextView textView,
      ViewPager2 viewPager2) {
    this.root = constraintLayout;
    this.bottomBtnLayout = fxPreButtonLayout;
    this.fxBackBtn = imageView;
    this.fxRemoveAdTxt = textView;
    this.templateVp = viewPager2;
  }
  @NonNull
  public static FragmentFxTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  /**
   * Inflated unattached. When attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static FragmentFxTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_fx_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static FragmentFxTemplateBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break reports the missing view's resource name.
    missingId: {
      id = R.id.bottomBtnLayout;
      FxPreButtonLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.fxBackBtn;
      ImageView fxBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fxBackBtn == null) {
        break missingId;
      }

      id = R.id.fxRemoveAdTxt;
      TextView fxRemoveAdTxt = ViewBindings.findChildViewById(rootView, id);
      if (fxRemoveAdTxt == null) {
        break missingId;
      }

      // The resource id is templateVP, while the field is templateVp. Searching by the field name
      // will not find the id.
      id = R.id.templateVP;
      ViewPager2 templateVp = ViewBindings.findChildViewById(rootView, id);
      if (templateVp == null) {
        break missingId;
      }

      return new FragmentFxTemplateBinding((ConstraintLayout) rootView, bottomBtnLayout,
          fxBackBtn, fxRemoveAdTxt, templateVp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}

package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.fragment_web_view. Its root is a RelativeLayout, and all eight child ids
 * are required.
 */
public final class FragmentWebViewBinding {

  private final RelativeLayout root;

  public final LinearLayout aboutNetwork;
  public final TextView aboutNetworkErrorRetry;
  public final TextView aboutNetworkErrorRetryPress;
  public final ImageView ivTitleBarLeft;
  public final ImageView loadingImage;
  public final WebView settingWeb;
  public final TextView tvTitleBarCenter;

  /**
   * Parameters are positional and several share a type (three TextViews, two LinearLayouts, two
   * ImageViews). Reordering compiles but binds the wrong views.
   */
  private FragmentWebViewBinding(RelativeLayout relativeLayout, LinearLayout linearLayout,
      TextView textView, TextView textView2, ImageView imageView, LinearLayout linearLayout2,
      ImageView imageView2, WebView webView, TextView textView3) {
    this.root = relativeLayout;
    this.aboutNetwork = linearLayout;
    this.aboutNetworkErrorRetry = textView;
    this.aboutNetworkErrorRetryPress = textView2;
    this.ivTitleBarLeft = imageView;
    this.loadingImage = imageView2;
    this.settingWeb = webView;
    this.tvTitleBarCenter = textView3;
  }
  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so the thrown message names the first absent view.
    missingId: {
      id = R.id.about_network;
      LinearLayout aboutNetwork = ViewBindings.findChildViewById(rootView, id);
      if (aboutNetwork == null) {
        break missingId;
      }

      id = R.id.about_network_error_retry;
      TextView aboutNetworkErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (aboutNetworkErrorRetry == null) {
        break missingId;
      }

      id = R.id.about_network_error_retry_press;
      TextView aboutNetworkErrorRetryPress = ViewBindings.findChildViewById(rootView, id);
      if (aboutNetworkErrorRetryPress == null) {
        break missingId;
      }

      id = R.id.iv_title_bar_left;
      ImageView ivTitleBarLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleBarLeft == null) {
        break missingId;
      }

      // ll_title_bar must be present for bind to succeed, although no field exposes it.
      id = R.id.ll_title_bar;
      LinearLayout llTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (llTitleBar == null) {
        break missingId;
      }

      id = R.id.loading_image;
      ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      id = R.id.setting_web;
      WebView settingWeb = ViewBindings.findChildViewById(rootView, id);
      if (settingWeb == null) {
        break missingId;
      }

      id = R.id.tv_title_bar_center;
      TextView tvTitleBarCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBarCenter == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new FragmentWebViewBinding((RelativeLayout) rootView, aboutNetwork,
          aboutNetworkErrorRetry, aboutNetworkErrorRetryPress, ivTitleBarLeft, llTitleBar,
          loadingImage, settingWeb, tvTitleBarCenter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }
}

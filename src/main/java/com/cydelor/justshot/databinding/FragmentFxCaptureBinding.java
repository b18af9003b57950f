package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cydelor.fx.view.FxMenu;
import com.cydelor.view.MyRotateTextView;

import sweetsnap.lite.snapchat.R;

/**
 * Binding for R.layout.fragment_fx_capture. All nine child ids must exist, or bind throws.
 */
public final class FragmentFxCaptureBinding {

  private final FrameLayout root;

  public final FrameLayout flDelay;
  public final FrameLayout flFunction;
  public final FrameLayout flFxcapture;
  public final FxMenu fxMenu;
  public final ImageView ivClose;
  public final ImageView ivRecord;
  public final MyRotateTextView tvDelayTime;

  private FragmentFxCaptureBinding(FrameLayout frameLayout, FrameLayout frameLayout2,
      FrameLayout frameLayout3, FrameLayout frameLayout4, FxMenu fxMenu,
      ImageView imageView, ImageView imageView2, MyRotateTextView myRotateTextView,
      ViewStub stub, ViewStub viewStub) {
    this.root = frameLayout;
    this.flDelay = frameLayout2;
    this.flFunction = frameLayout3;
    this.flFxcapture = frameLayout4;
    this.fxMenu = fxMenu;
    this.ivClose = imageView;
    this.ivRecord = imageView2;
    this.tvDelayTime = myRotateTextView;
  }
  @NonNull
  public static FragmentFxCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  @NonNull
  public static FragmentFxCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fx_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  @NonNull
  public static FragmentFxCaptureBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so breaking out reports exactly the first view not
    // found.
    missingId: {
      id = R.id.fl_delay;
      FrameLayout flDelay = ViewBindings.findChildViewById(rootView, id);
      if (flDelay == null) {
        break missingId;
      }

      id = R.id.fl_function;
      FrameLayout flFunction = ViewBindings.findChildViewById(rootView, id);
      if (flFunction == null) {
        break missingId;
      }

      id = R.id.fl_fxcapture;
      FrameLayout flFxcapture = ViewBindings.findChildViewById(rootView, id);
      if (flFxcapture == null) {
        break missingId;
      }

      id = R.id.fx_menu;
      FxMenu fxMenu = ViewBindings.findChildViewById(rootView, id);
      if (fxMenu == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_record;
      ImageView ivRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.tv_delay_time;
      MyRotateTextView tvDelayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDelayTime == null) {
        break missingId;
      }

      // Both tip stubs are looked up as ViewStubs. After a stub inflates it leaves the hierarchy,
      // so bind must run before that.
      id = R.id.vb_first_hor_tips;
      ViewStub vbFirstHorTips = ViewBindings.findChildViewById(rootView, id);
      if (vbFirstHorTips == null) {
        break missingId;
      }

      id = R.id.vb_first_tips;
      ViewStub vbFirstTips = ViewBindings.findChildViewById(rootView, id);
      if (vbFirstTips == null) {
        break missingId;
      }

      // Arguments are positional. Their order must follow the constructor's parameter order, since
      // several share a type and a swap would still compile.
      return new FragmentFxCaptureBinding((FrameLayout) rootView, flDelay, flFunction,
          flFxcapture, fxMenu, ivClose, ivRecord, tvDelayTime, vbFirstHorTips,
          vbFirstTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }
}

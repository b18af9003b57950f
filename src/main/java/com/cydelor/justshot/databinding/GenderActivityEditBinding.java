/*
 * Binds the views of a ConstraintLayout screen that holds a crop container, a style frame, a style
 * list, a preview, female and male labels with their underline views, a title bar and a watermark.
 * inflate builds the tree from the gender_activity_edit layout and hands it to bind. bind checks
 * twelve children by id and returns a binding, or throws a NullPointerException naming the first
 * absent id. The title bar and the watermark are bound in turn through TitleBarBinding and
 * WatermarkBinding, so their own inner views must exist too. Callers place the screen through
 * getRoot and use the four public fields.
 */
package com.cydelor.justshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import sweetsnap.lite.snapchat.R;

public final class GenderActivityEditBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flCropContainer;

  @NonNull
  public final FrameLayout flEditStyle;

  @NonNull
  public final View lineFemale;

  @NonNull
  public final View lineMale;

  private GenderActivityEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout clChoose,
      @NonNull FrameLayout flCropContainer, @NonNull FrameLayout flEditStyle,
      @NonNull ConstraintLayout flRecycle, @NonNull View lineFemale, @NonNull View lineMale,
      @NonNull ImageView preview, @NonNull RecyclerView rvTdStyleList,
      @NonNull TitleBarBinding titleBar, @NonNull TextView tvFemale, @NonNull TextView tvMale,
      @NonNull WatermarkBinding waterMark) {
    this.rootView = rootView;
    this.flCropContainer = flCropContainer;
    this.flEditStyle = flEditStyle;
    this.lineFemale = lineFemale;
    this.lineMale = lineMale;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a parent and is not attached
   * anywhere. The caller must add getRoot to a view hierarchy itself.
   */
  @NonNull
  public static GenderActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach; parent only supplies layout params. When
   * attachToParent is true, the root is added afterwards with addView, which throws
   * NullPointerException if parent is null. bind then runs on the root whether or not it was
   * attached.
   */
  @NonNull
  public static GenderActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gender_activity_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast to ConstraintLayout comes before any lookup, so a root of another type fails with
   * ClassCastException before any child id is checked. The same cast view later fills both the
   * rootView and rootLayout arguments of the constructor.
   */
  @NonNull
  public static GenderActivityEditBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.cl_choose;
      ConstraintLayout clChoose = ViewBindings.findChildViewById(rootView, id);
      if (clChoose == null) {
        break missingId;
      }

      id = R.id.fl_crop_container;
      FrameLayout flCropContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCropContainer == null) {
        break missingId;
      }

      id = R.id.fl_edit_style;
      FrameLayout flEditStyle = ViewBindings.findChildViewById(rootView, id);
      if (flEditStyle == null) {
        break missingId;
      }

      id = R.id.fl_recycle;
      ConstraintLayout flRecycle = ViewBindings.findChildViewById(rootView, id);
      if (flRecycle == null) {
        break missingId;
      }

      id = R.id.line_female;
      View lineFemale = ViewBindings.findChildViewById(rootView, id);
      if (lineFemale == null) {
        break missingId;
      }

      id = R.id.line_male;
      View lineMale = ViewBindings.findChildViewById(rootView, id);
      if (lineMale == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.rv_td_style_list;
      RecyclerView rvTdStyleList = ViewBindings.findChildViewById(rootView, id);
      if (rvTdStyleList == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // title_bar must be a TemplateEditorTitleBar for the nested bind's cast. If iv_back or
      // iv_save is absent inside it, the nested bind throws its own NullPointerException before
      // tv_female, tv_male and water_mark are ever checked.
      TitleBarBinding binding_titleBar = TitleBarBinding.bind(titleBar);

      id = R.id.tv_female;
      TextView tvFemale = ViewBindings.findChildViewById(rootView, id);
      if (tvFemale == null) {
        break missingId;
      }

      id = R.id.tv_male;
      TextView tvMale = ViewBindings.findChildViewById(rootView, id);
      if (tvMale == null) {
        break missingId;
      }

      id = R.id.water_mark;
      View waterMark = ViewBindings.findChildViewById(rootView, id);
      if (waterMark == null) {
        break missingId;
      }
      // The watermark's nested bind needs a TemplateEditWatermarkView holding iv_close and
      // iv_watermark_thumb. Since this is the last lookup, every earlier id has already been found
      // when it runs.
      WatermarkBinding binding_waterMark = WatermarkBinding.bind(waterMark);

      return new GenderActivityEditBinding(rootLayout, rootLayout, clChoose, flCropContainer,
          flEditStyle, flRecycle, lineFemale, lineMale, preview, rvTdStyleList, binding_titleBar,
          tvFemale, tvMale, binding_waterMark);
    }
    // Example: a layout lacking fl_recycle breaks out on the fourth lookup with id set to
    // R.id.fl_recycle, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

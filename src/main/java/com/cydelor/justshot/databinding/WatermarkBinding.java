/*
 * Checks a watermark view of type TemplateEditWatermarkView by confirming that a close image,
 * iv_close, and a thumbnail image, iv_watermark_thumb, exist beneath it. bind, the only way to get
 * an instance, throws a NullPointerException naming the first absent id, or a ClassCastException
 * if the root is of another type. GenderActivityEditBinding calls it for its water_mark child as
 * the last step of its own bind.
 */
package com.cydelor.justshot.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cydelor.justshot.templateedit.view.TemplateEditWatermarkView;

import sweetsnap.lite.snapchat.R;

public final class WatermarkBinding {
  private WatermarkBinding(@NonNull TemplateEditWatermarkView rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivWatermarkThumb) {
  }

  @NonNull
  public static WatermarkBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_watermark_thumb;
      ImageView ivWatermarkThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermarkThumb == null) {
        break missingId;
      }

      // As in the title bar binding, the cast runs only after both children are found.
      return new WatermarkBinding((TemplateEditWatermarkView) rootView, ivClose, ivWatermarkThumb);
    }
    // If iv_close is absent, the message names it even when iv_watermark_thumb is also missing,
    // since the second lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Checks a title bar view of type TemplateEditorTitleBar by confirming that two image views,
 * iv_back and iv_save, exist beneath it. Because the constructor is private, bind is the only way
 * to get an instance. It throws a NullPointerException naming whichever id is absent first, or a
 * ClassCastException if the root is of another type. GenderActivityEditBinding calls it for its
 * title_bar child.
 */
package com.cydelor.justshot.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cydelor.justshot.templateedit.view.TemplateEditorTitleBar;

import sweetsnap.lite.snapchat.R;

public final class TitleBarBinding {
  private TitleBarBinding(@NonNull TemplateEditorTitleBar rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivSave) {
  }

  @NonNull
  public static TitleBarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a missing child is reported before a wrong root type
      // is.
      return new TitleBarBinding((TemplateEditorTitleBar) rootView, ivBack, ivSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

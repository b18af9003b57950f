package com.cydelor.justshot.templateedit.edit.enhance.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/** Shows the current picture over the whole screen; a tap closes it. */
public class EnhanceComparePopup extends PopupWindow {
    private final ImageView imageView;
    private Bitmap bitmap;

    public EnhanceComparePopup(Activity activity) {
        super(new ImageView(activity), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        imageView = (ImageView) getContentView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(v -> dismiss());
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Called after showing: puts up the latest picture. */
    public void onShown() {
        imageView.setImageBitmap(bitmap);
    }
}

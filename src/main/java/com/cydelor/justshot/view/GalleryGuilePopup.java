/*
 * Full-screen guide popup built on the animated base: initContent inflates the layout and points
 * contentView at its root view, and the button hides the popup with the sliding animation, which
 * dismisses it once faded out.
 */
package com.cydelor.justshot.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydelor.AppConfig;
import com.cydelor.util.ViewAnimUtils;

import sweetsnap.lite.snapchat.R;

public class GalleryGuilePopup extends AnimatedPopup {
    public GalleryGuilePopup(Activity activity) {
        super(activity);
    }

    private void onGotClicked(View v) {
        animate(false, true);
    }

    @Override
    public void initContent(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.sp_gallery_guile_layout, null);
        LinearLayout llGot = view.findViewById(R.id.ll_got);

        ViewAnimUtils.startScaleAnimation(llGot, 0.4f, 0.85f);

        llGot.setOnClickListener(this::onGotClicked);
        // animate acts on this inner root view, while the whole inflated layout becomes the window
        // content.
        contentView = view.findViewById(R.id.root_view);

        setContentView(view);
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);                      //能够挡住statusBar

        // Translucent black; the base class scales this drawable's alpha during show and hide.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DE000000")));

        setWidth(AppConfig.getInstance().screenWidth);
        setHeight(AppConfig.getInstance().screenHeight);

    }
}

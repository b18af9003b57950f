package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

/**
 * One background of the cut editor's list: its thumbnail, a frame shown while it is selected, a
 * download mark for shop backgrounds not fetched yet, and a progress ring while one is fetched.
 */
public class BgListItemView extends FrameLayout {
    final ImageView thumbView;
    final View selectedFrame;
    final ImageView downloadIcon;
    final ProgressBar progressView;

    public BgListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectedFrame = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), Color.WHITE);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, frame);
        selectedFrame.setBackground(states);
        addView(selectedFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        downloadIcon = new ImageView(context);
        downloadIcon.setImageResource(android.R.drawable.stat_sys_download);
        addView(downloadIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Loads the thumbnail from its url (asset, file or web). */
    public void setThumb(String url) {
        Glide.with(getContext()).load(url).into(thumbView);
    }

    /** The progress ring shows only on the item being fetched for the current selection. */
    public void showProgress(int position, int selectedIndex) {
        progressView.setVisibility(position == selectedIndex ? VISIBLE : GONE);
    }
}

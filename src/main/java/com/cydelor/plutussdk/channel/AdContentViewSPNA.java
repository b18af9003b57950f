/*
 * arrange stacks every part in one column that fills this view: the AD tip first, then media,
 * icon, title, description and call to action.
 */
package com.cydelor.plutussdk.channel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Splash-style native layout: the media fills the view, the texts and call to action sit below. */
public class AdContentViewSPNA extends AdContentView {
    public AdContentViewSPNA(Context context) { super(context); }

    @Override
    protected void arrange() {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout col = column();
        col.addView(adTipView);
        // Height 0 with weight 1 gives the media all the height left after the other parts take
        // their content's height.
        col.addView(mediaView, new LinearLayout.LayoutParams(match, 0, 1f));
        col.addView(adIconView, new LinearLayout.LayoutParams(wrap, wrap));
        col.addView(titleView);
        col.addView(descView);
        col.addView(callToActionView, new LinearLayout.LayoutParams(match, wrap));
        addView(col, new LayoutParams(match, match));
    }
}

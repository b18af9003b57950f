/*
 * arrange builds one vertical column that wraps its height: full-width media, then a row of icon,
 * a column with the title over the description, and the AD tip, then a full-width call to action.
 */
package com.cydelor.plutussdk.channel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Native layout: media on top, then icon with title and description, then the call to action. */
public class AdContentViewNA extends AdContentView {
    public AdContentViewNA(Context context) { super(context); }

    @Override
    protected void arrange() {
        LinearLayout col = column();
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        col.addView(mediaView, new LinearLayout.LayoutParams(match, wrap));
        LinearLayout row = new LinearLayout(getContext());
        row.addView(adIconView, new LinearLayout.LayoutParams(wrap, wrap));
        LinearLayout texts = column();
        texts.addView(titleView);
        texts.addView(descView);
        // Width 0 with weight 1 gives the texts all row width left by the icon and the tip, which
        // keeps the tip at the row's right end.
        row.addView(texts, new LinearLayout.LayoutParams(0, wrap, 1f));
        row.addView(adTipView);
        col.addView(row, new LinearLayout.LayoutParams(match, wrap));
        col.addView(callToActionView, new LinearLayout.LayoutParams(match, wrap));
        addView(col, new LayoutParams(match, wrap));
    }
}

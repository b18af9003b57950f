package com.cydelor.challenge.widget;

import android.graphics.drawable.Drawable;

/** The coin icon set in a line of text, centred on the text like CenteredImageSpan. */
public class CoinImageSpan extends CenteredImageSpan {
    public CoinImageSpan(Drawable drawable) {
        super(drawable);
    }
}

/*
 * Inflates a fixed discount-badge layout into itself and forwards getText and setText to a text
 * view found in that layout by id.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;

public class DiscountView extends FrameLayout {
    private TextView priceSaveView;

    public DiscountView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public DiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sc_layout_discount_badge_v, this, true);
        // Looked up once after inflation; both accessors need the layout to contain this id, since
        // findViewById returns null otherwise.
        priceSaveView = findViewById(R.id.tv_item_price_save);
    }

    public CharSequence getText() {
        return priceSaveView.getText();
    }

    public void setText(CharSequence text) {
        priceSaveView.setText(text);
    }
}

package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cydelor.advanceditor.photoedit.R;

/** The hint shown over the picture: a text, with a light icon before it when asked for. */
public class RotateImageTextView extends TextView {

    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text at this size (sp). */
    public void setTextSizeAndTxt(int sizeSp, String text) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        setText(text);
    }

    public void setLightIconVisible(boolean visible) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(visible ? R.drawable.adedit_filter_hint_light : 0, 0, 0, 0);
    }
}

/*
 * Adds no behaviour. Each constructor passes its arguments unchanged to the camera package's class
 * of the same name.
 */
package com.cydelor.view;

import android.content.Context;
import android.util.AttributeSet;

/** The camera's rotating text view (com.cydelor.justshot.camera.MyRotateTextView), under this name. */
public class MyRotateTextView extends com.cydelor.justshot.camera.MyRotateTextView {

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

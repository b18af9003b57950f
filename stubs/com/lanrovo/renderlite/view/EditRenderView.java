// A stand-in for the render library's still-image edit view (no GL here): the base view's prepared event and reads.
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.util.AttributeSet;

public class EditRenderView extends RenderViewBase {

    public EditRenderView(Context context) {
        super(context);
    }

    public EditRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An ImageView whose constructor builds and discards a GlideBitmapLoader, which sets that class's
 * shared size limits and preferences.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlideImageView extends ImageView {

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GlideBitmapLoader.create(context);
    }
}

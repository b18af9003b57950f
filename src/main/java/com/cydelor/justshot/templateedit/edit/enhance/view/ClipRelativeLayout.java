/*
 * Draws each child with a left strip cut away, so children show only from offsetX rightward across
 * the full height.
 */
package com.cydelor.justshot.templateedit.edit.enhance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ClipRelativeLayout extends RelativeLayout {
    private float offsetX;

    public ClipRelativeLayout(Context context) {
        super(context);
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // DIFFERENCE removes the rectangle from 0 to offsetX; at 0 nothing is clipped.
        canvas.clipRect(0, 0, offsetX, getHeight(), Region.Op.DIFFERENCE);
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Only stores the value; the new clip applies at the next draw pass.
     */
    public void setOffSetX(float x) {
        this.offsetX = x;
    }
}

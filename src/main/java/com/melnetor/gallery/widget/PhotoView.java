/*
 * Shows a grid picture and, in type 1 while its own selected flag is set, paints a colored layer
 * and a check mark over it after the image. Every setter that changes the look calls invalidate so
 * onDraw runs again; the path is only stored for callers and never affects drawing.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid picture. Type 1 draws a dim frame and the checked mark when selected; type 2 (delete
 * style) draws nothing extra.
 */
public class PhotoView extends ImageView {
    private int type = 1;
    private boolean selected;
    private Drawable checkedDrawable;
    private String path;
    /**
     * Transparent by default, so a selected type 1 view shows no tint until setBoundColor gives it
     * a color.
     */
    private final Paint boundPaint = new Paint();

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boundPaint.setColor(Color.TRANSPARENT);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setBoundColor(int color) {
        boundPaint.setColor(color);
        invalidate();
    }

    public void setCheckedDrawable(Drawable drawable) {
        this.checkedDrawable = drawable;
        invalidate();
    }

    /**
     * Independent of View's own setSelected state; only this flag drives the overlay.
     */
    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public boolean isSelect() {
        return selected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super puts the overlay on top of the picture.
        super.onDraw(canvas);
        if (type == 1 && selected) {
            // Paint's default fill style covers the whole view, so a translucent color dims the
            // picture.
            canvas.drawRect(0, 0, getWidth(), getHeight(), boundPaint);
            if (checkedDrawable != null) {
                // The mark is a square a third of the shorter side, in the top right corner: a
                // 300×240 view gives size 80 and bounds 220,0 to 300,80.
                int size = Math.min(getWidth(), getHeight()) / 3;
                checkedDrawable.setBounds(getWidth() - size, 0, getWidth(), size);
                checkedDrawable.draw(canvas);
            }
        }
    }
}

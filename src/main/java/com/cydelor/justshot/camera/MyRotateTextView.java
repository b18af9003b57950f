/*
 * A text view that draws its content rotated by a given number of degrees, turning the canvas
 * about the view's center before the normal text drawing; the rotation does not change the
 * measured size.
 */
package com.cydelor.justshot.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyRotateTextView extends AppCompatTextView {

    private int orientation = 0;

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The angle is negated, so an orientation of 90 turns the text 90 degrees
        // counterclockwise, and the center pivot keeps it centered.
        canvas.rotate(-orientation, this.getWidth() / 2, this.getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

package com.cydelor.challenge.widget.stickynavlayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SimpleViewPagerIndicator extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStrokeWidth(6f);
        paint.setColor(0xFFFF4081);
    }

    public void scroll(int position, float offset) {
        this.position = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = Math.max(1, getChildCount());
        float tabWidth = getWidth() / (float) count;
        float left = tabWidth * position;
        canvas.drawLine(left, getHeight() - 3f, left + tabWidth, getHeight() - 3f, paint);
    }
}

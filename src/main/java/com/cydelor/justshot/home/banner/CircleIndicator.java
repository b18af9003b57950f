package com.cydelor.justshot.home.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots under a {@link Banner}: one per real page, the current one drawn wider and in the
 * selected colour. Nothing is drawn for fewer than two pages.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;
    private int normalColor = 0x88FFFFFF;
    private int selectedColor = Color.WHITE;
    private int count;
    private int current;

    public CircleIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        space = 6 * density;
    }

    /** Sets the number of real pages and the current one; a current outside 0..count-1 wraps. */
    public void setPages(int count, int current) {
        this.count = Math.max(count, 0);
        setCurrent(current);
        requestLayout();
    }

    public void setCurrent(int current) {
        this.current = count == 0 ? 0 : ((current % count) + count) % count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count < 2 ? 0 : (int) (count * 2 * radius + (count - 1) * space + 2 * radius);
        setMeasuredDimension(width, (int) (2 * radius + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        float cy = getHeight() / 2f;
        float x = 0;
        for (int i = 0; i < count; i++) {
            boolean selected = i == current;
            paint.setColor(selected ? selectedColor : normalColor);
            float w = selected ? 4 * radius : 2 * radius;
            canvas.drawRoundRect(x, cy - radius, x + w, cy + radius, radius, radius, paint);
            x += w + space;
        }
    }
}

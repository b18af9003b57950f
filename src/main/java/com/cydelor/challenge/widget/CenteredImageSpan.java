/*
 * An image span that draws its drawable vertically centered between the font's ascent and descent
 * rather than resting on the baseline.
 */
package com.cydelor.challenge.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);

        b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Line center minus half the drawable height. For example, baseline 100, ascent -30,
        // descent 8 and height 20 give 89 - 10 = 79.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

/*
 * Clips the image drawing to a rounded rectangle over the whole view, using per-corner radii set
 * by setCornerRadius. Until that is called all radii are 0 and the corners stay square.
 */
package com.cydelor.advanceditor.editbase.view.roundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view whose four corners are cut round, each with its own radius in px. */
public class RoundedImageView extends ImageView {
    /**
     * x and y radius pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left, which is why the bottom two arguments are stored swapped.
     */
    private final float[] radii = new float[8];
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw so a size change is picked up; restore drops the clip again after
        // the image is drawn.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

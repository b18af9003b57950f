package com.cydelor.advanceditor.photoedit.body.adjustview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The circle that marks the area to reshape. A finger puts it down and drags it; lifting the finger
 * hands its centre (view pixels) and radius (at zoom 1) to the listener. The circle keeps its size
 * on screen, a sixth of the picture's shorter side as fitted into the view.
 */
public class ReshapeAdjustView extends View {

    public interface OnSexyAdjustListener {
        void onAdjust(PointF pointF, float radius);

        void onAdjustStart();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF center = new PointF();
    private OnSexyAdjustListener listener;
    private float imageScale = 1f;
    private float effectScale = 1f;
    private boolean touching;
    private boolean circleShown;

    public ReshapeAdjustView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The picture's width / height. */
    public void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    public void setOnSexyAdjustListener(OnSexyAdjustListener listener) {
        this.listener = listener;
    }

    /** The zoom the picture is shown at. */
    public void setEffectScale(float effectScale) {
        this.effectScale = effectScale;
    }

    public void refreshEffect() {
        invalidate();
    }

    public PointF getCenter() {
        return center;
    }

    /** The circle's radius on screen. */
    public float getRadius() {
        float width = getWidth();
        float height = getHeight();
        if (width / height > imageScale) {
            width = height * imageScale;
        } else {
            height = width / imageScale;
        }
        return Math.min(width, height) / 6f;
    }

    public void onTouchDown(MotionEvent event) {
        if (!isEnabled()) {
            return;
        }
        touching = true;
        circleShown = true;
        center.set(event.getX(), event.getY());
        if (listener != null) {
            listener.onAdjustStart();
        }
    }

    public void onTouchMove(MotionEvent event) {
        if (touching && isEnabled()) {
            center.set(event.getX(), event.getY());
        }
    }

    public void onTouchUp(MotionEvent event) {
        if (!touching || !isEnabled()) {
            return;
        }
        touching = false;
        center.set(event.getX(), event.getY());
        if (listener != null) {
            listener.onAdjust(new PointF(center.x, center.y), getRadius() / effectScale);
        }
    }

    /** Drops the touch under way: its lift adjusts nothing. */
    public void resetTouch() {
        touching = false;
    }

    public void hideCircle() {
        circleShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleShown) {
            canvas.drawCircle(center.x, center.y, getRadius(), paint);
        }
    }
}

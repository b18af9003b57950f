/*
 * Crop frame that stacks three full-size children, an image, a dimming cover and grid lines, and
 * centers a rectangle of the chosen aspect ratio inside its own bounds. onSizeChanged computes
 * that rectangle, hands it to the cover as its hole and to the grid, and turns it into padding on
 * the image; the crop in image coordinates comes from the image view. Touches are claimed from the
 * parent through the gesture so dragging here does not hand moves to an enclosing container.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.editor.fixedcrop.ScaledImageView;

/**
 * {@link #dispatchTouchEvent(MotionEvent)} 阻止父 View 拦截触摸事件
 */
public class CropImageViewDisposable extends FrameLayout {

    private ScaledImageView imageView;
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    private CoverView coverView;
    private GridLineView gridLineView;
    /**
     * getCropViewRect returns this very instance, which onSizeChanged rewrites in place.
     */
    private final Rect cropViewRect = new Rect();

    public CropImageViewDisposable(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ScaledImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The order of addView sets drawing order: image first, cover over it, grid on top.
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        coverView = new CoverView(context, null);
        addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        gridLineView = new GridLineView(context);
        addView(gridLineView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-asserted on every move so the parent keeps off for the whole drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public RectF getCropRect() {
        return imageView.getCropRect();
    }

    /**
     * 固定比例的实际大小。
     */
    public Rect getCropViewRect() {
        return cropViewRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cropViewRect.left = 0;
        cropViewRect.top = 0;
        cropViewRect.right = w;
        cropViewRect.bottom = h;

        // Compares the target ratio with the view's; the integer arithmetic below drops odd
        // remainders.
        if (1.0f * aspectWidth / aspectHeight < 1.0f * cropViewRect.width() / cropViewRect.height()) {
            // 按照高来计算，左右收缩到目标比例的宽度。
            int padding = (cropViewRect.height() * aspectWidth / aspectHeight - cropViewRect.width()) / 2;
            // Padding is zero or negative here, so the sides move in: a 1000x500 view at 1:1 gives
            // (500 - 1000) / 2 = -250, leaving left 250 and right 750.
            cropViewRect.left -= padding;
            cropViewRect.right += padding;
        } else {
            // 按照宽来计算，上下收缩到目标比例的高度。
            int padding = (cropViewRect.width() * aspectHeight / aspectWidth - cropViewRect.height()) / 2;
            // Same on the vertical: a 500x1000 view at 1:1 gives -250, leaving top 250 and bottom
            // 750.
            cropViewRect.top -= padding;
            cropViewRect.bottom += padding;
        }

        // The hole and the image padding both come from this rectangle; the padding's right and
        // bottom reuse left and top because the rectangle is centered.
        coverView.setHoleRect(cropViewRect);

        // 用 padding 把图片限制在裁剪区域内。
        imageView.setPadding(cropViewRect.left, cropViewRect.top, cropViewRect.left, cropViewRect.top);
        gridLineView.setRect(cropViewRect);
    }

    public void setAspectRatio(int w, int h) {
        // Non-positive values are ignored, keeping the previous ratio and a non-zero divisor; a
        // new ratio is only applied at the next onSizeChanged.
        if (w > 0 && h > 0) {
            aspectWidth = w;
            aspectHeight = h;
        }
    }

    public void setCoverBgColor(int color) {
        coverView.setCoverColor(color);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    private static class CoverView extends View {
        private Paint paint;
        private final Rect holeRect;

        public CoverView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Translucent black until setCoverColor replaces it.
            paint.setColor(Color.parseColor("#BF000000"));
            holeRect = new Rect();
        }

        public void setCoverColor(int color) {
            paint.setColor(color);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // Each cover piece stops extend pixels short of the hole, so the uncovered area is the
            // hole grown by that margin on every side.
            int extend = DisplayUtils.dpToPx(getContext(), 0.5f);
            // 顶部
            canvas.drawRect(0, 0, getWidth(), holeRect.top - extend, paint);
            // 左部
            canvas.drawRect(0, holeRect.top - extend, holeRect.left - extend, holeRect.bottom + extend, paint);
            // 右部
            canvas.drawRect(holeRect.right + extend, holeRect.top - extend, getWidth(), holeRect.bottom + extend, paint);
            // 底部
            canvas.drawRect(0, holeRect.bottom + extend, getWidth(), getHeight(), paint);

            super.onDraw(canvas);
        }

        /**
         * Copies the values, so later changes to the caller's rect do not move the hole; no redraw
         * is requested here.
         */
        public void setHoleRect(Rect rect) {
            holeRect.left = rect.left;
            holeRect.top = rect.top;
            holeRect.right = rect.right;
            holeRect.bottom = rect.bottom;
        }

    }
}

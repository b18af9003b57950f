/*
 * Draws a bitmap that slides rightwards across the view, and draws a second copy at the left once
 * the first no longer covers it, giving a looping strip. Each onDraw advances offset by speed.
 * While scrolling is true, each onDraw also posts an invalidate, so frames keep coming until
 * stopScrolling. XML attributes supply the image and the speed in dp.
 */
package com.cydelor.ad.gift;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.justshot.R;

public class CylinderImageView extends View {

    private boolean scrolling;
    private Bitmap bitmap = null;
    private float speed = 2.0f;
    private int offset = 0;
    private boolean wrapped = false;
    private Matrix originMatrix;
    private Matrix reverseMatrix;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Without attributes, bitmap stays null, so onDraw returns before it uses the matrices, which
     * are never set here.
     */
    public CylinderImageView(Context context) {
        super(context);
        initialize();
    }

    public CylinderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GiftViewScrollingView);
        speed = typedArray.getFloat(R.styleable.GiftViewScrollingView_view_speed, 1.0f);
        speed = CylinderImageView.dpToPx(context, speed);
        int resourceId = typedArray.getResourceId(R.styleable.GiftViewScrollingView_imageSrc, 0);
        bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        typedArray.recycle();
        initialize();
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        originMatrix = new Matrix();
        reverseMatrix = new Matrix(originMatrix);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 3.25, so 3 px.
        return (int) (dp * scale + 0.5f);
    }

    private void initialize() {}

    public void startScrolling() {
        scrolling = true;
        invalidate();
    }

    public void stopScrolling() {
        scrolling = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
        // Once the bitmap is recycled, onDraw sees isRecycled and draws nothing.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if ((offset >= bitmapWidth) || offset == 0) {
            offset = 0;
            originMatrix.setTranslate(-bitmapWidth + getMeasuredWidth(), 0);
        }
        if (!wrapped) {
            reverseMatrix.setTranslate(-bitmapWidth, 0);
        }
        // At offset 0 the bitmap's right edge sits on the view's right edge. For example, a 1000
        // px bitmap in a 400 px view is translated by -600, so it spans -600 to 400, and it then
        // moves right by offset.
        originMatrix.setTranslate(-bitmapWidth + getMeasuredWidth(), 0);
        originMatrix.postTranslate(offset, 0);
        canvas.drawBitmap(bitmap, originMatrix, null);
        // The first copy's left edge reaches x 0 or more when 1000 - offset ≤ 400, that is offset
        // ≥ 600 in that example. From then on a second copy starts at -bitmapWidth and moves right
        // by speed each frame, until offset reaches 1000 and resets to 0.
        if (bitmapWidth - offset <= getMeasuredWidth()) {
            wrapped = true;
            reverseMatrix.postTranslate(speed, 0);
            canvas.drawBitmap(bitmap, reverseMatrix, null);
        } else {
            wrapped = false;
        }
        // offset is an int, so this compound assignment truncates the float speed.
        offset += speed;
        if (scrolling) {
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(bitmapHeight, MeasureSpec.EXACTLY));
    }

}

/*
 * Turns a bitmap into a 300×300 round avatar with a white ring. createBorderedAvatar first asks
 * cropCenterCircle for a 280×280 circular image. cropCenterCircle cuts the largest centred square
 * from the source, scales it to 280 px and clears everything outside the inscribed circle. The
 * result is drawn centred with a 10 px margin, and the border is stroked over that margin.
 */
package com.cydelor.challenge.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapCircleUtils {

    private static Bitmap cropCenterCircle(final Bitmap loadBitmap) {
        int mWidth = 280;
        int mHeight = 280;
        // The inscribed circle has radius 140 and the half-diagonal is 140·√2 ≈ 198, so this gap
        // is about 58 px. The ring drawn below is 59 px wide and centred on about 169.5, so it
        // covers 140 to about 199 and reaches the corners.
        float radius = (float) (140 * (Math.sqrt(2f) - 1f));

        Bitmap outBm = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        //pic
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(outBm);
        Rect rect = new Rect();
        // Picks the centred square of the shorter side: a 400×600 source gives left 0, top 100,
        // right 400, bottom 500.
        if (loadBitmap.getWidth() < loadBitmap.getHeight()) {
            rect.left = 0;
            rect.top = (loadBitmap.getHeight() - loadBitmap.getWidth()) / 2;
            rect.right = loadBitmap.getWidth();
            rect.bottom = (loadBitmap.getHeight() + loadBitmap.getWidth()) / 2;
        } else {
            rect.left = (loadBitmap.getWidth() - loadBitmap.getHeight()) / 2;
            rect.top = 0;
            rect.right = (loadBitmap.getWidth() + loadBitmap.getHeight()) / 2;
            rect.bottom = loadBitmap.getHeight();
        }

        Rect rectDst = new Rect(0, 0, mWidth, mHeight);
        canvas.drawBitmap(loadBitmap, rect, rectDst, paint);

        //circle
        paint.setAlpha(0);
        paint.setDither(true);
        // DST_IN with alpha 0 multiplies every pixel under the ring by zero alpha, making it
        // transparent, and leaves the image inside radius 140 untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius + 1);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 + (radius / 2 + .5f), paint);
        return outBm;
    }

    public static Bitmap createBorderedAvatar(final Bitmap loadBitmap) {
        // A null or recycled input yields null, so callers must handle a null result.
        if (loadBitmap == null || loadBitmap.isRecycled()) {
            return null;
        }
        int mWidth = 300;
        int mHeight = 300;
        Bitmap outBm = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(outBm);
        // 裁切为圆形
        Bitmap circleBitmap = cropCenterCircle(loadBitmap);
        // 280 px goes into 280 px with no scaling, so the image edge lies at radius 140 around
        // (150,150).
        canvas.drawBitmap(circleBitmap, null, new Rect(10, 10, 290, 290), paint);
        // 绘制边框
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        // A 10 px stroke centred on radius 145 spans 140 to 150, meeting the image edge on one
        // side and the bitmap edge on the other.
        canvas.drawCircle(150, 150, 145, paint);
        return outBm;
    }
}

/*
 * Makes round avatar bitmaps. createCircleAvatar hands the source to cropToCircle, which
 * centre-crops it into a 280-pixel square and clears the corners outside the inscribed circle. The
 * disc is then drawn into a 300-pixel bitmap with a white ring around it.
 */
package com.cydelor.challenge.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CircleBitmapUtils {

    private static Bitmap cropToCircle(Bitmap bitmap) {
        int size = 280;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(output);


        final Rect src = new Rect();
        final Rect dst = new Rect();
        // Takes the centred square of the shorter side; e.g. a 400x600 bitmap gives src top 100
        // and bottom 500.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            src.left = 0;
            src.top = (bitmap.getHeight()- bitmap.getWidth()) / 2;
            src.right = bitmap.getWidth();
            src.bottom = (bitmap.getHeight()+ bitmap.getWidth()) / 2;
        } else {
            src.left = (bitmap.getWidth()- bitmap.getHeight()) / 2;
            src.top = 0;
            src.right = (bitmap.getWidth()+ bitmap.getHeight()) / 2;
            src.bottom = bitmap.getHeight();
        }
        dst.left = 0;
        dst.top = 0;
        dst.right = size;
        dst.bottom = size;
        canvas.drawBitmap(bitmap, src, dst, paint);

        //设置画笔透明度为0
        paint.setAlpha(0);
        paint.setDither(true);
        //设置两张图片相交时的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //设置paint的样式为Stroke
        paint.setStyle(Paint.Style.STROKE);
        // The stroke covers radius 140 to 140+R ≈ 199, past the corners at 140√2 ≈ 198; DST_IN
        // with zero paint alpha clears every pixel under it.
        float R = (float) (140 * (Math.sqrt(2) - 1)) + 1;
        //设置paint的外框宽度
        paint.setStrokeWidth(R);

        //画个内切圆区域
        canvas.drawCircle(size / 2, size / 2, size / 2 + R / 2, paint);
        return output;
    }

    public static Bitmap createCircleAvatar(Bitmap origin) {
        if (origin == null || origin.isRecycled()) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(output);
        // The 280-pixel disc lands unscaled at 10..290; the 10-wide ring at radius 145 spans radii
        // 140 to 150, hugging the disc edge.
        canvas.drawBitmap(cropToCircle(origin), null, new Rect(10, 10, 290, 290), paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        canvas.drawCircle(150, 150, 145, paint);
        return output;
    }
}

package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cydelor.advanceditor.editbase.stamp.TimeStamp;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Draws time stamps: today's date over the stamp's background, at a size fitting the picture. */
public class StickerHelper {
    private final Map<TimeStamp, Bitmap> prepared = new HashMap<>();

    public StickerHelper(Context context) {
    }

    /** Renders the stamp with the date, a third of the render width wide. */
    public void prepareTimeStamp(Context context, TimeStamp stamp, int renderSize) {
        Bitmap background = stamp.createStamp();
        if (background == null) {
            return;
        }
        int width = Math.max(1, renderSize / 3);
        int height = Math.max(1, width * background.getHeight() / background.getWidth());
        Bitmap out = Bitmap.createScaledBitmap(background, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        String date = DateFormat.getDateInstance().format(new Date());
        paint.setTextSize(Math.min(height / 4f, height / 4f * width * 0.9f / paint.measureText(date)));
        new Canvas(out).drawText(date, width / 2f, height * 0.6f, paint);
        prepared.put(stamp, out);
    }

    public StickerItem createSticker(Context context, TimeStamp stamp) {
        Bitmap bitmap = prepared.get(stamp);
        return bitmap == null ? null : new StickerItem(context, bitmap);
    }

    public void release() {
        prepared.clear();
    }
}

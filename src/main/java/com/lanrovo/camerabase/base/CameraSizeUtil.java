package com.lanrovo.camerabase.base;

import android.graphics.Point;

public final class CameraSizeUtil {
    private CameraSizeUtil() {
    }

    /**
     * The viewport {x, y, width, height} that shows a camera frame of ratio (long side ratio.x,
     * short side ratio.y) in a view of the given size. At rotation 0/180 the frame stands upright
     * (width:height = ratio.y:ratio.x), at 90/270 it lies (ratio.x:ratio.y). The frame fills the
     * view's width and is centred vertically; when it would be taller than the view it fills the
     * height and is centred horizontally instead.
     */
    public static int[] calcDisplayViewport(Size view, Point ratio, int rotation) {
        boolean lying = ((rotation % 360) + 360) % 360 % 180 != 0;
        float w = lying ? ratio.x : ratio.y;
        float h = lying ? ratio.y : ratio.x;
        int width = view.mWidth;
        int height = Math.round(view.mWidth * h / w);
        if (height > view.mHeight) {
            height = view.mHeight;
            width = Math.round(view.mHeight * w / h);
        }
        return new int[]{(view.mWidth - width) / 2, (view.mHeight - height) / 2, width, height};
    }

    /**
     * The largest centred part of the preview with the clip ratio (long:short, as ratio.x:ratio.y),
     * both sides rounded down to even numbers for NV21.
     */
    public static Size calcPreviewClipSize(Size preview, Point ratio) {
        int longSide = Math.max(preview.mWidth, preview.mHeight);
        int shortSide = Math.min(preview.mWidth, preview.mHeight);
        if (ratio == null || ratio.x <= 0 || ratio.y <= 0) {
            return new Size(preview.mWidth, preview.mHeight);
        }
        float r = Math.max(ratio.x, ratio.y) / (float) Math.min(ratio.x, ratio.y);
        int clipLong = longSide;
        int clipShort = Math.round(longSide / r);
        if (clipShort > shortSide) {
            clipShort = shortSide;
            clipLong = Math.round(shortSide * r);
        }
        clipLong &= ~1;
        clipShort &= ~1;
        return preview.mWidth >= preview.mHeight ? new Size(clipLong, clipShort) : new Size(clipShort, clipLong);
    }
}

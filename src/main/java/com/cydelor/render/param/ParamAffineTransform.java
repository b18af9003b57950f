package com.cydelor.render.param;

import android.graphics.Point;

/** How the source is placed in the output: rotation (degrees), flips, and a normalised crop of the rotated source. */
public class ParamAffineTransform extends com.lanrovo.renderlite.param.ParamBase {
    public int rotate;
    public boolean flipV;
    public boolean flipH;
    public float cropX;
    public float cropY;
    public float cropWidth = 1f;
    public float cropHeight = 1f;

    public void setRotate(int rotate) {
        this.rotate = ((rotate % 360) + 360) % 360;
    }

    public void setFlip(boolean flipV, boolean flipH) {
        this.flipV = flipV;
        this.flipH = flipH;
    }

    public void setCrop(float x, float y, float width, float height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    /** The size of the crop in pixels for a source of the given size, after rotation. */
    public Point getCropSize(Point sourceSize) {
        boolean swap = rotate == 90 || rotate == 270;
        int w = swap ? sourceSize.y : sourceSize.x;
        int h = swap ? sourceSize.x : sourceSize.y;
        return new Point(Math.round(w * cropWidth), Math.round(h * cropHeight));
    }

    @Override
    public String toString() {
        return "rotate=" + rotate + " flip=(" + flipV + "," + flipH + ") crop=(" + cropX + "," + cropY
            + "," + cropWidth + "," + cropHeight + ")";
    }
}

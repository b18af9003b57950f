// Stand-in for the native face animation blend engine: pastes each face frame into its rect.
package com.cydelor.faceanimtool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cydelor.faceanimtool.encoder.FaceVideo;

import java.nio.ByteBuffer;

public class FaceAnimBlendEngine {
    private Bitmap image;
    private final Rect[] rects;

    public FaceAnimBlendEngine(Bitmap image, Rect[] rects) {
        this.image = image;
        this.rects = rects;
    }

    /** The picture with every face frame drawn over its face, as RGBA rows bottom-up (GL order). */
    public byte[] processMulti(FaceVideo[] faceVideos) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix flip = new Matrix();
        flip.setScale(1f, -1f, 0f, image.getHeight() / 2f);
        canvas.concat(flip);
        canvas.drawBitmap(image, 0f, 0f, null);
        for (int i = 0; i < faceVideos.length; i++) {
            Bitmap face = faceVideos[i].getBitmap();
            Rect rect = i < rects.length ? rects[i] : faceVideos[i].getRect();
            if (face != null && !face.isRecycled() && !rect.isEmpty()) {
                canvas.drawBitmap(face, null, rect, null);
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(out.getByteCount());
        out.copyPixelsToBuffer(buffer);
        out.recycle();
        return buffer.array();
    }

    public void release() {
        image = null;
    }
}

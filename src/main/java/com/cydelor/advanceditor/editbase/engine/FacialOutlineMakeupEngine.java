package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.lanrovo.facedetect.FaceDetectEngine;
import com.lanrovo.facedetect.FaceDetectResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds faces with the system face detector and paints makeup on them. A face is kept as the point
 * between its eyes and the distance of the eyes; each part of the makeup is a soft ellipse placed
 * by the usual proportions of a face (lips one eye distance below the eyes, blush below and beside
 * them ...).
 */
public class FacialOutlineMakeupEngine {

    /** The point between the eyes and the distance of the eyes, in pixels of the picture. */
    public static final class Face {
        public final float x;
        public final float y;
        public final float eyes;

        public Face(float x, float y, float eyes) {
            this.x = x;
            this.y = y;
            this.eyes = eyes;
        }
    }

    protected final Context context;
    private final List<Face> faces = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FacialOutlineMakeupEngine(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return true;
    }

    /** Finds the faces of the picture and keeps them; gives their count. */
    public int detect(Bitmap bitmap) {
        faces.clear();
        faces.addAll(findFaces(bitmap));
        return faces.size();
    }

    public List<Face> getFaces() {
        return faces;
    }

    protected List<Face> findFaces(Bitmap bitmap) {
        List<Face> found = new ArrayList<>();
        FaceDetectResult result = FaceDetectEngine.detect(context, bitmap);
        if (result.getFaceRects() != null) {
            // FaceDetectEngine's rect spans 1.5 eye distances each side of the eyes and 1.5 above.
            for (Rect rect : result.getFaceRects()) {
                float eyes = rect.width() / 3f;
                found.add(new Face(rect.exactCenterX(), rect.top + eyes * 1.5f, eyes));
            }
        }
        return found;
    }

    /** Paints one part ("lips", "eyebrow", "eyeshadow", "blush", "trimming") on every face. */
    public void paint(Canvas canvas, String part, int color, float strength) {
        for (Face face : faces) {
            float e = face.eyes;
            switch (part) {
                case "lips":
                    spot(canvas, face.x, face.y + 1.05f * e, 0.45f * e, 0.2f * e, color, strength);
                    break;
                case "eyebrow":
                    pair(canvas, face, 0.5f, -0.45f, 0.3f, 0.08f, color, strength);
                    break;
                case "eyeshadow":
                    pair(canvas, face, 0.5f, -0.18f, 0.28f, 0.14f, color, strength);
                    break;
                case "blush":
                    pair(canvas, face, 0.85f, 0.5f, 0.3f, 0.25f, color, strength);
                    break;
                case "trimming":
                    pair(canvas, face, 1.2f, 0.6f, 0.2f, 0.6f, color, strength);
                    break;
                default:
                    break;
            }
        }
    }

    private void pair(Canvas canvas, Face face, float dx, float dy, float rx, float ry, int color, float strength) {
        float e = face.eyes;
        spot(canvas, face.x - dx * e, face.y + dy * e, rx * e, ry * e, color, strength);
        spot(canvas, face.x + dx * e, face.y + dy * e, rx * e, ry * e, color, strength);
    }

    private void spot(Canvas canvas, float cx, float cy, float rx, float ry, int color, float strength) {
        if (rx <= 0 || ry <= 0) {
            return;
        }
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, strength)));
        int inner = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        paint.setShader(new RadialGradient(0, 0, 100, new int[]{inner, inner, inner & 0x00FFFFFF},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.translate(cx, cy);
        canvas.scale(rx / 100f, ry / 100f);
        canvas.drawCircle(0, 0, 100, paint);
        canvas.restore();
    }
}

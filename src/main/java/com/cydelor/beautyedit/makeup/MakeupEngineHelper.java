package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cydelor.advanceditor.editbase.engine.FacialOutlineMakeupEngine;

import java.util.Map;

/**
 * Runs a makeup engine for the makeup-template panel: finds the faces of the picture it was set up
 * with, gives the part of the picture around them, and paints a template over the untouched
 * picture at a strength.
 */
public class MakeupEngineHelper {
    public int width;
    public int height;

    private final Context context;
    private final Paint copy = new Paint();
    private FacialOutlineMakeupEngine engine;
    private Bitmap original;
    private int faceCount;

    public MakeupEngineHelper(Context context) {
        this.context = context;
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public synchronized void init(Bitmap bitmap, Class<? extends FacialOutlineMakeupEngine> engineClass) {
        try {
            engine = engineClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            engine = null;
        }
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        faceCount = 0;
    }

    /** Finds the faces; the mode (0: to crop by, 1: to paint on) does not change what is found. */
    public synchronized int detectFaces(int mode) {
        faceCount = engine == null || original == null ? 0 : engine.detect(original);
        return faceCount;
    }

    public synchronized void reset() {
        faceCount = 0;
        if (engine != null) {
            engine.getFaces().clear();
        }
    }

    /**
     * The part of the picture around the faces: two eye distances each side of the outer faces,
     * two above and three below, kept inside the picture; null without a face. The flag is not used.
     */
    public synchronized RectF getCropRect(boolean unused) {
        if (faceCount <= 0 || engine == null || engine.getFaces().isEmpty()) {
            return null;
        }
        RectF bound = null;
        for (FacialOutlineMakeupEngine.Face face : engine.getFaces()) {
            RectF r = new RectF(face.x - 2 * face.eyes, face.y - 2 * face.eyes, face.x + 2 * face.eyes, face.y + 3 * face.eyes);
            if (bound == null) {
                bound = r;
            } else {
                bound.union(r);
            }
        }
        if (!bound.intersect(0, 0, original.getWidth(), original.getHeight())) {
            return null;
        }
        return bound;
    }

    public synchronized boolean isReady() {
        return engine != null && engine.isAvailable() && faceCount > 0;
    }

    /** Paints the template at this strength (0..1) over the untouched picture into dst. */
    public synchronized void apply(String path, int width, int height, float strength, Bitmap dst) {
        Map<String, String> colours = new MakeupTemplate(context, path).getColours();
        if (engine == null || colours == null || dst == null || !dst.isMutable()) {
            return;
        }
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(original, 0, 0, copy);
        for (Map.Entry<String, String> part : colours.entrySet()) {
            engine.paint(canvas, part.getKey(), Color.parseColor(part.getValue()), strength);
        }
    }

    public synchronized void release() {
        engine = null;
        original = null;
    }
}

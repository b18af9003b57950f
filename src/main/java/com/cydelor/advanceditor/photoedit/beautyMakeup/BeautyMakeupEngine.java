package com.cydelor.advanceditor.photoedit.beautyMakeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cydelor.advanceditor.editbase.engine.FacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.advanceditor.photoedit.PhotoEditor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * The makeup of the beauty-makeup panel: one makeup per kind, each with its strength, painted over
 * the picture the engine was set up with. A makeup is an asset folder whose config.json gives a
 * colour per part ("lips": "#B0C02040" ...); a style gives several parts, a kind gives its own.
 * Every change paints the whole makeup again from the untouched picture into the given bitmap.
 */
public class BeautyMakeupEngine {
    private final Context context;
    private final Map<MakeupType, Map<String, String>> makeups = new EnumMap<>(MakeupType.class);
    private final Map<MakeupType, Float> strengths = new EnumMap<>(MakeupType.class);
    private final Paint copy = new Paint();
    private FacialOutlineMakeupEngine engine;
    private Bitmap original;

    public BeautyMakeupEngine(Context context, PhotoEditor editor) {
        this.context = context;
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /** Sets up the face engine of this class on the picture; the makeup so far is dropped. */
    public synchronized void initEngine(Bitmap bitmap, Class<? extends FacialOutlineMakeupEngine> engineClass) {
        try {
            engine = engineClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            engine = null;
        }
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        makeups.clear();
    }

    public synchronized boolean isAvailable() {
        return engine != null && engine.isAvailable();
    }

    public synchronized int detectFace() {
        return engine == null ? 0 : engine.detect(original);
    }

    /** Puts this makeup on for its kind at this strength (0..1) and paints into dst. */
    public synchronized void makeEffect(String root, Bitmap dst, float strength, MakeupType type) {
        Map<String, String> colours = readColours(root);
        if (colours == null) {
            return;
        }
        makeups.put(type, colours);
        strengths.put(type, strength);
        paint(dst);
    }

    public synchronized void setEffectStrength(Bitmap dst, float strength, MakeupType type) {
        strengths.put(type, strength);
        paint(dst);
    }

    public synchronized void clearEffect(Bitmap dst, MakeupType type) {
        makeups.remove(type);
        paint(dst);
    }

    /** The untouched picture into dst. */
    public synchronized void getOriBmp(Bitmap dst) {
        if (original != null) {
            new Canvas(dst).drawBitmap(original, 0, 0, copy);
        }
    }

    /** The picture with the makeup into dst. */
    public synchronized void getDstBmp(Bitmap dst) {
        paint(dst);
    }

    private void paint(Bitmap dst) {
        if (original == null || engine == null) {
            return;
        }
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(original, 0, 0, copy);
        for (Map.Entry<MakeupType, Map<String, String>> makeup : makeups.entrySet()) {
            Float strength = strengths.get(makeup.getKey());
            for (Map.Entry<String, String> part : makeup.getValue().entrySet()) {
                engine.paint(canvas, part.getKey(), Color.parseColor(part.getValue()), strength == null ? 1f : strength);
            }
        }
    }

    private Map<String, String> readColours(String root) {
        if (root == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(root + "/config.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    public synchronized void onDestroy() {
        engine = null;
        makeups.clear();
    }
}

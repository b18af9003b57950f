/*
 * Turns finger strokes into particle sprites drawn over a photo and shows the result through
 * OpenGL. The UI thread handles touches, stepping and effect choice, changes the strokes list
 * under its lock, and calls render, which sets the volatile dirty flag and asks the surface for a
 * frame. On the GL thread onDrawFrame, when dirty, calls compose to draw every stroke onto a copy
 * of the photo on the CPU, uploads that as a texture and draws it on a full-screen quad.
 * onSurfaceCreated must run before the first frame, since it builds the program and texture that
 * onDrawFrame uses.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Paints particle effects on a photo with the finger: each stroke scatters the selected effect's
 * images along the finger's path (a few per point, in a spread, size and turn fixed by the stroke's
 * seed, so a stroke draws the same on screen and in the saved picture). Strokes can be stepped
 * back (previous) and forward again (next). The surface shows the photo with the strokes.
 */
public class ParticleEditor {
    /**
     * Sprites stamped at each recorded point; each sprite takes five draws from the stroke's
     * Random in compose.
     */
    private static final int PER_POINT = 3;
    /**
     * Least gap between recorded points in photo pixels, multiplied by the touch scale when that
     * is above 1 so it stays 12 surface pixels.
     */
    private static final float MIN_STEP = 12f;

    /**
     * One stroke: the effect name, the sprite list current when it began, and its seed; points
     * grows while the finger moves and changes only under the strokes lock.
     */
    private static final class Stroke {
        final String name;
        final List<Bitmap> sprites;
        final long seed;
        final List<PointF> points = new ArrayList<>();

        Stroke(String name, List<Bitmap> sprites, long seed) {
            this.name = name;
            this.sprites = sprites;
            this.seed = seed;
        }
    }

    private final GLSurfaceView surface;
    /**
     * Standing strokes in drawing order; this list is also the lock shared with the GL thread,
     * which reads it in compose.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Stepped-back strokes, newest last; next takes from the end.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private View previousView;
    private View nextView;
    private Bitmap source;
    private ParticleImageEditInfo particle;
    private List<Bitmap> sprites = new ArrayList<>();
    private Stroke current;
    /**
     * Next stroke seed, incremented per stroke so each stroke in this editor gets its own random
     * sequence.
     */
    private long seeds = 1;

    private int program;
    private int texture;
    /**
     * Set by render and onSurfaceCreated, cleared on the GL thread after an upload; volatile
     * because both threads read and write it.
     */
    private volatile boolean dirty = true;

    public ParticleEditor(GLSurfaceView surface) {
        this.surface = surface;
    }

    public void setStepViews(View previousView, View nextView) {
        this.previousView = previousView;
        this.nextView = nextView;
        refreshStepViews();
    }

    /** The effect that the next strokes paint; null paints nothing. */
    public void setParticle(ParticleImageEditInfo particle) {
        this.particle = particle;
        // A new list rather than clear(): strokes keep a reference to the list they began with, so
        // earlier strokes keep their images after the effect changes.
        sprites = new ArrayList<>();
        if (particle != null) {
            for (String path : particle.getImagePaths()) {
                Bitmap sprite = BitmapFactory.decodeFile(path);
                // Files that fail to decode are skipped; with none left, ACTION_DOWN starts no
                // stroke.
                if (sprite != null) {
                    sprites.add(sprite);
                }
            }
        }
    }

    public void setSourceBitmap(Bitmap source) {
        this.source = source;
        // A new photo drops both the standing and the stepped-back strokes.
        synchronized (strokes) {
            strokes.clear();
        }
        undone.clear();
        render();
    }

    public int getImageWidth() {
        return source == null ? 1 : source.getWidth();
    }

    public int getImageHeight() {
        return source == null ? 1 : source.getHeight();
    }

    public void previous() {
        // Moves the newest stroke to undone; next moves it back, so steps reverse in last-in,
        // first-out order.
        if (!strokes.isEmpty()) {
            synchronized (strokes) {
                undone.add(strokes.remove(strokes.size() - 1));
            }
            render();
        }
    }

    public void next() {
        if (!undone.isEmpty()) {
            synchronized (strokes) {
                strokes.add(undone.remove(undone.size() - 1));
            }
            render();
        }
    }

    /** A touch on the surface, whose size has the photo's proportions, paints in photo pixels. */
    public void onTouchEvent(MotionEvent event) {
        if (source == null) {
            return;
        }
        // Surface pixels to photo pixels: a 3000 px wide photo on a 1000 px wide surface gives
        // scale 3, so a touch at (100, 50) lands at (300, 150).
        float scale = surface.getWidth() > 0 ? getImageWidth() / (float) surface.getWidth() : 1f;
        PointF point = new PointF(event.getX() * scale, event.getY() * scale);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any earlier stroke ends here; a new one starts only when an effect with sprites
                // is set.
                current = null;
                if (particle != null && !sprites.isEmpty()) {
                    current = new Stroke(particle.getName(), sprites, seeds++);
                    current.points.add(point);
                    // Added at once so the stroke shows while it is drawn; starting a stroke
                    // empties undone, dropping the forward steps.
                    synchronized (strokes) {
                        strokes.add(current);
                    }
                    undone.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    PointF last = current.points.get(current.points.size() - 1);
                    // With scale 3 a point is kept only 36 photo pixels (12 on screen) past the
                    // last one; with scale 0.5 the gap stays 12 photo pixels.
                    if (Math.hypot(point.x - last.x, point.y - last.y) >= MIN_STEP * Math.max(1f, scale)) {
                        synchronized (strokes) {
                            current.points.add(point);
                        }
                    }
                }
                break;
            // UP, CANCEL and every other action end the stroke, so MOVE events are ignored until
            // the next DOWN.
            default:
                current = null;
                break;
        }
        render();
    }

    /** The names of the effects in the strokes that stand, each once. */
    public List<String> getUsedParticleNames() {
        // A LinkedHashSet drops repeats while keeping the order in which names first appear.
        Set<String> names = new LinkedHashSet<>();
        for (Stroke stroke : strokes) {
            names.add(stroke.name);
        }
        return new ArrayList<>(names);
    }

    /** The photo with the strokes, as a new bitmap; null without a photo. */
    public void captureBitmap(BitmapCallback<Bitmap> callback) {
        // Composed on the caller's thread and handed straight to the callback.
        callback.onBitmap(compose());
    }

    Bitmap compose() {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Sprite size follows the photo's shorter side: 3000 x 2000 gives 2000 / 12 = 166.7 px; 8
        // px is the floor for tiny photos.
        float size = Math.max(8f, Math.min(result.getWidth(), result.getHeight()) / 12f);
        Matrix matrix = new Matrix();
        List<Stroke> drawn;
        List<List<PointF>> paths = new ArrayList<>();
        // Copies the stroke list and each point list under the lock, so drawing runs outside it
        // while the UI thread keeps adding points.
        synchronized (strokes) {
            drawn = new ArrayList<>(strokes);
            for (Stroke stroke : drawn) {
                paths.add(new ArrayList<>(stroke.points));
            }
        }
        for (int s = 0; s < drawn.size(); s++) {
            Stroke stroke = drawn.get(s);
            // Reseeded on every compose, so each stroke gets the same draws in the same order; new
            // points only append sprites and never move earlier ones.
            Random random = new Random(stroke.seed);
            for (PointF point : paths.get(s)) {
                for (int i = 0; i < PER_POINT; i++) {
                    Bitmap sprite = stroke.sprites.get(random.nextInt(stroke.sprites.size()));
                    // Longest side ends between 0.5 and 1.5 times size: with size 166.7 a 100 px
                    // sprite gets scale 0.83 to 2.5, so 83 to 250 px.
                    float scale = size * (0.5f + random.nextFloat()) / Math.max(sprite.getWidth(), sprite.getHeight());
                    matrix.reset();
                    // Centers the sprite on the origin so scaling and rotation turn it about its
                    // middle, then moves it to the point plus a jitter of up to size either way.
                    matrix.postTranslate(-sprite.getWidth() / 2f, -sprite.getHeight() / 2f);
                    matrix.postScale(scale, scale);
                    matrix.postRotate(random.nextFloat() * 360f);
                    matrix.postTranslate(point.x + (random.nextFloat() - 0.5f) * size * 2,
                            point.y + (random.nextFloat() - 0.5f) * size * 2);
                    canvas.drawBitmap(sprite, matrix, paint);
                }
            }
        }
        return result;
    }

    private void render() {
        dirty = true;
        refreshStepViews();
        surface.requestRender();
    }

    private void refreshStepViews() {
        if (previousView != null) {
            // The press image shows while a step back (or forward, below) is available.
            previousView.setEnabled(!strokes.isEmpty());
            ((ImageView) previousView).setImageResource(strokes.isEmpty() ? R.drawable.adedit_editor_previous_normal : R.drawable.adedit_editor_previous_press);
        }
        if (nextView != null) {
            nextView.setEnabled(!undone.isEmpty());
            ((ImageView) nextView).setImageResource(undone.isEmpty() ? R.drawable.adedit_editor_next_normal : R.drawable.adedit_editor_next_press);
        }
    }

    public void onSurfaceCreated() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER,
                "attribute vec2 p; varying vec2 t; void main() { t = vec2((p.x + 1.0) / 2.0, (1.0 - p.y) / 2.0); gl_Position = vec4(p, 0.0, 1.0); }"));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float; varying vec2 t; uniform sampler2D s; void main() { gl_FragColor = texture2D(s, t); }"));
        GLES20.glLinkProgram(program);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        // A new GL context has an empty texture, so the next frame must compose and upload again.
        dirty = true;
    }

    private static int shader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void onDrawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (dirty) {
            Bitmap frame = compose();
            if (frame == null) {
                // Returns before the quad is drawn, leaving dirty set so the next frame tries
                // again; the screen stays cleared.
                return;
            }
            // Linear min filter and edge clamp keep a texture without mipmaps usable at any size
            // under OpenGL ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
            // The pixels are already in the texture, so the composed copy is freed at once.
            frame.recycle();
            dirty = false;
        }
        // 32 bytes hold 8 floats: four corners in triangle-strip order covering the viewport.
        FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "p");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void onPause() {
        // GLSurfaceView must be told of the host's pause and resume to stop and restart its render
        // thread.
        surface.onPause();
    }

    public void onResume() {
        surface.onResume();
    }

    public void onDestroy() {
        // Strokes are cleared under the lock because the GL thread may still be composing.
        synchronized (strokes) {
            strokes.clear();
        }
        undone.clear();
        sprites = new ArrayList<>();
    }
}

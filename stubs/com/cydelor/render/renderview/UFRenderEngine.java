// Stands in for the maker's native render engine behind UFRenderView: keeps the settings it is given; a frame is the last camera image, rotated and cropped, with the beauty effect's smoothing and whitening laid on plainly.
package com.cydelor.render.renderview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cydelor.render.RenderViewport;
import com.cydelor.render.param.AdjustParam;
import com.cydelor.render.param.BackgroundParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.param.EffectParam;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.param.MakeupParam;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.param.RenderParam;
import com.cydelor.render.provider.impl.FilterResProvider;
import com.cydelor.render.source.Material;
import com.cydelor.render.source.RenderSource;
import com.cydelor.stickersdk.helper.EffectPriority;
import com.lanrovo.renderlite.param.ParamBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UFRenderEngine {
    private final Map<Integer, ParamBase> params = new HashMap<>();
    private final Set<Integer> enabledParams = new HashSet<>();
    private int nextParamId = 1;
    private ParamAffineTransform transform = new ParamAffineTransform();
    private RenderViewport viewport;
    private RenderSource source;
    private ParamFace face;
    private int backgroundColor;
    private int renderMode;
    private long renderTime;
    private int contentWidth;
    private int contentHeight;
    private int framesRendered;
    private FilterResProvider filterProvider;
    private RenderSource stillSource;
    private boolean stillSourceEnabled;
    private boolean stillMode;
    private Point cropSize;
    private long timestamp;
    private final Map<Integer, Integer> effectPriorities = new HashMap<>();

    public void setAffineTransform(ParamAffineTransform transform) {
        this.transform = transform;
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setViewport(RenderViewport viewport) {
        this.viewport = viewport;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** No effect here needs faces, so the camera views skip tracking. */
    public boolean isFaceDetectEnabled() {
        return false;
    }

    public void setFaceParam(ParamFace face) {
        this.face = face;
    }

    public void setRenderSource(RenderSource source) {
        this.source = source;
    }

    public void setRenderTime(long time) {
        renderTime = time;
    }

    public int createParam(int type, int priority) {
        int id = nextParamId++;
        params.put(id, new RenderParam());
        return id;
    }

    @SuppressWarnings("unchecked")
    public <T extends ParamBase> T getParam(int id) {
        return (T) params.get(id);
    }

    public void setFilterProvider(FilterResProvider provider) {
        filterProvider = provider;
    }

    /** Adds an effect of the kind the tag names, drawn in priority order; returns its handle. */
    public int addEffect(int tag, int priority) {
        int id = nextParamId++;
        params.put(id, newEffectParam(tag));
        effectPriorities.put(id, priority);
        enabledParams.add(id);
        return id;
    }

    private static EffectParam newEffectParam(int tag) {
        switch (tag) {
            case EffectPriority.FILTER:
                return new FilterParam();
            case EffectPriority.MAKEUP:
                return new MakeupParam();
            case EffectPriority.BEAUTY:
                return new BeautyParam();
            case EffectPriority.ADJUST:
                return new AdjustParam();
            case EffectPriority.BACKGROUND:
                return new BackgroundParam();
            default:
                return new EffectParam();
        }
    }

    /** The effect's param was changed: its resources are taken again when isResUpdate is set. */
    public void updateParam(int id) {
        ParamBase p = params.get(id);
        if (p != null) {
            p.isResUpdate = false;
        }
    }

    public void applyParam(int id) {
    }

    public void setParamEnabled(int id, boolean enabled) {
        if (enabled) {
            enabledParams.add(id);
        } else {
            enabledParams.remove(id);
        }
    }

    public int addDrawItem(int type, int priority) {
        return createParam(type, priority);
    }

    public ParamBase getItemParam(int id) {
        return params.get(id);
    }

    public void updateItemParam(int id) {
        updateParam(id);
    }

    public void setItemEnabled(int id, boolean enabled) {
        setParamEnabled(id, enabled);
    }

    /** A still picture replaces the live source until the still source is turned off. */
    public void uploadSource(Material material) {
        stillSource = material;
        stillSourceEnabled = true;
    }

    public void setStillSourceEnabled(boolean enabled) {
        stillSourceEnabled = enabled;
    }

    public void setStillMode(boolean still) {
        stillMode = still;
    }

    public void setCropSize(Point size) {
        cropSize = size;
    }

    public void setTimestamp(long time) {
        timestamp = time;
    }

    public void refresh() {
    }

    public void renderFrame() {
        framesRendered++;
    }

    /** The last camera frame (NV21), turned and cropped as the transform says; null before any frame. */
    public Bitmap readBitmap() {
        RenderSource src = stillSourceEnabled && stillSource != null ? stillSource : source;
        if (src == null || src.data == null || src.size.x <= 0 || src.size.y <= 0) {
            return null;
        }
        int w = src.size.x;
        int h = src.size.y;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = src.data[y * w + x] & 0xff;
                int uv = w * h + (y / 2) * w + (x & ~1);
                int v = (uv < src.data.length ? src.data[uv] & 0xff : 128) - 128;
                int u = (uv + 1 < src.data.length ? src.data[uv + 1] & 0xff : 128) - 128;
                int r = clamp(lum + (int) (1.402f * v));
                int g = clamp(lum - (int) (0.344f * u + 0.714f * v));
                int b = clamp(lum + (int) (1.772f * u));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.postRotate(transform.rotate);
        if (transform.flipH) {
            m.postScale(-1, 1);
        }
        Bitmap turned = Bitmap.createBitmap(frame, 0, 0, w, h, m, true);
        int tw = turned.getWidth();
        int th = turned.getHeight();
        int cx = Math.max(0, Math.min(tw - 1, Math.round(transform.cropX * tw)));
        int cy = Math.max(0, Math.min(th - 1, Math.round(transform.cropY * th)));
        int cw = Math.max(1, Math.min(tw - cx, Math.round(transform.cropWidth * tw)));
        int ch = Math.max(1, Math.min(th - cy, Math.round(transform.cropHeight * th)));
        return applyBeauty(Bitmap.createBitmap(turned, cx, cy, cw, ch));
    }

    /** Smoothing (value 0) lays a blurred copy over the frame, whitening (value 1) a white veil. */
    private Bitmap applyBeauty(Bitmap frame) {
        for (int id : enabledParams) {
            if (params.get(id) instanceof BeautyParam) {
                BeautyParam beauty = (BeautyParam) params.get(id);
                Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(out);
                Bitmap small = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / 8), Math.max(1, frame.getHeight() / 8), true);
                Paint blend = new Paint(Paint.FILTER_BITMAP_FLAG);
                blend.setAlpha(Math.round(255 * beauty.getValue(0)));
                canvas.drawBitmap(small, null, new Rect(0, 0, out.getWidth(), out.getHeight()), blend);
                canvas.drawColor(Color.argb(Math.round(160 * beauty.getValue(1)), 255, 255, 255));
                return out;
            }
        }
        return frame;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }
}

package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.calnonex.component.base.component.edit.param.ColorMatrixEditParam;
import com.calnonex.component.staticedit.param.BmpEditImpl;
import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.renderlite.listener.ReadPixelsCallback;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the picture through the chosen filter at its strength. A filter whose config holds a
 * "colorMatrix" param (3x3 on RGB or a 4x5 colour matrix) is drawn by the static edit's colour
 * matrix step, laid at the strength over the picture; a filter without one (the clear filter)
 * leaves the picture as it is. While paused, changes are kept and drawn on resume.
 */
public class CustomFilterView extends ImageView {
    private final BmpEditImpl processor = new BmpEditImpl();
    private Bitmap source;
    private Bitmap result;
    private Filter filter;
    private float strength;
    private boolean paused;

    public CustomFilterView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void setFilterAndStrength(Filter filter, float strength) {
        this.filter = filter;
        this.strength = strength;
        render();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        render();
    }

    /** Draws the filtered picture into the bitmap (scaled to its size). */
    public void saveImage(Bitmap bitmap, ReadPixelsCallback callback) {
        if (paused || result == null || bitmap == null || bitmap.isRecycled()) {
            callback.onResult(false);
            return;
        }
        new Canvas(bitmap).drawBitmap(result, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        callback.onResult(true);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        render();
    }

    public void destroy() {
        source = null;
        result = null;
        setImageBitmap(null);
    }

    private void render() {
        if (paused || source == null || source.isRecycled()) {
            return;
        }
        float[] matrix = filter == null ? null : colorMatrixOf(filter);
        if (matrix == null) {
            result = source;
        } else {
            ColorMatrixEditParam param = new ColorMatrixEditParam(source, getContext(), filter.getPath(), "");
            param.setMatrix(matrix);
            param.setAlpha(strength);
            param.setResultBitmap(source);
            processor.processColorMatrix(param, (bitmap, path) -> {
                result = bitmap;
                return Unit.INSTANCE;
            });
        }
        setImageBitmap(result);
    }

    private static float[] colorMatrixOf(Filter filter) {
        for (int i = 0; i < filter.getParamsCount(); i++) {
            JSONObject param = filter.getParam(i);
            JSONArray value = param.optJSONArray("value");
            if ("colorMatrix".equals(param.optString("name")) && value != null) {
                float[] matrix = new float[value.length()];
                for (int j = 0; j < matrix.length; j++) {
                    matrix[j] = (float) value.optDouble(j);
                }
                return matrix;
            }
        }
        return null;
    }
}

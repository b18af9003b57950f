// A stand-in for the native/GL render engine's FilterComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;

public class FilterComponent extends BaseComponent {
    public FilterComponent(Context context) {
        super(context, ComponentType.Filter);
    }

    private Filter filter;
    private float strength = 1f;
    private int rotation;
    private float[] matrix;
    private RectF cropRect = new RectF(0, 0, 1, 1);

    /**
     * This strength is a percentage, scaled to a fraction, so 80 gives 0.8f, unlike setStrength,
     * which takes the fraction as is.
     */
    public void setFilter(Filter filter, int strength) { this.filter = filter; this.strength = strength / 100f; }
    public Filter getFilter() { return filter; }
    public void setStrength(float strength) { this.strength = strength; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public void setMatrix(float[] matrix) { this.matrix = matrix; }
    public float[] getMatrix() { return matrix; }
    public void setCropRect(RectF rect) { cropRect = new RectF(rect); }
    public RectF getCropRect() { return cropRect; }
}

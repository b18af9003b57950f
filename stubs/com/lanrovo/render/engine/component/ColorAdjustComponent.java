// A stand-in for the native/GL render engine's ColorAdjustComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class ColorAdjustComponent extends BaseComponent {
    public ColorAdjustComponent(Context context) {
        super(context, ComponentType.ColorAdjust);
    }

    /**
     * One fixed slot per setting, from contrast at 0 through highlights at 7.
     */
    private final float[] values = new float[8];

    public void setContrast(float v) { values[0] = v; }
    public void setSaturation(float v) { values[1] = v; }
    public void setTemperature(float v) { values[2] = v; }
    public void setSharpness(float v) { values[3] = v; }
    public void setVignette(float v) { values[4] = v; }
    public void setTint(float v) { values[5] = v; }
    public void setHueShift(float v) { values[6] = v; }
    public void setHighlights(float v) { values[7] = v; }
}

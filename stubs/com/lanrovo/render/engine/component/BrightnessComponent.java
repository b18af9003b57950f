// A stand-in for the native/GL render engine's BrightnessComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class BrightnessComponent extends BaseComponent {
    public BrightnessComponent(Context context) {
        super(context, ComponentType.Brightness);
    }

    private float exposure;
    private float contrast;
    private float brightness;

    public void setExposure(float v) { exposure = v; }
    public void setContrast(float v) { contrast = v; }
    public void setBrightness(float v) { brightness = v; }
}

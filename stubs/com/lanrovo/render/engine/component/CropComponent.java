// A stand-in for the native/GL render engine's CropComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class CropComponent extends BaseComponent {
    public CropComponent(Context context) {
        super(context, ComponentType.Crop);
    }

    private float ratio;

    public void setRatio(float ratio) { this.ratio = ratio; }
}

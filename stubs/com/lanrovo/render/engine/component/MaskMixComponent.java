// A stand-in for the native/GL render engine's MaskMixComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import android.graphics.Bitmap;

public class MaskMixComponent extends BaseComponent {
    public MaskMixComponent(Context context) {
        super(context, ComponentType.MaskMix);
    }

    private Bitmap mask;

    public void setMask(Bitmap mask) { this.mask = mask; }
}

// A stand-in for the native/GL render engine's WatermarkComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;

public class WatermarkComponent extends BaseComponent {
    public WatermarkComponent(Context context) {
        super(context, ComponentType.WaterMark);
    }

    private Watermark watermark;

    public void setWatermark(Watermark watermark) { this.watermark = watermark; }
}

// A stand-in for the native/GL render engine's CPUBeautyComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class CPUBeautyComponent extends BaseComponent {
    public CPUBeautyComponent(Context context) {
        super(context, ComponentType.CPUBeauty);
    }

    private float beautyStrength;

    public void setBeautyStrength(float strength) { beautyStrength = strength; }
    public void setFrameData(byte[] yuv, int width, int height, float[][] facePoints) { }
}

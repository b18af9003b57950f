// A stand-in for the native/GL render engine's GLBeautyComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class GLBeautyComponent extends BaseComponent {
    public GLBeautyComponent(Context context) {
        super(context, ComponentType.GLBeauty);
    }

    private float beautyStrength;
    private float whiteStrength;

    public void setBeautyStrength(float strength) { beautyStrength = strength; }
    public void setWhiteStrength(float strength) { whiteStrength = strength; }
    public void setFrameData(byte[] yuv, int width, int height, float[][] facePoints) { }
}

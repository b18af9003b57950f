// A stand-in for the native/GL render engine's NV21ConvertComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class NV21ConvertComponent extends BaseComponent {
    public NV21ConvertComponent(Context context) {
        super(context, ComponentType.NV21Convertor);
    }

    public void setFrameData(byte[] yuv, int width, int height) { }
}

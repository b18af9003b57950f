// A stand-in for the native/GL render engine's FaceDeformComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class FaceDeformComponent extends BaseComponent {
    public FaceDeformComponent(Context context) {
        super(context, ComponentType.FaceDeform);
    }

    private float[][] faces;

    public void setFaceData(float[][] faces, float[][] rotate, float[][] leftTop, float[][] rightBottom,
                            float[][] eyes, float[] hand, int faceCount, int width, int height) {
        this.faces = faces;
    }
}

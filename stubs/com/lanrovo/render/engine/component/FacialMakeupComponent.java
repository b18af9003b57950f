// A stand-in for the native/GL render engine's FacialMakeupComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;

public class FacialMakeupComponent extends BaseComponent {
    public FacialMakeupComponent(Context context) {
        super(context, ComponentType.FacialMakeup);
    }

    private float[][] facePoints;
    private FacialShapeLevel level;

    public void setFacePoints(float[][] points) { facePoints = points; }
    public void setLevel(FacialShapeLevel level) { this.level = level; }
}

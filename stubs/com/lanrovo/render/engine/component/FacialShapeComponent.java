// A stand-in for the native/GL render engine's FacialShapeComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;

public class FacialShapeComponent extends BaseComponent {
    public FacialShapeComponent(Context context) {
        super(context, ComponentType.FacialShape);
    }

    private float[][] facePoints;
    private FacialShapeLevel level;
    private int rotation;

    public void setFacePoints(float[][] points) { facePoints = points; }
    public void setLevel(FacialShapeLevel level) { this.level = level; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    /** The face points after the shape change; none are computed here. */
    public float[] getDeformedPoints() { return null; }
}

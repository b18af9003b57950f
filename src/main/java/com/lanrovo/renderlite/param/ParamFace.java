package com.lanrovo.renderlite.param;

/** The faces found in the current frame. */
public class ParamFace extends ParamBase {
    public int count;
    /** Landmarks, x and y per point, faces one after another. */
    public float[] marks;
    public float[] marksIris;
    /** Euler angles, three per face. */
    public float[] euler;
    /** Face boxes, four values per face. */
    public float[] faceRect;
    public float[] transAndScale;
    public float[] params;

    @Override
    public void reset() {
        super.reset();
        count = 0;
        marks = null;
        marksIris = null;
        euler = null;
        faceRect = null;
        transAndScale = null;
        params = null;
    }
}

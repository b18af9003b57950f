package com.cydelor.render.param;

import com.lanrovo.renderlite.param.ParamBase;

/** The faces found in an image, as the render effects take them. */
public class ParamFace extends ParamBase {
    public int count;
    public float[] marks;
    public float[] marks106;
    public float[] marks66;
    public float[] marks3D;
    public float[] marksIris;
    public float[] marksIris20;
    /** Euler angles, three per face. */
    public float[] euler = new float[12];
    /** Face boxes, four values per face. */
    public float[] faceRect = new float[16];
    public float[] transAndScale;
    /** Width and height of the image the points refer to. */
    public float[] params = new float[2];
    /** Rotation of the camera image and the rotation the faces were found at, in degrees. */
    public int imageRotate;
    public int detectRotate;
    public long timestamp;

    @Override
    public void reset() {
        super.reset();
        count = 0;
        marks = marks106 = marks66 = marks3D = marksIris = marksIris20 = transAndScale = null;
        euler = new float[12];
        faceRect = new float[16];
        params = new float[2];
    }
}

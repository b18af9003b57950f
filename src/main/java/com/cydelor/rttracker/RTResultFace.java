/*
 * Holds one frame's face results as flat float arrays, where face i occupies a fixed-width slice
 * of each array, plus the face count and the frame's width and height. FaceTracker.track fills
 * faceCount, faceRect, marks106 and euler, and FaceTracker.detect adds width and height. Setters
 * keep the array they are given, so the caller and the result share it.
 */
package com.cydelor.rttracker;

/**
 * Faces found in a frame: their count and, per face, a rect (4 floats: left, top, right, bottom),
 * landmark sets, 3D marks, iris marks, translation/scale and Euler angles, packed face after face.
 */
public class RTResultFace {
    /**
     * Number of faces the arrays describe; zero when nothing was found.
     */
    private int faceCount;
    private int width;
    private int height;
    /**
     * Every array starts empty, so a result with no faces hands out zero-length arrays rather than
     * null, unless a setter is passed null.
     */
    private float[] faceRect = new float[0];
    private float[] marks106 = new float[0];
    private float[] marks66 = new float[0];
    private float[] marks3D = new float[0];
    private float[] marksIris20 = new float[0];
    private float[] transAndScale = new float[0];
    private float[] euler = new float[0];

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public float[] getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(float[] faceRect) {
        this.faceRect = faceRect;
    }

    public float[] getMarks106() {
        return marks106;
    }

    public void setMarks106(float[] marks106) {
        this.marks106 = marks106;
    }

    public float[] getMarks66() {
        return marks66;
    }

    public void setMarks66(float[] marks66) {
        this.marks66 = marks66;
    }

    public float[] getMarks3D() {
        return marks3D;
    }

    public void setMarks3D(float[] marks3D) {
        this.marks3D = marks3D;
    }

    public float[] getMarksIris20() {
        return marksIris20;
    }

    public void setMarksIris20(float[] marksIris20) {
        this.marksIris20 = marksIris20;
    }

    public float[] getTransAndScale() {
        return transAndScale;
    }

    public void setTransAndScale(float[] transAndScale) {
        this.transAndScale = transAndScale;
    }

    public float[] getEuler() {
        return euler;
    }

    public void setEuler(float[] euler) {
        this.euler = euler;
    }
}

// A stand-in for the native/GL render engine's sticker save info: the face data of the shown frame, kept for saving the picture.
package com.lanrovo.render.engine.bean;

import android.graphics.Point;

public class StickerSaveInfo {
    private int picOrientation;
    private int pictureWidth;
    private int pictureHeight;
    private float[][] marks;
    private float[][] marks66;
    private float[][] marks3D;
    private float[][] trans;
    private float[][] eulerAngel;
    private float[] imageScale;
    private boolean frontCamera;
    private boolean saveMirror;
    private boolean previewMirror;
    private String currentStickerRes;
    private int rotation;
    private int previewRotation;
    private int[][] currentShow;

    public int getPicOrientation() { return picOrientation; }
    public void setPictureSize(int width, int height) { pictureWidth = width; pictureHeight = height; }
    public float[][] getConvertMarks(float aspect) { return marks; }
    public float[][] getConvert66Marks(float aspect) { return marks66; }
    public float[][] getConvert3DMarks(float aspect) { return marks3D; }
    public float[][] getConvertTrans(float aspect) { return trans; }
    public Point getConvertPictureSize(float aspect) { return new Point(pictureWidth, pictureHeight); }
    public boolean isFrontCamera() { return frontCamera; }
    public boolean isSaveMirror() { return saveMirror; }
    public boolean isPreviewMirror() { return previewMirror; }
    public String getCurrentStickerRes() { return currentStickerRes; }
    public int getRotation() { return rotation; }
    public int getPreviewRotation() { return previewRotation; }
    public float[][] getEulerAngel() { return eulerAngel; }
    public float[] getImageScale() { return imageScale; }
    public int[][] getCurrentShow() { return currentShow; }
}

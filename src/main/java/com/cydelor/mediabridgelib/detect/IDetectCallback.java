/*
 * Two callbacks that deliver per-frame tracking arrays, a 2D set and a 3D set.
 */
package com.cydelor.mediabridgelib.detect;

public interface IDetectCallback {
    void onDetect2D(float[][] marks, float[][] eulerAngles, float[][] marksRaw, float[][] eulerAnglesRaw);

    void onDetect3D(float[][] marks66, float[][] marks3D, float[][] translate, float[] imageScale);
}

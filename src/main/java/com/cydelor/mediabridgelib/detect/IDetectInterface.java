/*
 * Declares a tracker's lifecycle calls, a frame input taking raw bytes with their size and a
 * mirror flag, getters for the result arrays, and a setter for the callback.
 */
package com.cydelor.mediabridgelib.detect;

import android.content.Context;

public interface IDetectInterface {
    void init(Context context, int cameraWidth, boolean isFrontCamera);

    void startDetect();

    void stopDetect();

    void release();

    float[][] get66Marks();

    float[][] get3DMarks();

    float[][] getTranslate();

    float[] getImageScale();

    float[][] getMarks();

    float[][] getEulerAngles();

    void detectFrame(byte[] originData, int width, int height, boolean isMirror);

    void setDetectCallBack(IDetectCallback callBack);
}

/*
 * Camera view that saves the rendered frame to a temporary image file. takePhoto picks a
 * timestamped path, queues captureAndSave on the render thread and requests a frame so the queued
 * work runs. captureAndSave turns off on-screen drawing, enables a rotated capture param, reads
 * back and saves the bitmap, then resets and disables the param. It then posts the path, or null
 * if no bitmap was read, back to the UI thread.
 */
package com.cydelor.justshot.templateedit.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.render.param.RenderParam;
import com.cydelor.stickersdk.camera.BaseCameraView;
import com.cydelor.util.AppPrefs;

public class EditCameraView extends BaseCameraView {

    /** Id of the engine param used for captures; 0 until the first capture creates it. */
    private int captureParamId;

    public EditCameraView(Context context) {
        super(context);
    }

    private static void deliverPath(PathCallback<String> callback, boolean success, String path) {
        callback.onResult(success ? path : null);
    }

    /**
     * Recycling is optional because a recycled bitmap cannot be used again by the caller.
     */
    private void saveBitmap(String savePath, Bitmap bitmap, boolean recycleBitmap) {
        BitmapUtil.saveToFile(bitmap, savePath);
        if (recycleBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void captureAndSave(String savePath, PathCallback<String> callback) {
        setDrawToScreenEnabled(false);
        // The param is created on the first capture and its id is kept for later captures.
        if (captureParamId == 0) {
            captureParamId = getEngine().createParam(41985, 10000);
        }
        RenderParam param = (RenderParam) getEngine().getParam(captureParamId);
        param.setRotation(camParam.getRotDevice());
        getEngine().applyParam(captureParamId);
        getEngine().setParamEnabled(captureParamId, true);
        getEngine().refresh();

        boolean success = false;

        Bitmap screenBitmap;
        screenBitmap = getEngine().readBitmap();
        if (screenBitmap != null) {
            saveBitmap(savePath, screenBitmap, true);
            success = true;
        }

        // Runs whether or not readBitmap returned a bitmap, so the next frame renders without the
        // capture param.
        param.reset();
        getEngine().applyParam(captureParamId);
        getEngine().setParamEnabled(captureParamId, false);
        getEngine().refresh();
        setDrawToScreenEnabled(true);

        final boolean result = success;
        post(() -> deliverPath(callback, result, savePath));
    }

    /**
     * 拍照
     */
    public void takePhoto(PathCallback<String> callback) {
        long timestamp = System.currentTimeMillis();
        final String path = AppPrefs.getTempImagePath(getContext(), timestamp);
        runOnRenderThread(() -> captureAndSave(path, callback));
        requestFrame();
    }
}

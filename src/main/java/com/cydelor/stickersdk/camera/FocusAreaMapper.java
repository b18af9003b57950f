/*
 * Turns a touch point into a camera focus rectangle and shows a focus ring at it. For Camera1, it
 * inverts a matrix that maps the driver's [-1000, 1000] space onto the preview rect, taking
 * mirroring and rotation into account, and then clamps the result. When a crop region is passed,
 * it uses Camera2Util instead. Each setter rebuilds the matrix, and focusAt does nothing until a
 * preview rect has been set.
 */
package com.cydelor.stickersdk.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanrovo.camerabase.camera2.Camera2Util;
import com.lanrovo.camerabase.utils.DisplayUtil;
import com.cydelor.common.utils.LogUtil;

public class FocusAreaMapper {

    public interface FocusAreaListener {
        void onFocusAreaChanged(RectF rect);
    }

    private Context context;
    private boolean mirrored = false;
    private int rotation = 0;
    private RectF previewRect = null;
    private Matrix inverseMatrix = null;
    private int focusSize = 0;
    private FocusRenderView focusView = null;
    private FocusAreaListener listener;

    public FocusAreaMapper(Context context, FocusAreaListener listener) {
        this.context = context;
        // The focus square has a side of 110 dp, converted to pixels once.
        focusSize = DisplayUtil.dpToPx(context, 110f);
        inverseMatrix = new Matrix();
        this.listener = listener;
    }

    private void updateMatrix() {

        if (previewRect == null) {
            return;
        }

        Matrix matrix = new Matrix();
        //前置摄像头需要做镜像处理
        if (rotation % 180 == 0) {
            //默认竖屏
            matrix.setScale(mirrored ? -1 : 1, 1);
        } else {
            //默认横屏
            matrix.setScale(1, mirrored ? -1 : 1);
        }

        //旋转回原来的角度
        matrix.postRotate(rotation);

        //转换[-1000, -1000, 1000, 1000]坐标到屏幕坐标
        matrix.postScale(previewRect.width() / 2000, previewRect.height() / 2000);
        matrix.postTranslate(previewRect.width() / 2, previewRect.height() / 2);

        //需要考虑左边的padding
        matrix.postTranslate(previewRect.left, previewRect.top);
        // The inverse maps screen coordinates back to camera space. If the matrix cannot be
        // inverted, for example with a zero-size preview, invert returns false and leaves the
        // previous inverse in place.
        matrix.invert(inverseMatrix);
    }

    /**
     * 根据输入坐标，显示对焦区域，并调整焦点
     */
    public void focusAt(float x, float y, boolean rear, Rect crop) {
        if (previewRect == null) {
            return;
        }

        float halfFocusWidth = focusSize / 2.0f;
        float halfFocusHeight = focusSize / 2.0f;
        // The square is centred on the touch and shown in screen coordinates before it is
        // converted for the camera.
        RectF rect = new RectF(x - halfFocusWidth, y - halfFocusHeight, x + halfFocusWidth, y + halfFocusHeight);
        if (focusView != null) {
            focusView.showFocus(rect);
        }

        if (crop != null) {
            //camera2，focus area是相对于preview size/crop的
            rect = new RectF(Camera2Util.calculateFocusArea(rect,
                    (int) previewRect.width(),
                    (int) previewRect.height(),
                    crop,
                    rear,
                    rotation));
            LogUtil.debug("Focus", "Calc focus area. crop=" + crop + ", isBackCamera=" + rear);
        } else {
            //camera1，focus area是相对于屏幕大小的
            inverseMatrix.mapRect(rect);
            rect.set(clampCoordinate(rect.left),
                    clampCoordinate(rect.top),
                    clampCoordinate(rect.right),
                    clampCoordinate(rect.bottom));
        }

        if (listener != null) {
            listener.onFocusAreaChanged(rect);
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        updateMatrix();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        updateMatrix();
    }

    public void setFocusView(FocusRenderView view) {
        focusView = view;
    }

    public void setPreviewRect(RectF previewRect) {
        // The rect is copied so that later changes by the caller do not alter the mapping.
        this.previewRect = new RectF(previewRect);
        updateMatrix();
    }

    //确保坐标在[-1000, 1000]范围内
    private static float clampCoordinate(float value) {
        if (value < -1000) {
            value = -1000;
        } else if (value > 1000) {
            value = 1000;
        }
        return value;
    }
}

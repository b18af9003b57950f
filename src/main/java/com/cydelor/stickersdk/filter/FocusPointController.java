/*
 * Turns a tap in view coordinates into a focus rectangle in the camera focus space of -1000 to
 * 1000. Each setter for mirroring, rotation and preview rectangle rebuilds a matrix that maps
 * focus space onto the preview and stores its inverse in inverseMatrix. focusAt builds a square of
 * focusSize around the tap and hands it to the optional FocusRenderView for animation. It then
 * maps the square back through the inverse, clamps it and passes it to the listener. Taps are
 * ignored until setPreviewRect has been called.
 */
package com.cydelor.stickersdk.filter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.lanrovo.camerabase.util.DensityUtil;

/**
 * 全局聚焦点控制器
 */
public class FocusPointController {

    private boolean mirrorX = false;
    private int rotation = 0;
    //预览框
    private RectF previewRect = null;
    //共用矩阵，非线程安全
    private Matrix inverseMatrix = null;
    //聚焦框的大小
    private int focusSize = 0;
    //聚焦框的绘制的View
    private FocusRenderView focusView = null;

    private OnFocusRectListener listener;

    /**
     * 构造方法
     *
     * @param context  一般为 Activity
     * @param listener 聚焦回调接口
     */
    public FocusPointController(Context context, OnFocusRectListener listener) {
        // The focus square's side is 110 dp converted to pixels for this context.
        focusSize = DensityUtil.dpToPx(context, 110f);
        inverseMatrix = new Matrix();
        this.listener = listener;
    }

    /**
     * 设置是否镜像翻转
     */
    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
        updateMatrix();
    }

    /**
     * 设置预览旋转角度
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        updateMatrix();
    }

    /**
     * 设置预览的矩形框
     *
     * @param previewRect 预览框
     */
    public void setPreviewRect(RectF previewRect) {
        // A copy is stored, so later changes to the caller's rectangle do not move the mapping.
        this.previewRect = new RectF(previewRect);
        updateMatrix();
    }

    /**
     * 更新坐标系转换矩阵
     */
    private void updateMatrix() {
        // Until a preview rectangle exists, inverseMatrix stays the identity set in the
        // constructor.
        if (null == previewRect) return;
        Matrix matrix = new Matrix();

        //先镜像
        if (rotation % 180 == 0) {
            matrix.setScale(mirrorX ? -1 : 1, 1);//无旋转，或旋转180度
        } else {
            matrix.setScale(1, mirrorX ? -1 : 1);//旋转90度，270度
        }

        //再旋转
        matrix.postRotate(rotation);//顺时针旋转

        //再缩放，调整到目标空间
        float scaleX = previewRect.width() / 2000f;
        float scaleY = previewRect.height() / 2000f;
        matrix.postScale(scaleX, scaleY);

        //平移到目标屏幕位置
        float translateX = previewRect.width() / 2f;
        float translateY = previewRect.height() / 2f;
        matrix.postTranslate(translateX, translateY);
        matrix.postTranslate(previewRect.left, previewRect.top);//平移到预览框位置

        //逆矩阵用于反推
        matrix.invert(inverseMatrix);
    }

    /**
     * 聚焦回调接口
     */
    public interface OnFocusRectListener {
        /**
         * @param focusRect 聚焦框，已转换到 (-1000, -1000, 1000, 1000) 的坐标系中
         */
        void onFocusRect(RectF focusRect);
    }

    /**
     * 设置对焦的点
     *
     * @param x View 坐标系中的 x
     * @param y View 坐标系中的 y
     */
    public void focusAt(float x, float y) {
        if (previewRect == null) {
            return;
        }
        //聚焦框左上角
        float haloCenterX = x - focusSize / 2f;
        float haloCenterY = y - focusSize / 2f;
        RectF haloRect = new RectF(haloCenterX, haloCenterY,
                haloCenterX + focusSize, haloCenterY + focusSize);
        if (focusView != null) {
            focusView.startFocusAnimation(haloRect);
        }

        //反向变换回对焦坐标系 (-1000, -1000, 1000, 1000)
        haloRect.set(haloCenterX, haloCenterY, haloCenterX + focusSize, haloCenterY + focusSize);
        // mapRect stores the bounding box of the mapped corners, so left stays below right even
        // after mirroring or rotation.
        inverseMatrix.mapRect(haloRect);
        // A tap near the preview edge can put half the square outside it. Example: a mapped left
        // of -1150 becomes -1000.
        haloRect.set(clampCoordinate(haloRect.left), clampCoordinate(haloRect.top),
                clampCoordinate(haloRect.right), clampCoordinate(haloRect.bottom));
        //执行聚焦
        if (listener != null) {
            listener.onFocusRect(haloRect);
        }
    }

    /**
     * 把坐标值限制在 [-1000, 1000]
     *
     * @param xy 坐标值
     */
    private float clampCoordinate(float xy) {
        if (xy < -1000) {
            xy = -1000;
        } else if (xy > 1000) {
            xy = 1000;
        }
        return xy;
    }

    /**
     * 设置对焦渲染 Ui
     *
     * @param focusView
     */
    public void setFocusView(FocusRenderView focusView) {
        this.focusView = focusView;
    }

}

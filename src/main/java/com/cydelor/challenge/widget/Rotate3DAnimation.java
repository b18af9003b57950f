/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees around a fixed pivot, using a
 * Camera for perspective. The camera also moves along Z by up to depth during the run, and reverse
 * decides whether that offset grows or shrinks.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {             //动画类

    private Camera camera;
    private final float fromDegrees;         //起始角度
    private final float toDegrees;           //终止角度
    private final float pivotX;              //绕x轴的旋转点
    private final float pivotY;              //绕y轴的旋转点
    private final boolean reverse;           // 判断方向
    private final float depth;
    /**
     * Display density, used to scale the perspective terms of the matrix.
     */
    float density;
    public Rotate3DAnimation(Context context, float fromDegrees, float toDegrees,
                             float pivotX, float pivotY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
        Resources r = context.getResources();
        density = r.getDisplayMetrics().density;
    }

    @Override
    protected void applyTransformation(float  interpolatedTime, Transformation transformation) {
        float fromDegrees = this.fromDegrees;                       //设置起始角度
        // Linear in interpolated time: going from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.pivotX;
        final float centerY = this.pivotY;

        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();
        camera.save();                                             //保存矩阵
        // With reverse set, the Z offset moves from 0 to depth over the run; otherwise it moves
        // from depth down to 0.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime); //设置z轴焦点
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime)); //设置z轴焦点
        }

        /*
        参考的是轴线\标准轴线。
        沿X轴旋转是上下摇头.沿Y轴是左右摇头
        平面上与定线垂直的两个方向。坐标轴与直线相同，用直角坐标系。
         */
        camera.rotateY(degrees);                        //沿着y轴旋转
        camera.getMatrix(matrix);                            //把变换应用到matrix
        camera.restore();

        float[] mValue = new float[9];                       //数组存放我们的9个变换部分
        matrix.getValues(mValue);                            //得到matrix中相应的9个值
        // Entries 6 and 7 are the matrix's perspective terms. Dividing them by density scales them
        // down, halving them at density 2.
        mValue[6] = mValue[6]/density;
        mValue[7] = mValue[7]/density;
        matrix.setValues(mValue);                            // 然后在setValuse 设置回去
        // Moving the pivot to the origin before the rotation and back after it makes the view
        // rotate around the pivot point.
        matrix.preTranslate(-centerX, -centerY);             //矩阵前乘
        matrix.postTranslate(centerX, centerY);              //矩阵后乘
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created only here, so initialize must have run before applyTransformation.
        camera = new Camera();
    }
}

/*
 * Flips a front view and a back view about the Y axis by running this one animation on both. Each
 * startFlip runs one 1000 ms pass of 360 degrees, offset by flipCount times 360, and flipCount
 * steps through 0 to 3 across passes. Alpha switches which face is visible as the angle crosses
 * fixed points.
 */
package com.cydelor.challenge.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * View 翻转动画
 */

public class ViewFlipAnimation extends Animation {
    /**
     * In this mode, pass 0 is cancelled on any frame at or below 270 degrees, and pass 3 on any
     * frame.
     */
    final static int MODE_1X1 = 1;

    private Camera camera = new Camera();
    private View frontView; // 正面
    private View backView; // 背面
    private int flipCount = 0;
    private boolean passEnded = false;

    private int mode;
    private int pivotX, pivotY;

    public void setViews(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        camera.save();

        // For example, pass 1 at interpolated time 0.5 gives 360 + 180 = 540 degrees.
        float degrees = flipCount * 360 + interpolatedTime * 360;

        if (mode == MODE_1X1) {
            if (flipCount == 0 && degrees <= 270) {
                cancel(); // 取消该次动画
            }
            if (flipCount == 3) {
                cancel(); // 取消该次动画
            }
        }

        // Rotation is applied only on passes 0 and 2, from 0 to 360 and from 720 to 1080; passes 1
        // and 3 leave the camera unrotated.
        if (0 < degrees && degrees <= 360 || 720 < degrees && degrees <= 1080) {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);

        // 透明度
        if (0 <= degrees && degrees <= 270) {
            frontView.setAlpha(1F);
            backView.setAlpha(0F);
        } else if (degrees > 270 && degrees <= 270 + 720) {
            frontView.setAlpha(0F);
            backView.setAlpha(1F);
        } else if (degrees > 270 + 720 && degrees <= 270 + 720 + 270 + 180) {
            frontView.setAlpha(1F);
            backView.setAlpha(0F);
        }

        camera.restore();

        // 累加
        if (interpolatedTime == 1) {
            // The pass is marked as ended only when interpolatedTime is exactly 1; it is counted
            // when the next flip starts, and the count wraps to 0 after the fourth pass.
            passEnded = true;
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // Both pivots come from width, which is the center only for a square view.
        pivotX = pivotY = width / 2;
        setDuration(1000);
        setInterpolator(new DecelerateInterpolator());
    }

    /**
     * start a flip anim
     *
     * @param mode 模式
     */
    public void startFlip(int mode) {
        this.mode = mode;

        if (passEnded) {
            passEnded = false;
            flipCount++;
            if (flipCount == 4) {
                flipCount = 0;
            }
        }

        // setViews must be called first. The same instance runs on both views, and each frame sets
        // both faces' alpha.
        if (frontView != null && backView != null) {
            frontView.startAnimation(this);
            backView.startAnimation(this);
        }
    }
}

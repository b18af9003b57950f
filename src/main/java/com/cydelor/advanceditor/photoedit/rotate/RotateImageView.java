package com.cydelor.advanceditor.photoedit.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

/**
 * Shows the picture with a pending rotation (in 90 degree turns) and mirroring, animating each change.
 * The mirrors are those of the screen, after the turn.
 */
public class RotateImageView extends ImageView {
    private static final long DURATION_MS = 200;
    private int rotate;
    private boolean mirrorX;
    private boolean mirrorY;
    private boolean animating;

    public RotateImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void rotate(int degrees) {
        rotate = ((rotate + degrees) % 360 + 360) % 360;
        if (degrees % 180 != 0) {
            // A quarter turn of a mirrored picture: the mirror now lies along the other axis.
            boolean x = mirrorX;
            mirrorX = mirrorY;
            mirrorY = x;
        }
        animateTo();
    }

    public void flipX() {
        mirrorX = !mirrorX;
        animateTo();
    }

    public void flipY() {
        mirrorY = !mirrorY;
        animateTo();
    }

    public int getRotate() {
        return rotate;
    }

    public boolean getMirrorX() {
        return mirrorX;
    }

    public boolean getMirrorY() {
        return mirrorY;
    }

    public boolean isAnimating() {
        return animating;
    }

    private void animateTo() {
        // The view scales before it turns, so after a quarter turn each screen mirror is the other axis of the view.
        boolean turned = rotate % 180 != 0;
        ViewPropertyAnimator animator = animate().rotation(rotate).scaleX((turned ? mirrorY : mirrorX) ? -1f : 1f).scaleY((turned ? mirrorX : mirrorY) ? -1f : 1f)
                .setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }
                });
        animating = true;
        animator.start();
    }
}

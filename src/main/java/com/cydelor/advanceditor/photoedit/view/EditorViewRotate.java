/*
 * Runs the rotate and mirror panel, which shows the preview in a RotateImageView and applies the
 * chosen rotation and flips to the stored bitmap on confirm. The rotate and flip buttons change
 * only the view's state and log an action event. Confirm reads the accumulated rotation and mirror
 * flags, transforms the image, stores it in the edit engine and finishes. Enter and exit
 * animations slide the top and bottom panels in and out over 300 ms.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.onevent.OnEventHelper;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.rotate.RotateImageView;
import com.cydelor.common.utils.ClickGuard;
import com.cydelor.editor.util.ImageUtil;

/**
 * View for rotate button panel
 */
public class EditorViewRotate extends PhotoEditorViewBase implements View.OnClickListener {

    private RotateImageView rotateImageView;

    public EditorViewRotate(Context context, EditorConfig config) {
        // The third value is passed to the base class as given.
        super(context, config, 20);
        initViews();
    }

    public EditorViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.adedit_editor_panel_rotate_bottom, bottomPanel);
        initPanelViews();
        // The panel starts invisible and is shown by the enter animation or by onViewInflated.
        bottomPanel.setVisibility(INVISIBLE);
        extraPanel.setVisibility(View.GONE);
        // Cancel and confirm get this as their listener here, but bindButtons below replaces both,
        // since a view holds one click listener; onClick therefore handles only the rotate and
        // flip buttons.
        View rotateView = findViewById(R.id.editor_button_cancel);
        rotateView.setOnClickListener(this);
        rotateView = findViewById(R.id.btn_rotate_left);
        rotateView.setOnClickListener(this);
        rotateView = findViewById(R.id.btn_rotate_right);
        rotateView.setOnClickListener(this);
        rotateView = findViewById(R.id.btn_rotate_mirrorx);
        rotateView.setOnClickListener(this);
        rotateView = findViewById(R.id.btn_rotate_mirrory);
        rotateView.setOnClickListener(this);
        rotateView = findViewById(R.id.editor_button_confirm);
        rotateView.setOnClickListener(this);
        editorImageView.setVisibility(View.GONE);
        rotateImageView = new RotateImageView(activityContext);
        FrameLayout render_container = findViewById(R.id.render_container);
        FrameLayout.LayoutParams pren_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added at index 0 so it sits behind the render container's later children.
        render_container.addView(rotateImageView, 0, pren_lp);
        bindButtons();
        // Without a source image yet, the bitmap is shown later in onViewInflated.
        if (hasSourceImage()) {
            showBitmap();
        }
    }

    private void showBitmap() {
        Bitmap preBmp = editEngine.getPreview().getBitmap();
        rotateImageView.setImageBitmap(preBmp);
    }

    @Override
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                cancelEdit(-1);
            }
        });

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is ignored while blocked or while a rotate or flip animation runs, so a
                // half-finished turn is never applied.
                if (isBlocked()) {
                    return;
                }
                if (rotateImageView.isAnimating()) {
                    return;
                }

                // Rotation and both mirror flags are applied together to the stored bitmap, not
                // the preview; a null result leaves the panel open with nothing saved.
                Bitmap confirmBmp = ImageUtil.transform(editEngine.getEditState().getImageStore().getBitmap(false),
                        rotateImageView.getRotate(), rotateImageView.getMirrorX(), rotateImageView.getMirrorY());
                if (null != confirmBmp) {
                    editEngine.getEditState().getImageStore().putBitmap(confirmBmp);
                    // The engine state is reset before the new bitmap becomes current.
                    editEngine.resetState();
                    editEngine.setCurrentBitmap(confirmBmp);
                    finishEdit(0);
                }
            }
        });
    }

    @Override
    protected void onViewInflated() {
        showBitmap();
        bottomPanel.setVisibility(VISIBLE);
        editorImageView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps during an animation are dropped, so turns never overlap; two quick right taps give
        // one turn of 90, not 180.
        if (rotateImageView.isAnimating()) {
            return;
        }

        String action = null;
        if (v.getId() == R.id.btn_rotate_left) {
            rotateImageView.rotate(-90);
            action = "noneclockwise";
        }
        if (v.getId() == R.id.btn_rotate_right) {
            rotateImageView.rotate(90);
            action = "clockwise";
        }
        if (v.getId() == R.id.btn_rotate_mirrorx) {
            rotateImageView.flipX();
            action = "horizonalflip";
        }
        if (v.getId() == R.id.btn_rotate_mirrory) {
            rotateImageView.flipY();
            action = "verticalflip";
        }

        // Only the four rotate and flip buttons set an action, so other views log nothing.
        if (!TextUtils.isEmpty(action)) {
            OnEventHelper.onEvent(activityContext, "editpage_item_action_click", "rotate", action);
        }
    }

    @Override
    public void playEnterAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                // The top panel slides down from one height above, and the bottom panel slides up
                // from one height below, over 300 ms.
                Animation particleParentTransAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                particleParentTransAnim.setDuration(300);
                topPanel.startAnimation(particleParentTransAnim);
                TranslateAnimation particleTopTransAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                particleTopTransAnim.setDuration(300);
                bottomPanel.startAnimation(particleTopTransAnim);
                particleTopTransAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (bottomPanel != null) {
                            bottomPanel.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility changes are posted to run after the animation callback
                        // returns.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                bottomPanel.setVisibility(VISIBLE);
                                editorImageView.setVisibility(GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    @Override
    public void playExitAnimation(final Animation.AnimationListener animationListener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The rotate view is hidden at once and the plain image view shown, so the panels
                // slide out over the still image.
                rotateImageView.setVisibility(View.GONE);
                editorImageView.setVisibility(VISIBLE);

                Animation particleParentTransAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                particleParentTransAnim.setDuration(300);
                topPanel.startAnimation(particleParentTransAnim);
                TranslateAnimation particleTopTransAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                particleTopTransAnim.setDuration(300);

                particleTopTransAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomPanel.startAnimation(particleTopTransAnim);
                if (animationListener != null) {
                    // An Animation keeps one listener, so a caller's listener replaces the empty
                    // one and is told when the bottom slide ends.
                    particleTopTransAnim.setAnimationListener(animationListener);
                }
            }
        });
    }
}

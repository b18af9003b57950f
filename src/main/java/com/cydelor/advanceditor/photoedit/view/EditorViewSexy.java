/*
 * Provides a photo-editing panel where the user drags a circle on a reshape overlay to place bulge
 * warp points, then tunes the strength of the last point with a centred seek bar. Touches arrive
 * from the scaled render view through onTouch: one finger drives the overlay, and two fingers zoom
 * and pass the zoom factor to the overlay. Each finished overlay adjustment adds a point to the
 * shared warp parameters, replacing the previous point unless the seek bar was dragged since then.
 * Seek bar drags rebuild the last point from the overlay circle and send all points to the render
 * view. On confirm, a modified result is captured into a bitmap the size of the preview, stored in
 * the edit engine, and the panel finishes.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.body.ScaleEffectView;
import com.cydelor.advanceditor.photoedit.body.adjustview.CenterSeekBar;
import com.cydelor.advanceditor.photoedit.body.adjustview.ReshapeAdjustView;
import com.cydelor.advanceditor.photoedit.body.callback.CompletionCallback;
import com.cydelor.advanceditor.photoedit.body.param.BulgeParameters;
import com.cydelor.advanceditor.photoedit.course.SexyCourseActivity;

public class EditorViewSexy extends PhotoEditorViewBase implements CenterSeekBar.SeekBarChangeListener, View.OnClickListener,
        ScaleEffectView.TouchCallback {
    private CenterSeekBar seekBar;
    private ScaleEffectView scaleView;
    private ReshapeAdjustView reshapeView;
    private BulgeParameters warpEffect;
    private Bitmap sourceBitmap;
    /**
     * Strength given to each new point from onAdjust; the seek bar overwrites it, so a new point
     * inherits the last chosen strength instead of this default.
     */
    private float strength = .05f;
    /**
     * Set only by a touch-driven seek bar change and cleared after each adjustment, so a point
     * whose strength was tuned survives the next adjustment.
     */
    private boolean keepLastStep = false;
    /**
     * Zoom factor read during two-finger moves; the seek bar handler divides the circle radius by
     * it.
     */
    private float currentScale = 1.0f;

    /**
     * Reads the horizontal scale entry of the touch matrix, which equals the zoom factor while the
     * matrix holds only scale and translation.
     */
    private float getMatrixScale() {
        Matrix matrix = scaleView.getTouchMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }


    /**
     * Takes the engine preview as the source image and gives the overlay its aspect ratio, for
     * example 1200 by 800 pixels gives 1.5.
     */
    private void setupReshape() {
        sourceBitmap = editEngine.getPreview().getBitmap();
        scaleView.setImage(sourceBitmap);
        reshapeView.setImageScale(1.0f * sourceBitmap.getWidth() / sourceBitmap.getHeight());
        reshapeView.setOnSexyAdjustListener(new ReshapeAdjustView.OnSexyAdjustListener() {
            @Override
            public void onAdjust(PointF pointF, float radius) {
                // 未拖动进度条时，新的调整替换上一步
                if (!keepLastStep && !warpEffect.getPoints().isEmpty()) {
                    warpEffect.getPoints().remove(warpEffect.getPoints().size() - 1);
                }
                // Builds a point from the circle the overlay reports; the radius is used as given,
                // while the seek bar path divides it by the zoom.
                BulgeParameters.BulgePoint point = new BulgeParameters.BulgePoint();
                point.radius = radius;
                float[] coord = mapPoint(pointF);
                point.center.x = coord[0];
                // The vertical coordinate is flipped, so a mapped y of 0.2 is stored as 0.8.
                point.center.y = 1.0f - coord[1];
                point.strength = strength;
                warpEffect.addPoint(point);
                // The bar returns to its centre of 50 for the new point; the progress handler only
                // rebuilds the point when fromTouch is true.
                seekBar.setEnabled(true);
                seekBar.setProgress(50);
                keepLastStep = false;
            }

            @Override
            public void onAdjustStart() {
                // The bar stays disabled while a circle is dragged, so no strength change targets
                // a point that is not yet added.
                seekBar.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_sexy_guide) {
            startCourse(false);
        }
    }

    /**
     * Opens the tutorial activity; the "isAuto" extra is true for the first-run launch from
     * initViews and false for the guide button.
     */
    private void startCourse(boolean mIsAuto) {
        Intent intent = new Intent(activityContext, SexyCourseActivity.class);
        intent.putExtra("isAuto", mIsAuto);
        activityContext.startActivity(intent);
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        int pc = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (1 == pc) {
                    reshapeView.onTouchDown(event);
                    reshapeView.invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (1 == pc) {
                    reshapeView.onTouchMove(event);
                    reshapeView.invalidate();
                } else if (2 == pc) {
                    // Pinch zoom is handled by the render view; only the resulting scale is passed
                    // on so the overlay circle matches the zoom.
                    currentScale = getMatrixScale();
                    reshapeView.setEffectScale(currentScale);
                    reshapeView.refreshEffect();
                }
                break;
            // A second finger resets the bar to its centre, clears the overlay's touch and
            // disables it, so a pinch does not move the circle.
            case MotionEvent.ACTION_POINTER_DOWN:
                seekBar.setProgress(50);
                reshapeView.resetTouch();
                reshapeView.setEnabled(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger being lifted, so 2 means one finger
                // remains and the overlay can take touches again.
                if (2 == pc) {
                    reshapeView.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a single-finger release ends an overlay drag and re-enables the bar that
                // onAdjustStart disabled.
                if (1 == pc) {
                    seekBar.setEnabled(true);
                    reshapeView.onTouchUp(event);
                    reshapeView.invalidate();
                }
                break;
        }
    }

    @Override
    protected void setOriginal(boolean isPressed) {
        // Toggles the render view between the source and the warped image and swaps the button
        // background to match.
        originalButton.setVisibility(VISIBLE);
        if (isPressed) {//设置原图效果
            scaleView.setCompareSource(true);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
        } else {//取消设置原图效果
            scaleView.setCompareSource(false);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        }
    }

    public EditorViewSexy(Context context, EditorConfig editor) {
        super(context, editor, 44);
        initViews();
    }

    /**
     * The overlay fills the area above the bottom panel and starts disabled until the render view
     * reports it is ready.
     */
    private void initReshapeView() {
        reshapeView = new ReshapeAdjustView(activityContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(reshapeView, 1, param);
        reshapeView.setEnabled(false);
    }

    private void initScaleView() {
        scaleView = new ScaleEffectView(activityContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(scaleView, 0, param);
        scaleView.setToolTypes(new int[]{108});
        // Once the render view can draw, the static image view is hidden and the overlay and seek
        // bar become usable.
        scaleView.setRenderPreparedCallback(new ScaleEffectView.ScaledRenderPreparedCallback() {
            @Override
            public void onRenderPrepared() {
                editorImageView.setVisibility(GONE);
                reshapeView.setVisibility(VISIBLE);
                seekBar.setEnabled(true);
                reshapeView.setEnabled(true);
            }
        });
        // The 4.0 limit matches the upper bound used when the radius is divided by the zoom in
        // onProgressChanged.
        scaleView.setMaxScaleFactor(4.0f);
        scaleView.setSourceFlags(false, true);
        scaleView.setTouchCallback(this);
    }

    /**
     * The bottom panel is inflated before its views are looked up, and warpEffect is created
     * before setupReshape, whose listener adds points to it.
     */
    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_sexy_bottom, bottomPanel);
        warpEffect = new BulgeParameters();
        seekBar = findViewById(R.id.editor_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setEnabled(false);
        findViewById(R.id.iv_sexy_guide).setOnClickListener(this);
        initPanelViews();
        bindButtons();
        // 初始化各图层View
        initReshapeView();
        // initScaleView runs after initReshapeView but inserts at index 0, so the render view ends
        // up below the overlay.
        initScaleView();

        if (hasSourceImage()) {
            // setupReshape is also called from onViewInflated.
            setupReshape();
        }
        editorImageView.setEnableScaled(false);

        // The tutorial opens by itself after 300 ms when the "firstshowcourse" tip is enabled.
        if (AdvanceEditor.getInstance().isTipEnabled("firstshowcourse")) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCourse(true);
                }
            }, 300);
        }

    }

    public EditorViewSexy(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // 是否有需要保存的效果
    @Override
    public boolean isModified() {
        return scaleView.isToolDisabled(108)
                || super.isModified();
    }

    // 释放各编辑效果图层View
    @Override
    public void release() {
        super.release();
        scaleView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        scaleView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scaleView.requestRender();
    }

    @Override
    public void saveAndExit() {
        if (isModified()) {
            // The capture buffer matches the source size; the engine is updated and the panel
            // released only inside the callback, after the frame is written.
            final Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            scaleView.captureFrame(bitmap, new CompletionCallback() {
                @Override
                public void onComplete() {
                    editEngine.setBitmap(bitmap);
                    editEngine.getEditState().getImageStore().putBitmap(editEngine.getBitmap());
                    // 关闭
                    release();
                    finishEdit(0);
                }
            });
        } else {
            // 关闭
            release();
            finishEdit(0);
        }
    }

    // 顶部和底部面板滑入，背景淡入
    @Override
    public void playEnterAnimation() {
        // Posted so the panels have been laid out and their heights are known when the slide
        // distances are computed.
        post(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation animationTop = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                animationTop.setDuration(300);
                topPanel.startAnimation(animationTop);

                TranslateAnimation animationBottom = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                animationBottom.setDuration(300);
                bottomPanel.startAnimation(animationBottom);

                AlphaAnimation animationBack = new AlphaAnimation(0.0f, 1.0f);
                animationBack.setDuration(300);
                backgroundView.startAnimation(animationBack);

                animationBack.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The panels are made visible only after the background fade ends.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                topPanel.setVisibility(View.VISIBLE);
                                bottomPanel.setVisibility(View.VISIBLE);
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

    // 隐藏效果图层，顶部和底部面板滑出，背景淡出
    @Override
    public void playExitAnimation(final Animation.AnimationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The render and overlay layers are hidden and the static image view shown, so the
                // exit animation shows the plain image.
                scaleView.setVisibility(GONE);
                reshapeView.setVisibility(GONE);
                editorImageView.setVisibility(VISIBLE);

                TranslateAnimation animationTop = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                animationTop.setDuration(300);
                topPanel.startAnimation(animationTop);

                TranslateAnimation animationBottom = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                animationBottom.setDuration(300);
                bottomPanel.startAnimation(animationBottom);

                editorImageView.invalidate();

                AlphaAnimation animationBack = new AlphaAnimation(1.0f, 0.0f);
                animationBack.setDuration(300);
                backgroundView.startAnimation(animationBack);
                // The caller's listener is attached to the background fade, so it fires when that
                // 300 ms fade ends.
                if (listener != null) {
                    animationBack.setAnimationListener(listener);
                }
            }
        });
    }

    // 设置取消和确认按钮
    @Override
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit(-1);
            }
        });
        // The ripple background is set only on API 21 and above, where ripple drawables are
        // supported.
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is ignored while busy, so saveAndExit is not started again.
                if (isBlocked()) {
                    return;
                }
                saveAndExit();
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

    }


    @Override
    protected void onViewInflated() {
        // Reloads the source image and shows the overlay in place of the static image view.
        setupReshape();
        bottomPanel.setVisibility(VISIBLE);
        editorImageView.setVisibility(GONE);
        reshapeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(CenterSeekBar seekBar) {
        // The overlay is disabled and its circle hidden while the bar moves, so the circle and the
        // last point cannot change at the same time.
        reshapeView.setEnabled(false);
        reshapeView.hideCircle();
    }

    @Override
    public void onStopTrackingTouch(CenterSeekBar seekBar) {
        reshapeView.setEnabled(true);
        // Re-enables the overlay once dragging ends and reports the change through
        // onEffectChanged.
        onEffectChanged();
    }

    @Override
    public void onProgressChanged(int progress, boolean fromTouch) {
        if (fromTouch) {
            keepLastStep = true;
            // 进度以50为中点，映射为强度
            progress = progress - 50;
            // The centre is zero strength; progress 75 gives 25 and strength 0.1, progress 0 gives
            // -50 and -0.2.
            strength = 1.0f * progress / 250.0f;
            BulgeParameters.BulgePoint point = new BulgeParameters.BulgePoint();
            // The point is rebuilt from the overlay's current circle with the same vertical flip
            // as in onAdjust.
            float[] coord = mapPoint(reshapeView.getCenter());
            point.center.x = coord[0];
            point.center.y = 1.0f - coord[1];
            point.strength = strength;
            float radius = reshapeView.getRadius();
            // The zoom is clamped to 1 to 4, so at zoom 2 a radius of 0.2 becomes 0.1, and a zoom
            // below 1 leaves the radius unchanged.
            point.radius = radius / Math.min(Math.max(currentScale, 1.0f), 4.0f);
            // Replaces the last point instead of adding one, then sends all points to the render
            // view.
            warpEffect.updateLastPoint(point);
            scaleView.setParameterBulge(warpEffect);
            progressText.setVisibility(VISIBLE);
            // Shows the offset from the centre, not the strength, for example "-20%".
            progressText.setText(progress + "%");
            progressText.clearAnimation();
        }
    }

    /**
     * The array is passed to setTouchRegion and then returned, so callers read whatever values it
     * holds after that call.
     */
    private float[] mapPoint(PointF pointF) {
        float[] result = {pointF.x, pointF.y};
        scaleView.setTouchRegion(result);
        return result;
    }
}

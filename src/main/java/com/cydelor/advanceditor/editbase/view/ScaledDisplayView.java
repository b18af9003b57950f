/*
 * Gives a drawing engine the view's size and canvas, and turns pinch gestures into scale matrices
 * for it. The size reaches the engine from setEngine when the view is already laid out, otherwise
 * from onSizeChanged; every redraw goes through engine.draw. Touch dispatch manages one delayed
 * message, which handleMessage receives on the main thread and subclasses may override.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.cydelor.advanceditor.editbase.engine.EditEngine;

/**
 * Shows an edit engine: the engine learns the view's size and draws into it; pinches zoom the
 * picture while scaling is on. Message 0 is sent 3 s after the finger lifts (frames go idle).
 */
public class ScaledDisplayView extends View {
    /**
     * Runs on the main looper, so handleMessage may touch the view; returning true marks each
     * message as handled here.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    private final ScaleGestureDetector scaleDetector;
    private EditEngine engine;
    private boolean enableScaled = true;

    public ScaledDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix m = new Matrix();
                // The factor is the change since the previous scale event, not since the pinch
                // began, so each call hands the engine just that step, pivoted at the point
                // between the fingers.
                m.setScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                engine.applyMatrix(m);
                invalidate();
                return true;
            }
        });
    }

    public void setEnableScaled(boolean enable) {
        enableScaled = enable;
    }

    protected void handleMessage(Message message) {
        invalidate();
    }

    public void setEngine(EditEngine engine) {
        this.engine = engine;
        // Before the first layout the size is 0, and onSizeChanged passes it later instead.
        if (engine != null && getWidth() > 0 && getHeight() > 0) {
            engine.setViewSize(getWidth(), getHeight());
        }
        invalidate();
    }

    public EditEngine getEngine() {
        return engine;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (engine != null) {
            engine.setViewSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (engine != null) {
            engine.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch cancels the pending message, so only the last lift of a run of touches
            // leads to it.
            handler.removeMessages(0);
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            handler.sendEmptyMessageDelayed(0, 3000);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here keeps the detector from ever calling onScale, which uses the engine
        // without a null check.
        if (!enableScaled || engine == null) {
            return false;
        }
        return scaleDetector.onTouchEvent(event);
    }
}

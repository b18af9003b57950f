/*
 * Display view for the cut editor that sends single-finger touches to CutStampFontEngine and
 * redraws afterward. Its handler hides the stamp frames on message 0 unless a stamp is being
 * erased.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;

public class StampFontDisplayView extends ScaledDisplayView {

    protected CutStampFontEngine cutEngine;

    public StampFontDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaling is turned off here, so the base view's gestures do not move the image under the
        // layers.
        setEnableScaled(false);
    }

    @Override
    protected void handleMessage(Message message) {
        if (message.what != 0) {
            super.handleMessage(message);
        } else {
            // Hiding the frames is skipped during stamp editing, so the frame of the stamp being
            // erased stays visible.
            if (cutEngine.isStampEditing()) {
                return;
            }
            cutEngine.setStampVisible(false);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cutEngine == null) {
            return false;
        }

        // During stamp editing, the frames are first reset, then the touch goes to the engine.
        // Pending hide messages are dropped, so the frame does not vanish in the middle of
        // editing.
        if (cutEngine.isStampEditing()) {
            cutEngine.commitStampEdit();

            boolean handled = cutEngine.dispatchTouchEvent(event);

            handler.removeMessages(0);
            invalidate();
            return handled;
        }

        boolean bHandled = false;
        // Only single-pointer events reach the engine. Because dispatchTouchEvent returns true on
        // every path, these never fall through to super, while multi-touch events do.
        if (1 == event.getPointerCount()) {
            bHandled = cutEngine.dispatchTouchEvent(event);
        }

        Log.d("StampDisplayView", "---bHandled---- " + bHandled);

        if (bHandled) {
            invalidate();
            return true;
        }

        cutEngine.setStampVisible(false);
        return super.onTouchEvent(event);
    }

    @Override
    public void setEngine(EditEngine engine) {
        super.setEngine(engine);
        // The engine must be a CutStampFontEngine, or this cast fails.
        this.cutEngine = (CutStampFontEngine) getEngine();
    }
}

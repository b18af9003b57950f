/*
 * Runs a slide-in panel for erasing parts of the current stick item. show() switches the engine
 * into erasing with the eraser tab selected and a mid-size brush. The tabs and the seek bar then
 * pass the mode and brush size on to StampEditEngine, and cancel, confirm or back slide the panel
 * away. The panel's visibility and the engine cleanup happen in the animation callbacks, so the
 * confirmed flag has to be set before hide() runs. A cancelled close gives the item back the
 * bitmap it had before erasing, and the animating flag lets back presses be swallowed while a
 * slide runs.
 */
package com.cydelor.advanceditor.photoedit.stamp.editor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.base.AnimationListenerAdapter;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;

public class StickEraserEditor implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private CloseListener closeListener;
    /**
     * Read in the hide animation's end callback, where false restores the item's bitmap from
     * before erasing.
     */
    private boolean confirmed;
    private boolean animating;

    /**
     * 0 is the eraser tab and 1 the brush tab; show() sets -1 so that its selectMode(0) is never
     * skipped by the equality check.
     */
    private int mode;
    private View container;
    private TextView brushTab;
    private TextView eraserTab;
    private SeekBar brushSeekBar;

    private StampEditEngine engine;

    @Override
    public void onClick(View v) {
        // Cancel and confirm differ only in this flag, which must be set before hide() because the
        // end callback reads it.
        if (v.getId() == R.id.iv_erase_cancel) {
            confirmed = false;
            hide();
        } else if (v.getId() == R.id.iv_erase_confirm) {
            confirmed = true;
            hide();
        } else if (v.getId() == R.id.tv_eraser) {
            selectMode(0);
        } else if (v.getId() == R.id.tv_brush) {
            selectMode(1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0..100 to 0..1, which the manager spreads over 5 to 35 dp: progress 75
        // gives 0.75, and 5 + 30 × 0.75 = 27.5 dp.
        engine.setBrushSize((1.0f * progress)/100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void hide(){
        // Slides the panel down by its own height; if the height is 0, then to is 0 and the end
        // callback does not treat the slide as a hide.
        slideEditor(0, container.getHeight());
    }

    private void initSeekBar(){
        brushSeekBar.setMax(100);
        brushSeekBar.setMinimumHeight(10);
        // setProgress only notifies the listener when the value changes, so the explicit size
        // below also covers a bar that already sits at 50.
        brushSeekBar.setProgress(50);
        engine.setBrushSize(0.5f);
    }

    public void show(){
        mode = -1;
        // On the first show the engine has no eraser yet, so its erase-mode call does nothing and
        // the manager's default erase mode applies, which is the same mode.
        selectMode(0);
        engine.setErasing(true);
        engine.cancelEditing();
        // Runs after setErasing(true) so that the brush size reaches the eraser that call creates.
        initSeekBar();
        slideEditor(container.getHeight(), 0);
    }

    private void selectMode(int select){
        // Repeated taps on the active tab do nothing.
        if (mode == select) {
            return;
        }
        mode = select;
        if (mode == 0){
            eraserTab.setSelected(true);
            brushTab.setSelected(false);
        }
        if (mode == 1){
            eraserTab.setSelected(false);
            brushTab.setSelected(true);
        }
        // Tab 0 paints strokes that hide item pixels; tab 1 draws with the eraser paint, which
        // takes strokes back off the mask.
        engine.setEraseMode(mode == 0);

    }

    public boolean handleBack() {
        // Consumes back while a slide runs, so a second hide cannot start halfway.
        if (animating) {
            return true;
        }

        // Back closes a visible panel as a cancel; false lets the caller handle back when the
        // panel is gone.
        if (container.getVisibility() == View.VISIBLE) {
            confirmed = false;

            hide();
            return true;
        }
        return false;
    }

    private void slideEditor(float from, float to){
        LogUtil.debug("StickEraserEditor", "from " + from + " to " + to);
        // Moves only vertically, from a y offset of from to a y offset of to, over 300 ms.
        Animation animation = new TranslateAnimation(0, 0, from, to);
        animation.setDuration(300);
        container.startAnimation(animation);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // from > 0 means the panel is sliding in, so it becomes visible as the slide
                // starts.
                if (from > 0) {
                    container.setVisibility(View.VISIBLE);
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation aa) {
                // to > 0 means a hide; commitEraser must run before setErasing(false), because
                // that call resets the manager and drops its copy of the original bitmap.
                if (to > 0){
                    container.setVisibility(View.GONE);
                    if (!confirmed) {
                        engine.commitEraser();
                    }
                    engine.setStickEnabled(false);
                    engine.setErasing(false);
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
                animating = false;
            }
        });
    }

    public interface CloseListener {
        void onClose();
    }

}

/*
 * Draws a base image with a layer of stick items on top. Touches go to that layer or, while
 * erasing is on, to a StickEraserManager for the layer's current item. setErasing(true) hands that
 * item's bitmap and matrix to the eraser. From then on each draw rebuilds the masked bitmap and
 * sets a copy of it on the item, until setErasing(false) resets the eraser. refreshWidgetSize
 * keeps mImageRect as the image's fitted on-screen rectangle, which both the layer and
 * renderBitmap rely on.
 */
package com.cydelor.advanceditor.photoedit.stamp.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.BaseEditEngine;
import com.cydelor.advanceditor.photoedit.stick.layer.StickItem;
import com.cydelor.advanceditor.photoedit.stick.layer.StickLayer;
import com.cydelor.advanceditor.photoedit.stamp.editor.StickEraserManager;

public class StampEditEngine extends BaseEditEngine {

    /**
     * Set through setSuspended; while true, draw shows only the base image, with no masking and no
     * layer.
     */
    private boolean mIsPaused = false;

    private StickLayer stickLayer;
    private StickEraserManager eraser;
    private boolean erasing = false;

    public StampEditEngine(Context context, EditConfig config) {
        super(context, config);
        this.stickLayer = new StickLayer(mContext);
    }

    /**
     * Created once and reused, and each start of erasing reloads it from the current item. If the
     * item has no bitmap, setBitmap is skipped, so a manager that was reset keeps ignoring touches
     * and masking.
     */
    private void initEraserManager() {
        if (eraser == null) {
            eraser = new StickEraserManager(mContext);
        }
        Bitmap bitmap = stickLayer.getCurrentItem().getBitmap();
        if (bitmap != null) {
            eraser.setBitmap(bitmap, stickLayer.getCurrentItem().getMatrix());
        }
    }

    private void refreshWidgetSize() {
        if (mWidgetRect != null && getImage() != null) {
            // Fits the image centred: a 1000 × 500 image in a 500 × 500 widget gets scale 0.5, and
            // mImageRect becomes (0, 125, 500, 375).
            mImageRect = new RectF(0, 0, getImage().getWidth(), getImage().getHeight());

            mMatrix.reset();
            mMatrix.setRectToRect(mImageRect, mWidgetRect, Matrix.ScaleToFit.CENTER);
            mMatrix.mapRect(mImageRect);

            stickLayer.setImageRect(mImageRect);
            stickLayer.setWidgetRect(mWidgetRect);
            LogUtil.info("StampEditEngine", "refreshWidgetSize normal ----->");
        } else {
            LogUtil.info("StampEditEngine", "refreshWidgetSize null ----->");
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        refreshWidgetSize();
    }

    public void setEraseMode(boolean erase){
        if (null != eraser){
            eraser.setEraseMode(erase);
        }
    }

    @Override
    public Bitmap renderBitmap() {
        if (getImage() == null) {
            return null;
        }

        // The output has the image's pixel size, and the inverse of mMatrix maps the on-screen
        // mImageRect back to (0, 0, width, height). The layer, drawn in widget coordinates,
        // therefore lands at image resolution.
        Bitmap saveBitmap = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas saveCanvas = new Canvas(saveBitmap);

        Matrix matrix = new Matrix();
        mMatrix.invert(matrix);

        saveCanvas.setMatrix(matrix);
        saveCanvas.drawBitmap(getImage().getBitmap(), null, mImageRect, null);

        // Turns off the layer's edit state before drawing it into the export.
        stickLayer.setEditState(false, false);
        stickLayer.draw(saveCanvas);

        return saveBitmap;
    }

    @Override
    public boolean hasChanges() {
        if (stickLayer != null) {
            // Any stick at all counts as a change.
            return stickLayer.getCount() > 0;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        stickLayer.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While erasing, every event goes to the eraser and the layer sees none.
        if (eraser != null && erasing){
            eraser.handleTouch(ev);
            return true;
        }
        // When the layer does not consume the event, its edit state is switched off and false lets
        // the caller handle the touch.
        if (!stickLayer.onTouchEvent(ev)) {
            setStickEnabled(false);
            return false;
        }
        return true;
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (getImage() == null) {
            return;
        }
        super.draw(canvas);
        if (!mIsPaused) {
            if (null != eraser && erasing) {
                // Each frame rebuilds the mask from the eraser's original copy and gives the item
                // a fresh copy of the output, so the eraser's working bitmap is never the one the
                // layer draws.
                eraser.applyMask();
                Bitmap outputImage = eraser.getOutputBitmap();
                if (outputImage != null) {
                    stickLayer.getCurrentItem().setBitmap(outputImage);
                }
            }
            stickLayer.draw(canvas);
        }
    }

    public void commitEraser(){
        if (null != eraser) {
            // Putting back the eraser's unmasked copy undoes the erasing. This only works while
            // erasing is still on, because setErasing(false) resets the eraser and this value then
            // comes back null.
            Bitmap outputImage = eraser.getOriginalBitmap();
            if (outputImage != null) {
                stickLayer.getCurrentItem().setBitmap(outputImage);
            }
        }
    }

    public int getStickCount() {
        return stickLayer == null ? 0 : stickLayer.getCount();
    }

    public boolean isErasing(){
        return erasing;
    }

    public void cancelEditing() {
        stickLayer.setEditState(false, true);
    }

    @Override
    public void reset() {
        super.reset();
        stickLayer.clear();
    }

    public void setStickEnabled(boolean enable) {
        stickLayer.setEditState(enable, enable);
    }

    @Override
    public void onMatrixChanged(Matrix mat) {
        // Ignored until both the widget size and the image are known, since mImageRect is computed
        // from them.
        if (mWidgetRect == null || getImage() == null) {
            return;
        }

        super.onMatrixChanged(mat);

        stickLayer.setImageRect(mImageRect);
        stickLayer.setWidgetRect(mWidgetRect);
        stickLayer.refresh();
    }

    public boolean addStick(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // density / 2 for bitmaps under 250 px wide, otherwise density / 4; at density 3 a 200 px
        // bitmap gets 1.5 and a 400 px one gets 0.75.
        float scale = dm.density / (bitmap.getWidth() < 250 ? 2.0f : 4.0f);
        return stickLayer.addStick(bitmap, scale);
    }

    public int indexOfStick(StickItem stickInfo) {
        return stickLayer.indexOf(stickInfo);
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
        LogUtil.debug("StampEditEngine", "updateImage start");
        if (bitmap == null) {
            return false;
        }

        super.updateImage(bitmap);

        // A new image drops every stick before the fit is recomputed.
        stickLayer.clear();
        refreshWidgetSize();
        LogUtil.debug("StampEditEngine", "updateImage end");
        return true;
    }

    public void setErasing(boolean erasing){
        this.erasing = erasing;
        if (erasing){
            // Loads the current item into the eraser; turning erasing off only resets the existing
            // manager, which keeps it for the next start.
            initEraserManager();
        } else {
            if (null != eraser) {
                eraser.reset();
            }
        }
    }

    @Override
    public void setSuspended(boolean suspended) {
        super.setSuspended(suspended);
        mIsPaused = suspended;
    }

    @Override
    public void translateStick(float dx, float dy) {
        stickLayer.translate(dx, dy);
    }

    public void setBrushSize(float size){
        if (null != eraser){
            eraser.setBrushSize(size);
        }
    }

    public boolean addStickInfo(StickItem stickInfo) {
        if (stickInfo == null) {
            return false;
        }
        float scale = 1.0F;

        return stickLayer.addStickItem(stickInfo, scale);
    }

    public void setStickListener(StickLayer.StickListener listener) {
        stickLayer.setListener(listener);
    }
}

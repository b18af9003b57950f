/*
 * Edit engine for the cut screen that keeps two layer stacks over the base image: stamps in
 * CutEditorManager and text in CutFontManager. Whenever the view size or display matrix changes,
 * refreshWidgetSize or applyMatrix pushes the on-screen image rect and the view rect to both
 * managers, so their layers stay aligned with the picture. dispatchTouchEvent routes a touch to
 * text first, then stamps, and otherwise to the background controls on EditorCutActivity, and it
 * sets mode to match. getResultBitmap redraws everything at the image's own resolution by
 * inverting the display matrix.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditParam;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.stamp.editor.StickEraserManager;
import com.cydelor.advanceditor.photoedit.widget.layer.Layer;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerManager;

import java.util.List;

public class CutStampFontEngine extends PhotoEditEngine {

    protected CutEditorManager stampManager;
    private CutFontManager fontManager;

    /**
     * When true (show-original), draw paints only the base image and skips both layer stacks.
     */
    private boolean skipOverlay = false;
    private boolean stampActive = false;
    private StickEraserManager stampEditor;

    /** Activity */
    protected EditorCutActivity activity = null;
    // 0: background, 1: stamp, 2: text
    protected int mode = 1;

    public CutStampFontEngine(Context context, EditParam config) {
        super(context, config);
        this.stampManager = new CutEditorManager(context);
        this.fontManager = new CutFontManager(context);
        // The context must be an EditorCutActivity, because touch handling reads its editorView,
        // isBgLocked and editParam.
        this.activity = (EditorCutActivity) context;
    }

    public void setStampListener(LayerManager.OnLayerListener listener) {
        this.stampManager.setListener(listener);
    }

    public void setFontListener(LayerManager.OnLayerListener listener) {
        this.fontManager.setListener(listener);
    }

    /**
     * Fits the image into the view, centered, and maps it to screen coordinates. For example, a
     * 2000x1000 image in a 1000x1000 view gives a scale of 0.5 and an imageRect of (0, 250, 1000,
     * 750). Both managers then receive the same rects.
     */
    private void refreshWidgetSize() {
        if (viewRect != null && getImageData() != null) {
            this.imageRect = new RectF(0.0f, 0.0f, (float)getImageData().getWidth(), (float)getImageData().getHeight());
            displayMatrix.reset();
            displayMatrix.setRectToRect(this.imageRect, this.viewRect, Matrix.ScaleToFit.CENTER);
            displayMatrix.mapRect(this.imageRect);
            this.stampManager.setImageRect(this.imageRect);
            this.stampManager.setViewRect(viewRect);
            this.fontManager.setImageRect(this.imageRect);
            this.fontManager.setViewRect(viewRect);
            LogUtil.debug("StampFontEditEngine", "refreshWidgetSize normal ----->");
        } else {
            LogUtil.debug("StampFontEditEngine", "refreshWidgetSize null ----->");
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        refreshWidgetSize();
    }

    public void setStampVisible(boolean visible) {
        this.stampManager.setFrameVisible(visible, visible);
    }

    public List<? extends Layer> getStampLayers() {
        return this.stampManager.getLayers();
    }

    public int getStampLayerCount() {
        LayerManager manager = this.stampManager;
        return manager == null ? 0 : manager.getLayerCount();
    }

    public void setStampIndex(int index) {
        this.stampManager.setLayerIndex(index);
    }

    public int indexOfStamp(Layer stamp) {
        return this.stampManager.indexOf(stamp);
    }

    public CutEditorManager getStampManager() {
        return this.stampManager;
    }

    public Bitmap getStampBitmap(int index) {
        return this.stampManager.getBitmap(index);
    }

    public void selectStamp(int index) {
        this.stampManager.setLayerIndex(index);
    }

    public void addStamp(int index, Bitmap bmp, String path, int type, float angle) {
        this.stampManager.updateLayer(index, bmp, path, type, angle);
    }

    public boolean isStampEditing() { return stampActive; }

    public void commitStampEdit() {
        stampManager.setFrameVisible(false, true);
    }

    public void setFontVisible(boolean visible) {
        this.fontManager.setFrameVisible(visible, visible);
    }

    public int getFontLayerCount() {
        LayerManager manager = this.fontManager;
        return manager == null ? 0 : manager.getLayerCount();
    }

    public void setFontIndex(int index) {
        this.fontManager.setFontIndex(index);
    }

    public CutFontManager getFontManager() {
        return this.fontManager;
    }

    /**
     * Draws at full image resolution. The canvas uses the inverse of displayMatrix, so anything
     * placed in view coordinates lands on image pixels; with the example above, view point (500,
     * 500) maps to image point (1000, 500).
     */
    @Override
    public Bitmap getResultBitmap() {
        if (getImageData() == null) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(getImageData().getWidth(), getImageData().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Matrix invertMatrix = new Matrix();
        displayMatrix.invert(invertMatrix);
        canvas.setMatrix(invertMatrix);
        canvas.drawBitmap(getImageData().getBitmap(), null, this.imageRect, null);
        // Frames are hidden before each stack is drawn so that selection handles are not baked
        // into the output; they stay hidden after the call returns.
        this.stampManager.setFrameVisible(false, false);
        this.stampManager.draw(canvas);
        this.fontManager.setFrameVisible(false, false);
        this.fontManager.draw(canvas);
        return bmp;
    }

    @Override
    public boolean hasEffect() {
        // True when stamp layers or text layers exist.
        if (this.stampManager != null && this.stampManager.getLayerCount() > 0) {
            return true;
        } else {
            LayerManager manager = this.fontManager;
            return (manager != null && manager.getLayerCount() > 0);
        }
    }

    @Override
    public void destroy() {
        stampManager.release();
        fontManager.release();
    }

    /**
     * The order of the checks sets priority. An active stamp editor takes every touch. After that,
     * text layers are tested before stamps, so where both overlap the text wins. This method
     * returns true on every path.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (stampEditor != null && stampActive) {
            stampEditor.handleTouch(event);
            return true;
        }

        if (this.fontManager.handleTouch(event)) {
            setFontVisible(true);
            setStampVisible(false);
            mode = 2;

            // Selecting a layer hides the background close button and border, so only one set of
            // controls shows at a time.
            if (activity.editorView.getBgCloseButton().getVisibility() == View.VISIBLE) {
                activity.editorView.getBgCloseButton().setVisibility(View.GONE);
                activity.editorView.getBgBorderView().setVisibility(View.GONE);
            }
        } else if (stampManager.handleTouch(event)) {
            setStampVisible(true);
            setFontVisible(false);
            mode = 1;

            if (activity.editorView.getBgCloseButton().getVisibility() == View.VISIBLE) {
                activity.editorView.getBgCloseButton().setVisibility(View.GONE);
                activity.editorView.getBgBorderView().setVisibility(View.GONE);
            }
        } else {
            // Touch outside every layer: show the background controls
            setStampVisible(false);
            setFontVisible(false);

            // When the background is locked, a touch outside all layers only hides the layer
            // frames and leaves mode unchanged.
            if (!activity.isBgLocked) {
                activity.editorView.getBgCloseButton().setVisibility(View.VISIBLE);
                activity.editorView.getBgBorderView().setVisibility(View.VISIBLE);
                mode = 0;

                // Entering background mode puts back the source image and scale from editParam if
                // the background had been swapped.
                if (activity.editorView.hasBackgroundChanged()) {
                    activity.editorView.restoreBackground(activity.editParam.source, activity.editParam.scale);
                }
            }
        }

        return true;
    }

    /**
     * Synchronized with updateImage, so a frame is never drawn while the base image and layers are
     * being replaced.
     */
    @Override
    public synchronized void draw(Canvas canvas) {
        if (getImageData() == null) {
            return;
        }

        super.draw(canvas);

        if (!skipOverlay) {
            // While a stamp is being erased, the masked output replaces the current stamp's bitmap
            // before drawing, so the erase shows live.
            if (stampEditor != null && stampActive) {
                stampEditor.applyMask();
                Bitmap maskBitmap = stampEditor.getOutputBitmap();
                if (maskBitmap != null) {
                    stampManager.getCurrentLayer().setBitmap(maskBitmap);
                }
            }

            this.stampManager.draw(canvas);
            this.fontManager.draw(canvas);
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.stampManager.clear();
        this.fontManager.clear();
    }

    @Override
    public synchronized boolean updateImage(Bitmap bmp) {
        LogUtil.info("StampFontEditEngine", "updateImage start");
        if (bmp == null) {
            return false;
        }

        super.updateImage(bmp);
        // Layers are cleared because their positions were measured against the old image's rect.
        this.stampManager.clear();
        this.fontManager.clear();
        refreshWidgetSize();
        LogUtil.info("StampFontEditEngine", "updateImage end");
        return true;
    }

    @Override
    public void moveBy(float x, float y) {
        this.stampManager.moveBy(x, y);
        this.fontManager.moveBy(x, y);
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // Both rects are needed to place layers, so nothing is applied before the view size and
        // image are known.
        if (viewRect == null || getImageData() == null) {
            return;
        }
        super.applyMatrix(matrix);
        this.stampManager.setImageRect(this.imageRect);
        this.stampManager.setViewRect(viewRect);
        this.stampManager.updateLayout();

        this.fontManager.setImageRect(this.imageRect);
        this.fontManager.setViewRect(viewRect);
        this.fontManager.updateLayout();
    }

    /**
     * Moves only the stamp layers; text layers stay where they are.
     */
    public void translateLayers(float dx, float dy) {
        for (Layer layer:this.stampManager.getLayers()) {
            layer.moveBy(dx, dy);
        }
    }

    @Override
    public void setShowOriginal(boolean skip) {
        super.setShowOriginal(skip);
        skipOverlay = skip;
    }

    public boolean applyFontText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // With no text layer selected, a new one is added at scale 1.0; otherwise the selected
        // layer's text is replaced, and this path always returns true.
        if (this.fontManager.getCurrentLayer() == null) {
            return this.fontManager.addText(text, 1.0f);
        } else {
            this.fontManager.getCurrentLayer().setText(text);
            return true;
        }
    }

    public void setFontTypeface(Typeface typeface) {
        this.fontManager.setTypeface(typeface);
    }

    public boolean applyStampBitmap(Bitmap bmp) {
        // Adding a stamp hides the text frames and the background controls, so the new stamp is
        // the only layer with a visible frame.
        this.fontManager.setFrameVisible(false, false);
        if (activity.editorView.getBgCloseButton().getVisibility() == View.VISIBLE) {
            activity.editorView.getBgCloseButton().setVisibility(View.GONE);
            activity.editorView.getBgBorderView().setVisibility(View.GONE);
        }

        return this.stampManager.addLayer(bmp);
    }

    public void clearStamps() {
        this.stampManager.clearBitmaps();
    }

}

package com.cydelor.advanceditor.photoedit.stamp.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.photoedit.PhotoEditor;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerItem;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerLayer;

/**
 * The stamp panel's engine: stamps lie as movable stickers over the current picture (in its pixel
 * coordinates) and are drawn into it when the panel is confirmed.
 */
public class StampEngine extends PhotoEditor {
    private static final int MAX_STAMPS = 10;
    private final EditorConfig config;
    private final StickerLayer layer;
    private boolean controlVisible = true;
    private boolean controlHidden;
    private boolean original;

    public StampEngine(Context context, EditorConfig config) {
        super(context, config);
        this.config = config;
        layer = new StickerLayer(context);
    }

    public EditorConfig getConfig() {
        return config;
    }

    public void setStickerListener(StickerLayer.StickerListener listener) {
        layer.setStickerListener(listener);
    }

    public int indexOf(StickerItem item) {
        return layer.indexOf(item);
    }

    public int getStampCount() {
        return layer.getCount();
    }

    /** The longer side of the picture. */
    public int getRenderSize() {
        Bitmap picture = getEditState().getBitmap(false);
        return picture == null ? 0 : Math.max(picture.getWidth(), picture.getHeight());
    }

    /** Places the stamp in the middle of the picture, a third of its width wide; false at the limit. */
    public boolean addStamp(Bitmap stamp) {
        StickerItem item = new StickerItem(context, stamp);
        Bitmap picture = getEditState().getBitmap(false);
        float scale = picture == null ? 1f : picture.getWidth() / 3f / stamp.getWidth();
        return place(item, scale);
    }

    public boolean addSticker(StickerItem item) {
        return place(item, 1f);
    }

    private boolean place(StickerItem item, float scale) {
        Bitmap picture = getEditState().getBitmap(false);
        if (picture == null || layer.getCount() >= MAX_STAMPS) {
            return false;
        }
        item.setDisplayRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()));
        item.setScale(scale, scale);
        layer.add(item);
        return true;
    }

    public void setControlVisible(boolean visible) {
        controlVisible = visible;
        layer.setFrameVisible(visible, true);
    }

    public boolean isControlHidden() {
        return controlHidden;
    }

    /** Shows again the frame hidden while the original was shown. */
    public void restoreControl() {
        controlHidden = false;
        setControlVisible(true);
    }

    /** Shows the picture without the stamps and their frame, or with them again. */
    public void showOriginal(boolean original) {
        this.original = original;
        if (original && controlVisible) {
            controlHidden = true;
            setControlVisible(false);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return !original && layer.handleTouch(event);
    }

    /** The current picture with the stamps drawn in, without their frame. */
    public Bitmap getCurrentImage() {
        boolean visible = controlVisible;
        layer.setFrameVisible(false, true);
        Bitmap image = compose();
        layer.setFrameVisible(visible, true);
        return image;
    }

    /** Keeps the picture as a new step; the stamps in it are no longer movable. */
    public void applyImage(Bitmap image) {
        layer.clear();
        applyBitmap(image);
    }

    public PhotoEditor getDisplayImage() {
        return this;
    }

    @Override
    public Bitmap getBitmap() {
        if (original || layer.getCount() == 0) {
            return super.getBitmap();
        }
        return compose();
    }

    private Bitmap compose() {
        Bitmap picture = getEditState().getBitmap(false);
        Bitmap out = picture.copy(Bitmap.Config.ARGB_8888, true);
        layer.draw(new Canvas(out));
        return out;
    }

    @Override
    public void destroy() {
        super.destroy();
        layer.release();
    }
}

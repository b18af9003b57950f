/*
 * Stacks a fitted picture under a crop overlay and keeps the overlay's picture rectangle in step
 * with the bitmap and the view size. Setting that rectangle makes the overlay reset its window.
 * The other setters pass straight through to the overlay. The window itself lives in the shared
 * Edge values, which getTransformRectF maps back to bitmap pixels.
 */
package com.cydelor.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.editor.R;
import com.cydelor.editor.crop.cropwindow.CropOverlayView;
import com.cydelor.editor.crop.cropwindow.edge.Edge;
import com.cydelor.editor.crop.util.CropUtil;

/**
 * A picture with a crop window over it: the picture is fitted inside the overlay's padding, the
 * overlay (id {@code CropOverlayView}) holds the window, and {@link #getTransformRectF()} gives the
 * window in the picture's own pixels.
 */
public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView overlayView;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // FIT_CENTER plus the padding set in onLayout fits the picture the same way
        // CropUtil.getDisplayedRect computes it; that match is what keeps the window lined up with
        // the drawn picture.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayView = new CropOverlayView(context);
        overlayView.setId(R.id.CropOverlayView);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so in the FrameLayout the overlay draws above the picture and receives
        // touches first.
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        updateBitmapRect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int padding = overlayView.getCropPadding();
        // Set before super.onLayout, so the image is fitted inside the same inset that
        // getDisplayedRect subtracts.
        imageView.setPadding(padding, padding, padding, padding);
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed only when the bounds change, because setBitmapRect also resets the crop
        // window and would throw away the user's adjustments on every layout pass.
        if (changed) {
            updateBitmapRect();
        }
    }

    private void updateBitmapRect() {
        // With no bitmap, or before the view has a size, this passes an empty rect, which the
        // overlay treats as nothing to draw or touch.
        overlayView.setBitmapRect(CropUtil.getDisplayedRect(bitmap, this, overlayView.getCropPadding()));
    }

    public void setGuidelines(int guidelines) {
        overlayView.setGuidelines(guidelines);
    }

    public void setFixedAspectRatio(boolean fixed) {
        overlayView.setFixedAspectRatio(fixed);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        overlayView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    public void setCropRectFMarginPercent(float percent) {
        overlayView.setMarginPercent(percent);
    }

    public void setCropRectFColor(int color) {
        overlayView.setBorderColor(color);
    }

    public void setCropMaskBackgroundColor(int color) {
        overlayView.setMaskColor(color);
    }

    public void setEnableMoveCropRect(boolean enable) {
        overlayView.setMoveEnabled(enable);
    }

    /** Plays the animation on the picture only; the crop window stays where it is. */
    public void startCropAnimation(Animation animation) {
        imageView.startAnimation(animation);
    }

    /** The crop window mapped from the displayed picture into the bitmap's pixels. */
    public RectF getTransformRectF() {
        Rect shown = CropUtil.getDisplayedRect(bitmap, this, overlayView.getCropPadding());
        // An empty rect means there is no bitmap or no room; returning here also avoids dividing
        // by a zero width or height below.
        if (shown.isEmpty()) {
            return new RectF();
        }
        // Example: a 2000x1000 bitmap shown as 800x400 starting at left 40 gives sx = 2.5, so a
        // left edge at 140 maps to (140 - 40) * 2.5 = 250.
        float sx = bitmap.getWidth() / (float) shown.width();
        float sy = bitmap.getHeight() / (float) shown.height();
        return new RectF((Edge.LEFT.getCoordinate() - shown.left) * sx,
                (Edge.TOP.getCoordinate() - shown.top) * sy,
                (Edge.RIGHT.getCoordinate() - shown.left) * sx,
                (Edge.BOTTOM.getCoordinate() - shown.top) * sy);
    }
}

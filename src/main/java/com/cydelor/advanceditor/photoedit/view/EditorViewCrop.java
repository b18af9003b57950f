/*
 * Lays a crop overlay over the panel's render container in place of the normal image view, then
 * cuts the picture when the user confirms. shownRect is the state the two steps share. showPicture
 * sets it from the overlay's layout, and crop uses it to turn the window's edge coordinates from
 * view pixels into picture pixels. So crop has an effect only after a layout has produced a
 * non-empty rect.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.editor.crop.cropwindow.edge.Edge;
import com.cydelor.editor.crop.util.CropUtil;

/** The crop panel: a crop window over the picture; confirm keeps the part inside the window. */
public class EditorViewCrop extends PhotoEditorViewBase {

    private final NewCropOverlayView overlayView;
    /**
     * Starts empty, so confirming before the overlay is laid out does nothing.
     */
    private Rect shownRect = new Rect();

    public EditorViewCrop(Context context, EditorConfig config) {
        super(context, config, 5);
        inflate(getContext(), R.layout.adedit_editor_panel_crop_bottom, bottomPanel);
        initPanelViews();
        extraPanel.setVisibility(View.GONE);
        editorImageView.setVisibility(View.GONE);
        overlayView = new NewCropOverlayView(activityContext);
        // The overlay first gets this empty rect. showPicture later hands it a new Rect instead of
        // changing this one.
        overlayView.setBitmapRect(shownRect);
        overlayView.setImageBitmap(editEngine.getBitmap());
        // The overlay's size is known only after layout, so the fitted rect is worked out again on
        // every layout change.
        overlayView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> showPicture());
        FrameLayout container = findViewById(R.id.render_container);
        container.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.editor_button_cancel).setOnClickListener(v -> cancelEdit(-1));
        findViewById(R.id.editor_button_confirm).setOnClickListener(v -> {
            if (!isBlocked()) {
                crop();
            }
        });
    }

    /** Fits the picture into the overlay and lays the crop window on it, once the size is known. */
    private void showPicture() {
        Bitmap bitmap = editEngine.getBitmap();
        Rect rect = CropUtil.getDisplayedRect(bitmap, overlayView, 0);
        // An empty rect means the overlay has no size yet. An equal rect needs no redraw.
        if (rect.isEmpty() || rect.equals(shownRect)) {
            return;
        }
        shownRect = rect;
        overlayView.setBitmapRect(rect);
        // Picture pixels per view pixel on each axis. For example, a 2000 px wide bitmap shown 500
        // px wide gives 4.
        overlayView.setBitmapScale(bitmap.getWidth() / (float) rect.width(), bitmap.getHeight() / (float) rect.height());
        overlayView.invalidate();
    }

    /** Cuts the window's part out of the picture (in picture pixels) and keeps it as a new step. */
    private void crop() {
        // The scales below use this stored bitmap's size, not that of the bitmap showPicture
        // fitted.
        Bitmap source = editEngine.getEditState().getImageStore().getBitmap(false);
        if (shownRect.isEmpty()) {
            return;
        }
        float scaleX = source.getWidth() / (float) shownRect.width();
        float scaleY = source.getHeight() / (float) shownRect.height();
        // Edge coordinates are view pixels. Subtracting the shown origin and scaling maps them
        // into the picture, and each side is clamped to it. For example, with shownRect.left 100
        // and width 500 over a 2000 px source, the scale is 4 and Edge.LEFT at 150 becomes 200.
        int left = Math.max(0, Math.round((Edge.LEFT.getCoordinate() - shownRect.left) * scaleX));
        int top = Math.max(0, Math.round((Edge.TOP.getCoordinate() - shownRect.top) * scaleY));
        int right = Math.min(source.getWidth(), Math.round((Edge.RIGHT.getCoordinate() - shownRect.left) * scaleX));
        int bottom = Math.min(source.getHeight(), Math.round((Edge.BOTTOM.getCoordinate() - shownRect.top) * scaleY));
        // A window lying off the picture, or rounded down to zero width or height, leaves the
        // picture as it is.
        if (right <= left || bottom <= top) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
        // The cut is stored first, then the engine state is reset and the cut made current, before
        // the panel finishes with 0.
        editEngine.getEditState().getImageStore().putBitmap(cropped);
        editEngine.resetState();
        editEngine.setCurrentBitmap(cropped);
        finishEdit(0);
    }
}

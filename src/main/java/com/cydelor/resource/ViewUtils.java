/*
 * View helpers: one-shot size listeners that report a view's size once it has one, off-screen
 * capture of a view into a bitmap, a RecyclerView scroll that brings an item to the horizontal
 * center, and bitmap scaling that recycles its source. The methods are independent and keep no
 * shared state.
 */
package com.cydelor.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ViewUtils {

    /**
     * Calls callback on every pre-draw pass, including with 0 x 0 while the view has no size, and
     * removes itself after the first pass where width or height is non-zero. Returning false
     * cancels the draw of each pass it sees.
     */
    public static void addPreDrawSizeListener(final View view, final SizeCallback callback) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = view.getHeight();
                int width = view.getWidth();
                if (height != 0 || width != 0) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                if (null != callback) {
                    callback.onSizeChanged(width, height);
                }
                return false;
            }
        });
    }

    /**
     * Same one-shot pattern as the pre-draw variant, but on global layout, which does not cancel
     * drawing.
     */
    public static void addGlobalLayoutSizeListener(final View view, final SizeCallback callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                int width = view.getWidth();
                if (height != 0 || width != 0) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (null != callback) {
                    callback.onSizeChanged(width, height);
                }
            }
        });
    }

    public interface SizeCallback {
        void onSizeChanged(int newWidth, int newHeight);
    }

    /**
     * Lays the view out at 0,0 with size w x h, which changes its bounds, then draws it into a new
     * ARGB_8888 bitmap at 4 bytes per pixel, so 100 x 50 takes 20000 bytes. A zero dimension
     * returns null.
     */
    public static Bitmap captureBitmap(View view, int w, int h) {
        if (w == 0 || h == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.layout(0, 0, w, h);
        view.draw(c);
        return bitmap;
    }

    /**
     * Acts only for a LinearLayoutManager and assumes every item has the width of the first
     * completely visible one.
     */
    public static void scrollToCenter(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int totalWidth = recyclerView.getWidth();
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (recyclerView.getLayoutManager() != null
                && (recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            int firstCompletelyVisibleItemPosition = lm
                    .findFirstCompletelyVisibleItemPosition();
            View firstView = lm.findViewByPosition(firstCompletelyVisibleItemPosition);
            if (firstView == null) {
                firstView = recyclerView.getChildAt(firstCompletelyVisibleItemPosition);
            }
            if (firstView == null) {
                recyclerView.smoothScrollToPosition(position);
                return;
            }
            int width = firstView.getWidth();
            // hidXSpace estimates how far the list is already scrolled, and dstXSpace is the
            // offset that centers position. With width 100, totalWidth 1000, first visible item 3
            // at left 20, and position 10, hid is 280 and dst is 1100 - 500 - 50 = 550, so the
            // list scrolls by 270.
            int hidXSpace = firstCompletelyVisibleItemPosition * width - firstView.getLeft();
            int dstXSpace = (1 + position) * width - totalWidth / 2 - width / 2;
            // Items too close to either end to be centered go to that edge instead: with the
            // numbers above, position 3 (400 < 500) scrolls to the start.
            if ((1 + position) * width < totalWidth / 2) {
                recyclerView.smoothScrollToPosition(0);
                return;
            } else if ((itemCount - position) * width < totalWidth / 2) {
                recyclerView.smoothScrollToPosition(itemCount);
                return;
            }
            recyclerView.smoothScrollBy(dstXSpace - hidXSpace, 0);
        }

    }

    /**
     * Bitmap缩放
     *
     * @param bitmap    Bitmap源
     * @param newWidth  新的宽度
     * @param newHeight 新的高度
     * @return 经过按照期望宽高缩放的新Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Scales each axis on its own, so 200 x 100 to 100 x 100 uses factors 0.5 and 1.0. When a
        // new bitmap is produced the source is recycled, so callers must use only the returned
        // bitmap.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (bitmap != newBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }
}

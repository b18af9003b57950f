/*
 * Receives the result of an image load for an end-card view. On success it shows a usable bitmap
 * in that view's image view and passes the bitmap back to the end-card view. A failed load leaves
 * the view unchanged.
 */
package com.anythink.expressad.video.module;

import android.graphics.Bitmap;
import android.view.View;

import com.anythink.expressad.foundation.tools.image.ImageLoadListener;

final class AnythinkNativeEndCardView$11 implements ImageLoadListener {

    /**
     * Held so the callback can reach the end-card view's fields after the load finishes.
     */
    final AnythinkNativeEndCardView endCardView;

    AnythinkNativeEndCardView$11(final AnythinkNativeEndCardView endCardView) {
        this.endCardView = endCardView;
    }

    @Override
    public final void onFailedLoad(String msg1, String msg2) {
    }

    @Override
    public final void onSuccessLoad(final Bitmap resp, final String error) {
        if (resp != null) {
            // Null or recycled bitmaps are ignored, since drawing a recycled bitmap throws.
            if (!resp.isRecycled()) {
                try {
                    if (endCardView.endCardImageView != null) {
                        // When the flag is set, the background is cleared so only the bitmap
                        // shows.
                        if (endCardView.removeImageBackground) {
                            endCardView.endCardImageView.setBackgroundDrawable(null);
                        }
                        endCardView.endCardImageView.setImageBitmap(resp);
                    }
                    // Runs even when the image view is null, passing the same bitmap on.
                    com.anythink.expressad.video.module.AnythinkNativeEndCardView.access$48600(endCardView, resp);
                } catch (Throwable e) {
                    // Hide the image area when the loaded bitmap cannot be shown
                    if (endCardView.imageLayout != null) {
                        endCardView.imageLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


}

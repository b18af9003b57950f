/*
 * Chooses CameraX output sizes. selectPreviewSize sets the ratio first and the resolution second,
 * with the long-side target taken from PreviewSizeConfig. selectPictureSize reads the preview size
 * back from CamParam and keeps only the sizes PictureSizeChecker admits for memory. When that
 * preview size is zero, it makes no ratio match and returns the largest admitted size.
 */
package com.lanrovo.camerabase.camerax;

import android.content.Context;
import android.util.Size;

import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.util.PictureSizeChecker;
import com.lanrovo.camerabase.util.PreviewSizeConfig;

import java.util.List;

public final class PictureSizeSelector {
    private PictureSizeSelector() {
    }

    /**
     * The preview size whose ratio (long/short) is closest to the screen's, and among those the one
     * whose long side is closest to the target for the session.
     */
    public static Size selectPreviewSize(CamParam param, List<Size> sizes, float ratioScreen) {
        // Passing false means the smooth-preview target is never used here; only the session type
        // decides.
        int target = PreviewSizeConfig.getInstance().getTargetSize(param.getSessionType(), false);
        Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestSideDiff = Integer.MAX_VALUE;
        for (Size s : sizes) {
            int lo = Math.min(s.getWidth(), s.getHeight());
            // A zero side would divide by zero in the ratio.
            if (lo == 0) {
                continue;
            }
            int hi = Math.max(s.getWidth(), s.getHeight());
            double ratioDiff = Math.abs(hi / (double) lo - ratioScreen);
            int sideDiff = Math.abs(hi - target);
            // Ratios within 0.01 count as a tie, which the long side settles. Example: screen 2.0,
            // target 1920; 1920x1080 (diff 0.22) loses to 1440x720 (diff 0).
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && sideDiff < bestSideDiff)) {
                best = s;
                bestRatioDiff = ratioDiff;
                bestSideDiff = sideDiff;
            }
        }
        // Used when the list is empty or every size has a zero side.
        return best != null ? best : new Size(1280, 720);
    }

    /**
     * The largest picture size with the preview's ratio that the device can hold in memory; any
     * supported size when none has that ratio.
     */
    public static Size selectPictureSize(Context context, boolean highQuality, CamParam param, List<Size> sizes,
                                         com.lanrovo.camerabase.base.Size screen) {
        com.lanrovo.camerabase.base.Size preview = param.getSizePreview();
        // A zero preview yields ratio 0, which switches off the ratio match below.
        double ratio = preview.isZero() ? 0
                : Math.max(preview.mWidth, preview.mHeight) / (double) Math.min(preview.mWidth, preview.mHeight);
        Size best = null;
        Size anyBest = null;
        for (Size s : sizes) {
            if (!PictureSizeChecker.getInstance().isSizeSupported(context, s.getWidth(), s.getHeight())) {
                continue;
            }
            // Width times height is computed in long so large sizes cannot overflow int.
            long area = (long) s.getWidth() * s.getHeight();
            if (anyBest == null || area > (long) anyBest.getWidth() * anyBest.getHeight()) {
                anyBest = s;
            }
            double r = Math.max(s.getWidth(), s.getHeight()) / (double) Math.min(s.getWidth(), s.getHeight());
            // The 0.02 tolerance lets near-equal ratios such as 1.333 and 1.3333 match.
            if (ratio > 0 && Math.abs(r - ratio) < 0.02
                    && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                best = s;
            }
        }
        if (best != null) {
            return best;
        }
        // When nothing passes the memory check, the preview's own dimensions are returned.
        return anyBest != null ? anyBest : new Size(preview.mWidth, preview.mHeight);
    }
}

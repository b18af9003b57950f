/*
 * Singleton holding the preview long-side targets. The defaults are 1920 for pictures and 1280 for
 * video and for smooth preview. setTargets replaces all three at once.
 */
package com.lanrovo.camerabase.util;

import com.lanrovo.camerabase.options.SessionType;

/** The preview's long side to aim for: smaller for smooth preview and video. */
public final class PreviewSizeConfig {
    private static final PreviewSizeConfig INSTANCE = new PreviewSizeConfig();

    private int pictureTarget = 1920;
    private int videoTarget = 1280;
    private int smoothTarget = 1280;
    private int previewWidth;
    private int previewHeight;

    private PreviewSizeConfig() {
    }

    public static PreviewSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getTargetSize(SessionType sessionType, boolean smoothPreview) {
        // Smooth preview takes precedence over the session type.
        if (smoothPreview) {
            return smoothTarget;
        }
        // Any session type other than VIDEO, including PICTURE, gets the picture target.
        return sessionType == SessionType.VIDEO ? videoTarget : pictureTarget;
    }

    /**
     * Arguments go in the order picture, video, smooth.
     */
    public void setTargets(int picture, int video, int smooth) {
        pictureTarget = picture;
        videoTarget = video;
        smoothTarget = smooth;
    }

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }
}

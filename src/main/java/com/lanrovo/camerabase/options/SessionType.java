/*
 * Session kind; PreviewSizeConfig aims VIDEO previews at a smaller target.
 */
package com.lanrovo.camerabase.options;

public enum SessionType {
    PICTURE, VIDEO
}

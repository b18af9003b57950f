package com.lanrovo.renderlite.constant;

/** How the content is fitted into the view. */
public enum ScaleType {
    FIT_CENTER, CENTER_CROP, FIT_XY
}

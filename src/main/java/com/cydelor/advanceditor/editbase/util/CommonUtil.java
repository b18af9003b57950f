package com.cydelor.advanceditor.editbase.util;

public final class CommonUtil {
    /** Release build. */
    public static final boolean DEBUG = false;

    private CommonUtil() {
    }
}

package com.cydelor.justshot.template.util;

/** Progress of a template export: it started, then it ended with success or failure and a code. */
public interface ExportCallback {
    default void onExportStart() {
    }

    void onExportComplete(boolean success, int errorCode);
}

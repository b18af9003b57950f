/*
 * Wraps one AlertDialog built up front with the eraser guide; pause hides it so show can bring it
 * back, close dismisses it.
 */
package com.cydelor.advanceditor.photoedit.stamp.course;

import android.app.AlertDialog;
import android.content.Context;

import sweetsnap.lite.snapchat.R;

/** The guide of the stamp eraser. */
public class StampCourseDialog {
    private final AlertDialog dialog;

    public StampCourseDialog(Context context) {
        dialog = new AlertDialog.Builder(context).setMessage(R.string.edt_stamp_eraser_guide).create();
    }

    public void show() {
        dialog.show();
    }

    public void pause() {
        dialog.hide();
    }

    public void close() {
        dialog.dismiss();
    }
}

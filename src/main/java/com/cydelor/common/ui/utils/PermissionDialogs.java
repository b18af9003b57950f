package com.cydelor.common.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Explains a refused permission. Types 1 and 4 are the camera, 2 and 5 storage; 4 and 5 mean the
 * system will not ask again, so the dialog leads to the app's settings page. finishOnCancel closes
 * the screen when the user gives up.
 */
public final class PermissionDialogs {
    private PermissionDialogs() {
    }

    public static AlertDialog showDialog(final Activity activity, int type, final boolean finishOnCancel) {
        boolean camera = type == 1 || type == 4;
        final boolean toSettings = type == 4 || type == 5;
        String what = camera ? "the camera" : "your photos";
        String message = "This needs access to " + what + "."
                + (toSettings ? " Allow it in the app's settings." : " Please allow it when asked.");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(toSettings ? "Settings" : "OK", (d, w) -> {
                    if (toSettings) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (finishOnCancel) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}

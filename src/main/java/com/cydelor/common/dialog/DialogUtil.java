package com.cydelor.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Plain dialogs of the app. */
public final class DialogUtil {
    private DialogUtil() {
    }

    /**
     * A message with OK and Cancel. The listeners get the button that was pressed; they dismiss the
     * dialog themselves, as the callers do.
     */
    public static Dialog createConfirmDialog(Context context, String message,
                                             final View.OnClickListener onConfirm,
                                             final View.OnClickListener onCancel) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                final View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                final View cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                ok.setOnClickListener(onConfirm);
                cancel.setOnClickListener(onCancel);
            }
        });
        return dialog;
    }
}

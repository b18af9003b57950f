package com.cydelor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import sweetsnap.lite.snapchat.R;

/** Dialogs built from the common dialog layouts. */
public class DialogFactory {

    /**
     * A message with confirm and cancel. Each button runs its listener (when given) and closes the
     * dialog. The dialog is returned unshown.
     */
    public static Dialog createChoiceDialog(Context context, String content,
                                            View.OnClickListener okListener, View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.commonui_AlterDialog);
        dialog.setContentView(R.layout.dialog_common);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(content);
        dialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onClick(v);
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dialog.dismiss();
        });
        return dialog;
    }
}

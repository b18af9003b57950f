/*
 * Builds a confirm-or-cancel dialog in code: a white padded column holding a message and a
 * right-aligned row of two text buttons. When a listener is set, both buttons report only to it
 * and leave closing the dialog to it. Without a listener, either button just dismisses the dialog.
 */
package com.cydelor.fx.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import sweetsnap.lite.snapchat.R;

/**
 * Asks whether to leave the effect preview and drop the recording. The layout turns sideways with
 * a landscape (not vertical) recording.
 */
public class ExitDialog extends Dialog {
    /** The user's answer. */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    private DialogListener listener;

    private ExitDialog(Activity activity, boolean vertical) {
        super(activity, R.style.AlterDialog);
        // Converts 16 dp to pixels. At density 2.0 this gives 32 px, used for the outer padding
        // and the gap above the buttons.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        // When vertical is false, the whole content is turned a quarter turn so it reads upright
        // on a sideways screen.
        if (!vertical) {
            root.setRotation(90f);
        }

        TextView message = new TextView(activity);
        message.setId(R.id.alter_dialog_main_text);
        message.setText(R.string.fx_exit_message);
        message.setTextColor(Color.parseColor("#FF212121"));
        message.setTextSize(16);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad, 0, 0);
        TextView cancel = button(activity, R.id.alter_dialog_cancel, R.string.dialog_cancel, pad);
        // The listener is read at click time, so setDialogListener takes effect even after the
        // dialog is shown.
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            } else {
                dismiss();
            }
        });
        TextView confirm = button(activity, R.id.alter_dialog_confirm, R.string.dialog_confirm, pad);
        confirm.setTextColor(Color.parseColor("#FF8C42FF"));
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            } else {
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap outside does not close the dialog, so the answer comes from the buttons.
        setCanceledOnTouchOutside(false);
    }

    public static ExitDialog create(Activity activity, boolean vertical) {
        return new ExitDialog(activity, vertical);
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    private static TextView button(Activity activity, int id, int text, int pad) {
        TextView view = new TextView(activity);
        view.setId(id);
        view.setText(text);
        view.setTextColor(Color.parseColor("#FF616161"));
        // Vertical padding is half the horizontal: 16 px against 32 px at density 2.0.
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }
}

/*
 * Builds a two-button alert dialog from the dialog_alter_base_new layout. buildDialog fills in the
 * title, message and two buttons, hides the title or a button when its text is null or empty, and
 * attaches the given click listeners. createDialog fixes the commonui_AlterDialog style, and
 * createDefaultDialog adds resource strings for the buttons and leaves the title out.
 */
package com.cydelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.cydelor.common.ui.R;

public class DialogUtils {
    /**
     * lift runs on the confirm button and right on the cancel button; a click does nothing else
     * here, so closing the dialog is left to those listeners or the caller.
     */
    public static Dialog buildDialog(Context context, @StyleRes int style, String title, String message, String confirmText, String cancelText,
                                     final View.OnClickListener lift, final View.OnClickListener right) {
        final Dialog dialog = new Dialog(context, style);
        dialog.setContentView(R.layout.dialog_alter_base_new);
        // Only outside touches are blocked; the back key can still cancel the dialog, since
        // setCancelable is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        final TextView titleTv = dialog.findViewById(R.id.alter_dialog_title);
        final TextView confirmTv = dialog.findViewById(R.id.alter_dialog_confirm);
        final TextView cancelTv = dialog.findViewById(R.id.alter_dialog_cancel);
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        final int bt = Build.VERSION.SDK_INT;
        // Ripple drawables need API 21, so older devices get a selector background instead.
        if (bt >= Build.VERSION_CODES.LOLLIPOP) {
            confirmTv.setBackgroundResource(R.drawable.commonui_ripple_bg);
            cancelTv.setBackgroundResource(R.drawable.commonui_ripple_bg);
        } else {
            confirmTv.setBackgroundResource(R.drawable.commonui_dialog_text_black_selector);
            cancelTv.setBackgroundResource(R.drawable.commonui_dialog_text_black_selector);
        }

        if (TextUtils.isEmpty(confirmText)) {
            confirmTv.setVisibility(View.GONE);
        } else {
            confirmTv.setVisibility(View.VISIBLE);
            confirmTv.setText(confirmText);
        }

        if (TextUtils.isEmpty(cancelText)) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setVisibility(View.VISIBLE);
            cancelTv.setText(cancelText);
        }
        confirmTv.setOnClickListener(lift);
        cancelTv.setOnClickListener(right);

        final TextView detailTv = ((TextView) dialog.findViewById(R.id.alter_dialog_main_text));
        // Unlike the title and buttons, the message view is never hidden, even for empty text.
        detailTv.setText(message);
        return dialog;
    }

    public static Dialog createDefaultDialog(final Context context, final String message, final View
            .OnClickListener positiveBtnListener, final View.OnClickListener negativeBtnListener) {
        final Resources res = context.getResources();
        // A null title makes buildDialog hide the title view.
        final String title = null;
        final String positiveString = res.getString(R.string.dialog_confirm);
        final String negativeString = res.getString(R.string.dialog_cancel);
        return createDialog(context, title, message, positiveString, negativeString, positiveBtnListener, negativeBtnListener);
    }

    public static Dialog createDialog(Context context, String title, String message, final String
            positiveText, String negativeText, final View.OnClickListener postiveClickListener,
                                       final View.OnClickListener negativeClickListener) {
        return buildDialog(context, R.style.commonui_AlterDialog, title, message, positiveText, negativeText, postiveClickListener, negativeClickListener);
    }
}

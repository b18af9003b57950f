/*
 * Builds its whole view in code: a padded vertical column with a rounded background, holding the
 * message and an OK text below it.
 */
package com.cydelor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.common.utils.DisplayUtils;

import sweetsnap.lite.snapchat.R;

/** Tells the user the device is nearly out of storage; OK closes it. */
public class LowStorageDialog extends Dialog {

    public LowStorageDialog(Context context) {
        super(context, R.style.commonui_AlterDialog);
        // Sixteen dp in pixels, used both for the column's padding and for the gap above OK.
        int pad = DisplayUtils.dpToPx(context, 16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.common_dialog_bg_round);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(context);
        message.setText(R.string.common_low_storage);
        // The Resources.getColor overload that takes a theme needs API 23 or later.
        message.setTextColor(context.getResources().getColor(R.color.common_dialog_text, context.getTheme()));
        root.addView(message);

        TextView ok = new TextView(context);
        ok.setId(R.id.common_low_storage_ok);
        ok.setText(R.string.common_ok);
        ok.setGravity(Gravity.END);
        ok.setPadding(0, pad, 0, 0);
        ok.setTextColor(context.getResources().getColor(R.color.common_accent, context.getTheme()));
        // The only action is closing the dialog.
        ok.setOnClickListener(v -> dismiss());
        // A full-width OK view is needed for Gravity.END to push its text to the column's right
        // edge.
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}

/*
 * A themed dialog whose layout is built in code: a title, a body text and a confirm button stacked
 * in a centred vertical column on a rounded white background. The constructor hooks the show and
 * cancel events, and onCreate wires the button, so the listener hears of showing, confirming and
 * cancelling. The listener may be null, in which case the dialog still shows and closes but tells
 * no one.
 */
package com.cydelor.challenge.moneytree;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;

/**
 * The money tree's how-to: tells the listener when it shows, when the user confirms it (which
 * closes it) and when it is cancelled with back or a tap outside.
 */
public class MoneyTreeGuideDialog extends Dialog {
    public interface GuideDialogListener {
        void onGuideShown();

        void onGuideConfirmed();

        void onCancel();
    }

    /**
     * Optional; every use checks it for null first.
     */
    private final GuideDialogListener listener;

    public MoneyTreeGuideDialog(Context context, GuideDialogListener listener) {
        super(context, R.style.Theme_dialog);
        this.listener = listener;
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (MoneyTreeGuideDialog.this.listener != null) {
                    MoneyTreeGuideDialog.this.listener.onGuideShown();
                }
            }
        });
        // Only a cancel, such as back or a tap outside, reaches this. The confirm button uses
        // dismiss(), which does not count as a cancel, so a confirm never also reports onCancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (MoneyTreeGuideDialog.this.listener != null) {
                    MoneyTreeGuideDialog.this.listener.onCancel();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16dp in pixels from the screen density, truncated: at density 2.75 it is 44 px. It is
        // used for the outer padding and for the gap above and below the body.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.drawable.background_white_round_corner_20dp);
        TextView title = new TextView(context);
        title.setText(R.string.sc_money_tree_guide_title);
        title.setTextSize(18);
        title.setTextColor(0xFF212121);
        root.addView(title);
        TextView content = new TextView(context);
        content.setText(R.string.sc_money_tree_guide_content);
        content.setPadding(0, pad, 0, pad);
        content.setTextColor(0xFF424242);
        root.addView(content);
        Button confirm = new Button(context);
        // A fixed id lets the button be found by R.id.btn_money_tree_guide_confirm even though the
        // layout is built in code.
        confirm.setId(R.id.btn_money_tree_guide_confirm);
        confirm.setText(R.string.sc_money_tree_guide_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and only then does the listener hear of the confirm.
                dismiss();
                if (listener != null) {
                    listener.onGuideConfirmed();
                }
            }
        });
        root.addView(confirm);
        setContentView(root);
    }
}

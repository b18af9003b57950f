/*
 * A themed dialog whose layout is built in code: a title, a body text and a button in a centred
 * column on a rounded white background. Back, a tap outside or the button closes it, and no one is
 * told when it closes.
 */
package com.cydelor.challenge.playland;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;

/** First-visit guide of the playland: what Wink and Ring are; the button closes it. */
public class WelcomeDialog extends Dialog {

    public WelcomeDialog(Context context) {
        super(context, R.style.Theme_dialog);
        // Lets a tap outside the card close the dialog, in addition to the button.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16dp in pixels from the screen density: at density 3.0 it is 48 px. It is used for the
        // outer padding and for the space above and below the body.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.drawable.background_white_round_corner_20dp);
        TextView title = new TextView(context);
        title.setText(R.string.sc_playland_welcome_title);
        title.setTextSize(18);
        root.addView(title);
        TextView content = new TextView(context);
        content.setText(R.string.sc_playland_welcome_content);
        content.setPadding(0, pad, 0, pad);
        root.addView(content);
        Button ok = new Button(context);
        ok.setText(R.string.sc_playland_welcome_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; there is no listener to tell.
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}

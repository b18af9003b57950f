/*
 * Full-screen overlay that shows a fixed layout filling the whole window over a 0.8 dim. It closes
 * on the first touch that no child view consumes. It inherits the immersive fullscreen setup from
 * its parent.
 */
package com.cydelor.challenge.widget.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cydelor.challenge.R;

public class LongClickVoiceCallDialog extends FullscreenDialog {

    public LongClickVoiceCallDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_chat_body_long_click_and_voice_call);
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.dimAmount = 0.8f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent only receives touches no view handled, so taps on interactive
        // children do not close it; dismiss runs before the default handling.
        dismiss();
        return super.onTouchEvent(event);
    }
}

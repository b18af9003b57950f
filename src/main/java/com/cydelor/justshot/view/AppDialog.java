package com.cydelor.justshot.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** A dialog that is only shown while its activity is still alive. */
public class AppDialog extends Dialog {

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private boolean hostAlive() {
        Context c = getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || (!((Activity) c).isFinishing() && !((Activity) c).isDestroyed());
    }

    /** Runs the listener when the content's confirm view (id common_dialog_confirm) is tapped. */
    public void setOnConfirmClickListener(android.view.View.OnClickListener listener) {
        android.view.View confirm = findViewById(sweetsnap.lite.snapchat.R.id.common_dialog_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(listener);
        }
    }

    @Override
    public void show() {
        if (hostAlive()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}

/*
 * Full-screen, non-cancelable dialog that hosts a CleanView and plays its progress animation.
 * startClean samples the shared CleanManager progress before and after a refresh, animates between
 * the two values and then shows the dialog. When the view reports that its animation finished, the
 * dialog dismisses itself, and the dismiss listener passes that on once to the external finish
 * listener.
 */
package com.cydelor.plugin.clean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.cydelor.plugin.R;
import com.cydelor.plugin.clean.view.CleanView;

public class CleanDialog extends Dialog {
    private CleanView cleanView;
    private CleanView.OnFinishListener finishListener;

    public CleanDialog(Context context) {
        this(context, R.style.CleanView_Fullscreen);
    }

    public CleanDialog(Context context, int theme) {
        super(context, theme);
        cleanView = new CleanView(context);
        // Runs before setContentView; the listener set here re-applies hiding whenever the system
        // brings the bars back.
        hideSystemUi();
        this.setContentView(cleanView);
        // The back key cannot close the dialog, so it ends only through the view's finish callback
        // or an outside dismiss such as CleanManager.pause.
        this.setCancelable(false);
        setUpListeners();
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-applies one of two fixed flag sets, chosen by whether the device runs API 19
                // or newer, each time system UI visibility changes.
                int uiOptions = Build.VERSION.SDK_INT >= 19 ? 4866 : 771;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    public void setFinishListener(CleanView.OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void startClean() {
        // Order matters: refresh changes progress, so the read before it gives the animation's
        // start value and the read after gives its end value.
        int startProgress = CleanManager.getInstance().getProgress();
        CleanManager.getInstance().refresh(getContext());
        int endProgress = CleanManager.getInstance().getProgress();
        cleanView.startProgressAnimation(startProgress, endProgress);
        show();
    }


    private void setUpListeners() {
        // Transparent window background so only CleanView draws.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cleanView.setListener(new CleanView.OnFinishListener() {

            @Override
            public void onFinish() {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared after the first call so a second dismiss does not notify again.
                if (finishListener != null) {
                    finishListener.onFinish();
                    finishListener = null;
                }
            }
        });
    }

}

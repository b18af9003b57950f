/*
 * Shows a loading dialog that can't be dismissed, with its content optionally turned 270 degrees
 * to match a landscape screen.
 */
package com.cydelor.fx.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.cydelor.fx.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadingDialog create(Activity activity) {
        return new LoadingDialog(activity, R.style.Theme_FxDialog);
    }

    /**
     * Orientation 0 is landscape: the content is turned by 270 degrees like the capture screen.
     */
    public static LoadingDialog create(Activity activity, int orientation) {
        LoadingDialog dialog = create(activity);
        // The rotation is only read in onCreate, so it has to be set before the dialog is first
        // shown.
        dialog.rotation = orientation == 0 ? 270 : 0;
        return dialog;
    }

    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fx_loading);
        findViewById(R.id.fx_loading_content).setRotation(rotation);
        // This and the empty onBackPressed mean neither an outside touch nor the back key closes
        // the dialog; only code can dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {}
}

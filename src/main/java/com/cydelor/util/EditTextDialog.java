/*
 * Shows a text-entry dialog pre-filled with a given string and hands the typed text to a listener
 * when the dialog's confirm button is clicked. The constructor builds the dialog once, so
 * showDialog and dismissDialog only toggle that single instance. When the dialog appears, the edit
 * field takes focus and the soft keyboard is toggled through the activity. The activity is held by
 * a weak reference so the helper does not keep it alive.
 */
package com.cydelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cydelor.justshot.view.AppDialog;

import java.lang.ref.WeakReference;

import sweetsnap.lite.snapchat.R;

public class EditTextDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private EditText editText;
    private AppDialog dialog;
    /**
     * Weak reference, so every later use must check get() for null.
     */
    private WeakReference<Activity> activityRef;
    private OnTextConfirmListener listener;

    public EditTextDialog(Activity activity, String defaultText, OnTextConfirmListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        setupDialog(defaultText);
    }

    /**
     * Reads the field at click time, so edits made after construction are included. When no
     * listener was given, the click does nothing here.
     */
    private void initConfirmButton() {
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = editText.getText();
                String text = editable.toString();
                if (listener != null) {
                    listener.onTextConfirmed(text);
                }
            }
        });
    }

    private void setupDialog(String defaultText) {
        dialog = new AppDialog(activityRef.get(), R.style.dialog);
        dialog.setContentView(R.layout.layout_dialog_edit);
        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(true);

        editText = dialog.findViewById(R.id.dialog_edit);
        editText.setText(defaultText);
        // Places the cursor after the default text, so typing appends to it.
        editText.setSelection(editText.length());

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animator);
        // Removing the decor view's padding lets the content layout reach the window edges. The
        // attributes are then re-applied to the window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(window.getAttributes());

        // Focus and the keyboard are requested only once the dialog is on screen, because before
        // that its window cannot take input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editText.requestFocus();
                showSoftInput();
            }
        });

        initConfirmButton();
    }

    /**
     * Returns quietly if the activity has been collected. toggleSoftInput flips the keyboard
     * state, using SHOW_FORCED for showing and HIDE_NOT_ALWAYS for hiding.
     */
    private void showSoftInput() {
        if (activityRef != null) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                final InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Guards against a null dialog and against showing it twice.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Any view that uses this object as its click listener dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        dismissDialog();
    }

    /**
     * Dismissal needs no extra handling here. The dialog stays built and can be shown again with
     * showDialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    // Interface for handling the text confirmation.
    public interface OnTextConfirmListener {
        void onTextConfirmed(String text);
    }
}

/*
 * Builds and shows the app's custom dialogs, all in the Theme_dialog style: a confirm dialog
 * returned unshown, a settings prompt that opens this app's details page, a single-button
 * permission prompt, a single-button alert, and a choice dialog from DialogFactory. Each builder
 * inflates a layout, picks button backgrounds by SDK level and wires click listeners that dismiss
 * the dialog. The three show methods that take an Activity make the dialog non-cancelable, so only
 * its buttons close it. They also check isFinishing before show, so no dialog opens for an
 * activity that is going away.
 */
package com.cydelor.resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.ui.dialog.DialogFactory;

import sweetsnap.lite.snapchat.R;

public class DialogUtils {


    /**
     * Targets this app's details page in system settings. API 9 and later use
     * ACTION_APPLICATION_DETAILS_SETTINGS with a package URI; older levels use the explicit
     * settings component with the package name as an extra. The intent starts only if
     * resolveActivity finds a handler, so on a device without one nothing happens.
     */
    private static void openAppSettings(Activity context) {
        Intent i = new Intent();
        // NEW_TASK lets the settings screen open in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            i.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        if (context.getPackageManager().resolveActivity(i,
                PackageManager.MATCH_ALL) != null) {
            context.startActivity(i);
        }
    }

    /**
     * Fills the message and confirm label from string resources and returns the dialog without
     * showing it or adding listeners; the caller does both. The cancel button keeps the layout's
     * own text.
     */
    public static Dialog createConfirmDialog(Activity activity, @StringRes int contentRes,
            @StringRes int confirmRes) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_common);
        ((TextView) (dialog.findViewById(R.id.alter_dialog_main_text))).setText(contentRes);
        ((TextView) (dialog.findViewById(R.id.back_dialog_confirm))).setText(confirmRes);
        // Ripple drawables need API 21, so older devices fall back to a state-list selector.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        return dialog;
    }

    public static void showSettingsDialog(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCancelable(false);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        TextView confirm = dialog.findViewById(R.id.back_dialog_confirm);
        TextView cancel = dialog.findViewById(R.id.back_dialog_cancel);

        // The confirm button must sit in a RelativeLayout in dialog_back or this cast throws
        // ClassCastException. Its width is then fixed at 120 dp, converted to pixels by
        // DisplayUtils.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) confirm.getLayoutParams();
        params.width = DisplayUtils.dpToPx(activity, 120f);
        confirm.setLayoutParams(params);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        confirm.setText(activity.getString(R.string.setting));
        cancel.setText(activity.getString(R.string.cancel));
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings are opened before dismissing, so the dialog still closes when no
                // settings activity resolves.
                openAppSettings(activity);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Single-button prompt: the cancel button is hidden, and confirm asks PermissionUtils for the
     * one permission, wrapped in an array with requestCode, before dismissing.
     */
    public static void showPermissionDialog(final Activity activity, final String permission, final int requestCode, String message) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.back_dialog_cancel).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        TextView confirm = dialog.findViewById(R.id.back_dialog_confirm);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) confirm.getLayoutParams();
        params.width = DisplayUtils.dpToPx(activity, 120f);
        confirm.setLayoutParams(params);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        confirm.setText(activity.getString(R.string.dialog_confirm));
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionUtils.requestPermissions(activity, new String[]{permission}, requestCode);
                dialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Uses alert_common_dialog with its cancel button hidden. Confirm dismisses first and then, if
     * a listener was given, calls it with this dialog and BUTTON_POSITIVE.
     */
    public static void showAlertDialog(final Activity activity, String message,
            final DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.alert_common_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.back_dialog_cancel).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        TextView confirm = dialog.findViewById(R.id.back_dialog_confirm);

        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        confirm.setText(activity.getString(R.string.request_permission_ok));
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Construction is delegated to DialogFactory.createChoiceDialog. The dialog is returned even
     * if show threw, in which case the exception is only printed. There is no isFinishing check,
     * since only a Context is given.
     */
    public static Dialog showDialog(Context context, String content,
            OnClickListener okOnclickListener, OnClickListener cancelOnclickListener) {
        final Dialog dialog = DialogFactory.createChoiceDialog(context, content, okOnclickListener,
                cancelOnclickListener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}

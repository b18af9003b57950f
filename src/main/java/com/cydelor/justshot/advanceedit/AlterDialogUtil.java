/*
 * Builds and shows a modal dialog from one fixed layout with a title, a message and up to two
 * buttons, hiding the title or either button whenever its text is empty. Every public method ends
 * up in showStyledAlterDialog. showAlterDialog supplies the default style, and showConfirmDialog
 * and showLabeledDialog drop the title and supply button labels. Button listeners are attached
 * exactly as given and nothing here dismisses on click, so callers keep the returned Dialog to
 * close it.
 */
package com.cydelor.justshot.advanceedit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import sweetsnap.lite.snapchat.R;

public class AlterDialogUtil {

	public static Dialog showAlterDialog(Context context, String title, String message, String sureText, String cancelText, View.OnClickListener sureCli, View.OnClickListener cancelCli) {
		return showStyledAlterDialog(context, R.style.AlterDialog, title, message, sureText, cancelText, sureCli, cancelCli);
	}

	/**
	 * Returns the dialog whether or not show() succeeded, so callers get a non-null Dialog in both
	 * cases.
	 */
	public static Dialog showStyledAlterDialog(Context context, int style, String title, String message, String sureText, String cancelText, View.OnClickListener sureCli, View.OnClickListener cancelCli) {
		final Dialog alterDialog = new Dialog(context, style);
		alterDialog.setContentView(R.layout.adedit_dialog_alter_base_new);
		// Only touches outside the dialog are blocked from cancelling it; the back key can still
		// cancel, since setCancelable is left unchanged.
		alterDialog.setCanceledOnTouchOutside(false);
		TextView dialogTitle = alterDialog.findViewById(R.id.alter_dialog_title);
		TextView confirm = alterDialog.findViewById(R.id.alter_dialog_confirm);
		TextView cancel = alterDialog.findViewById(R.id.alter_dialog_cancel);

		// TextUtils.isEmpty treats null and "" alike, and GONE removes the view from layout
		// instead of leaving a blank row. For example, showConfirmDialog passes a null title, so
		// its dialog has no title row.
		if (TextUtils.isEmpty(title))
			dialogTitle.setVisibility(View.GONE);
		else {
			dialogTitle.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
		}

		// Ripple drawables need API 21, so older devices get a plain selector background instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			confirm.setBackgroundResource(R.drawable.ripple_bg);
			cancel.setBackgroundResource(R.drawable.ripple_bg);
		} else {
			confirm.setBackgroundResource(R.drawable.dialog_text_black_selector);
			cancel.setBackgroundResource(R.drawable.dialog_text_black_selector);
		}

		// Each button follows the same rule, so an empty cancelText gives a single-button dialog.
		if (TextUtils.isEmpty(sureText)) {
			confirm.setVisibility(View.GONE);
		} else {
			confirm.setVisibility(View.VISIBLE);
			confirm.setText(sureText);
		}

		if (TextUtils.isEmpty(cancelText)) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			cancel.setText(cancelText);
		}

		// Listeners receive the clicked View, not the dialog, so a listener that should close it
		// must use the returned Dialog.
		confirm.setOnClickListener(sureCli);
		cancel.setOnClickListener(cancelCli);

		TextView mainText = alterDialog.findViewById(R.id.alter_dialog_main_text);

		mainText.setText(message);
		try {
			alterDialog.show();
		} catch (Exception e) {
		}

		return alterDialog;
	}

	/**
	 * Labels are read from the context's resources on each call, so they follow the current
	 * locale.
	 */
	public static Dialog showConfirmDialog(Context context, String message, View.OnClickListener yesCli, View.OnClickListener noCli) {
		final Resources r = context.getResources();
		return showAlterDialog(context, null, message, r.getString(R.string.dialog_confirm),
				r.getString(R.string.dialog_cancel), yesCli, noCli);
	}
	/**
	 * Works like showConfirmDialog but with caller labels, and either label may be empty to drop
	 * that button.
	 */
	public static Dialog showLabeledDialog(Context context, String message, String sureText, String cancelText, View.OnClickListener sureClick, View.OnClickListener cancelClick) {
		return showAlterDialog(context, null, message, sureText, cancelText, sureClick, cancelClick);
	}

}

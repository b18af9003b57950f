/*
 * Report dialog offering three mutually exclusive reasons, the third with a free-text detail
 * field. Option rows and their check images share one index order: reportType 1, 2 and 3 map to
 * check-box indices 0, 1 and 2, and each option's click handler sets both together. The detail
 * field is focusable only while the third option is chosen, and tapping it selects that option. On
 * confirm, an empty detail for type 3 gets a toast and the dialog stays open; otherwise the
 * listener gets the type and text and the dialog dismisses.
 */
package com.cydelor.challenge.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends Dialog {

    /**
     * reportReason is null for types 1 and 2 and the non-empty detail text for type 3.
     */
    public interface OnReportListener {
        void onReport(View v, int reportType, String reportReason);
    }

    /**
     * Filled in bindViews in option order; selectOption relies on that order.
     */
    private List<ImageView> checkBoxes = new ArrayList<>();
    private View illegalPictureOption;
    private View badPictureOption;
    private View otherOption;
    private EditText detailInput;
    private TextView confirmButton;
    private TextView cancelButton;

    private OnReportListener listener;

    /**
     * Starts at 1 to match the first check box, which bindViews marks selected.
     */
    private int reportType = 1;

    public ReportDialog(Context context) {
        this(context, R.style.Theme_chat_dialog);
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
        View layoutView = View.inflate(context, R.layout.sc_layout_report_dialog, null);
        // A clickable root consumes taps on its blank areas, so they do not fall through to the
        // dialog's own touch handling.
        layoutView.setClickable(true);
        setContentView(layoutView);
        // Views must be bound before setListeners, which dereferences them.
        bindViews();
        setListeners();
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Fixed 40dp padding on each side, the same inset the base dialog uses by default.
            getWindow().getDecorView().setPadding(DisplayUtils.dp2px(getContext(), 40.0F), 0, DisplayUtils.dp2px(getContext(), 40.0F), 0);
            getWindow().setAttributes(params);
        }
    }

    /**
     * Marks only the check box at index and clears the others; an index outside 0..2 clears all.
     * Example: selectOption(1) leaves only the second box selected.
     */
    private void selectOption(int index) {
        for (int i = 0, size = checkBoxes.size(); i < size; i++) {
            checkBoxes.get(i).setSelected(i == index);
        }
    }

    private void bindViews() {
        illegalPictureOption = findViewById(R.id.tv_report_illegal_picture);
        ImageView cb1 = findViewById(R.id.cb_report_illegal_picture);
        badPictureOption = findViewById(R.id.tv_report_bad_picture);
        ImageView cb2 = findViewById(R.id.cb_report_bad_picture);
        otherOption = findViewById(R.id.tv_report_other);
        ImageView cb3 = findViewById(R.id.cb_report_other);
        detailInput = findViewById(R.id.edt_other_detail);
        confirmButton = findViewById(R.id.sc_dialog_confirm);
        cancelButton = findViewById(R.id.sc_dialog_cancel);

        checkBoxes.add(cb1);
        checkBoxes.add(cb2);
        checkBoxes.add(cb3);

        // The initial visual state must agree with reportType = 1.
        cb1.setSelected(true);
    }

    private void setListeners() {
        illegalPictureOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportType = 1;
                // Clearing focus and turning focusability off keeps the detail field from holding
                // focus or taking input while a non-text option is chosen.
                detailInput.clearFocus();
                detailInput.setFocusable(false);
                selectOption(0);
            }
        });
        badPictureOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportType = 2;
                detailInput.clearFocus();
                detailInput.setFocusable(false);
                selectOption(1);
            }
        });
        otherOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportType = 3;
                // Both focus flags are restored before requestFocus, which would not take effect
                // on an unfocusable view.
                detailInput.setFocusable(true);
                detailInput.setFocusableInTouchMode(true);
                detailInput.requestFocus();
                selectOption(2);
            }
        });
        detailInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While unfocusable, a tap on the field reaches this click listener, so routing it
                // through the third option makes the field editable and selects that option in one
                // step.
                otherOption.performClick();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null unless the third option is chosen.
                String reportReason = null;
                if (reportType == 3) {
                    reportReason = detailInput.getText().toString();
                    // An empty detail blocks submission: the toast shows, nothing is sent and the
                    // dialog stays open.
                    if (TextUtils.isEmpty(reportReason)) {
                        ToastUtils.showShortToast(getContext(), R.string.toast_report_fail_msg);
                        return;
                    }
                }

                if (listener != null) {
                    listener.onReport(view, reportType, reportReason);
                }
                // dismiss rather than cancel, so a registered cancel listener fires only from the
                // cancel button.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * May be null, in which case confirm just dismisses.
     */
    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }
}

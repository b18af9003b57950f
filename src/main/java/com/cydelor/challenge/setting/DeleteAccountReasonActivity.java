/*
 * Collects the user's reason for deleting the account, then walks them through a chain of dialogs
 * before sending the delete request to the server. The reason list is rendered as rows in which
 * preset rows act as single-select toggles and the last row is a free-text box. The submit
 * button's colour reflects whether a preset is selected or text has been typed. Submitting maps
 * the selected index to an offer dialog (help, feedback, settings or an other-app picker) and
 * stores its kind in dialogKind for the dialog's second button. Accepting deletion leads to a risk
 * dialog and then a final confirmation that calls deleteAccount, while declining, picking an app
 * or returning from help or feedback opens the match screen and finishes this activity.
 */
package com.cydelor.challenge.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.widget.ObservableScrollView;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeleteAccountReasonActivity extends BaseActivity {
    /**
     * Created in initViews and shown only while a delete request is in flight; onDestroy cancels
     * it and sets it to null, which is why deleteAccount and onAfter check for null.
     */
    private Dialog loadingDialog;

    private ImageView backButton;
    private ObservableScrollView containerScroll;
    /**
     * The position of each entry is the reason index that onSubmitClicked switches on, so
     * reordering this array changes which dialog each reason opens. The last entry becomes the
     * free-text reason.
     */
    private int[] reasonTextIds = new int[] {
            R.string.sc_text_setting_delete_account_how_to_use, R.string.sc_text_setting_delete_account_no_one, R.string.sc_text_setting_delete_account_not_getting,
            R.string.sc_text_setting_delete_account_crashes, R.string.sc_text_setting_delete_account_no_feature, R.string.sc_text_setting_delete_account_matches_gone,
            R.string.sc_text_setting_delete_account_message_gone, R.string.sc_text_setting_delete_account_met_lover, R.string.sc_text_setting_delete_account_dont_like,
            R.string.sc_text_setting_delete_account_prefer_other, R.string.sc_text_setting_delete_account_dont_want_shown, R.string.sc_text_setting_delete_account_others};

    /**
     * Indexed by PreferOtherAppItem.index; submitPreferOtherApp reads the chosen app's text back
     * from this array by that index.
     */
    private int[] preferOtherTextIds = new int[]{
            R.string.sc_text_setting_delete_account_prefer_other_tinder, R.string.sc_text_setting_delete_account_prefer_other_hot_or_not, R.string.sc_text_setting_delete_account_prefer_other_bumble,
            R.string.sc_text_setting_delete_account_prefer_other_hago, R.string.sc_text_setting_delete_account_prefer_other_live_chat, R.string.sc_text_setting_delete_account_prefer_other_badoo,
            R.string.sc_text_setting_delete_account_prefer_other_okcupid, R.string.sc_text_setting_delete_account_prefer_other_meetme, R.string.sc_text_setting_delete_account_prefer_other_jaumo,
            R.string.sc_text_setting_delete_account_prefer_other_zoosk
    };
    /**
     * Built in onCreate from reasonTextIds. Each item holds its selection flag and, in reason,
     * either its option text while selected or the typed text for the free-text item.
     */
    private List<DeleteAccountReason> reasons;
    private List<PreferOtherAppItem> preferOtherApps;

    private LinearLayout reasonContainer;
    private TextView submitButton;

    /**
     * Sentinel returned by both selected-index lookups when no item is selected.
     */
    private final int noSelectionIndex = -1;
    /**
     * True while the free-text box is empty after trimming. While it is false, preset rows ignore
     * taps, and submitting is allowed even if no preset is selected.
     */
    private boolean noOtherReason = true;

    private UserBaseInfo userInfo;
    /**
     * Set by onSubmitClicked and read later by the action dialog's second button: 0 opens help, 1
     * opens feedback, 2 opens the app picker instead of the action dialog, and 3 opens settings.
     * It starts at -1 before any submit.
     */
    private int dialogKind = -1;
    /**
     * Set 500 ms after the empty free-text box is tapped. The next scroll hides the keyboard and
     * clears the flag, so only one scroll does so.
     */
    private boolean hideKeyboardOnScroll;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Records the launch trace time before the base onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.setting.DeleteAccountReasonActivity");
        reasons = new ArrayList<>();
        // Only the last entry gets withInput set, so exactly one reason is free text. For example,
        // with 12 ids, i == 11 is the input row.
        for (int i = 0; i < reasonTextIds.length; ++i) {
            reasons.add(new DeleteAccountReason(getString(reasonTextIds[i]), i == reasonTextIds.length - 1, i));
        }
        preferOtherApps = new ArrayList<>();
        for (int i = 0; i < preferOtherTextIds.length; ++i) {
            preferOtherApps.add(new PreferOtherAppItem(getString(preferOtherTextIds[i]), i));
        }

        // The lists are filled before the base class is entered, so they already exist if it calls
        // initViews, which renders from them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_delete_account_reason);
    }

    @Override
    protected void initViews() {
        // Hides the title bar's right icon and sets the title; the back button gets its listener
        // in bindListeners.
        loadingDialog = Dialogs.createLoadingDialog(this);
        backButton = findViewById(R.id.iv_title_bar_left);
        TextView titleText = findViewById(R.id.tv_title_bar_center);
        titleText.setText(getString(R.string.sc_text_setting_delete_account));
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        containerScroll = findViewById(R.id.sc_delete_account_container);

        userInfo = UserManager.getInstance().getCurrentUser();

        reasonContainer = findViewById(R.id.ll_delete_reason_item);
        submitButton = findViewById(R.id.tv_delete_reason_submit);

        // Rendering must come first: bindListeners does not touch the rows, but updateSubmitColor
        // and the row handlers rely on reasonContainer already holding one child per reason.
        renderReasons();
        bindListeners();
    }

    /**
     * Rebuilds every row from the model on each call. The row views are recreated, so any
     * view-only state such as focus or text in the free-text box is lost on re-render.
     */
    private void renderReasons() {
        reasonContainer.removeAllViews();
        for (int i = 0; i < reasons.size(); ++i) {
            final DeleteAccountReason reason = reasons.get(i);
            final View reasonView = LayoutInflater.from(this).inflate(R.layout.sc_item_delete_reason, reasonContainer, false);
            // The free-text row has no row click listener, so it can never become selected; its
            // content lives only in reason.reason.
            if (!reason.withInput) {
                reasonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While typed text exists, tapping a preset does nothing, which keeps a
                        // preset and typed text from both counting at once.
                        if (noOtherReason) {
                            selectReason(reason.index);
                            // A full re-render applies the new bold and check states. It only runs
                            // while the free-text box is empty, so no typed text is lost.
                            renderReasons();
                        }
                    }
                });
            }
            TextView reasonText = reasonView.findViewById(R.id.tv_item_reason);
            final ImageView checkIcon = reasonView.findViewById(R.id.iv_item_check);
            final EditText otherReasonEdit = reasonView.findViewById(R.id.edt_item_other_reason);
            // Syncs reason.reason with selection, so only the selected preset carries non-empty
            // text. The free-text row is never selected, so its reason is reset to "" here as
            // well.
            if (reason.selected) {
                reasonText.setTypeface(null, Typeface.BOLD);
                checkIcon.setVisibility(View.VISIBLE);
                reason.reason = reason.option;
            } else {
                reasonText.setTypeface(null, Typeface.NORMAL);
                checkIcon.setVisibility(View.GONE);
                reason.reason = "";
            }

            reasonText.setText(reason.option);
            // Every row has an EditText in its layout; only the free-text row shows it.
            otherReasonEdit.setVisibility(reason.withInput ? View.VISIBLE : View.GONE);
            otherReasonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty box triggers this. Tapping a box that already holds text
                    // leaves the selection state alone.
                    if (otherReasonEdit.getText().toString().isEmpty()) {
                        // Clears every preset in the model and restyles the existing child views
                        // directly instead of calling renderReasons, because a re-render would
                        // replace this EditText and drop the focus requested below.
                        for (int j = 0; j < reasons.size(); ++j) {
                            reasons.get(j).selected = false;
                            reasons.get(j).reason = "";
                            View reasonView = reasonContainer.getChildAt(j);
                            TextView reasonText = reasonView.findViewById(R.id.tv_item_reason);
                            ImageView checkIcon = reasonView.findViewById(R.id.iv_item_check);
                            reasonText.setTypeface(null, Typeface.NORMAL);
                            checkIcon.setVisibility(View.GONE);
                        }
                        // Focus is enabled and requested here rather than assumed. The
                        // keyboard-on-scroll flag is armed after 500 ms, so a scroll within that
                        // first half second leaves the keyboard open.
                        otherReasonEdit.setFocusable(true);
                        otherReasonEdit.setFocusableInTouchMode(true);
                        otherReasonEdit.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideKeyboardOnScroll = true;
                            }
                        }, 500);
                    }
                }
            });
            otherReasonEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Trimmed text becomes this row's reason, and noOtherReason follows it. For
                    // example, typing "  " keeps noOtherReason true, so submitting still shows the
                    // at-least-one toast.
                    reason.reason = editable.toString().trim();
                    noOtherReason = reason.reason.isEmpty();
                    updateSubmitColor();
                }
            });

            reasonContainer.addView(reasonView);
        }
    }

    /**
     * Same single-select, re-render-on-tap pattern as renderReasons, applied to the container
     * passed in by showPreferOtherAppDialog. The listener captures that container so it can redraw
     * itself.
     */
    private void renderPreferOtherApps(final LinearLayout container) {
        container.removeAllViews();
        for (int i = 0; i < preferOtherApps.size(); ++i) {
            final PreferOtherAppItem item = preferOtherApps.get(i);
            final View appItem = LayoutInflater.from(this).inflate(R.layout.sc_item_prefer_other_app, container, false);
            appItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPreferOtherApp(item.index);
                    renderPreferOtherApps(container);
                }
            });
            TextView appNameText = appItem.findViewById(R.id.tv_other_app_name);
            CheckBox checkBox = appItem.findViewById(R.id.check_other_app);
            checkBox.setChecked(item.selected);
            appNameText.setText(item.option);
            container.addView(appItem);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting is refused only when no preset is selected and the free-text box is
                // empty, which is the same condition that greys the button in updateSubmitColor.
                if (getSelectedReasonIndex() == noSelectionIndex && noOtherReason) {
                    ToastUtils.show(DeleteAccountReasonActivity.this, getString(R.string.sc_dialog_setting_delete_account_at_least_one));
                } else {
                    onSubmitClicked();
                }
            }
        });

        containerScroll.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                // Fires on the first scroll after the flag is armed by tapping the free-text box,
                // and then disarms itself.
                if (hideKeyboardOnScroll) {
                    AndroidUtils.hideKeyboard(DeleteAccountReasonActivity.this, getCurrentFocus());
                    hideKeyboardOnScroll = false;
                }
            }
        });

        containerScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch-down on the scroll area hides the keyboard. Returning false lets the
                // scroll view still handle the gesture, so scrolling keeps working.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    containerScroll.performClick();
                    AndroidUtils.hideKeyboard(DeleteAccountReasonActivity.this, getCurrentFocus());
                }
                return false;
            }
        });
    }

    /**
     * Toggles the tapped reason and clears every other one, so at most one preset is selected.
     * Tapping the selected reason again leaves none selected, and the submit colour is refreshed
     * after that.
     */
    private void selectReason(int index) {
        for (int i = 0; i < reasons.size(); ++i) {
            DeleteAccountReason reason = reasons.get(i);
            if (i == index) {
                reason.selected = !reason.selected;
            } else {
                reason.selected = false;
            }
        }
        updateSubmitColor();
    }

    /**
     * Same toggle-and-clear rule as selectReason, but with no colour update, since the picker
     * dialog has no state-dependent button.
     */
    private void selectPreferOtherApp(int index) {
        for (int i = 0; i < preferOtherApps.size(); ++i) {
            PreferOtherAppItem item = preferOtherApps.get(i);
            if (i == index) {
                item.selected = !item.selected;
            } else {
                item.selected = false;
            }
        }
    }

    private void updateSubmitColor() {
        submitButton.setTextColor((getSelectedReasonIndex() == noSelectionIndex && noOtherReason)
                ? getResources().getColor(R.color.text_color_delete_account_submit_unclickable)
                : getResources().getColor(R.color.text_color_delete_account_submit_clickable));
    }

    /**
     * Returns the first selected reason's index; with single selection this is the only one. It
     * returns -1 when nothing is selected, including when only free text was typed.
     */
    private int getSelectedReasonIndex() {
        for (int i = 0; i < reasons.size(); ++i) {
            DeleteAccountReason reason = reasons.get(i);
            if (reason.selected) {
                return reason.index;
            }
        }
        return noSelectionIndex;
    }

    private int getSelectedPreferOtherIndex() {
        for (int i = 0; i < preferOtherApps.size(); ++i) {
            PreferOtherAppItem item = preferOtherApps.get(i);
            if (item.selected) {
                return item.index;
            }
        }
        return noSelectionIndex;
    }

    /**
     * Maps the reason index to the dialog texts and dialogKind. For example, index 3 (crashes)
     * gives the crash texts and kind 1, so the dialog's second button opens feedback. The default
     * branch covers -1, which happens when only free text was typed, and gives the help dialog
     * with kind 0.
     */
    private void onSubmitClicked() {
        String title = "", deleteText = "", otherText = "";
        switch (getSelectedReasonIndex()) {
            case 0:
            case 1:
            case 2:
                title = getString(R.string.sc_dialog_setting_delete_account_help);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_help_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_help_button_help_center);
                dialogKind = 0;
                break;
            case 3:
                title = getString(R.string.sc_dialog_setting_delete_account_crash);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_crash_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_crash_button_feedback);
                dialogKind = 1;
                break;
            case 4:
                title = getString(R.string.sc_dialog_setting_delete_account_feature);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_feature_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_feature_button_feedback);
                dialogKind = 1;
                break;
            case 5:
            case 6:
            case 8:
                title = getString(R.string.sc_dialog_setting_delete_account_problem);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_problem_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_problem_button_feedback);
                dialogKind = 1;
                break;
            case 7:
                title = getString(R.string.sc_dialog_setting_delete_account_love);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_love_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_love_button_share_story);
                dialogKind = 1;
                break;
            // The prefer-other reason sets no texts; it opens the app picker instead of the action
            // dialog.
            case 9:
                dialogKind = 2;
                break;
            case 10:
                title = getString(R.string.sc_dialog_setting_delete_account_setting);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_setting_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_setting_button_settings);
                dialogKind = 3;
                break;
            default:
                title = getString(R.string.sc_dialog_setting_delete_account_help);
                deleteText = getString(R.string.sc_dialog_setting_delete_account_help_button_delete_account);
                otherText = getString(R.string.sc_dialog_setting_delete_account_help_button_help_center);
                dialogKind = 0;
                break;
        }

        if (dialogKind == 2) {
            showPreferOtherAppDialog();
        } else {
            // Guard against any dialog text resolving to an empty string, in which case nothing is
            // shown.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(deleteText) || TextUtils.isEmpty(otherText)) {
                return;
            }
            showActionDialog(title, deleteText, otherText);
        }
    }

    /**
     * The first button always moves on to the risk dialog, whatever dialogKind is. The second
     * button acts on dialogKind as set by onSubmitClicked, and any other value only dismisses the
     * dialog.
     */
    private void showActionDialog(String title, String deleteText, String action) {
        Dialogs.createDeleteAccountDialog(this, title, -1, deleteText, action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                showRiskDialog();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                switch (dialogKind) {
                    case 0:
                        // Help center.
                        ActivityNavigator.startActivityForResult(DeleteAccountReasonActivity.this, HelpActivity.class,
                                new HelpActivity.ActivityBundleInfo(), 0);
                        break;
                    case 1:
                        // Feedback.
                        ActivityNavigator.startActivityForResult(DeleteAccountReasonActivity.this, FeedbackActivity.class, null, 1);
                        break;
                    case 3:
                        // Settings.
                        Intent intent = new Intent(DeleteAccountReasonActivity.this, SettingActivity.class);
                        intent.putExtra("start_setting_from", "start_setting_from_delete_account");
                        startActivity(intent);
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancelable dialog whose app list is drawn by renderPreferOtherApps. Its two buttons differ
     * only in the isSubmit flag passed to submitPreferOtherApp.
     */
    private void showPreferOtherAppDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_prefer_other_app);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout appContainer = dialog.findViewById(R.id.ll_delete_reason_like_other_app);
        renderPreferOtherApps(appContainer);

        dialog.findViewById(R.id.sc_dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPreferOtherApp(false, dialog);
            }
        });

        dialog.findViewById(R.id.sc_dialog_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPreferOtherApp(true, dialog);
            }
        });

        dialog.show();
    }

    /**
     * Both buttons require an app to be picked first; with none picked, a toast is shown and the
     * dialog stays open. The picked app's text is tracked under key_submit or key_delete. Submit
     * then opens the match screen, and delete continues to the risk dialog.
     */
    private void submitPreferOtherApp(boolean isSubmit, Dialog dialog) {
        if (getSelectedPreferOtherIndex() == noSelectionIndex) {
            ToastUtils.show(this, getString(R.string.sc_text_setting_delete_account_prefer_other_at_least_one));
            return;
        }

        // Concatenating with "" turns the CharSequence from getText into a String.
        String preferApp = "" + getText(preferOtherTextIds[getSelectedPreferOtherIndex()]);
        if (!TextUtils.isEmpty(preferApp)) {
            ShareHelper.trackEvent("setting_delete_account_prefer_other_app",
                    isSubmit ? "key_submit" : "key_delete", preferApp);
        }
        dialog.dismiss();
        if (isSubmit) {
            ToastUtils.show(this, getString(R.string.sc_text_setting_delete_account_prefer_other_submitted));
            goToMatch();
        } else {
            showRiskDialog();
        }
    }

    /**
     * The first button moves on to the final confirmation, and the second abandons deletion and
     * goes to the match screen.
     */
    private void showRiskDialog() {
        Dialogs.createDeleteAccountDialog(this, getString(R.string.sc_dialog_setting_delete_account_take_risk),
                R.drawable.sc_image_delete_account_dustbin, getString(R.string.sc_dialog_setting_delete_account_take_risk_button_delete),
                getString(R.string.sc_dialog_setting_delete_account_take_risk_button_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showFinalDeleteDialog();
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        goToMatch();
                    }
                });
    }

    /**
     * Only this dialog's first button actually deletes. It passes deleteAccount the first reason,
     * in list order, that is selected or free text and has non-empty text. Because the free-text
     * row is last, a selected preset comes before typed text. For example, with index 7 selected,
     * the description sent is that option's string.
     */
    private void showFinalDeleteDialog() {
        Dialogs.createDeleteAccountDialog(this, getString(R.string.sc_dialog_setting_delete_account_thanks_for),
                R.drawable.sc_image_delete_account_cry, getString(R.string.sc_dialog_setting_delete_account_if_undone_button_delete),
                getString(R.string.sc_dialog_setting_delete_account_if_undone_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String realReason = "";
                        for (int j = 0; j < reasons.size(); ++j) {
                            DeleteAccountReason reason = reasons.get(j);
                            // The free-text reason is never "selected", so its typed text counts on its own.
                            if ((reason.selected || reason.withInput) && !TextUtils.isEmpty(reason.reason)) {
                                realReason = reason.reason;
                                break;
                            }
                        }
                        deleteAccount(realReason);
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        goToMatch();
                    }
                });
    }

    /**
     * Opens the match screen, tagging the source in an extra, and finishes this activity so back
     * does not return to the reason list.
     */
    private void goToMatch() {
        Intent intent = new Intent(this, MatchActivity.class);
        intent.putExtra("start_match_from", "start_match_from_delete_account");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        goToMatch();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling and then clearing the field makes later request callbacks and deleteAccount
        // calls skip the dialog.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public void deleteAccount(String reason) {
        // Returns without any request when the helper reports being offline, when there is no
        // current user, or after onDestroy has cleared the dialog.
        if (ChatHelper.showNetworkErrorIfOffline(this) || userInfo == null || loadingDialog == null) {
            return;
        }
        loadingDialog.show();

        final HashMap<String, Object> params = new HashMap<>();

        params.put("uid", userInfo.uid);
        params.put("description", reason);
        params.put("mobileBrand", Build.BRAND);
        params.put("mobileType", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("currentAppVersion", AppUtils.getVersionName(this));
        Locale defaultLang = this.getResources().getConfiguration().locale;
        params.put("country", defaultLang.getCountry());
        params.put("lang", defaultLang.getLanguage());
        // The server time is in milliseconds and is sent in whole seconds. For example, 12,345 ms
        // becomes 12, because integer division drops the remainder.
        params.put("createTime", NetworkTime.getCurrentTimeMillis() / 1000L);

        // The path "/user/<uid>" is signed by UserManager.signUrl, and the signed string is passed
        // with the request.
        String signUrl = String.format("/user/%s", userInfo.uid);
        signUrl = UserManager.signUrl(signUrl);

        ApiFactory.createApiService().deleteUser(userInfo.uid, params, userInfo.uid, signUrl).enqueue(new ResponseCallback<BaseResponseModel<Boolean>>() {
            @Override
            protected void onSuccess(BaseResponseModel<Boolean> response) {
                // Each callback returns early once the activity is finishing, so no toast or
                // result is set on a closing screen.
                if (isFinishing()) {
                    return;
                }
                // Only a true data flag counts as deleted: the activity sets RESULT_OK and
                // finishes. A false flag, another response code or a failure all show the same
                // delete-failed toast and keep the screen open.
                if (response.data) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(DeleteAccountReasonActivity.this, getString(R.string.sc_dialog_setting_delete_account_delete_failed));
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<Boolean> response) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.show(DeleteAccountReasonActivity.this, getString(R.string.sc_dialog_setting_delete_account_delete_failed));
            }

            @Override
            protected void onFail(int code, String errMsg) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.show(DeleteAccountReasonActivity.this, getString(R.string.sc_dialog_setting_delete_account_delete_failed));
            }

            @Override
            protected void onAfter() {
                if (isFinishing() || loadingDialog == null) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        // Records the resume trace time before the base onResume runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.setting.DeleteAccountReasonActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        // Records the start trace time before the base onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.setting.DeleteAccountReasonActivity");
        super.onStart();

    }
}

/*
 * Gives the screens one place to build and show the social dialogs, toasts and menus. Nearly every
 * method passes its arguments straight to a DialogHelper method; the rest add a small step such as
 * building the guidance text, adapting a listener, placing a toast or tracking an event. The two
 * listener interfaces translate DialogHelper's click and menu callbacks into the screens' own
 * actions, and no adapter here calls a null listener. The methods that return void leave the
 * caller no handle to dismiss what they show.
 */
package com.cydelor.challenge.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.Toast;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.widget.dialog.LoadingDialog;

/**
 * The social part's dialogs under the names the match, playland, profile and setting screens call
 * them by. Each is one of DialogHelper's.
 */
public final class Dialogs {

    /** The two choices of a guidance or confirm dialog. */
    public interface GuidanceListener {
        /**
         * Called by the join button of the guidance dialogs and by the confirm button of
         * createConformMsgDialog.
         */
        void onJoin();

        /**
         * Called by the rules button of the guidance dialogs and by the cancel button of
         * createConformMsgDialog.
         */
        void onRules();
    }

    /** The actions of the "more" menu over a match. */
    public interface MoreActionListener {
        /**
         * Only the chat match menu calls this and onReport; showMatchMoreMenu never does.
         */
        void onUnmatch();

        void onReport();

        /**
         * Both menus call this for their remove-all entry.
         */
        void onRemoveAll();
    }

    private Dialogs() {
    }

    /**
     * Each call builds a new LoadingDialog, so the caller must keep that instance to pass to
     * dismissSafely later.
     */
    public static Dialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }

    public static void dismissSafely(Dialog dialog) {
        DialogHelper.dismissDialog(dialog);
    }

    public static Dialog createAlertDialog(Context context, String title, String message, String cancel, String confirm,
                                           DialogInterface.OnClickListener cancelListener,
                                           DialogInterface.OnClickListener confirmListener) {
        return DialogHelper.showAlertBaseDialog(context, title, message, cancel, confirm, cancelListener, confirmListener);
    }

    /** Not shown yet: confirm calls onJoin, cancel onRules. */
    public static Dialog createConformMsgDialog(Activity activity, String message, String confirmText, String cancelText,
                                                final GuidanceListener listener) {
        // A null listener passes null instead of an adapter, so DialogHelper never gets a callback
        // that would call a missing listener.
        return DialogHelper.showConfirmCallbackDialog(activity, message, confirmText, cancelText,
                listener == null ? null : new DialogHelper.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        listener.onJoin();
                    }

                    @Override
                    public void onCancel() {
                        listener.onRules();
                    }
                });
    }

    /** iconId -1 shows no picture. */
    public static Dialog createDeleteAccountDialog(Context context, String message, int iconId, String deleteText,
                                                   String actionText, DialogInterface.OnClickListener deleteListener,
                                                   DialogInterface.OnClickListener actionListener) {
        // The title slot is null; the delete text and listener take the same positions as cancel
        // in createNormalTipsDialog, the action ones those of confirm.
        return DialogHelper.showNormalTipsDialog(context, null, message, iconId, deleteText, actionText,
                deleteListener, actionListener);
    }

    public static Dialog createFreeVipDialog(Context context, String title, String message,
                                             DialogInterface.OnClickListener confirmListener,
                                             DialogInterface.OnDismissListener dismissListener) {
        // The icon is 0 and the single button shows the platform's OK string; that string is read
        // from context here, so a null context fails before DialogHelper runs.
        return DialogHelper.showSingleButtonTipsDialog(context, title, message, 0,
                context.getString(android.R.string.ok), confirmListener, dismissListener);
    }

    public static Dialog createMatchSuccessDialog(Activity activity, UserMatchModel user, Bitmap matchBitmap,
                                                  Bitmap selfBitmap, int keepTextId) {
        return DialogHelper.showMatchSuccessDialog(activity, user, matchBitmap, selfBitmap, keepTextId);
    }

    public static Dialog createNormalTipsDialog(Context context, String title, String content, int iconId, String cancel,
                                                String confirm, DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnClickListener confirmListener) {
        // createNormalTipsDialog, showTipsDialog and showNormalTips make the same DialogHelper
        // call with the same arguments, so they behave alike.
        return DialogHelper.showNormalTipsDialog(context, title, content, iconId, cancel, confirm, cancelListener, confirmListener);
    }

    public static Dialog showTipsDialog(Context context, String title, String content, int iconId, String cancel,
                                        String confirm, DialogInterface.OnClickListener cancelListener,
                                        DialogInterface.OnClickListener confirmListener) {
        return DialogHelper.showNormalTipsDialog(context, title, content, iconId, cancel, confirm, cancelListener, confirmListener);
    }

    public static Dialog showNormalTips(Context context, String title, String content, int iconId, String cancel,
                                        String confirm, DialogInterface.OnClickListener cancelListener,
                                        DialogInterface.OnClickListener confirmListener) {
        return DialogHelper.showNormalTipsDialog(context, title, content, iconId, cancel, confirm, cancelListener, confirmListener);
    }

    public static Dialog showNormalTipsWithDismiss(Context context, String title, String content, int iconId, String cancel,
                                                   String confirm, DialogInterface.OnClickListener cancelListener,
                                                   DialogInterface.OnClickListener confirmListener,
                                                   DialogInterface.OnDismissListener dismissListener) {
        // Same as showNormalTips plus a listener that runs when the dialog goes away by any route.
        return DialogHelper.showNormalTipsDialogWithDismiss(context, title, content, iconId, cancel, confirm,
                cancelListener, confirmListener, dismissListener);
    }

    public static void showNormalTipsWithEffect(Context context, String title, String content, int iconId, String cancel,
                                                String confirm, DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnDismissListener dismissListener, int animId) {
        // animId is handed on unchanged; this variant returns nothing, so the caller cannot
        // dismiss the dialog itself.
        DialogHelper.showTipsDialogWithIcon(context, title, content, iconId, cancel, confirm, cancelListener,
                confirmListener, dismissListener, animId);
    }

    public static Dialog createTipsDialog(Context context, String title, String content, int iconId, boolean canCancel,
                                          String cancel, String confirm, DialogInterface.OnClickListener cancelListener,
                                          DialogInterface.OnClickListener confirmListener) {
        return DialogHelper.showNewStyleTipsDialog(context, title, content, iconId, canCancel, cancel, confirm,
                cancelListener, confirmListener);
    }

    public static void showCancelPlaylandDialog(Context context, String title, String message, String cancel, String confirm,
                                                DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnDismissListener dismissListener) {
        // Same DialogHelper call as showConfirmDialog; the two differ only by name.
        DialogHelper.showConfirmMessageDialog(context, title, message, cancel, confirm, cancelListener, confirmListener, dismissListener);
    }

    public static void showConfirmDialog(Context context, String title, String message, String cancel, String confirm,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnDismissListener dismissListener) {
        DialogHelper.showConfirmMessageDialog(context, title, message, cancel, confirm, cancelListener, confirmListener, dismissListener);
    }

    /** What the random dating match is, with the matches left today; join or read the rules. */
    public static void showDatingGuidanceDialog(Context context, GuidanceListener listener, int surplusCount) {
        // With surplusCount 3 the content is the help string followed by " (3)"; the ring variant
        // below builds its text the same way.
        showGuidance(context, context.getString(R.string.sc_text_help_what_is_wink),
                context.getString(R.string.sc_text_help_what_is_wink_random_anonymous_chat) + " (" + surplusCount + ")",
                listener);
    }

    /** What the random voice call match is, with the calls left today; join or read the rules. */
    public static void showRingGuidanceDialog(Context context, GuidanceListener listener, int surplusTimes) {
        showGuidance(context, context.getString(R.string.sc_text_help_what_is_ring),
                context.getString(R.string.sc_text_help_what_is_ring_to_join) + " (" + surplusTimes + ")",
                listener);
    }

    private static void showGuidance(Context context, String title, String content, final GuidanceListener listener) {
        // The title string is passed twice, once before the content and once before the join
        // label; of the two click listeners, the first reports onRules and the second onJoin. The
        // null and true go to DialogHelper unchanged.
        DialogHelper.showTipsDialogOption(context, title, content, title,
                context.getString(R.string.sc_text_wink_entrance_button_join),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRules();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onJoin();
                        }
                    }
                }, null, true);
    }

    /** The match page menu: its one entry removes all messages. */
    public static void showMatchMoreMenu(Activity activity, final MoreActionListener listener) {
        // The which index is not read, so any click in this menu reports onRemoveAll.
        DialogHelper.showMatchPageMenu(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRemoveAll();
                }
            }
        });
    }

    public static void showChatMatchMoreMenu(Activity activity, final MoreActionListener listener, boolean ignoreEnable,
                                             boolean deleteEnable) {
        // Each of DialogHelper's three menu callbacks maps to the listener method of the same
        // meaning; the two flags and 50 are passed through unchanged.
        DialogHelper.showChatMatchPageMenu(activity, new DialogHelper.MatchMenuListener() {
            @Override
            public void onReport() {
                if (listener != null) {
                    listener.onReport();
                }
            }

            @Override
            public void onUnmatch() {
                if (listener != null) {
                    listener.onUnmatch();
                }
            }

            @Override
            public void onRemoveAllMessages() {
                if (listener != null) {
                    listener.onRemoveAll();
                }
            }
        }, ignoreEnable, deleteEnable, 50);
    }

    public static void showNotEnoughCoinsDialog(Activity activity, String source) {
        DialogHelper.showNotEnoughCoinsDialog(activity, source);
    }

    public static void showRateDialog(Activity activity) {
        DialogHelper.showRateAppDialog(activity);
    }

    public static void showReportDialog(Activity activity, String userId) {
        DialogHelper.showReportDialog(activity, userId, 0);
    }

    public static void showRewindDialog(Context context, DialogInterface.OnClickListener cancelListener,
                                        DialogInterface.OnClickListener confirmListener,
                                        DialogInterface.OnDismissListener dismissListener) {
        DialogHelper.showRewindDialog(context, cancelListener, confirmListener, dismissListener);
    }

    public static void showTipAt(Context context, int x, int y) {
        // Shows DialogHelper's animation at the window point (x, y); unlike showTipsToastRes, no
        // toast is built here.
        DialogHelper.showAnimationAt(context, x, y);
    }

    /** The rewind tip, shown as a toast at (x, y) of the window. */
    public static void showTipsToastRes(Context context, int x, int y) {
        // The string resource is formatted with one argument, the text FormatUtils makes from a
        // single Unicode code point.
        Toast toast = Toast.makeText(context, context.getString(R.string.sc_dialog_new_content_rewind,
                FormatUtils.codePointToString(0x1F60E)), Toast.LENGTH_SHORT);
        // TOP | START makes x and y offsets from the window's top-left corner in a left-to-right
        // layout.
        toast.setGravity(Gravity.TOP | Gravity.START, x, y);
        toast.show();
    }

    /** VIP is needed for this (from names the feature): the subscription page opens. */
    public static void showVipGuide(Context context, String from) {
        // The event is tracked before the page opens, so it is counted even if opening the page
        // fails.
        ChallengeLauncher.trackEventWithParams("vip_guide_show", "from", from);
        ChallengeLauncher.openSubscriptionVip(context);
    }
}

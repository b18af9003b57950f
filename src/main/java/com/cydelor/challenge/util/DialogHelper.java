/*
 * Builds and shows the app's pop-up dialogs, plus two text validators and three animation
 * shortcuts, all as static methods. Most dialog methods follow one path: create a Dialog or one of
 * the project's subclasses (ActivityDialog, FullscreenDialog) with a theme, set a layout, fill or
 * hide each view from the arguments, and attach click handlers. Each handler calls the caller's
 * listener and then dismisses. Some methods show the dialog at once, while others, such as
 * createCustomDialog, showGenderEditDialog, createRecordingDialog, showMatchSuccessDialog and
 * showConfirmCallbackDialog, return it unshown, so the caller must call show(). Many flows also
 * send analytics events through ChallengeLauncher. The only state kept between calls is the static
 * feedbackReasons table read by the rating dialog.
 */
package com.cydelor.challenge.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.ReportHelper;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gold.GoldCoinPackageActivity;
import com.cydelor.challenge.push.im.emoji.EmojiUtils;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.challenge.widget.LottieToastManager;
import com.cydelor.challenge.widget.dialog.ActivityDialog;
import com.cydelor.challenge.widget.dialog.FullscreenDialog;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.challenge.widget.dialog.ReportDialog;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogHelper {

    /**
     * String resources for the rows of the rating dialog's second page, in display order. A row's
     * position in this array is the number sent as option_id when that row is checked and
     * submitted, so reordering or inserting entries changes what those analytics values mean.
     */
    private static int[] feedbackReasons = {
            R.string.sc_dialog_tips_chat_feedback_how_to_use,
            R.string.sc_dialog_tips_chat_feedback_no_one_swipe,
            R.string.sc_dialog_tips_chat_feedback_not_getting_matches,
            R.string.sc_dialog_tips_chat_feedback_app_crash,
            R.string.sc_dialog_tips_chat_feedback_no_feature,
            R.string.sc_dialog_tips_chat_feedback_message_gone,
            R.string.sc_dialog_tips_chat_rate_page2_line1,
            R.string.sc_dialog_tips_chat_rate_page2_line5};

    /**
     * Dismisses the dialog only when it is non-null and getWindow() returns a window; otherwise
     * the call does nothing. Many click handlers below call this instead of dialog.dismiss()
     * directly, so that repeated taps or a dialog without a window do not throw.
     */
    public static void dismissDialog(final Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // An exception from dismiss() goes to AssertUtils and the stack trace is printed,
                // but it is not rethrown, so the calling click handler still runs its remaining
                // statements.
                AssertUtils.assertTrue(false);
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the generic title, message and two-button dialog on the dialog_conform_msg layout and
     * shows it right away. Each text argument that StringUtils.isEmpty reports empty hides its
     * view, so one call can give a message-only, single-button or full dialog. Either button can
     * be closed by a tap outside or by back, since the dialog is cancelable both ways.
     */
    public static void showConfirmMessageDialog(
            final Context context, String title, String message,
            String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnDismissListener dismissListener) {

        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.dialog_conform_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alterDialogTitle = dialog.findViewById(R.id.alter_dialog_title);
        TextView alterDialogText = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView alterDialogConform = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView alterDialogCancel = dialog.findViewById(R.id.alter_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            alterDialogTitle.setVisibility(View.GONE);
        } else {
            alterDialogTitle.setVisibility(View.VISIBLE);
            alterDialogTitle.setText(title);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(message)) {
            alterDialogText.setVisibility(View.GONE);
        } else {
            alterDialogText.setVisibility(View.VISIBLE);
            alterDialogText.setText(EmojiUtils.addEmojiSpans(context, alterDialogText, message));
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            alterDialogConform.setVisibility(View.GONE);
        } else {
            alterDialogConform.setVisibility(View.VISIBLE);

            alterDialogConform.setText(conform);
            // With a null confirmListener the button is still shown with its text, but this method
            // attaches no click handler to it, so a tap does not close the dialog through this
            // code.
            if (confirmListener != null) {
                alterDialogConform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss(), so it still sees the dialog as
                        // showing. The dismiss that follows then fires dismissListener, if one was
                        // given.
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 取消按钮
        if (StringUtils.isEmpty(cancel)) {
            alterDialogCancel.setVisibility(View.GONE);
        } else {
            alterDialogCancel.setVisibility(View.VISIBLE);

            alterDialogCancel.setText(cancel);
            if (cancelListener != null) {
                alterDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 消失监听
        if (dismissListener != null) {
            // The dismiss listener fires for every way the dialog closes: the two buttons (which
            // call dismiss), a tap outside, and the back key.
            dialog.setOnDismissListener(dismissListener);
        }

        dialog.show();
    }

    /**
     * Shows a full-screen ActivityDialog for a granted VIP. One analytics event is sent when it
     * opens and another when its button is tapped. The dialog can be closed with back but not by
     * touching outside it.
     */
    public static void showVipSuccessDialog(Activity activity) {
        ChallengeLauncher.trackEventName("discover_launch_vip_success_show");
        final Dialog getVipDialog = new ActivityDialog(activity, R.style.ScDialogFullscreen);
        getVipDialog.setContentView(R.layout.sc_dialog_get_vip);
        // This layout call goes to the hosting activity's window, not to the dialog's window.
        activity.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getVipDialog.setCancelable(true);
        getVipDialog.setCanceledOnTouchOutside(false);

        TextView okTv = getVipDialog.findViewById(R.id.tv_take_it_btn);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("discover_launch_vip_success_click", "click", "ok");
                getVipDialog.dismiss();
            }
        });

        getVipDialog.show();
    }

    /**
     * Two-page rating dialog. The first page asks for a rating. Its decline button swaps in a
     * second page, a checklist built from feedbackReasons, where the user can submit or cancel.
     * Every outcome (rate, decline, cancel, back key, submit) sends an analytics event through the
     * single params map. Submitting or rating also stores the rated app version through
     * ChallengeConfig.
     */
    public static void showRateAppDialog(final Activity activity) {

        final Dialog rateDialog = new Dialog(activity, R.style.Theme_chat_dialog);
        rateDialog.setContentView(R.layout.dialog_like_chat_app);
        TextView rateTv = rateDialog.findViewById(R.id.tv_rate);
        TextView tvContextRateHigh = rateDialog.findViewById(R.id.tv_context_rate_high);

        ImageView ivDialogRateApp = rateDialog.findViewById(R.id.iv_dialog_rate_app);
        // The image in iv_dialog_rate_app must hold an AnimationDrawable; any other drawable makes
        // this cast throw before the dialog is shown.
        AnimationDrawable animation = (AnimationDrawable) ivDialogRateApp.getDrawable();

        // The t2 string is a format pattern whose placeholder receives the character for code
        // point 0x1F493 from FormatUtils.codePointToString. The result is appended after t1 and a
        // space, and then passed through EmojiUtils so the emoji gets spans in this TextView.
        final String rateText = String.format(
                DisplayUtils.getString(activity, R.string.sc_dialog_tips_chat_rate_t2),
                FormatUtils.codePointToString(0x1F493));
        tvContextRateHigh.setText(
                EmojiUtils.addEmojiSpans(activity, tvContextRateHigh,
                        DisplayUtils.getString(activity, R.string.sc_dialog_tips_chat_rate_t1) + " " + rateText));

        // One raw map is shared by the page-view event and every click handler below. Each handler
        // clears it before putting its key, so an event never carries leftover keys: after the
        // decline tap it holds only value=below_five_star.
        final Map params = new HashMap();
        params.put("value", "");
        ChallengeLauncher.trackEventWithMap("rate_dialog_pv", params);

        rateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when ActivityUtils.rateApp reports success. When it
                // returns false, a toast is shown and the dialog stays open on the first page, so
                // the user can still decline.
                if (ActivityUtils.rateApp(activity)) {
                    params.clear();
                    params.put("value", "five_star");
                    ChallengeLauncher.trackEventWithMap("rate_dialog_click", params);
                    ChallengeConfig.saveRateAppVersion(activity);
                    rateDialog.dismiss();
                } else {
                    ToastUtils.showShortToast(activity, "Please install the latest APP before post!");
                }
            }
        });

        rateDialog.findViewById(R.id.tv_tips_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.clear();
                params.put("value", "below_five_star");
                ChallengeLauncher.trackEventWithMap("rate_dialog_click", params);
                // Declining keeps the dialog open and switches pages by visibility. The rate page
                // becomes INVISIBLE rather than GONE, so it still takes up layout space behind the
                // checklist.
                rateDialog.findViewById(R.id.rl_123_page).setVisibility(View.VISIBLE);
                rateDialog.findViewById(R.id.rl_rate_page).setVisibility(View.INVISIBLE);
            }
        });

        final LinearLayout feedbackContainer = rateDialog.findViewById(R.id.ll_dialog_feedback_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflates one row per entry of feedbackReasons into the container. Passing the container
        // as parent with attach=false lets the row use its layout params, and the explicit addView
        // then appends it. The rows therefore sit in the same order as the array.
        for (int i = 0; i < feedbackReasons.length; i++) {
            View itemView = inflater.inflate(R.layout.sc_item_dialog_feedback_reason, feedbackContainer, false);
            itemView.setTag(i);
            final ImageView checkImg = itemView.findViewById(R.id.iv_item_dialog_feedback_check);
            TextView reasonText = itemView.findViewById(R.id.tv_item_dialog_feedback_reason);
            reasonText.setText(activity.getString(feedbackReasons[i]));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap flips its check mark between VISIBLE and INVISIBLE. The check
                    // mark's visibility is the only record of the selection, and the submit
                    // handler reads it back from the views.
                    if (checkImg.getVisibility() == View.VISIBLE) {
                        checkImg.setVisibility(View.INVISIBLE);
                    } else {
                        checkImg.setVisibility(View.VISIBLE);
                    }
                }
            });
            feedbackContainer.addView(itemView);
        }

        rateDialog.findViewById(R.id.tv_page2_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.clear();
                params.put("value", "cancel");
                ChallengeLauncher.trackEventWithMap("rate_dialog_click", params);
                rateDialog.dismiss();
            }
        });

        rateDialog.findViewById(R.id.tv_page2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one rate_dialog_click_submit event per checked row, with the child index
                // as option_id. For example, if rows 0 and 3 are checked, two events go out with
                // option_id "0" and "3". If nothing is checked, no submit event is sent. The index
                // equals the feedbackReasons position only while the container holds just the rows
                // added above.
                for (int i = 0; i < feedbackContainer.getChildCount(); i++) {
                    View itemLayout = feedbackContainer.getChildAt(i);
                    ImageView checkImg = itemLayout.findViewById(R.id.iv_item_dialog_feedback_check);
                    if (checkImg.getVisibility() == View.VISIBLE) {
                        params.clear();
                        params.put("option_id", "" + i);
                        ChallengeLauncher.trackEventWithMap("rate_dialog_click_submit", params);
                    }
                }
                // The rated version is saved on submit whether or not any row was checked, and
                // also after a successful rate tap. The cancel button and the back key do not save
                // it.
                ChallengeConfig.saveRateAppVersion(activity);
                rateDialog.dismiss();
            }
        });

        rateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Matches only ACTION_UP, so one back press, which also delivers an ACTION_DOWN,
                // logs a single cancel event.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    params.clear();
                    params.put("value", "cancel");
                    ChallengeLauncher.trackEventWithMap("rate_dialog_click", params);
                }
                // Returning false leaves the key unconsumed, so the dialog's normal back handling
                // still cancels and closes it after the event is logged.
                return false;
            }
        });
        rateDialog.show();
        // The frame animation starts only after show(), once the dialog's views are attached to a
        // window.
        animation.start();
    }

    /**
     * Returns a new LoadingDialog without showing it; the caller decides when to show and dismiss
     * it.
     */
    public static Dialog createCustomDialog(Activity activity) {
        return new LoadingDialog(activity);
    }

    /**
     * Builds, but does not show, a three-row gender picker: 0 for everyone, 1 for male, 2 for
     * female. The current value gets a bold label and a visible check mark. A row tap reports its
     * code to the listener, if one is given, and then closes the dialog through dismissDialog.
     */
    public static Dialog showGenderEditDialog(
            Activity activity, final GenderSelectListener listener, int gender, boolean everyone) {
        final Dialog dialog = new ActivityDialog(activity);
        dialog.setContentView(R.layout.dialog_gender_edit);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // When everyone is false, the both row is removed and the female row gets the
        // bottom-corner background drawable in its place.
        if (everyone) {
            dialog.findViewById(R.id.rl_both).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.rl_both).setVisibility(View.GONE);
            dialog.findViewById(R.id.rl_female).setBackground(
                    ContextCompat.getDrawable(activity, R.drawable.sc_selector_list_item_bottom_corner_8));
        }

        // 0: everyone, 1: male, 2: female
        switch (gender) {
            // A gender value outside 0 to 2 matches no case, so every row stays unmarked.
            case 0:
                ((TextView) dialog.findViewById(R.id.tv_both)).setTypeface(null, Typeface.BOLD);
                dialog.findViewById(R.id.iv_both_check).setVisibility(View.VISIBLE);
                break;
            case 1:
                ((TextView) dialog.findViewById(R.id.tv_male)).setTypeface(null, Typeface.BOLD);
                dialog.findViewById(R.id.iv_male_check).setVisibility(View.VISIBLE);
                break;
            case 2:
                ((TextView) dialog.findViewById(R.id.tv_female)).setTypeface(null, Typeface.BOLD);
                dialog.findViewById(R.id.iv_female_check).setVisibility(View.VISIBLE);
                break;
        }

        dialog.findViewById(R.id.rl_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is told the choice before the dialog closes, and a null
                    // listener still lets the tap close the dialog.
                    listener.onGenderSelected(2);
                }
                dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.rl_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenderSelected(1);
                }
                dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.rl_both).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenderSelected(0);
                }
                dismissDialog(dialog);
            }
        });

        // Returned without show(), so the caller must show it. Any customization the caller makes
        // before that is visible from the first frame.
        return dialog;
    }

    /**
     * Shows the project's ReportDialog, which can be closed by back or by touching outside. When
     * the user submits, the status code and report text it supplies are forwarded together with
     * userId and reportType to ReportHelper.reportUser.
     */
    public static void showReportDialog(final Activity activity, final String userId, final int reportType) {
        ReportDialog reportDialog = new ReportDialog(activity);
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.setOnReportListener(new ReportDialog.OnReportListener() {
            @Override
            public void onReport(View view, int status, String report) {
                // The application context, not the activity, is what reportUser receives.
                ReportHelper.reportUser(
                        activity.getApplicationContext(), userId, status, report, reportType);
            }
        });
        reportDialog.show();
    }

    /**
     * Full-screen preview of an image loaded from imageUrl, with a confirm control and a share
     * area. Each control gets a handler only when its listener is non-null, and each handler calls
     * its listener with the tapped view before dismissing.
     */
    public static void showSharePictureDialog(Context context, String imageUrl,
                                              final View.OnClickListener confirmListener,
                                              final View.OnClickListener shareListener) {
        final FullscreenDialog dialog = new FullscreenDialog(context);
        dialog.setContentView(R.layout.sc_dialog_save_picture_share);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ImageView imageView = dialog.findViewById(R.id.iv_dialog_share_picture);
        // Glide loads the image asynchronously into the view. The same default drawable is used as
        // placeholder while loading and as the error image, so a failed or empty URL leaves that
        // drawable showing.
        Glide.with(context).load(imageUrl).apply(
                new RequestOptions().placeholder(R.drawable.sc_image_default_place_hold_432)
                        .error(R.drawable.sc_image_default_place_hold_432)).into(imageView);

        // When confirmListener is null, the confirm control gets no handler from this method. The
        // dialog can still be closed by back or an outside tap.
        if (confirmListener != null) {
            dialog.findViewById(R.id.tv_tips_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        if (shareListener != null) {
            dialog.findViewById(R.id.ll_share_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Shows a notice with the other user's name and avatar and a single confirm button. The dialog
     * is returned already showing, so callers can dismiss it later. Back closes it, but an outside
     * tap does not.
     */
    public static Dialog showRingToFriendsDialog(Context context, String userName,
                                                 String friendAvatarUrl) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_ring_to_friends);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView nameTv = dialog.findViewById(R.id.sc_dialog_dating_user_name);
        final CircleImageView friendAvatarImg = dialog.findViewById(R.id.sc_riv_dating_match_friend);
        TextView tvTipsDialogText = dialog.findViewById(R.id.tv_tips_dialog_text);
        // The format string receives the character for code point 0x1F61C, and the formatted text
        // then gets emoji spans from EmojiUtils.
        tvTipsDialogText.setText(EmojiUtils.addEmojiSpans(context, tvTipsDialogText, String.format(
                context.getString(R.string.sc_dialog_ring_match_content_from_wink), FormatUtils.codePointToString(0x1F61C))));

        TextView saySetTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);

        if (!StringUtils.isEmpty(userName)) {
            nameTv.setText(userName);
        } else {
            nameTv.setVisibility(View.GONE);
        }
        // The avatar is requested at the C_300_300 server scale and only when a URL is given. The
        // bitmap is set in the callback, which can arrive after the dialog is shown or even after
        // it is dismissed.
        if (!StringUtils.isEmpty(friendAvatarUrl)) {
            GlideBitmapLoader loader = GlideBitmapLoader.create(context);
            loader.setScale(BitmapServerUtil.Scale.C_300_300);
            loader.setUrl(friendAvatarUrl);
            loader.setCallback(new GlideBitmapLoader.LoadCallback() {
                // Load failures are ignored, so the avatar view keeps whatever image the layout
                // gave it.
                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    friendAvatarImg.setImageBitmap(bitmap);
                }
            });
            loader.load();
        }
        // The confirm tap only logs the click and closes the dialog; it takes no other action and
        // has no caller callback.
        saySetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("random_match_success_tips_click", "value", "chat now");
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Shorthand for showConfirmMessageDialog with an empty title and no dismiss listener. The
     * title view's visibility then depends on StringUtils.isEmpty in that method.
     */
    public static void showTwoButtonDialog(final Context context,
                                           String message,
                                           String cancel, String conform,
                                           final DialogInterface.OnClickListener cancelListener,
                                           final DialogInterface.OnClickListener confirmListener) {
        showConfirmMessageDialog(context, "", message, cancel, conform, cancelListener, confirmListener, null);
    }

    /**
     * Same as showTwoButtonDialog, but passes dismissListener through so the caller hears about
     * every way the dialog can close.
     */
    public static void showTwoButtonDialogWithDismiss(final Context context,
                                                      String message,
                                                      String cancel, String conform,
                                                      final DialogInterface.OnClickListener cancelListener,
                                                      final DialogInterface.OnClickListener confirmListener,
                                                      final DialogInterface.OnDismissListener dismissListener) {
        showConfirmMessageDialog(context, "", message, cancel, conform, cancelListener, confirmListener, dismissListener);
    }

    /**
     * Chooses button colors for showCancelMessageDialog. With useDefaultColor, both colors are the
     * -1 sentinel, so the layout's own text colors stay. Otherwise, the cancel and confirm buttons
     * get the two selector color resources named here.
     */
    public static void showTipsDialogOption(final Context context,
                                            String title, String content,
                                            String cancel, String conform,
                                            final DialogInterface.OnClickListener cancelListener,
                                            final DialogInterface.OnClickListener confirmListener,
                                            final DialogInterface.OnDismissListener dismissListener,
                                            boolean useDefaultColor) {
        if (useDefaultColor) {
            showCancelMessageDialog(context, title, content, cancel, conform,
                    -1, -1, cancelListener, confirmListener, dismissListener);
        } else {
            showCancelMessageDialog(context, title, content, cancel, conform,
                    R.color.sc_selector_btn_text_black, R.color.sc_selector_btn_text_channel,
                    cancelListener, confirmListener, dismissListener);
        }
    }


    /**
     * Same flow as showConfirmMessageDialog but on an ActivityDialog with the
     * dialog_cancel_msg_in_playland layout, plus optional per-button text colors. The colors are
     * resolved with ContextCompat.getColor unless the sentinel -1 is passed.
     */
    private static void showCancelMessageDialog(
            final Context context, String title, String message,
            String cancel, String conform,
            int cancelColor, int confirmColor,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnDismissListener dismissListener) {

        final Dialog dialog = new ActivityDialog(context);
        dialog.setContentView(R.layout.dialog_cancel_msg_in_playland);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alterDialogTitle = dialog.findViewById(R.id.alter_dialog_title);
        TextView alterDialogText = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView alterDialogConform = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView alterDialogCancel = dialog.findViewById(R.id.alter_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            // With no title, the message takes its place as a heading, set to 20dip and bold. That
            // text size and style apply even if the message is later hidden for being empty.
            alterDialogTitle.setVisibility(View.GONE);
            alterDialogText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            alterDialogText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            alterDialogTitle.setVisibility(View.VISIBLE);
            alterDialogTitle.setText(title);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(message)) {
            alterDialogText.setVisibility(View.GONE);
        } else {
            alterDialogText.setVisibility(View.VISIBLE);
            alterDialogText.setText(EmojiUtils.addEmojiSpans(context, alterDialogText, message));
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            alterDialogConform.setVisibility(View.GONE);
        } else {
            alterDialogConform.setVisibility(View.VISIBLE);

            alterDialogConform.setText(conform);
            if (confirmListener != null) {
                alterDialogConform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        // 取消按钮
        if (StringUtils.isEmpty(cancel)) {
            alterDialogCancel.setVisibility(View.GONE);
        } else {
            alterDialogCancel.setVisibility(View.VISIBLE);

            alterDialogCancel.setText(cancel);
            if (cancelListener != null) {
                alterDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // Colors are applied after visibility and listeners are set, and only for values other
        // than -1. ContextCompat.getColor takes the single default color from a color resource, so
        // a selector resource gives only its default state here.
        if (cancelColor != -1) {
            alterDialogCancel.setTextColor(ContextCompat.getColor(context, cancelColor));
        }
        if (confirmColor != -1) {
            alterDialogConform.setTextColor(ContextCompat.getColor(context, confirmColor));
        }

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        dialog.show();
    }

    /**
     * Accepts text that is not empty, is not only whitespace, and, once trimmed, contains none of
     * the punctuation characters listed below. For example, "hello" gives true, while "a/b" and
     * "hi!" give false. Unlike isValidText, the slash is in the rejected set here.
     */
    public static boolean isValidTextWithoutSlash(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return false;
        }
        // A single character class of ASCII and full-width punctuation. The bracket pair is
        // escaped, and the doubled marks such as …… and —— only add their characters to the class.
        // The ASCII hyphen and underscore are not in the set, so "a-b" passes.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text.trim());
        // find() looks for any one listed character anywhere in the trimmed text, so one
        // occurrence is enough to reject it. The pattern is compiled again on every call.
        return !m.find();
    }

    /**
     * Returns an unshown, centered dialog for the recording indicator. It can be closed by back
     * but not by an outside tap, and the caller controls both show and dismiss.
     */
    public static Dialog createRecordingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent_bg);
        dialog.setContentView(R.layout.dialog_recorde_ing);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a non-cancelable dialog listing three permission rows (an icon and a description
     * each), followed by a confirm button that always closes it.
     */
    public static void showPermissionDialog(Activity activity,
            final DialogInterface.OnClickListener confirmListener) {
        int[] icons = {R.drawable.sc_icon_permission_folder, R.drawable.sc_icon_permission_gps,
                R.drawable.sc_icon_permission_voice};
        int[] descriptions = {R.string.sc_request_permission_photos, R.string.sc_request_permission_location,
                R.string.sc_request_permission_voice_message};
        final Dialog dialog = new Dialog(activity, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_layout_dialog_permission);
        // With setCancelable(false), neither the back key nor an outside touch closes the dialog,
        // so the confirm button is the only way out.
        dialog.setCancelable(false);

        LinearLayout permissionContainer = dialog.findViewById(R.id.ll_alert_dialog_permission);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The loop bound of 3 must match the length of both parallel arrays above. Adding an entry
        // to one array without the other, or without changing the bound, either skips the extra
        // entry or indexes past the shorter array.
        for (int i = 0; i < 3; i++) {
            View itemView = inflater.inflate(R.layout.sc_item_dialog_permission, permissionContainer, false);
            ImageView iconImg = itemView.findViewById(R.id.iv_item_dialog_permission_icon);
            TextView descTv = itemView.findViewById(R.id.tv_item_dialog_permission_desc);
            iconImg.setImageResource(icons[i]);
            descTv.setText(descriptions[i]);
            permissionContainer.addView(itemView);
        }

        // The confirm tap notifies the optional listener with BUTTON_POSITIVE and then dismisses,
        // whether or not a listener was given.
        dialog.findViewById(R.id.tv_alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * A one-button variant of the new-style tips layout. The layout's confirm view is hidden, and
     * its cancel view is reused as the single button labelled by the conform argument. The close
     * icon always dismisses. The dialog is shown and returned.
     */
    public static Dialog showSingleButtonTipsDialog(final Context context, String title,
            String content,
            int iconId, String conform,
            final DialogInterface.OnClickListener conformListener,
            DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_tips_dialog_new_style);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ImageView closeImg = dialog.findViewById(R.id.iv_tips_dialog_close);
        ImageView iconImg = dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView confirmTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);
        // The confirm view is removed at once. The remaining cancel view becomes the only button
        // and gets the conform text and conformListener below.
        confirmTv.setVisibility(View.GONE);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);
        // The right margin is cleared because the button no longer sits beside another view and
        // would otherwise be offset from its centered position.
        LinearLayout.LayoutParams tvCancelLp = (LinearLayout.LayoutParams) openTv.getLayoutParams();
        tvCancelLp.rightMargin = 0;
        openTv.setLayoutParams(tvCancelLp);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        // -1 keeps the icon from the layout; any other value is set as a drawable resource.
        if (iconId != -1) {
            iconImg.setImageResource(iconId);
        }
        // 设置弹窗的内容
        if (StringUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, content));
        }

        // 关闭按钮
        openTv.setVisibility(View.GONE);

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            openTv.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);

            openTv.setText(conform);
            // With a null conformListener, the button shows its text but closes nothing itself,
            // leaving the close icon, back key and outside tap.
            if (conformListener != null) {
                openTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        conformListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

        }
        dialog.show();

        return dialog;
    }

    /**
     * Shorthand for showNormalTipsDialogWithDismiss without a dismiss listener.
     */
    public static Dialog showNormalTipsDialog(final Context context, String title, String message,
            int iconId, String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener) {
        return showNormalTipsDialogWithDismiss(context, title, message, iconId, cancel, conform, cancelListener, confirmListener, null);
    }

    /**
     * Icon, title, message and two-button tips dialog on the sc_dialog_tips_normal layout. The
     * cancel text fills the tv_tips_dialog_cancel view and reports BUTTON_NEGATIVE, while the
     * confirm text fills tv_tips_dialog_confirm and reports BUTTON_POSITIVE. Empty texts hide
     * their views and an iconId of -1 keeps the layout's icon. The dialog is shown and returned.
     */
    public static Dialog showNormalTipsDialogWithDismiss(final Context context, String title, String message,
            int iconId, String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_tips_normal);
        dialog.setCancelable(true);
        // Back closes the dialog but an outside tap does not, so a stray touch cannot skip the
        // choice.
        dialog.setCanceledOnTouchOutside(false);

        ImageView iconImg = dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView confirmTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        if (iconId != -1) {
            iconImg.setImageResource(iconId);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(message)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, message));
        }

        // 关闭按钮
        if (StringUtils.isEmpty(cancel)) {
            openTv.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);

            openTv.setText(cancel);
            if (cancelListener != null) {
                // A button whose listener is null is visible but gets no handler from this method,
                // so tapping it does not dismiss the dialog.
                openTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            confirmTv.setVisibility(View.GONE);
        } else {
            confirmTv.setVisibility(View.VISIBLE);

            confirmTv.setText(conform);
            if (confirmListener != null) {
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        dialog.show();

        return dialog;
    }

    /**
     * Same layout and filling rules as showNormalTipsDialogWithDismiss, but nothing is returned,
     * and the icon plays a bounce-in animation once the dialog appears.
     */
    public static void showTipsDialogWithIcon(final Context context, String title, String message,
            int iconId, String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnDismissListener dismissListener, int animId) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_tips_normal);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView iconImg = dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView confirmTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        if (StringUtils.isEmpty(message)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, message));
        }
        if (iconId != -1) {
            iconImg.setImageResource(iconId);
        }

        // 关闭按钮
        if (StringUtils.isEmpty(cancel)) {
            openTv.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);

            openTv.setText(cancel);
            if (cancelListener != null) {
                openTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            confirmTv.setVisibility(View.GONE);
        } else {
            confirmTv.setVisibility(View.VISIBLE);

            confirmTv.setText(conform);
            if (confirmListener != null) {
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        dialog.show();
        // The bounce starts after show() so it runs on an icon that is attached and laid out.
        ViewAnimations.playBounceIn(iconImg);
    }

    /**
     * Shorthand for showNewStyleTipsDialogWithDismiss without a dismiss listener.
     */
    public static Dialog showNewStyleTipsDialog(final Context context, String title, String content,
            int iconId, boolean canCancel,
            String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener) {
        return showNewStyleTipsDialogWithDismiss(context, title, content, iconId, canCancel, cancel, conform, cancelListener, confirmListener, null);
    }

    /**
     * Two-button tips dialog on the new-style layout with an optional close icon. Texts, icon and
     * listeners follow the same rules as showNormalTipsDialogWithDismiss. The dialog is shown and
     * returned, so callers such as showNotEnoughCoinsDialog can restyle its views afterwards.
     */
    public static Dialog showNewStyleTipsDialogWithDismiss(final Context context, String title, String content,
            int iconId, boolean canCancel,
            String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_tips_dialog_new_style);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView closeImg = dialog.findViewById(R.id.iv_tips_dialog_close);
        ImageView iconImg = dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView confirmTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        if (iconId != -1) {
            iconImg.setImageResource(iconId);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, content));
        }

        // 关闭按钮
        if (StringUtils.isEmpty(cancel)) {
            openTv.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);

            openTv.setText(cancel);
            if (cancelListener != null) {
                openTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            confirmTv.setVisibility(View.GONE);
        } else {
            confirmTv.setVisibility(View.VISIBLE);

            confirmTv.setText(conform);
            if (confirmListener != null) {
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        // canCancel only decides whether the close icon is shown and wired. The dialog stays
        // cancelable by the back key in both cases, because setCancelable(true) was called above.
        if (canCancel) {
            closeImg.setVisibility(View.VISIBLE);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            closeImg.setVisibility(View.GONE);
        }

        dialog.show();

        return dialog;
    }

    // 点赞窗口
    public static Dialog showWinkPhotoBitmapDialog(final Context context, String title, String content,
            Bitmap iconBitmap, String cancel, String conform,
            final DialogInterface.OnClickListener confirmListener) {
        // Tips dialog for a wink on a photo, with a bitmap icon. Here the cancel argument is not a
        // button: it fills the subtitle view. The single button shows the conform text. The dialog
        // is shown and returned.
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_wink_photo_tips);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView iconImg = dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView subTitleTv = dialog.findViewById(R.id.tv_tips_dialog_sub_title);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        // A null bitmap leaves the layout's icon in place.
        if (iconBitmap != null) {
            iconImg.setImageBitmap(iconBitmap);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, content));
        }

        // The text passed as cancel becomes a plain subtitle with no click behaviour; an empty
        // value hides the subtitle.
        if (StringUtils.isEmpty(cancel)) {
            subTitleTv.setVisibility(View.GONE);
        } else {
            subTitleTv.setVisibility(View.VISIBLE);
            subTitleTv.setText(cancel);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            openTv.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);

            openTv.setText(conform);
            if (confirmListener != null) {
                openTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The only button passes BUTTON_NEGATIVE as its which value, so callers
                        // sharing one listener across dialogs cannot tell this confirm from a
                        // cancel by that value.
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        dialog.show();

        return dialog;
    }

    /**
     * Same as showWinkPhotoBitmapDialog, but the icon comes from a drawable resource. An iconId of
     * -1 keeps the layout's icon.
     */
    public static Dialog showWinkPhotoIconDialog(final Context context, String title, String content,
            int iconId, String cancel, String conform,
            final DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_wink_photo_tips);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        ImageView iconImg = dialog.findViewById(R.id.iv_tips_dialog_icon);
        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView subTitleTv = dialog.findViewById(R.id.tv_tips_dialog_sub_title);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        if (iconId != -1) {
            iconImg.setImageResource(iconId);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, content));
        }

        if (StringUtils.isEmpty(cancel)) {
            subTitleTv.setVisibility(View.GONE);
        } else {
            subTitleTv.setVisibility(View.VISIBLE);
            subTitleTv.setText(cancel);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            openTv.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);

            openTv.setText(conform);
            if (confirmListener != null) {
                openTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        dialog.show();

        return dialog;
    }

    /**
     * Shows the rewind tips dialog with fixed title, content, cancel and OK texts from resources.
     * Each button calls its listener, if one was given, and dismisses. A content animation then
     * starts once the dialog is showing.
     */
    public static void showRewindDialog(Context context, final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        // The layout is inflated here instead of through setContentView(int), so this method keeps
        // the root view and can hand it to ViewAnimations.playRewindTips after show(). A null
        // parent means the root's layout params are not resolved against a parent.
        View contentView = LayoutInflater.from(context).inflate(R.layout.sc_dialog_tips_rewind, null, false);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleTv = dialog.findViewById(R.id.tv_tips_dialog_title);
        TextView contentTv = dialog.findViewById(R.id.tv_tips_dialog_text);
        TextView confirmTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView openTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);

        // 设置弹窗的名称
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(DisplayUtils.getString(context, R.string.sc_dialog_new_title_try_rewind));

        // 设置弹窗的内容
        contentTv.setVisibility(View.VISIBLE);
        contentTv.setText(EmojiUtils.addEmojiSpans(context, contentTv, String.format(
                DisplayUtils.getString(context, R.string.sc_dialog_new_content_rewind),
                FormatUtils.codePointToString(0x1F60E))));

        // 关闭按钮
        openTv.setVisibility(View.VISIBLE);
        openTv.setText(DisplayUtils.getString(context, R.string.text_dialog_cancel));
        if (cancelListener != null) {
            openTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
        }

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // 确认按钮
        confirmTv.setVisibility(View.VISIBLE);
        confirmTv.setText(DisplayUtils.getString(context, R.string.text_ok));
        if (confirmListener != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();

        // The animation runs on the content root after show(), when the views are attached.
        ViewAnimations.playRewindTips(context, contentView);
    }

    /**
     * Base alert on sc_dialog_alert_base with title, message and two buttons. The dialog is shown
     * and returned, so callers can change it afterwards, as showStoragePermissionDialog does with
     * setCancelable(false).
     */
    public static Dialog showAlertBaseDialog(final Context context, String title, String message,
            String cancel, String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_alert_base);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alterDialogTitle = dialog.findViewById(R.id.alter_dialog_title);
        TextView alterDialogText = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView alterDialogConform = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView alterDialogCancel = dialog.findViewById(R.id.alter_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            alterDialogTitle.setVisibility(View.GONE);
        } else {
            alterDialogTitle.setVisibility(View.VISIBLE);
            alterDialogTitle.setText(title);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(message)) {
            alterDialogText.setVisibility(View.GONE);
        } else {
            alterDialogText.setVisibility(View.VISIBLE);
            // The message is set as plain text here, without the emoji spans the other alert
            // builders add.
            alterDialogText.setText(message);
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            // Empty button texts make the buttons INVISIBLE instead of GONE, so the remaining
            // button keeps its position instead of moving over.
            alterDialogConform.setVisibility(View.INVISIBLE);
        } else {
            alterDialogConform.setVisibility(View.VISIBLE);

            alterDialogConform.setText(conform);
            if (confirmListener != null) {
                alterDialogConform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        // 取消按钮
        if (StringUtils.isEmpty(cancel)) {
            alterDialogCancel.setVisibility(View.INVISIBLE);
        } else {
            alterDialogCancel.setVisibility(View.VISIBLE);

            alterDialogCancel.setText(cancel);
            if (cancelListener != null) {
                alterDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }

        }

        dialog.show();

        return dialog;
    }

    /**
     * Two-way callback for dialogs whose buttons carry no DialogInterface arguments, used by the
     * dating match dialog and showConfirmCallbackDialog.
     */
    public interface ConfirmCancelListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Shows the match-success dialog with both users' avatars and chat or later buttons. The show
     * is logged on open and each click is logged after the dialog is dismissed. Back closes it,
     * but an outside tap does not.
     */
    public static void showDatingMatchSuccessDialog(Context context, String friendAvatarUrl,
            String myAvatarUrl, final ConfirmCancelListener actionListener,
            DialogInterface.OnDismissListener dismissListener) {
        ChallengeLauncher.trackEventName("random_match_line_success_tips_show");
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_dating_match_success);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView friendAvatarImg = dialog.findViewById(R.id.sc_riv_dating_match_friend);
        final ImageView myAvatarImg = dialog.findViewById(R.id.sc_riv_dating_match_my);
        TextView tvTipsDialogText = dialog.findViewById(R.id.tv_tips_dialog_text);
        tvTipsDialogText.setText(EmojiUtils.addEmojiSpans(context, tvTipsDialogText, String.format(
                context.getString(R.string.sc_dialog_winked_content_successfully),
                FormatUtils.codePointToString(0x1F60D))));
        TextView saySetTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);
        TextView laterTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);

        if (!StringUtils.isEmpty(friendAvatarUrl)) {
            GlideBitmapLoader loader = GlideBitmapLoader.create(context);
            loader.setUrl(friendAvatarUrl);
            // Both avatars are requested at the C_100_100 scale and load independently. Each
            // bitmap lands in its view whenever its callback fires, and a failed or skipped load
            // leaves the layout's image.
            loader.setScale(BitmapServerUtil.Scale.C_100_100);
            loader.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    friendAvatarImg.setImageBitmap(bitmap);
                }
            });
            loader.load();
        }

        if (!StringUtils.isEmpty(myAvatarUrl)) {
            GlideBitmapLoader loader = GlideBitmapLoader.create(context);
            loader.setUrl(myAvatarUrl);
            loader.setScale(BitmapServerUtil.Scale.C_100_100);
            loader.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    myAvatarImg.setImageBitmap(bitmap);
                }
            });
            loader.load();
        }
        saySetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's onConfirm runs first, then the dismiss (which fires
                // dismissListener), then the analytics event. A listener that throws therefore
                // stops both the dismiss and the event.
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
                dialog.dismiss();
                ChallengeLauncher.trackEventWithParams("random_match_line_success_tips_click", "value",
                        "chat");
            }
        });
        laterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                dialog.dismiss();
                ChallengeLauncher.trackEventWithParams("random_match_line_success_tips_click", "value",
                        "cancel");
            }
        });
        // Called even when dismissListener is null; Dialog accepts null here, which simply means
        // no dismiss callback.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Same flow as showRingToFriendsDialog, but its body text comes from the wink-match string
     * resource. The avatar is loaded at C_300_300 scale and the single button logs its click and
     * dismisses.
     */
    public static Dialog showDatingToFriendsDialog(Context context, String userName,
                                                   String friendAvatarUrl) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_dating_to_friends);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView nameTv = dialog.findViewById(R.id.sc_dialog_dating_user_name);
        final CircleImageView friendAvatarImg = dialog.findViewById(R.id.sc_riv_dating_match_friend);
        TextView tvTipsDialogText = dialog.findViewById(R.id.tv_tips_dialog_text);
        tvTipsDialogText.setText(EmojiUtils.addEmojiSpans(context, tvTipsDialogText, String.format(
                context.getString(R.string.sc_dialog_wink_match_content_from_wink),
                FormatUtils.codePointToString(0x1F61C))));

        TextView saySetTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);

        if (!StringUtils.isEmpty(userName)) {
            nameTv.setText(userName);
        } else {
            nameTv.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(friendAvatarUrl)) {
            GlideBitmapLoader loader = GlideBitmapLoader.create(context);
            loader.setScale(BitmapServerUtil.Scale.C_300_300);
            loader.setUrl(friendAvatarUrl);
            loader.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    friendAvatarImg.setImageBitmap(bitmap);
                }
            });
            loader.load();
        }
        saySetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("random_match_success_tips_click", "value", "chat now");
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Same check as isValidTextWithoutSlash, except that the slash is accepted. For example, "a/b"
     * gives true here, while "a#b" and whitespace-only text give false.
     */
    public static boolean isValidText(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return false;
        }
        // The character class equals the one in isValidTextWithoutSlash without the '/'.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text.trim());
        return !m.find();
    }

    /**
     * Builds the full-screen match dialog but does not show it, so the caller must call show().
     * The send button opens ChatActivity for the matched user, while the keep-swiping button,
     * labelled with keepTextId, only closes the dialog. Both taps are logged with a different from
     * value.
     */
    public static Dialog showMatchSuccessDialog(
            final Activity activity, final UserMatchModel userModel,
            Bitmap leftBitpa, Bitmap rightBitpa, int keepTextId) {
        final Dialog dialog = new FullscreenDialog(activity);
        dialog.setContentView(R.layout.dialog_match_success);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView sendTv = dialog.findViewById(R.id.tv_send_message);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
                info.userName = userModel.userName;
                info.headImage = userModel.headImg;
                info.uid = userModel.uid;

                // Before the chat opens, the match is recorded as a new friend entry in
                // UserManager. That way the chat screen and the friend list already know this
                // user.
                MatchUser user = userModel.toMatchUser(userModel);
                // isNew stores the network clock in whole seconds. For example, 123,456,789 ms
                // becomes 123,456, because long division drops the remainder. friendState is reset
                // to 0 on the same object before updateFriend stores it.
                user.isNew = NetworkTime.currentTimeMillis() / 1000L;
                user.friendState = 0;
                UserManager.getInstance().updateFriend(user);

                // Starts ChatActivity for a result with request code 4105, so the result comes
                // back to this activity's onActivityResult. The dialog is dismissed afterwards.
                ActivityNavigator.startActivityForResult(activity, ChatActivity.class, info, 4105);
                ChallengeLauncher.trackEventWithParams(
                        "social_homepage_match_dialog_click", "from", "chat");
                dismissDialog(dialog);
            }
        });

        TextView swipingTv = dialog.findViewById(R.id.tv_keep_swiping);
        swipingTv.setText(keepTextId);
        swipingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams(
                        "social_homepage_match_dialog_click", "from", "swip");
                dismissDialog(dialog);
            }
        });

        ImageView ivImageLeft = dialog.findViewById(R.id.iv_image_left);
        // Bitmaps that are null or already recycled are skipped, and the view keeps the layout
        // image, because drawing a recycled bitmap throws.
        if (leftBitpa != null && !leftBitpa.isRecycled()) {
            ivImageLeft.setImageBitmap(leftBitpa);
        }

        ImageView ivImageRight = dialog.findViewById(R.id.iv_image_right);
        if (rightBitpa != null && !rightBitpa.isRecycled()) {
            ivImageRight.setImageBitmap(rightBitpa);
        }

        // The intro animation is set up on the views here, before the caller shows the dialog.
        ViewAnimations.playIntroAnimation(
                dialog.findViewById(R.id.iv_congratulations),
                ivImageLeft, ivImageRight,
                dialog.findViewById(R.id.tv_matched),
                sendTv, swipingTv);

        return dialog;
    }

    /**
     * The match notice shown inside a chat: the match layout without pictures or a chat button,
     * closed by its keep-swiping button.
     */
    public static Dialog showMatchSuccessDialogSimple(Context context) {
        final Dialog dialog = new FullscreenDialog(context);
        dialog.setContentView(R.layout.dialog_match_success);
        dialog.findViewById(R.id.tv_send_message).setVisibility(View.GONE);
        // No setCancelable calls are made, so this dialog keeps the cancel behaviour that Dialog
        // and FullscreenDialog give it by default.
        dialog.findViewById(R.id.tv_keep_swiping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Match dialog with a next-gift button, shown at once and sized to fill the screen. Chat opens
     * ChatActivity for the given user with request code 4105. Close only dismisses, and next-gift
     * dismisses and then asks the listener for the next gift.
     */
    public static void showMatchSuccessWithGiftDialog(
            final Activity activity, final String uid, final String userName, final String headImg,
            Bitmap leftBitpa, Bitmap rightBitpa, final NextGiftListener nextGiftListener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent);

        dialog.setContentView(R.layout.dialog_match_success_with_gift);
        // The dialog's window is stretched to full width and height right after the content is
        // set. getWindow() is checked because Dialog allows it to be null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout closeLayout = dialog.findViewById(R.id.ll_close);
        ImageView ivImageLeft = dialog.findViewById(R.id.iv_image_left);
        ImageView ivImageRight = dialog.findViewById(R.id.iv_image_right);
        TextView sendTv = dialog.findViewById(R.id.tv_send_message);
        TextView nextGiftTv = dialog.findViewById(R.id.tv_next_gift);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
                info.uid = uid;
                info.userName = userName;
                info.headImage = headImg;

                ActivityNavigator.startActivityForResult(activity, ChatActivity.class, info, 4105);
                dismissDialog(dialog);
            }
        });

        nextGiftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onNextGift runs, so the listener can open another
                // dialog without this one still on screen. nextGiftListener must not be null,
                // because it is called without a check.
                dismissDialog(dialog);
                nextGiftListener.onNextGift();
            }
        });

        // The bitmaps are set without the null or recycled checks used in showMatchSuccessDialog.
        // A null bitmap clears the image, so callers should not pass recycled bitmaps here.
        ivImageLeft.setImageBitmap(leftBitpa);
        ivImageRight.setImageBitmap(rightBitpa);

        ViewAnimations.playIntroAnimation(
                dialog.findViewById(R.id.iv_congratulations),
                ivImageLeft, ivImageRight,
                dialog.findViewById(R.id.tv_matched),
                sendTv, nextGiftTv);

        // Unlike showMatchSuccessDialog, this method shows the dialog itself, after the intro
        // animation has been set up.
        dialog.show();
    }

    /**
     * Builds, without showing, a confirm dialog on the dialog_conform_msg layout that reports
     * through ConfirmCancelListener. The cancel and confirm labels are replaced only when a
     * non-empty text is given. Back closes it, but an outside tap does not.
     */
    public static Dialog showConfirmCallbackDialog(
            final Activity activity, String content, String confirmText,
            String cancelText, final ConfirmCancelListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.dialog_conform_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvCancel = dialog.findViewById(R.id.alter_dialog_cancel);
        // An empty or null cancelText keeps the label the layout already has, unlike
        // showConfirmMessageDialog, which hides the button instead.
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismissDialog(dialog);
            }
        });

        TextView tvConfirm = dialog.findViewById(R.id.alter_dialog_confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses first and notifies second, while cancel notifies first and
                // dismisses second. Code in onConfirm therefore runs with the dialog already
                // closed.
                dismissDialog(dialog);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        TextView tvContent = dialog.findViewById(R.id.alter_dialog_main_text);
        tvContent.setText(content);

        // The caller must call show() on the returned dialog.
        return dialog;
    }

    /**
     * Small top-corner menu with one "delete all" entry. The entry reports to the listener with
     * which set to 0 and then closes the menu.
     */
    public static void showMatchPageMenu(final Activity activity,
            final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent_bg);
        if (dialog.getWindow() != null) {
            // Window animations are set before setContentView, so the custom enter and exit
            // animations are already in place when the dialog first appears.
            dialog.getWindow().setWindowAnimations(R.style.ChatAnimTopBarMenu);
        }
        dialog.setContentView(R.layout.match_page_more);
        Window window = dialog.getWindow();
        // In a right-to-left locale, the menu anchors to the top-left, and otherwise to the
        // top-right. Both branches use the same vertical offset.
        if (window != null) {
            //noinspection deprecation
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                // verticalMargin is a fraction of the screen height, so the 50dp offset is
                // converted to pixels and divided by the screen height. For example, 150 px on a
                // 2400 px screen gives 0.0625.
                window.getAttributes().verticalMargin =
                        (float) DisplayUtils.dp2px(activity, 50.0f) / DisplayUtils.getScreenHeight(activity);
            } else {
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                window.getAttributes().verticalMargin =
                        (float) DisplayUtils.dp2px(activity, 50.0f) / DisplayUtils.getScreenHeight(activity);
            }
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The layout's tv_report view is relabelled at run time and used as the delete-all entry.
        TextView tvDeleteAll = dialog.findViewById(R.id.tv_report);
        tvDeleteAll.setText(R.string.sc_text_chat_message_delete_all);
        tvDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, 0);
                }
                dismissDialog(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Top-corner chat menu with report, delete-all and unmatch entries. Report is always shown.
     * The other two appear only when their flags are true, and each shown entry calls its
     * MatchMenuListener method, if a listener is given, before closing the menu.
     */
    public static void showChatMatchPageMenu(
            final Activity activity, final MatchMenuListener menuListener,
            boolean ignoreEnable, boolean deleteEnable, int marginDp) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog_transparent_bg);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.ChatAnimTopBarMenu);
        }
        dialog.setContentView(R.layout.chat_match_page_more);
        Window window = dialog.getWindow();
        if (window != null) {
            //noinspection deprecation
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                // Same fraction as in showMatchPageMenu, but with the caller's marginDp. For
                // example, a value that converts to 300 px on a 2400 px screen gives 0.125.
                window.getAttributes().verticalMargin =
                        (float) DisplayUtils.dp2px(activity, marginDp) / DisplayUtils.getScreenHeight(activity);
            } else {
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                window.getAttributes().verticalMargin =
                        (float) DisplayUtils.dp2px(activity, marginDp) / DisplayUtils.getScreenHeight(activity);
            }
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvReport = dialog.findViewById(R.id.tv_report);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onReport();
                }
                dismissDialog(dialog);
            }
        });

        TextView tvDeleteAll = dialog.findViewById(R.id.tv_remove_all_message);
        // When deleteEnable is false, the entry is GONE and gets no click handler, so
        // onRemoveAllMessages can never fire.
        if (deleteEnable) {
            tvDeleteAll.setVisibility(View.VISIBLE);
            tvDeleteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.onRemoveAllMessages();
                    }
                    dismissDialog(dialog);
                }
            });
        } else {
            tvDeleteAll.setVisibility(View.GONE);
        }

        TextView tvUnmatch = dialog.findViewById(R.id.tv_unmatch);
        // ignoreEnable controls the unmatch entry in the same way; when it is false, onUnmatch is
        // never called.
        if (ignoreEnable) {
            tvUnmatch.setVisibility(View.VISIBLE);
            tvUnmatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.onUnmatch();
                    }
                    dismissDialog(dialog);
                }
            });
        } else {
            tvUnmatch.setVisibility(View.GONE);
        }

        dialog.show();
    }


    /**
     * Called by showMatchSuccessWithGiftDialog after that dialog has been dismissed.
     */
    public interface NextGiftListener {
        void onNextGift();
    }

    /**
     * Receives 0 for everyone, 1 for male or 2 for female from showGenderEditDialog.
     */
    public interface GenderSelectListener {
        void onGenderSelected(int gender);
    }

    /**
     * Entries of showChatMatchPageMenu. Each method runs just before the menu dismisses, and only
     * for entries that were shown.
     */
    public interface MatchMenuListener {
        void onReport();

        void onUnmatch();

        void onRemoveAllMessages();
    }

    /**
     * Receives reason 1, 2 or 3 with that reason's string resource text, or 4 with the text typed
     * into the edit field, which may be empty.
     */
    public interface CancelReasonListener {
        void onReasonSelected(int reason, String text);
    }

    /**
     * Plays the stranger-like Lottie effect from the JSON and image folders under assets, through
     * the shared LottieToastManager.
     */
    public static void showStrangerLikeAnimation(Context context) {
        LottieToastManager.getInstance().showLottieEffect(context,
                "lottie/strangerLike/data.json", "lottie/strangerLike/images");
    }

    /**
     * Plays the coins-received effect for the animation at path, through the shared
     * LottieToastManager.
     */
    public static void showAnimationByPath(Context context, String path) {
        LottieToastManager.getInstance().showCoinsGet(context, path);
    }

    /**
     * Plays the coins-spent effect at the given x and y coordinates, through the shared
     * LottieToastManager.
     */
    public static void showAnimationAt(Context context, int x, int y) {
        LottieToastManager.getInstance().showCoinsSpend(context, x, y);
    }

    /**
     * Full-screen free-VIP offer, logged when shown and when either control is tapped. The take-it
     * button dismisses and then notifies confirmListener with BUTTON_POSITIVE. The close icon only
     * dismisses, and both paths fire dismissListener.
     */
    public static void showFreeVipDialog(Activity activity, DialogInterface.OnClickListener confirmListener
            , DialogInterface.OnDismissListener dismissListener) {
        ChallengeLauncher.trackEventName("discover_launch_show");

        final Dialog dialog = new ActivityDialog(activity, R.style.ScDialogFullscreen);
        dialog.setContentView(R.layout.sc_dialog_free_vip_for_edit);
        // As in showVipSuccessDialog, this layout call goes to the activity's window; the dialog's
        // own window is stretched after show() below.
        activity.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView okTv = dialog.findViewById(R.id.tv_take_it_btn);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("discover_launch_click", "click", "get now");
                // The dialog is dismissed before confirmListener runs, so the dismiss listener
                // fires before the confirm callback.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("discover_launch_click", "click", "exit");
                dialog.dismiss();
            }
        });

        // A null dismissListener is accepted and means no dismiss callback.
        dialog.setOnDismissListener(dismissListener);

        dialog.show();

        // Applied after show(): the dialog window's width and height are set to fill the screen
        // and the decor view's padding is cleared, so the content can reach the screen edges.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.getWindow().setAttributes(params);
        }

    }

    /**
     * Tells the user their coins are not enough and offers the coin package screen, opened with
     * source. It builds on showNewStyleTipsDialog with no close icon, then restyles both buttons
     * on the returned dialog, which is already showing.
     */
    public static void showNotEnoughCoinsDialog(final Activity activity, final String source) {
        Dialog dialog = showNewStyleTipsDialog(
                activity,
                activity.getString(R.string.sc_dialog_spend_coins_not_enough),
                activity.getString(R.string.sc_dialog_spend_coins_your_coins_are_not_enough),
                R.drawable.sc_icon_short_of_gold_coins,
                false,
                activity.getString(R.string.sc_dialog_spend_coins_not_enough_cancel),
                activity.getString(R.string.sc_dialog_spend_coins_not_enough_more_coins),
                new DialogInterface.OnClickListener() {
                    // This listener does nothing but must be non-null.
                    // showNewStyleTipsDialogWithDismiss attaches the dismissing click handler only
                    // when a listener is given, so a null here would leave the cancel button
                    // unable to close the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoldCoinPackageActivity.start(activity, source);
                    }
                });
        // The button colors and backgrounds are changed after the dialog is shown, so the layout's
        // default style may show for a moment. The confirm text uses a color state list, so it
        // keeps its pressed and disabled colors.
        TextView cancelTv = dialog.findViewById(R.id.tv_tips_dialog_cancel);
        TextView confirmTv = dialog.findViewById(R.id.tv_tips_dialog_confirm);

        cancelTv.setTextColor(
                ContextCompat.getColor(activity, R.color.sc_color_bg_gradient_middle));
        cancelTv.setBackgroundResource(R.drawable.sc_shape_like_app_dialog_cancel_btn);
        confirmTv.setTextColor(
                ContextCompat.getColorStateList(activity, R.color.sc_selector_text_color_white));
        confirmTv.setBackgroundResource(R.drawable.sc_shape_like_app_dialog_submit_btn);
    }

    /**
     * Storage permission prompt built on showAlertBaseDialog with deny and allow buttons.
     * setCancelable(false) is applied to the dialog that is already showing, so back and outside
     * taps stop closing it, and one of the two buttons must be used.
     */
    public static void showStoragePermissionDialog(final Activity activity,
            DialogInterface.OnClickListener denyListener,
            DialogInterface.OnClickListener allowListener) {
        DialogHelper.showAlertBaseDialog(activity,
                activity.getString(R.string.sc_dialog_request_permission_title),
                activity.getString(R.string.sc_dialog_request_permission_storage),
                activity.getString(R.string.sc_dialog_request_permission_button_deny),
                activity.getString(R.string.sc_dialog_request_permission_button_allow),
                denyListener,
                allowListener).setCancelable(false);
    }

    /**
     * Shows the dislike prompt through showNormalTipsDialogWithDismiss, with later as cancel and
     * try-now as confirm. The dialog is returned already showing.
     */
    public static Dialog showUnlikeDialog(final Activity activity, final DialogInterface.OnClickListener cancelListener,
                                        final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = DialogHelper.showNormalTipsDialogWithDismiss(
                activity,
                activity.getString(R.string.snap_chat_soulmate_connection_dont_like_them),
                activity.getString(R.string.snap_chat_soulmate_connection_try_random),
                R.drawable.sc_placeholder_unlike_dialog,
                activity.getString(R.string.snap_chat_soulmate_connection_try_random_later),
                activity.getString(R.string.snap_chat_soulmate_connection_try_random_try_now),
                cancelListener,
                confirmListener,
                dismissListener);
        // Made non-cancelable after it is shown, so only the two buttons close it; a null listener
        // would leave its button unable to do so.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Same filling and listener rules as showConfirmMessageDialog, but on the dialog_delete_msg
     * layout. Empty texts hide their views, a button without a listener is shown but not wired,
     * and dismissListener hears every close.
     */
    public static void showDeleteMessageDialog(
            final Context context,
            String title,
            String message,
            String cancel,
            String conform,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener confirmListener,
            final DialogInterface.OnDismissListener dismissListener) {

        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.dialog_delete_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alterDialogTitle = dialog.findViewById(R.id.alter_dialog_title);
        TextView alterDialogText = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView alterDialogConform = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView alterDialogCancel = dialog.findViewById(R.id.alter_dialog_cancel);

        // 设置弹窗的名称
        if (StringUtils.isEmpty(title)) {
            alterDialogTitle.setVisibility(View.GONE);
        } else {
            alterDialogTitle.setVisibility(View.VISIBLE);
            alterDialogTitle.setText(title);
        }

        // 设置弹窗的内容
        if (StringUtils.isEmpty(message)) {
            alterDialogText.setVisibility(View.GONE);
        } else {
            alterDialogText.setVisibility(View.VISIBLE);
            alterDialogText.setText(EmojiUtils.addEmojiSpans(context, alterDialogText, message));
        }

        // 确认按钮
        if (StringUtils.isEmpty(conform)) {
            alterDialogConform.setVisibility(View.GONE);
        } else {
            alterDialogConform.setVisibility(View.VISIBLE);

            alterDialogConform.setText(conform);
            if (confirmListener != null) {
                alterDialogConform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 取消按钮
        if (StringUtils.isEmpty(cancel)) {
            alterDialogCancel.setVisibility(View.GONE);
        } else {
            alterDialogCancel.setVisibility(View.VISIBLE);

            alterDialogCancel.setText(cancel);
            if (cancelListener != null) {
                alterDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // 消失监听
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        dialog.show();
    }


    /**
     * Asks why a match is being cancelled, using four checkboxes that act as a single-choice group
     * plus a free-text field tied to the fourth. Confirm passes the chosen reason to
     * reasonListener and closes the dialog. Cancel only closes it, and reasonListener must not be
     * null.
     */
    public static void showCancelMatchDialog(final Context context, final CancelReasonListener reasonListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_chat_dialog);
        dialog.setContentView(R.layout.sc_dialog_cancel_match);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final CheckBox reason1Cb = dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_1);
        final CheckBox reason2Cb = dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_2);
        final CheckBox reason3Cb = dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_3);
        final CheckBox reason4Cb = dialog.findViewById(R.id.sc_dialog_cancel_match_checkbox_4);
        LinearLayout reason1Ll = dialog.findViewById(R.id.ll_dialog_cancel_match_reason_1);
        LinearLayout reason2Ll = dialog.findViewById(R.id.ll_dialog_cancel_match_reason_2);
        LinearLayout reason3Ll = dialog.findViewById(R.id.ll_dialog_cancel_match_reason_3);
        LinearLayout reason4Ll = dialog.findViewById(R.id.ll_dialog_cancel_match_reason_4);
        final EditText reasonEt = dialog.findViewById(R.id.et_dialog_cancel_match);
        final TextView confirmTv = dialog.findViewById(R.id.sc_dialog_confirm);
        TextView cancelTv = dialog.findViewById(R.id.sc_dialog_cancel);

        // Each row tap checks its own box, clears the other three, and enables confirm. At most
        // one box is ever checked, so the confirm chain below never has to decide between two.
        reason1Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason1Cb.setChecked(true);
                reason2Cb.setChecked(false);
                reason3Cb.setChecked(false);
                reason4Cb.setChecked(false);
                confirmTv.setEnabled(true);
            }
        });
        reason2Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason1Cb.setChecked(false);
                reason2Cb.setChecked(true);
                reason3Cb.setChecked(false);
                reason4Cb.setChecked(false);
                confirmTv.setEnabled(true);
            }
        });
        reason3Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason1Cb.setChecked(false);
                reason2Cb.setChecked(false);
                reason3Cb.setChecked(true);
                reason4Cb.setChecked(false);
                confirmTv.setEnabled(true);
            }
        });
        reason4Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reason1Cb.setChecked(false);
                reason2Cb.setChecked(false);
                reason3Cb.setChecked(false);
                reason4Cb.setChecked(true);
                confirmTv.setEnabled(true);
            }
        });
        // Touching the text field selects reason 4 on ACTION_DOWN, so typing a custom reason needs
        // no separate tap on its checkbox.
        reasonEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    reason1Cb.setChecked(false);
                    reason2Cb.setChecked(false);
                    reason3Cb.setChecked(false);
                    reason4Cb.setChecked(true);
                    confirmTv.setEnabled(true);
                }
                // Returning false lets the EditText handle the touch itself, so it still takes
                // focus and places the cursor.
                return false;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the boxes in order 1 to 4 and reports the first checked one. If none is
                // checked, the tap does nothing and the dialog stays open.
                if (reason1Cb.isChecked()) {
                    reasonListener.onReasonSelected(1, DisplayUtils.getString(
                            context, R.string.dialog_chat_cancel_match_inappropriate_messages));
                    dialog.dismiss();
                } else if (reason2Cb.isChecked()) {
                    reasonListener.onReasonSelected(2, DisplayUtils.getString(
                            context, R.string.dialog_chat_cancel_match_inappropriate_photos));
                    dialog.dismiss();
                } else if (reason3Cb.isChecked()) {
                    reasonListener.onReasonSelected(3, DisplayUtils.getString(
                            context, R.string.dialog_chat_cancel_match_feels_like_spam));
                    dialog.dismiss();
                } else if (reason4Cb.isChecked()) {
                    // Reason 4 sends the typed text as it is, without trimming, so an empty field
                    // yields reason 4 with an empty string.
                    String reasonText = reasonEt.getText().toString();
                    reasonListener.onReasonSelected(4, reasonText);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

        // After show(), the decor padding is cleared and the window width is set to match the
        // parent, so the dialog spans the full screen width.
        Window win = dialog.getWindow();
        if (win != null) {
            View fullDecorView = win.getDecorView();
            fullDecorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
        }
    }
}

/*
 * Drives a banner that lets the user join or leave a random voice-call match and shows a
 * countdown. The banner shows one of three modes kept in the state field: 0 while a match is
 * pending, 1 when the user can join, and 2 when no calls are left and a timer runs on the button.
 * Clicks go through onJoinClick to requestMatch, or through a confirm dialog to cancelMatch. Both
 * post the same activity request with a join flag of 1 or 0, and they share the requesting flag,
 * so a join or cancel is ignored while another is in flight. refreshStatus reloads the server
 * status, sets the mode and remaining time, and restarts the countdown, which calls refreshStatus
 * again when it reaches zero; host-side actions go through JumpListener.
 */
package com.cydelor.challenge.playland;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.common.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Locale;

public class VoiceCallBannerView extends RelativeLayout {

    private ImageView ruleIcon;
    private TextView titleText;
    private TextView contentText;
    private TextView actionButton;
    private TextView timerText;
    private TextView desText;
    /**
     * Cancelled and cleared whenever updateState enters state 1 or 2.
     */
    AnimatorSet pulseAnimator;
    AnimatorSet shakeAnimator;
    /**
     * Current banner mode: 0 waiting for a match, 1 not joined, 2 out of calls with the timer on
     * the action button. Clicks and the countdown display branch on it.
     */
    int state;
    JumpListener jumpListener;
    /**
     * True while a join or cancel request is in flight. requestMatch, cancelMatch and updateState
     * return early while it is set, and each callback that gets past the finishing guard clears
     * it.
     */
    private boolean requesting;
    int matchType = 0;
    private Runnable countdownTask = null;
    private Handler handler;
    /**
     * Drops by one on each tick of about one second and is reset from the server's expireTime. The
     * countdown stops at zero or below.
     */
    private long remainingMillis;
    boolean callActive;
    /**
     * Calls left, shown in the description text. It starts at 3 until refreshStatus overwrites it
     * with the server's surplus.
     */
    private int surplusTimes = 3;
    Context context;
    /**
     * Built lazily by showRingingDialog and reused on later shows.
     */
    private Dialog ringingDialog;
    private HashMap<String, String> extras = new HashMap<>();
    private int type;

    public VoiceCallBannerView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        initViews();
    }

    public VoiceCallBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public VoiceCallBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public VoiceCallBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Created here, so countdown ticks run on the looper of the thread that builds the view.
        // All later posts and removals use this one handler.
        handler = new Handler();

        inflate(context, AppVariant.isSnapLiteApp() ? R.layout.sn_item_ring_banner_in_playland : R.layout.item_ring_banner_in_playland, this);

        ruleIcon = findViewById(R.id.sc_iv_ring_rule);
        titleText = findViewById(R.id.sc_tv_ring_title);
        contentText = findViewById(R.id.sc_tv_ring_content);
        actionButton = findViewById(R.id.sc_tv_ring_action_btn);
        timerText = findViewById(R.id.sc_tv_ring_timer);
        desText = findViewById(R.id.sc_tv_ring_des);
        ImageView background = findViewById(R.id.sc_iv_ring_background);

        Glide.with(context).load(AppVariant.isSnapLiteApp() ? R.drawable.sn_background_ring : R.drawable.background_ring)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                        new RoundedCorners(ResourceUtils.dp2px(getContext(), 8.0F)))))
                .into(background);
        actionButton.setSelected(true);

        bindClicks();
        // Read here for the initial setup. requestMatch reads it again before each join, so a
        // changed preference is used.
        matchType = ChallengeConfig.getGenderDatingWant(context);
        // Shows the join mode until refreshStatus reports the real one.
        updateState(1);
    }

    private void bindClicks() {

        // The rule icon only forwards to the host through onCallRequested.
        ruleIcon.setOnClickListener(v -> onCallButtonClick());
        // When login is required the click goes to the host. Otherwise state 1 starts a join,
        // state 0 asks to cancel, and state 2 ignores the click.
        this.setOnClickListener(v -> {
            if (AppVariant.isLoginRequired()) {
                if (jumpListener != null) {
                    jumpListener.onVoiceEntryClick();
                }
            } else {
                if (state == 1) {
                    onJoinClick();
                } else if (state == 0) {
                    showCancelDialog();
                }
            }
        });
        // Same dispatch as the banner click, so tapping the button or the banner acts alike.
        actionButton.setOnClickListener(v -> {
            if (AppVariant.isLoginRequired()) {
                if (jumpListener != null) {
                    jumpListener.onVoiceEntryClick();
                }
            } else {
                if (state == 1) {
                    onJoinClick();

                } else if (state == 0) {
                    showCancelDialog();
                }
            }
        });
    }

    /**
     * Builds the tick runnable once and schedules it one second out.
     */
    private void startCountdown() {
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // One unit per tick. For example, a remaining value of 3 gives three ticks,
                    // and the third reaches 0 and calls refreshStatus.
                    remainingMillis--;
                    if (surplusTimes > 0) {
                        // In state 2 the time left shows on the action button. In the other modes
                        // it goes into the description text together with the calls left.
                        if (state == 2) {
                            actionButton.setText(ChatHelper.formatDuration(remainingMillis));
                        } else {
                            desText.setText(String.format(ResourceUtils.getString(context, R.string.sc_text_ring_entrance_ring_times_left), surplusTimes, ChatHelper.formatDuration(remainingMillis)));
                            desText.setVisibility(VISIBLE);
                        }
                    } else {
                        if (state == 2) {
                            actionButton.setText(ChatHelper.formatDuration(remainingMillis));
                        } else {
                            desText.setText(String.format(ResourceUtils.getString(context, R.string.sc_text_ring_entrance_ring_times_left), surplusTimes, ChatHelper.formatDuration(remainingMillis)));
                            desText.setVisibility(VISIBLE);
                        }
                    }

                    // Reposts only while time remains. Exactly zero triggers a status reload, and
                    // a negative value ends the chain with no reload.
                    if (remainingMillis > 0) {
                        ResourceUtils.removeCallbacks(countdownTask);
                        if (countdownTask != null)
                            handler.postDelayed(countdownTask, 1000);
                    } else if (remainingMillis == 0) {
                        refreshStatus();
                    }
                }
            };
        }
        // Removing first keeps a single pending tick. Calling this again, as refreshStatus and
        // onAttachedToWindow do, therefore does not make the timer run twice as fast.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * Asks for confirmation before leaving the pending match. Called from the banner in state 0
     * and from the ringing dialog's cancel label.
     */
    private void showCancelDialog() {
        Dialogs.showConfirmDialog(context, context.getString(R.string.sc_dialog_ring_title_cancel),
                context.getString(R.string.sc_dialog_game_center_connecting_cancel_are_you_sure),
                context.getString(R.string.sc_dialog_ring_button_no),
                context.getString(R.string.sc_dialog_ring_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                new DialogInterface.OnClickListener() {
                    // Confirming closes the ringing dialog first, then sends the cancel request.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissRingingDialog();
                        cancelMatch();
                    }
                }, null);
    }

    /**
     * Shows a non-cancelable dialog while a match is pending. Its only exit here is the cancel
     * label, which goes through the confirmation dialog.
     */
    public void showRingingDialog() {
        if (ringingDialog == null) {
            ringingDialog = new Dialog(getContext(), R.style.Theme_dialog);
            ringingDialog.setContentView(R.layout.sc_dialog_ringing);
            ringingDialog.setCancelable(false);
            TextView cancel = ringingDialog.findViewById(R.id.tv_cancel);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog();
                }
            });
        }
        // The ripple animation restarts on every show, including reuse of the cached dialog.
        AnimationUtils2.playRippleAnimation(ringingDialog.findViewById(R.id.iv_background_big), ringingDialog.findViewById(R.id.iv_background_small));
        ringingDialog.show();
    }

    public void dismissRingingDialog() {
        if (ringingDialog != null)
            ringingDialog.dismiss();
    }

    /**
     * Join flow with two gates before matching. An incomplete profile opens a tips dialog whose
     * update button calls onUpdateInfo, and when the guidance config flag is true the guidance
     * dialog opens instead of a request.
     */
    private void onJoinClick() {
        ShareHelper.trackEvent("chat_voice_random_match_entry_click", "value", "join now");
        if (UserManager.getInstance().needsProfileSetup(context)) {
            // Turns the code point into a string so it can be formatted into the tips message.
            String emoji = new String(Character.toChars(128522));
            Dialogs.showTipsDialog(context, context.getString(R.string.sc_dialog_tips_title_basic_info_1),
                    String.format(ResourceUtils.getString(context, R.string.sc_dialog_tips_content_basic_info_1), emoji),
                    R.drawable.sc_image_tips_avator,
                    ResourceUtils.getString(context, R.string.sc_dialog_tips_button_basic_cancel),
                    ResourceUtils.getString(context, R.string.sc_dialog_tips_button_basic_info_update_info),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (jumpListener != null) {
                                jumpListener.onUpdateInfo();
                            }
                        }
                    });
        } else {
            if (ChallengeConfig.isRingGuidanceDialogShown(context)) {
                // The dialog's Join re-enters this method, which reaches requestMatch only once
                // the flag reads false. Its rules link forwards to the host like the rule icon
                // does.
                Dialogs.showRingGuidanceDialog(context, new Dialogs.GuidanceListener() {
                    @Override
                    public void onJoin() {
                        onJoinClick();
                    }

                    @Override
                    public void onRules() {
                        onCallButtonClick();
                    }
                }, surplusTimes);
                ChallengeConfig.hideRingGuidanceDialog(context);
            } else {
                requestMatch();
            }
        }
    }

    private void onCallButtonClick() {
        if (jumpListener != null)
            jumpListener.onCallRequested();
    }

    /**
     * Applies the texts, colors and backgrounds for a mode. The tracking event is sent from the
     * old state before the field changes, so it logs the mode being left.
     */
    private void updateState(int newState) {
        if (AppVariant.isLoginRequired()) {
            // Runs before the requesting check, so login-required builds refresh the description
            // even mid request.
            desText.setText(String.format(ResourceUtils.getString(context, R.string.sc_text_ring_entrance_ring_times_left), surplusTimes, ChatHelper.formatDuration(86399L)));
            desText.setVisibility(VISIBLE);
        }
        // While a request is in flight the mode is left unchanged. requestMatch and cancelMatch
        // therefore call this before setting requesting.
        if (requesting) return;
        if (state == 1) {
            ShareHelper.trackEvent("chat_voice_random_match_entry_show", "state", "unjoin");
        } else if (state == 2) {
            ShareHelper.trackEvent("chat_voice_random_match_entry_show", "state", "timer");
        } else if (state == 0) {
            ShareHelper.trackEvent("chat_voice_random_match_entry_show", "state", "waitting");
        }
        state = newState;
        switch (state) {
            case 0:
                titleText.setText(context.getString(R.string.sc_text_winking_title_winking));
                contentText.setText(context.getString(R.string.sc_text_winking_content_connecting));
                contentText.setMaxLines(2);
                actionButton.setText(context.getString(R.string.sc_text_ring_entrance_button_cancel));
                actionButton.setTextColor(AppVariant.isSnapLiteApp() ? context.getResources().getColor(R.color.text_color_white) : context.getResources().getColor(R.color.sc_playland_ring_join_text_color));
                actionButton.setBackgroundResource(AppVariant.isSnapLiteApp() ? R.drawable.sn_background_ring_in_playland : R.drawable.background_white_round_corner_20dp);
                timerText.setVisibility(GONE);
                break;
            case 1:
                titleText.setText(R.string.sc_text_ring_entrance_title_ring);
                contentText.setText(context.getString(R.string.sc_text_ring_entrance_content_random_anonymous_chat));
                titleText.setVisibility(VISIBLE);
                contentText.setMaxLines(1);
                actionButton.setText(R.string.sc_text_ring_entrance_button_call);
                actionButton.setTextColor(AppVariant.isSnapLiteApp() ? context.getResources().getColor(R.color.text_color_white) : context.getResources().getColor(R.color.sc_playland_ring_join_text_color));
                actionButton.setBackgroundResource(AppVariant.isSnapLiteApp() ? R.drawable.sn_background_ring_in_playland : R.drawable.background_white_round_corner_20dp);
                timerText.setVisibility(GONE);
                // Entering the join mode clears callActive and stops both animators.
                callActive = false;
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                    pulseAnimator = null;
                }
                if (shakeAnimator != null) {
                    shakeAnimator.cancel();
                    shakeAnimator = null;
                }
                break;
            case 2:
                titleText.setText(R.string.sc_text_next_ring_title_next_call);
                contentText.setText(context.getString(R.string.sc_text_next_ring_content_next_wink));
                contentText.setMaxLines(2);
                timerText.setVisibility(GONE);
                callActive = false;
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                    pulseAnimator = null;
                }
                if (shakeAnimator != null) {
                    shakeAnimator.cancel();
                    shakeAnimator = null;
                }
                // State 2 sets no button text here; the countdown writes the time into the button
                // on each tick.
                actionButton.setTextColor(context.getResources().getColor(R.color.text_color_white));
                actionButton.setBackgroundResource(R.drawable.background_gray_round_corner_20dp);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the join request and moves the banner to waiting, with the button deselected until a
     * callback restores it.
     */
    private void requestMatch() {
        matchType = ChallengeConfig.getGenderDatingWant(context);
        // Ignores the tap while another request runs or when offline; the offline helper shows its
        // own error.
        if (requesting || ChatHelper.showNetworkErrorIfOffline(context)) {
            return;
        }

        // Outside the lite variant, a user is sent to the host's VIP flow instead when all of
        // these hold: not eligible, pollTime below cancelNum, and a non-zero match type.
        if (!AppVariant.isSnapLiteApp() && !UserManager.getInstance().isEligibleUser() &&
                UserManager.getInstance().pollTime < UserManager.getInstance().cancelNum && (matchType != 0)) {
            jumpListener.onVipRequired();
            return;
        }

        updateState(0);
        actionButton.setSelected(false);
        requesting = true;
        Locale locale = getResources().getConfiguration().locale;
        // The signature covers the path the request targets, built from the user id and activity
        // id 102.
        String sign = UserManager.signUrlV1(String.format("/square/%s/activity/%s", UserManager.getInstance().getCurrentUser().uid, "102"));
        // Arguments in order: target match type, own gender, VIP flag (always 1 in the lite
        // variant), join flag 1, language, user id and the signature.
        ApiFactory.createApiService().requestActivity(UserManager.getInstance().getCurrentUser().uid, "102",
                matchType, UserManager.getInstance().getCurrentUser().gender, AppVariant.isSnapLiteApp() ? 1 : UserManager.getInstance().isVip() ? 1 : 0, 1,
                locale.getLanguage(), UserManager.getInstance().getCurrentUser().uid, sign).enqueue(new ResponseCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> t) {
                // Callbacks stop here once the host reports it is finishing, before any view is
                // touched.
                if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                    return;
                }
                // In the non-lite variant, a non-eligible user sees the ringing dialog after a
                // one-second delay when the button is on screen and a match type is set. Everyone
                // else sees it at once.
                if (!AppVariant.isSnapLiteApp() && !UserManager.getInstance().isEligibleUser() && actionButton.isShown() && matchType != 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRingingDialog();
                        }
                    }, 1000);
                } else {
                    showRingingDialog();
                }
                requesting = false;
                actionButton.setSelected(true);
            }

            @Override
            protected void onOtherCode(final BaseResponseModel<String> t) {
                if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                    return;
                }
                requesting = false;

                // A non-success code reloads the server status to resync the banner. Code 1004
                // also notifies the host through onLimitReached.
                refreshStatus();
                if (t.code == 1004 && jumpListener != null) {
                    jumpListener.onLimitReached();
                }
            }

            @Override
            protected void onFail(int errCode, String errMsg) {
                if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                    return;
                }
                requesting = false;
                ChatHelper.showNetworkError(context);
                // On a network failure the banner returns to the join mode and then reloads the
                // status.
                showUnjoinedState();
                refreshStatus();
            }
        });
    }

    /**
     * Sends the leave request with join flag 0 and shows the join mode right away; if the request
     * does not succeed, the banner goes back to waiting.
     */
    private void cancelMatch() {
        if (requesting || ChatHelper.showNetworkErrorIfOffline(context)) {
            return;
        }
        updateState(1);
        actionButton.setSelected(false);
        requesting = true;
        Locale locale = getResources().getConfiguration().locale;
        String sign = UserManager.signUrlV1(String.format("/square/%s/activity/%s", UserManager.getInstance().getCurrentUser().uid, "102"));
        // Unlike requestMatch, the VIP flag here comes from isVip alone, with no lite-variant
        // override.
        ApiFactory.createApiService().requestActivity(UserManager.getInstance().getCurrentUser().uid, "102",
                matchType, UserManager.getInstance().getCurrentUser().gender, UserManager.getInstance().isVip() ? 1 : 0, 0,
                locale.getLanguage(), UserManager.getInstance().getCurrentUser().uid, sign).enqueue(new ResponseCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> t) {
                if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                    return;
                }
                requesting = false;
                actionButton.setSelected(true);
            }

            @Override
            protected void onOtherCode(final BaseResponseModel<String> t) {
                if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                    return;
                }
                // A non-success code restores waiting and also reloads the status, which onFail
                // does not do.
                requesting = false;
                ChatHelper.showNetworkError(context);
                showWaitingState();
                refreshStatus();
            }

            @Override
            protected void onFail(int errCode, String errMsg) {
                if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                    return;
                }
                requesting = false;
                ChatHelper.showNetworkError(context);
                showWaitingState();
            }
        });
    }


    /**
     * Fetches the activity status and rebuilds the banner from it. Skipped without a context, when
     * offline, or with no current user.
     */
    public void refreshStatus() {
        if (context == null) {
            return;
        }
        if (ChatHelper.showNetworkErrorIfOffline(context)) {
            return;
        }
        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }

        String sign = UserManager.signUrlV1(String.format("/square/%s/activity/info", UserManager.getInstance().getCurrentUser().uid));
        ApiFactory.createApiService().getSquareActivityInfo(UserManager.getInstance().getCurrentUser().uid, "102", UserManager.getInstance().getCurrentUser().uid, sign)
                .enqueue(new ResponseCallback<BaseResponseModel<DatingStatusResponse>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<DatingStatusResponse> model) {

                        if (context == null || (jumpListener != null && jumpListener.isFinishing())) {
                            return;
                        }
                        // Example: inTheMatch false, surplus 0 and expireTime 120 give state 2,
                        // remainingMillis 120 and a timer on the button. Surplus 2 would give
                        // state 1 with the timer in the description.
                        surplusTimes = model.data.surplus;
                        if (model.data.inTheMatch) {
                            state = 0;
                        } else {
                            if (model.data.surplus > 0) {
                                state = 1;
                                // A negative expireTime leaves the previous remaining time in
                                // place.
                                if (model.data.expireTime >= 0) {
                                    remainingMillis = model.data.expireTime;
                                }
                            } else {
                                state = 2;
                                if (model.data.expireTime >= 0)
                                    remainingMillis = model.data.expireTime;
                            }
                        }
                        // The countdown restarts on every successful load, replacing any pending
                        // tick.
                        startCountdown();
                        // The state field is set before this call, so the tracked event reports
                        // the loaded mode. While a request is in flight, only the field changes,
                        // not the views.
                        updateState(state);
                    }

                    @Override
                    protected void onFail(int errCode, String errMsg) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<DatingStatusResponse> responseModel) {
                    }
                });

    }

    /**
     * Stores the host callbacks used for navigation and for the finishing check in request
     * callbacks.
     */
    public void setJumpListener(JumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    /**
     * Resumes the countdown only if one was started and time remains.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countdownTask != null && remainingMillis > 0) {
            startCountdown();
        }
    }

    /**
     * Drops the pending tick so the handler stops updating the view while it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Join mode with the button selected again after a request ends.
     */
    private void showUnjoinedState() {
        updateState(1);
        actionButton.setSelected(true);
    }

    /**
     * Waiting mode with the button selected again after a failed cancel.
     */
    private void showWaitingState() {
        updateState(0);
        actionButton.setSelected(true);
    }

    /**
     * Lets the host start a join, but only from the not-joined mode.
     */
    public void joinIfUnjoined() {
        if (state == 1) {
            onJoinClick();
        }
    }

    /**
     * Host callbacks. isFinishing is checked in each request callback before the banner updates
     * itself.
     */
    public interface JumpListener {
        void onUpdateInfo();

        void onLimitReached();

        void onCallRequested();

        boolean isFinishing();

        void onVipRequired();

        void onVoiceEntryClick();
    }
}

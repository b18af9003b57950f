/*
 * Drives a playland banner that lets the user join random matching, watch it run, or cancel it.
 * Clicks go through joinMatch to requestMatch, or through the cancel dialog to requestRematch.
 * Each network call reports back through asynchronous callbacks that move the view between the
 * three states via updateState. The isRequesting flag is shared by all of these paths: it blocks
 * new requests and also freezes updateState while a call is in flight, so callbacks must clear it
 * before switching state. refreshStatus applies the server's match status and remaining tries,
 * JumpListener hands navigation to the owner, and two animator sets loop the indicator dots while
 * matching and follow window attachment.
 */
package com.cydelor.challenge.playland;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.util.ViewAnimations.SimpleAnimatorListener;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DatingBannerView extends FrameLayout {
    /**
     * Read from ChallengeConfig at the start of each requestMatch and sent with both match
     * requests; joinMatch reads it before requestMatch refreshes it, so the first click sees 0 and
     * is tracked as a plain join.
     */
    int coinCount = 0;
    // 0: matching, 1: ready to join, 2: out of times
    int state;
    /**
     * enterAnimatorSet fades the indicator dots in first-to-last, exitAnimatorSet plays the same
     * fades last-to-first, and each set's end listener starts the other, giving a loop that runs
     * until the sets are cancelled and cleared.
     */
    AnimatorSet enterAnimatorSet;
    AnimatorSet exitAnimatorSet;
    /**
     * True once state 0 has built the dot loop; it prevents a second pair of sets on repeated
     * updateState(0) and tells onAttachedToWindow to resume.
     */
    boolean isAnimating;
    Context context;
    private ImageView ruleImageView;
    private TextView titleTextView;
    private TextView contentTextView;
    private LinearLayout indicatorContainer;
    /**
     * Optional owner callbacks; when it is null, the request callbacks still update the view.
     */
    JumpListener jumpListener;
    private TextView actionButton;
    private int mode;
    /**
     * Set once a match or rematch call is enqueued and cleared in each of its callbacks; while
     * set, new requests are ignored and updateState does nothing.
     */
    private boolean isRequesting;
    private long expireTime;
    private Handler handler;
    private Runnable pendingRunnable = null;
    /**
     * Remaining tries as last reported by refreshStatus, passed to the guidance dialog; it stays 3
     * until a status arrives.
     */
    private int surplusCount = 3;
    private HashMap<String, String> eventParams = new HashMap();

    /**
     * Implemented by the owning screen; isDetached is checked by every network callback so that
     * results arriving after the owner is gone do not touch the view.
     */
    public interface JumpListener {
        boolean isDetached();

        void onEntryClick();

        void onNeedCoins();

        void onRoomFull();

        void onRuleClick();

        void onUpdateInfo();
    }

    public DatingBannerView(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        initViews();
    }

    public DatingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DatingBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public DatingBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    /**
     * Shared by all constructors. Picks a layout and background per app variant, loads the
     * background through Glide with a center crop and 8dp rounded corners, and ends with
     * updateState(1), so a new banner starts in the join state with the dots fully visible.
     */
    private void initViews() {
        this.handler = new Handler();
        inflate(this.context, AppVariant.isSnapLiteApp() ? R.layout.sn_item_dating_banner_in_playland_view : R.layout.item_dating_banner_in_playland, this);
        this.ruleImageView = findViewById(R.id.sc_iv_dating_wind_rule);
        this.titleTextView = findViewById(R.id.sc_tv_dating_wink_title);
        this.contentTextView = findViewById(R.id.sc_tv_dating_wink_content);
        this.indicatorContainer = findViewById(R.id.sc_ll_dating_wink_indicator_container);
        this.actionButton = findViewById(R.id.sc_tv_dating_wink_action_btn);
        Glide.with(this.context).load(Integer.valueOf(AppVariant.isSnapLiteApp() ? R.drawable.sn_background_dating : R.drawable.background_wink)).apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(), new RoundedCorners(ResourceUtils.dp2px(getContext(), 8.0f))))).into((ImageView) findViewById(R.id.sc_iv_game_background));
        // Selected marks the button as available; the request paths unselect it while a call is in
        // flight and reselect it when the call ends.
        this.actionButton.setSelected(true);
        bindClickListeners();
        updateState(1);
    }

    private void bindClickListeners() {
        this.ruleImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DatingBannerView.this.onWindRuleClick();
            }
        });
        // The banner and the action button share one dispatch: when AppVariant.isLoginRequired()
        // is true the click goes to onEntryClick, state 1 starts joining, state 0 asks to cancel,
        // and a click in state 2 does nothing.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (AppVariant.isLoginRequired()) {
                    if (DatingBannerView.this.jumpListener != null) {
                        DatingBannerView.this.jumpListener.onEntryClick();
                    }
                } else if (DatingBannerView.this.state == 1) {
                    DatingBannerView.this.joinMatch();
                } else if (DatingBannerView.this.state == 0) {
                    DatingBannerView.this.showCancelDialog();
                }
            }
        });
        this.actionButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (AppVariant.isLoginRequired()) {
                    if (DatingBannerView.this.jumpListener != null) {
                        DatingBannerView.this.jumpListener.onEntryClick();
                    }
                } else if (DatingBannerView.this.state == 1) {
                    DatingBannerView.this.joinMatch();
                } else if (DatingBannerView.this.state == 0) {
                    DatingBannerView.this.showCancelDialog();
                }
            }
        });
    }

    /**
     * Tracks the cancel tip, then shows the confirm dialog. eventParams is reused across calls, so
     * it is cleared and refilled before each show, and the chosen answer is added under value.
     */
    private void showCancelDialog() {
        ShareHelper.trackEvent("random_match_entry_click", "value", "cancel");
        this.eventParams.clear();
        this.eventParams.put("type", "dating");
        ShareHelper.trackEvent("random_match_cancel_tips_show", this.eventParams);
        Dialogs.showCancelPlaylandDialog(this.context, this.context.getString(R.string.sc_dialog_winking_title_cancel), this.context.getString(R.string.sc_dialog_game_center_connecting_cancel_are_you_sure), this.context.getString(R.string.sc_dialog_winking_button_no), this.context.getString(R.string.sc_dialog_winking_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatingBannerView.this.eventParams.put("value", "yes");
                ShareHelper.trackEvent("random_match_cancel_tips_click", DatingBannerView.this.eventParams);
            }
        }, new DialogInterface.OnClickListener() {
            // Only this answer sends a request: requestRematch, which puts the view in the join
            // state while its call runs.
            public void onClick(DialogInterface dialog, int which) {
                DatingBannerView.this.eventParams.put("value", "no");
                ShareHelper.trackEvent("random_match_cancel_tips_click", DatingBannerView.this.eventParams);
                DatingBannerView.this.requestRematch();
            }
        }, null);
    }

    /**
     * Runs three gates in order: an incomplete profile gets a tip dialog offering onUpdateInfo;
     * otherwise, when isDatingGuidanceDialogShown returns true, the guidance dialog is shown and
     * the flag is cleared; only past both does requestMatch run.
     */
    private void joinMatch() {
        // Tracked as a coin join only when every one of these conditions fails: not the lite app,
        // user not eligible, button visible, and a nonzero coinCount left by an earlier
        // requestMatch.
        if (AppVariant.isSnapLiteApp() || UserManager.getInstance().isEligibleUser() || !this.actionButton.isShown() || this.coinCount == 0) {
            ShareHelper.trackEvent("random_match_entry_click", "value", "join now");
        } else {
            ShareHelper.trackEvent("random_match_entry_click", "value", "join now with coins");
        }
        if (UserManager.getInstance().needsProfileSetup(this.context)) {
            Dialogs.createNormalTipsDialog(this.context, this.context.getString(R.string.sc_dialog_tips_title_basic_info_1), String.format(ResourceUtils.getString(this.context, R.string.sc_dialog_tips_content_basic_info_1), new Object[]{new String(Character.toChars(128522))}), R.drawable.sc_image_tips_avator, ResourceUtils.getString(this.context, R.string.sc_dialog_tips_button_basic_cancel), ResourceUtils.getString(this.context, R.string.sc_dialog_tips_button_basic_info_update_info), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (DatingBannerView.this.jumpListener != null) {
                        DatingBannerView.this.jumpListener.onUpdateInfo();
                    }
                }
            });
        } else if (ChallengeConfig.isDatingGuidanceDialogShown(this.context)) {
            ShareHelper.trackEvent("random_match_rules_tips_show");
            Dialogs.showDatingGuidanceDialog(this.context, new Dialogs.GuidanceListener() {
                public void onRules() {
                    ShareHelper.trackEvent("random_match_rules_tips_click", "value", "cancel");
                    DatingBannerView.this.onWindRuleClick();
                }

                public void onJoin() {
                    ShareHelper.trackEvent("random_match_rules_tips_click", "value", "join now");
                    // Re-enters joinMatch, so the profile and guidance checks run again before
                    // requesting.
                    DatingBannerView.this.joinMatch();
                }
            }, this.surplusCount);
            // Runs right after the dialog is shown, whatever the user then picks in it.
            ChallengeConfig.hideDatingGuidanceDialog(this.context);
        } else {
            requestMatch();
        }
    }

    private void onWindRuleClick() {
        if (this.jumpListener != null) {
            this.jumpListener.onRuleClick();
        }
    }

    /**
     * Applies one of the three states to the title, content, button and dots. The whole call,
     * tracking included, is skipped while isRequesting is set, so callers ending a request clear
     * the flag first. Passing the current state again resets the texts but does not restart a
     * running dot loop.
     */
    private void updateState(int state) {
        if (!this.isRequesting) {
            // Report the state being left before switching
            if (this.state == 1) {
                ShareHelper.trackEvent("random_match_entry_show", "state", "0");
            } else if (this.state == 2) {
                ShareHelper.trackEvent("random_match_entry_show", "state", "2");
            } else if (this.state == 0) {
                ShareHelper.trackEvent("random_match_entry_show", "state", "1");
            }
            this.state = state;
            int i;
            switch (this.state) {
                case 0:
                    this.titleTextView.setText(this.context.getString(R.string.sc_text_winking_title_winking));
                    this.contentTextView.setText(this.context.getString(R.string.sc_text_winking_content_connecting));
                    this.contentTextView.setMaxLines(2);
                    this.actionButton.setText(this.context.getString(R.string.sc_text_wink_entrance_button_cancel));
                    this.actionButton.setTextColor(AppVariant.isSnapLiteApp() ? this.context.getResources().getColor(R.color.text_color_white) : this.context.getResources().getColor(R.color.sc_playland_join_text_color));
                    this.actionButton.setBackgroundResource(AppVariant.isSnapLiteApp() ? R.drawable.sn_background_wink_in_playland : R.drawable.background_white_round_corner_20dp);
                    this.actionButton.setVisibility(0);
                    this.indicatorContainer.setVisibility(0);
                    // Only the first entry into state 0 builds the animators; isAnimating is reset
                    // again by states 1 and 2.
                    if (!this.isAnimating) {
                        this.isAnimating = true;
                        this.enterAnimatorSet = new AnimatorSet();
                        this.exitAnimatorSet = new AnimatorSet();
                        List<Animator> enterAnimatorList = new ArrayList();
                        List<Animator> exitAnimatorList = new ArrayList();
                        // With three dots, enter fades dot 0, 1 and 2 in at 100 ms each (300 ms in
                        // all); then all dots go transparent and exit plays the reversed list, dot
                        // 2, 1 and 0, before enter starts again.
                        for (i = 0; i < this.indicatorContainer.getChildCount(); i++) {
                            View v = this.indicatorContainer.getChildAt(i);
                            // Dots start transparent so the first fade begins from invisible.
                            v.setAlpha(0.0f);
                            enterAnimatorList.add(ObjectAnimator.ofFloat(v, "alpha", new float[]{0.0f, 1.0f}).setDuration(100));
                            exitAnimatorList.add(ObjectAnimator.ofFloat(v, "alpha", new float[]{0.0f, 1.0f}).setDuration(100));
                        }
                        Collections.reverse(exitAnimatorList);
                        this.enterAnimatorSet.playSequentially(enterAnimatorList);
                        this.exitAnimatorSet.playSequentially(exitAnimatorList);
                        // The two sets restart each other to loop the indicator animation
                        this.enterAnimatorSet.addListener(new SimpleAnimatorListener() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                for (int i = 0; i < DatingBannerView.this.indicatorContainer.getChildCount(); i++) {
                                    View v = DatingBannerView.this.indicatorContainer.getChildAt(i);
                                    v.setAlpha(0.0f);
                                }
                                if (DatingBannerView.this.exitAnimatorSet != null) {
                                    DatingBannerView.this.exitAnimatorSet.start();
                                }
                            }
                        });
                        this.exitAnimatorSet.addListener(new SimpleAnimatorListener() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                for (int i = 0; i < DatingBannerView.this.indicatorContainer.getChildCount(); i++) {
                                    View v = DatingBannerView.this.indicatorContainer.getChildAt(i);
                                    v.setAlpha(0.0f);
                                }
                                if (DatingBannerView.this.enterAnimatorSet != null) {
                                    DatingBannerView.this.enterAnimatorSet.start();
                                }
                            }
                        });
                        this.enterAnimatorSet.start();
                        break;
                    }
                    break;
                case 1:
                    this.titleTextView.setText(this.context.getString(R.string.sc_text_wink_entrance_title_wink));
                    this.contentTextView.setText(this.context.getString(R.string.sc_text_wink_entrance_content_random_anonymous_chat));
                    this.titleTextView.setVisibility(0);
                    this.contentTextView.setMaxLines(1);
                    this.actionButton.setVisibility(0);
                    this.actionButton.setText(this.context.getString(R.string.sc_text_wink_entrance_button_join));
                    this.actionButton.setTextColor(AppVariant.isSnapLiteApp() ? this.context.getResources().getColor(R.color.text_color_white) : this.context.getResources().getColor(R.color.sc_playland_join_text_color));
                    this.actionButton.setBackgroundResource(AppVariant.isSnapLiteApp() ? R.drawable.sn_background_wink_in_playland : R.drawable.background_white_round_corner_20dp);
                    this.indicatorContainer.setVisibility(0);
                    // Reset before cancelling so that a later state 0 builds a fresh pair of sets.
                    this.isAnimating = false;
                    // Cancelling a started enter set ends it, and its end listener may start exit
                    // while exitAnimatorSet is still set; enter is then nulled so that cancelling
                    // exit next cannot restart enter, which stops the loop. Keep this order.
                    if (this.enterAnimatorSet != null) {
                        this.enterAnimatorSet.cancel();
                        this.enterAnimatorSet = null;
                    }
                    if (this.exitAnimatorSet != null) {
                        this.exitAnimatorSet.cancel();
                        this.exitAnimatorSet = null;
                    }
                    // Dots are set solid after the loop stops, because cancelling leaves each one
                    // at whatever alpha its fade had reached.
                    for (i = 0; i < this.indicatorContainer.getChildCount(); i++) {
                        View child = this.indicatorContainer.getChildAt(i);
                        child.setAlpha(1.0f);
                    }
                    break;
                case 2:
                    this.titleTextView.setText(this.context.getString(R.string.sc_text_next_wink_title_next_wink));
                    this.contentTextView.setText(this.context.getString(R.string.sc_text_next_wink_content_next_wink));
                    this.contentTextView.setMaxLines(2);
                    this.actionButton.setVisibility(0);
                    // INVISIBLE hides the dots but keeps their space in the layout.
                    this.indicatorContainer.setVisibility(4);
                    this.isAnimating = false;
                    if (this.enterAnimatorSet != null) {
                        this.enterAnimatorSet.cancel();
                        this.enterAnimatorSet = null;
                    }
                    if (this.exitAnimatorSet != null) {
                        this.exitAnimatorSet.cancel();
                        this.exitAnimatorSet = null;
                    }
                    for (i = 0; i < this.indicatorContainer.getChildCount(); i++) {
                        View child = this.indicatorContainer.getChildAt(i);
                        child.setAlpha(1.0f);
                    }
                    this.actionButton.setText("Out of times");
                    this.actionButton.setTextColor(this.context.getResources().getColor(R.color.text_color_white));
                    this.actionButton.setBackgroundResource(R.drawable.background_gray_round_corner_20dp);
                    break;
            }
        }
    }

    /**
     * Refreshes coinCount, then returns early if a request is running or showNetworkErrorIfOffline
     * returns true. Non-lite, non-eligible users whose pollTime is below cancelNum and whose
     * coinCount is nonzero are sent to onNeedCoins with no state change and no request.
     */
    private void requestMatch() {
        this.coinCount = ChallengeConfig.getGenderDatingWant(this.context);
        if (!this.isRequesting && !ChatHelper.showNetworkErrorIfOffline(this.context)) {
            if (!AppVariant.isSnapLiteApp() && !UserManager.getInstance().isEligibleUser() && UserManager.getInstance().pollTime < UserManager.getInstance().cancelNum && this.coinCount != 0) {
                this.jumpListener.onNeedCoins();
                return;
            }
            // updateState must run before isRequesting is set, or the switch to the matching state
            // would be skipped.
            updateState(0);
            this.actionButton.setSelected(false);
            this.isRequesting = true;
            Locale locale = getResources().getConfiguration().locale;
            // The signed path embeds the user id and activity id 101, the same values passed as
            // the call's arguments.
            String relativePath = String.format("/square/%s/activity/%s", new Object[]{UserManager.getInstance().getCurrentUser().uid, "101"});
            // The lite app always sends 1 here; other variants send their VIP status.
            int isVip = (AppVariant.isSnapLiteApp() || UserManager.getInstance().isVip()) ? 1 : 0;
            ApiFactory.createApiService().requestActivity(UserManager.getInstance().getCurrentUser().uid, "101", this.coinCount, UserManager.getInstance().getCurrentUser().gender, isVip, 1, locale.getLanguage(), UserManager.getInstance().getCurrentUser().uid, UserManager.signUrlV1(relativePath)).enqueue(new ResponseCallback<BaseResponseModel<String>>() {
                // Success only clears the flag and reselects the button; the view stays in the
                // matching state entered before the call.
                protected void onSuccess(BaseResponseModel<String> bodyModel) {
                    // Each callback first checks that the view still has a context and the owner
                    // is not detached; with no listener set, it goes ahead.
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        DatingBannerView.this.isRequesting = false;
                        DatingBannerView.this.actionButton.setSelected(true);
                    }
                }

                // The flag is cleared before showJoinState so that updateState is not skipped.
                protected void onFail(int errCode, String errMsg) {
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        DatingBannerView.this.isRequesting = false;
                        ChatHelper.showNetworkError(DatingBannerView.this.context);
                        DatingBannerView.this.showJoinState();
                    }
                }

                protected void onOtherCode(BaseResponseModel<String> bodyModel) {
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        DatingBannerView.this.isRequesting = false;
                        // Only code 1004 is routed to onRoomFull. Every code ends the request and
                        // returns the view to the join state.
                        if (bodyModel.code == 1004 && DatingBannerView.this.jumpListener != null) {
                            DatingBannerView.this.jumpListener.onRoomFull();
                        }
                        DatingBannerView.this.showJoinState();
                    }
                }
            });
        }
    }

    /**
     * Runs on the cancel dialog's answer and mirrors requestMatch, but switches to the join state
     * before sending, passes 0 instead of 1 as the sixth argument and plain VIP status, and has no
     * coin gate. On failure or any other code, the view is put back into the matching state.
     */
    private void requestRematch() {
        if (!this.isRequesting && !ChatHelper.showNetworkErrorIfOffline(this.context)) {
            updateState(1);
            this.actionButton.setSelected(false);
            this.isRequesting = true;
            Locale locale = getResources().getConfiguration().locale;
            String relativePath = String.format("/square/%s/activity/%s", new Object[]{UserManager.getInstance().getCurrentUser().uid, "101"});
            int isVip = UserManager.getInstance().isVip() ? 1 : 0;
            ApiFactory.createApiService().requestActivity(UserManager.getInstance().getCurrentUser().uid, "101", this.coinCount, UserManager.getInstance().getCurrentUser().gender, isVip, 0, locale.getLanguage(), UserManager.getInstance().getCurrentUser().uid, UserManager.signUrlV1(relativePath)).enqueue(new ResponseCallback<BaseResponseModel<String>>() {
                protected void onSuccess(BaseResponseModel<String> bodyModel) {
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        DatingBannerView.this.isRequesting = false;
                        DatingBannerView.this.actionButton.setSelected(true);
                    }
                }

                protected void onFail(int errCode, String errMsg) {
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        DatingBannerView.this.isRequesting = false;
                        ChatHelper.showNetworkError(DatingBannerView.this.context);
                        DatingBannerView.this.showMatchingState();
                    }
                }

                protected void onOtherCode(BaseResponseModel<String> bodyModel) {
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        DatingBannerView.this.isRequesting = false;
                        // The network error is shown only for codes that isServerException returns
                        // false for.
                        if (!isServerException(bodyModel.code)) {
                            ChatHelper.showNetworkError(DatingBannerView.this.context);
                        }
                        DatingBannerView.this.showMatchingState();
                    }
                }
            });
        }
    }

    /**
     * Fetches status and maps it: inTheMatch gives state 0; otherwise a surplus above 0 gives
     * state 1, and 0 or less gives state 2. For example, inTheMatch false with surplus 2 gives
     * state 1. Failures and other codes are ignored, leaving the view as it was.
     */
    public void refreshStatus() {
        if (this.context != null && !ChatHelper.showNetworkErrorIfOffline(this.context)) {
            ApiFactory.createApiService().getSquareActivityInfo(UserManager.getInstance().getCurrentUser().uid, "101", UserManager.getInstance().getCurrentUser().uid, UserManager.signUrlV1(String.format("/square/%s/activity/info", new Object[]{UserManager.getInstance().getCurrentUser().uid}))).enqueue(new ResponseCallback<BaseResponseModel<DatingStatusResponse>>() {
                protected void onSuccess(BaseResponseModel<DatingStatusResponse> bodyModel) {
                    if (DatingBannerView.this.context != null && (DatingBannerView.this.jumpListener == null || !DatingBannerView.this.jumpListener.isDetached())) {
                        // Stored first, so the guidance dialog shown later uses the server's
                        // count.
                        DatingBannerView.this.surplusCount = bodyModel.data.surplus;
                        if (bodyModel.data.inTheMatch) {
                            // The field is assigned before updateState, so updateState's tracking
                            // sees the new value as the state being left; if a request is running,
                            // updateState is skipped and only the field changes.
                            DatingBannerView.this.state = 0;
                        } else if (bodyModel.data.surplus > 0) {
                            DatingBannerView.this.state = 1;
                            // A negative expireTime keeps the previous value.
                            if (bodyModel.data.expireTime >= 0) {
                                DatingBannerView.this.expireTime = bodyModel.data.expireTime;
                            }
                        } else {
                            DatingBannerView.this.state = 2;
                            if (bodyModel.data.expireTime >= 0) {
                                DatingBannerView.this.expireTime = bodyModel.data.expireTime;
                            }
                        }
                        DatingBannerView.this.updateState(DatingBannerView.this.state);
                    }
                }

                protected void onFail(int errCode, String errMsg) {
                }

                protected void onOtherCode(BaseResponseModel<DatingStatusResponse> bodyModel) {
                }
            });
        }
    }

    /**
     * requestMatch calls onNeedCoins without checking for null, so the listener must be set before
     * a coin-gated join can happen.
     */
    public void setJumpListener(JumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    /**
     * Resumes the dot loop only when state 0 had built it and neither set is running, as after
     * onDetachedFromWindow cancelled them; starting enter is enough because its end listener
     * chains to exit.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isAnimating && this.enterAnimatorSet != null && !this.enterAnimatorSet.isStarted() && this.exitAnimatorSet != null && !this.exitAnimatorSet.isStarted()) {
            this.enterAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AnimatorSet enter = this.enterAnimatorSet;
        AnimatorSet exit = this.exitAnimatorSet;
        // Clear the fields first so the end listeners do not restart the other set
        this.enterAnimatorSet = null;
        this.exitAnimatorSet = null;
        if (enter != null) {
            enter.cancel();
        }
        if (exit != null) {
            exit.cancel();
        }
        // Fields are restored after cancelling so that onAttachedToWindow can restart the same
        // sets.
        this.enterAnimatorSet = enter;
        this.exitAnimatorSet = exit;
    }

    /**
     * Used by the match callbacks to return to joining; isRequesting must already be false for
     * updateState to apply.
     */
    private void showJoinState() {
        updateState(1);
        this.actionButton.setSelected(true);
    }

    /**
     * Used by the rematch callbacks; like showJoinState, it relies on isRequesting having been
     * cleared first.
     */
    private void showMatchingState() {
        updateState(0);
        this.actionButton.setSelected(true);
    }

    /**
     * Lets the owner rerun the join flow from outside; it does nothing unless the view is in state
     * 1.
     */
    public void resumeJoin() {
        if (this.state == 1) {
            joinMatch();
        }
    }
}

/*
 * Shows the wink-mode waiting panel with the current user's round avatar and an indicator
 * animation while a match is being searched, and lets the user cancel through a confirmation
 * dialog. The close button, the cancel button and the back key in state 0 open that confirmation.
 * Confirming sets state 1 and calls ActivityRepository.quitActivity; the result then either
 * dismisses the panel or returns it to searching. The connecting flag covers that request and
 * freezes setState, which logs the state being left before it switches.
 */
package com.cydelor.challenge.playland;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.widget.WinkWaitingAnimView;
import com.cydelor.challenge.widget.dialog.ActivityDialog;
import com.cydelor.common.utils.ClickUtils;

/**
 * Description wink玩法等待弹窗，可取消匹配
 */
public class WinkWaitingDialog extends ActivityDialog {

    private ImageView closeView;
    private ImageView avatarView;
    private WinkWaitingAnimView waitingAnim;
    private TextView cancelView;
    private TextView statusView;
    private Dialog loadingDialog;
    /**
     * Assigned only after super.show(), so on the first show the loadAvatar call in initViews
     * finds it null and returns early.
     */
    private UserBaseInfo user;
    /**
     * 0 means searching and 1 is set once a cancel has been confirmed; the back key only opens the
     * confirmation in state 0.
     */
    private int state;
    /**
     * True only between startConnecting and its callback; while it is set, setState does nothing
     * and further confirmations are ignored.
     */
    private boolean connecting;
    private ActivityRepository requester = new ActivityRepository();

    public WinkWaitingDialog(Context context) {
        super(context);
    }

    /**
     * Called after error 8001, once connecting has been cleared, so the move to state 1 takes
     * effect before the dismiss.
     */
    private void onCancelConfirmed() {
        setState(1);
    }

    @Override
    public void onBackPressed() {
        //查找或匹配中，点击返回按钮弹取消对话框
        if (state == 0) {
            confirmCancel();
            return;
        }
        // Outside state 0 the back key falls through to the default dialog behaviour.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(activity, R.layout.sc_layout_wink_waiting_dialog, null);
        setContentView(view);
        initViews();
        bindClicks();
    }

    @Override
    public void show() {
        super.show();
        ChallengeLauncher.trackEventName("random_match_connect_cancel_show");
        // Read again on every show, so the avatar follows whoever is the current user at that
        // moment.
        user = UserManager.getInstance().getCurrentUser();
        loadAvatar();
        // Each show resets to searching and restarts the animation, because the setState(0) call
        // in onCreate runs only on the first show.
        setState(0);
    }

    private void bindClicks() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("random_match_connect_cancel_click", "click",
                        "close");
                confirmCancel();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("random_match_connect_cancel_click", "click",
                        "cancel");
                confirmCancel();
            }
        });
    }

    private void initViews() {
        closeView = findViewById(R.id.sc_iv_dating_dialog_close);
        avatarView = findViewById(R.id.iv_avatar);
        statusView = findViewById(R.id.tv_status_tips);
        cancelView = findViewById(R.id.tv_join_or_cancel);

        waitingAnim = findViewById(R.id.sc_ll_dating_wink_indicator_container);

        loadAvatar();
        setState(0);
        loadingDialog = DialogHelper.createCustomDialog(activity);
    }

    private void confirmCancel() {
        ChallengeLauncher.trackEventName("play_land_wink_connect_click");
        // The fast-click check comes after the tracking call, so a rapid repeated tap is still
        // tracked but opens no second confirmation.
        if (ClickUtils.isFastClick()) {
            return;
        }
        DialogHelper.showTipsDialogOption(activity,
                activity.getString(R.string.sc_dialog_winking_title_cancel),
                activity.getString(R.string.sc_dialog_game_center_connecting_cancel_are_you_sure),
                activity.getString(R.string.sc_dialog_winking_button_no),
                activity.getString(R.string.sc_dialog_winking_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChallengeLauncher.trackEventWithParams("random_match_connect_cancel_click", "click",
                                "cancel_no");
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChallengeLauncher.trackEventWithParams("random_match_connect_cancel_click", "click",
                                "cancel_yes");
                        // A request is already in flight, so this confirmation is ignored after
                        // tracking it.
                        if (connecting) {
                            return;
                        }
                        if (ChatUtils.checkNetworkAndToast(activity)) {
                            return;
                        }
                        // setState(1) must come before startConnecting: once connecting is true,
                        // setState returns without changing anything.
                        setState(1);
                        startConnecting();
                    }
                }, null, true);
    }

    private void loadAvatar() {
        // Loads only when both the user and the view exist; before the first show assigns the
        // user, this returns without loading.
        if (user == null || avatarView == null) {
            return;
        }
        // Glide center-crops and then circle-crops headImg, using the no-login profile icon both
        // as the placeholder and on error.
        Glide.with(activity).load(user.headImg)
                .apply(RequestOptions.bitmapTransform(
                        new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .placeholder(R.drawable.icon_profile_nologin)
                        .error(R.drawable.icon_profile_nologin)).into(avatarView);
    }

    private void startConnecting() {
        loadingDialog.show();
        connecting = true;
        requester.quitActivity(activity, new ActivityRepository.ActivityCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // connecting is cleared first so that the state changes that follow take effect.
                connecting = false;
                loadingDialog.dismiss();
                // Error code 8001 ends like a success: the state moves to 1 and the panel is
                // dismissed; any other error returns to searching.
                if (errorCode == 8001) {
                    onCancelConfirmed();
                    dismiss();
                } else {
                    resetToSearching();
                }
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                connecting = false;
                dismiss();
            }
        });
    }

    private void resetToSearching() {
        setState(0);
    }

    private void setState(int state) {
        if (connecting) {
            return;
        }
        // Logs the state being left, not the new one; for example, leaving 0 reports "1" and
        // leaving 1 reports "0".
        int oldState = this.state;
        if (oldState == 1) {
            ChallengeLauncher.trackEventWithParams("random_match_entry_show",
                    "state", "0");
        } else if (oldState == 2) {
            ChallengeLauncher.trackEventWithParams("random_match_entry_show",
                    "state", "2");
        } else if (oldState == 0) {
            ChallengeLauncher.trackEventWithParams("random_match_entry_show",
                    "state", "1");
        }
        this.state = state;
        // Only state 0 sets the texts, with the wink cancel label, and starts the indicator
        // animation; state 1 changes nothing on screen.
        if (state == 0) {
            statusView.setText(activity.getString(R.string.snap_chat_dialog_discover_connecting));
            cancelView.setText(activity.getString(R.string.sc_text_wink_entrance_button_cancel));
            waitingAnim.start();
        }
    }

    /**
     * Closes the panel from outside by hiding the loading dialog and clearing connecting before
     * dismissing; onCreate must have run first, because loadingDialog is created there.
     */
    public void applyImmersiveMode() {
        loadingDialog.dismiss();
        connecting = false;
        dismiss();
    }
}

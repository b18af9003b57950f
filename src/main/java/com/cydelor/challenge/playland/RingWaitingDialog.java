/*
 * Shows the ring-mode waiting panel with a looping animation while a match is being searched, and
 * lets the user cancel through a confirmation dialog. The close button, the cancel button and the
 * back key in state 0 all open that confirmation. Confirming sets state 1 and calls
 * ActivityRepository.joinActivity; the result either dismisses the panel or returns it to
 * searching. The connecting flag covers that request: it blocks a second request and freezes
 * setState, which logs the state being left before it switches.
 */
package com.cydelor.challenge.playland;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.widget.RingWaitingAnimView;
import com.cydelor.challenge.widget.dialog.ActivityDialog;

/**
 * Description 铃铛玩法等待弹窗，可取消匹配
 */
public class RingWaitingDialog extends ActivityDialog {
    private ImageView closeView;
    private RingWaitingAnimView waitingAnim;
    private Dialog loadingDialog;
    private TextView statusView;
    private TextView cancelView;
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
    private ActivityRepository matchRequester = new ActivityRepository();

    public RingWaitingDialog(Context context) {
        super(context);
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

        View view = View.inflate(activity, R.layout.sc_layout_ring_waiting_dialog, null);
        setContentView(view);
        initViews();
        bindClicks();
    }

    @Override
    public void show() {
        super.show();
        ChallengeLauncher.trackEventName("voice_match_connect_cancel_show");
        // Each show resets to searching and restarts the animation, because the setState(0) call
        // in onCreate runs only on the first show.
        setState(0);
    }

    private void bindClicks() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("voice_match_connect_cancel_click", "click",
                        "close");
                confirmCancel();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("voice_match_connect_cancel_click", "click",
                        "cancel");
                confirmCancel();
            }
        });
    }

    private void initViews() {
        closeView = findViewById(R.id.sc_iv_dating_dialog_close);

        cancelView = findViewById(R.id.tv_join_or_cancel);
        statusView = findViewById(R.id.tv_status_tips);

        waitingAnim = findViewById(R.id.view_waiting_anim);

        // Runs before loadingDialog is created, which works because setState does not use it.
        setState(0);

        loadingDialog = DialogHelper.createCustomDialog(activity);
    }


    private void confirmCancel() {
        ChallengeLauncher
                .trackEventName("play_land_ring_connect_click");

        DialogHelper.showTipsDialogOption(activity,
                activity.getString(R.string.sc_dialog_winking_title_cancel),
                activity.getString(R.string.sc_dialog_game_center_connecting_cancel_are_you_sure),
                activity.getString(R.string.sc_dialog_winking_button_no),
                activity.getString(R.string.sc_dialog_winking_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    private void startConnecting() {
        loadingDialog.show();
        connecting = true;

        matchRequester.joinActivity(activity, new ActivityRepository.ActivityCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // connecting is cleared first so that the setState calls that follow take effect.
                connecting = false;
                loadingDialog.dismiss();
                // Error code 8001 ends like a success: the state moves to 1 and the panel is
                // dismissed; any other error returns to searching.
                if (errorCode == 8001) {
                    showMatched();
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

    private void showMatched() {
        setState(1);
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
        // Only state 0 updates the texts and starts the animation; state 1 changes nothing on
        // screen.
        if (state == 0) {
            statusView.setText(activity.getString(R.string.snap_chat_dialog_discover_connecting));
            cancelView.setText(activity.getString(R.string.sc_text_ring_entrance_button_cancel));
            waitingAnim.startAnimations();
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

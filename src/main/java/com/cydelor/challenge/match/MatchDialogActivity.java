/*
 * Shows a match result as a dialog-style activity. initViews reads the current user and the intent
 * extras, makes a tap on the root view go back, then picks a path. A voice match (room id present)
 * goes straight to chat after 500 ms. A random match shows the success dialog at most once per uid
 * while the activity is active. Anything else closes at once. A per-uid shown flag in
 * ChallengeConfig is set when the dialog appears and cleared on each pause.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.DisplayUtils;

public class MatchDialogActivity extends BaseActivity<BaseActivityInfo> {

    private UserBaseInfo userInfo;

    private MatchUser matchUser;

    /**
     * 0 unless the intent sets "from_type", which only start() does.
     */
    private int fromType = 0;

    /**
     * Null for random matches; set only by startVoiceMatch().
     */
    private String matchRoomId;

    private void setupWindow() {
        // userInfo is null when nobody is logged in; initViews checks it before taking the dialog
        // path.
        userInfo = UserManager.getInstance().getCurrentUser();
        fromType = getIntent().getIntExtra("from_type", 0);
        matchUser = (MatchUser) getIntent().getSerializableExtra("match_user");
        matchRoomId = getIntent().getStringExtra("match_room");
    }

    private void resetScreenOrientation() {
        // A tap on the background closes the activity the same way the back key does.
        findViewById(R.id.view_match_dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchDialogActivity.this.onBackPressed();
            }
        });
    }

    private void isWindowTranslucent() {
        // Shows an animation only outside the lite app, when the current user's isVipOrFemale() is
        // false and the matched user's gender is not 0. It is placed 50dp left of and 100dp above
        // the screen centre. For example, on a 1080x1920 screen at 3x density, x = 540 - 150 = 390
        // and y = 960 - 300 = 660.
        if (!PackageInfo.isSnapLiteApp()) {
            if (!UserManager.getInstance().getCurrentUser().isVipOrFemale() && matchUser.gender != 0) {
                DialogHelper.showAnimationAt(this,
                        DisplayUtils.getScreenWidth(this) / 2 - DisplayUtils.dp2px(this, 50.0f),
                        DisplayUtils.getScreenHeight(this) / 2 - DisplayUtils.dp2px(this, 100.0f));
            }
        }
    }

    private void showMatchSuccessDialog() {
        if (matchUser == null) {
            onBackPressed();
            return;
        }

        // An empty room id marks a random match and selects which pair of analytics events is
        // sent.
        final boolean isRandomMatch = TextUtils.isEmpty(matchRoomId);

        if (isRandomMatch) {
            ChallengeLauncher.trackEventName("random_match_connect_success_show");
        } else {
            ChallengeLauncher.trackEventName("voice_match_connect_success_show");
        }

        // The flag is set before the dialog opens, so another launch for the same uid skips the
        // dialog until onPause clears it.
        ChallengeConfig.setMatchSuccessDialogShown(this, matchUser.uid, true);

        DialogHelper.showDatingMatchSuccessDialog(this, matchUser.headImg, userInfo.headImg,
                new DialogHelper.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {

                        if (isRandomMatch) {
                            ChallengeLauncher.trackEventWithParams("random_match_connect_success_click", "click", "chat");
                        } else {
                            ChallengeLauncher.trackEventWithParams("voice_match_connect_success_click", "click", "chat");
                        }

                        // With fromType 0 and a caller waiting for a result, the caller gets
                        // RESULT_OK and handles chat itself. Otherwise this activity opens the chat.
                        if (fromType == 0 && getCallingActivity() != null) {
                            setResult(RESULT_OK);
                        } else {
                            openChat(matchUser);
                        }
                        MatchDialogActivity.this.onBackPressed();
                    }

                    @Override
                    public void onCancel() {
                        if (isRandomMatch) {
                            ChallengeLauncher.trackEventWithParams("random_match_connect_success_click", "click", "cancel");
                        } else {
                            ChallengeLauncher.trackEventWithParams("voice_match_connect_success_click", "click", "cancel");
                        }
                        MatchDialogActivity.this.onBackPressed();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Confirm and cancel already call onBackPressed(); returning when
                        // finishing avoids a second back.
                        if (isFinishing()) {
                            return;
                        }
                        MatchDialogActivity.this.onBackPressed();
                    }
                });

        // The animation check runs 500 ms after the dialog is requested.
        DisplayUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                MatchDialogActivity.this.isWindowTranslucent();
            }
        }, 500L);

    }

    @Override
    protected void initViews() {
        ActivityUtils.enableStatusBarTransparent(this);
        setupWindow();
        resetScreenOrientation();
        // Voice match: the animation check runs at once and the chat opens 500 ms later, without
        // the success dialog.
        if (!TextUtils.isEmpty(matchRoomId)) {
            isWindowTranslucent();
            DisplayUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openChat(matchUser);
                }
            }, 500L);
        } else if (userInfo != null && matchUser != null && !ChallengeConfig.isMatchSuccessDialogShown(this, matchUser.uid)) {
            showMatchSuccessDialog();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit with the dialog exit animation, paired with the enter
        // animation set in setLayout.
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag on every pause means it only blocks repeats while this activity is in
        // the foreground.
        if (matchUser != null) {
            ChallengeConfig.setMatchSuccessDialogShown(this, matchUser.uid, false);
        }
    }

    @Override
    protected void setLayout() {
        // Plays the dialog enter animation, with no exit animation for the screen underneath.
        overridePendingTransition(R.anim.anim_dialog_enter, 0);
        setContentView(R.layout.sc_activity_match_dialog);
    }

    private void openChat(MatchUser user) {
        if (fromType != 1) {
        }
        if (user == null) {
            return;
        }

        ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
        bundleInfo.userName = user.userName;
        bundleInfo.uid = user.uid;
        bundleInfo.headImage = user.getHeadImageUrl();
        // A room id turns the chat into a voice-call match in that room.
        if (!TextUtils.isEmpty(matchRoomId)) {
            bundleInfo.isVoiceCallMatch = true;
            bundleInfo.roomId = matchRoomId;
        }
        ActivityNavigator.startActivity(this, ChatActivity.class, bundleInfo);
    }

    /**
     * Starts a random match, so no room id is set. FLAG_ACTIVITY_NEW_TASK allows a non-activity
     * context. A plain startActivity leaves getCallingActivity() null, so confirming opens the
     * chat from here.
     */
    public static void start(Context context, MatchUser user, int fromType) {
        Intent intent = new Intent(context, MatchDialogActivity.class);
        intent.putExtra("match_user", user);
        intent.putExtra("from_type", fromType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Voice-match launch; from_type is not set and reads as 0.
     */
    public static void startVoiceMatch(Context context, MatchUser user, String matchRoomId) {
        Intent intent = new Intent(context, MatchDialogActivity.class);
        intent.putExtra("match_user", user);
        intent.putExtra("match_room", matchRoomId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}

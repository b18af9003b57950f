package com.cydelor.challenge.chat;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.dreamtobe.kpswitch.widget.KPSwitchRootLinearLayout;

import com.melnetor.selfie.route.Router;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiClient;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.MessageHistory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.stat.FriendTypeUtils;
import com.cydelor.challenge.gift.GiftBean;
import com.cydelor.challenge.gift.GiftSelectorActivity;
import com.cydelor.challenge.gift.GiftZipHelper;
import com.cydelor.challenge.playland.GameInviteManager;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.push.callback.ChatEventListener;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.callback.MessageStatusListener;
import com.cydelor.challenge.push.chat.ChatMessageAdapter;
import com.cydelor.challenge.push.chat.EmojiPanelListener;
import com.cydelor.challenge.push.voice.VoiceRecorder;
import com.cydelor.challenge.push.im.emoji.EmotionEditFragment;
import com.cydelor.challenge.push.im.emoji.ImagePreviewActivity;
import com.cydelor.challenge.push.im.emoji.NetworkImagePreviewActivity;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.server.ChatMessageSender;
import com.cydelor.challenge.push.im.server.EmotionImageInfo;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.server.model.ChatSwitchResponse;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.PermissionUtils;
import com.cydelor.challenge.util.RemoteConfigManager;
import com.cydelor.challenge.util.SensitiveWordFilter;
import com.cydelor.challenge.util.FileUtils;
import com.cydelor.challenge.util.ViewAnimations;
import com.cydelor.challenge.voice.VoiceCallsHelper;
import com.cydelor.challenge.voice.VoiceChatFragment;
import com.cydelor.challenge.vote.DatingActionResponse;
import com.cydelor.challenge.vote.GameStatusResponse;
import com.cydelor.challenge.widget.CenteredImageSpan;
import com.cydelor.challenge.widget.ChatActionPopup;
import com.cydelor.challenge.widget.HotKeyPopup;
import com.cydelor.challenge.widget.TouchRecyclerView;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.challenge.widget.dialog.LongClickVoiceCallDialog;
import com.cydelor.challenge.widget.recyclerview.PairItemAnimator;
import com.cydelor.challenge.widget.recyclerview.SpaceItemDecoration;
import com.cydelor.challenge.widget.refreshlayout.MySwipeRefresh;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideBitmapLoader;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Its activityInfo field holds the nested ActivityBundleInfo from the launch intent; initViews,
 * onResume and nearly every handler dereference chatUser, so checkArguments must have returned
 * true and set it before they run.
 */
public class ChatActivity extends BaseActivity<ChatActivity.ActivityBundleInfo> {
    /**
     * Request code used when showAvatarPhoto opens the peer profile; onActivityResult then reads
     * the click_type extra, where 4 leads to confirmUnmatch and 5 is only tracked.
     */
    private static final int REQUEST_PROFILE_MENU = 9;
    /**
     * Intent extra key under which openGame passes the accepted invite's gameId to the game route.
     */
    private static final String EXTRA_GAME_TYPE = "gameType";

    /**
     * The peer of this conversation. Push errors, dating events and status checks rewrite its
     * friendState, status, sendType and beDelete values and save it through UserManager, and
     * setChatUser swaps in a freshly queried record.
     */
    MatchUser chatUser;
    /**
     * Display list with the oldest item at index 0 and the newest at the end: showMessages inserts
     * history pages at the front and addMessage appends new messages. The adapter is built on this
     * same list object, so resetChatState must be followed by initViews to rebind it.
     */
    private List<ChatMessageModel> messages = new ArrayList<>();
    /**
     * Paging cursor handed to MessageHistory. initChatData starts it at the current time in
     * seconds, and each non-empty page moves it to the sendTime of that page's last item, so the
     * next pull-to-refresh continues from there.
     */
    private long lastSendTime;
    /**
     * Set once a load returns nothing and reports noMoreMessages; after that the refresh listener
     * only stops the spinner instead of loading again.
     */
    private boolean noMoreHistory = false;

    private KPSwitchRootLinearLayout rootLayout;
    private LinearLayout titleBar;
    private ImageView titleLeftButton;
    private TextView titleCenter;
    private ImageView vipIcon;
    private View titleRightContainer;
    private MySwipeRefresh refreshLayout;
    private TouchRecyclerView messageList;
    private ImageView hotKeyIcon;
    private ChatMessageAdapter chatAdapter;
    private LinearLayoutManager layoutManager;

    private TextView onlineStateView;

    /**
     * Input panel created in initViews and placed in fl_edit_input. Its interactive flag, toggled
     * by isSendBlocked, setChatUser and the push error paths, decides whether the hot-key popup
     * can be used.
     */
    EmotionEditFragment emojiInputFragment;

    /**
     * Path of the latest voice recording, kept so onSendSuccess can rename the file through
     * moveVoiceFile once the server accepts the voice message.
     */
    private String pendingFilePath = null;

    /**
     * When not -1, exitChat reports this value as the result type instead of the computed one,
     * unless the exit code is 2.
     */
    private int exitType = -1;

    /**
     * Created in setLayout on the calling thread's looper; countdownTask is posted to it once a
     * second.
     */
    private Handler handler;
    private TextView countDownNote;

    /**
     * Seconds left in a timed dating chat, with -1 meaning not yet known. checkDatingStatus and
     * startCountdown derive it from chatUser.expireTime, countdownTask counts it down, and
     * onCountdownExpired sets it to 0.
     */
    private long countdownSeconds = -1;

    ImageView likeButton;
    ImageView dislikeButton;

    private MessageStatusListener messageListener;

    /**
     * Recording dialog built on first use by showRecordDialog together with the four record views
     * below. finishRecording returns early while it is null, because those views are null then
     * too.
     */
    private Dialog recordDialog;

    /**
     * Set by onMatchSuccess. It keeps dating push messages accepted after the peer stops being a
     * dating user, and it makes exitChat report result type 5.
     */
    private boolean isMatched = false;
    /**
     * Shared guard for the not-interested, time-up and cancel-match dialogs, so at most one of
     * them is raised at a time; each dialog's dismiss listener clears it.
     */
    private boolean isDialogShowing = false;
    /**
     * Set by sendDatingAction before the like or dislike request goes out; while it is true, the
     * like and dislike dialogs show a wait toast instead of opening.
     */
    boolean isActionPending = false;
    private RelativeLayout datingActionBar;
    private TextView datingTimeRemaining;

    /**
     * Time-up dialog from onCountdownExpired; a new call cancels the previous one first, and
     * onDestroy cancels whatever is left.
     */
    private Dialog timeUpDialog;
    /**
     * Only chat types 1 and 3 create it in onMatchSuccess, which cancels any earlier instance
     * before making a new one.
     */
    private Dialog matchSuccessDialog;// 配对成功弹窗
    private ImageView recordingAnim, recordIcon;
    private TextView recordTips;
    private TextView lastTimeText;
    /**
     * Height of the message list, read in a post after layout and passed to HotKeyPopup; it is
     * still 0 if the hot-key icon is tapped before that post runs.
     */
    private int popupHeight;
    /**
     * Stops a second history load from starting while one is in flight; the load callback clears
     * it.
     */
    private boolean isLoadingHistory = false;
    /**
     * Makes sendTimeUpMessage add its notice at most once per screen setup; resetChatState clears
     * it.
     */
    private boolean timeUpTipSent = false;
    /**
     * Copied into the exit result bundle under isGroupChanged by exitChat.
     */
    private boolean isGroupChanged = false;
    /**
     * Pen-friend background decoded in refreshDatingActions for friendType 4 and recycled in
     * onDestroy.
     */
    private Bitmap backgroundBitmap;
    private VoiceChatFragment voiceChatFragment;
    private LoadingDialog loadingDialog;
    private VoiceCallsHelper voiceCallsHelper;
    private GameInviteManager gameManager;
    /**
     * Stops openGame from launching the game twice. It is cleared when the game returns with
     * request code 4, and again in onStart and onResume.
     */
    boolean isGameOpening=false;
    /**
     * Single Runnable built lazily by startCountdown and reposted to handler each second; other
     * methods remove it from handler to stop the countdown.
     */
    Runnable countdownTask=null;

    /**
     * Distance, in items, from the end of the list that showMessages scrolls to after a history
     * page is inserted; it is set on pull-to-refresh and reset to 0 by resetChatState.
     */
    private int unreadOffset;


    /**
     * Adds a local notice that the dating chat time is over. When chatUser.createTime is positive,
     * the notice is stamped one day (86400 seconds) later, so createTime 1,700,000 gives sendTime
     * 1,786,400; otherwise sendTime keeps the value the constructor gave it.
     */
    private void sendTimeUpMessage() {
        // 防止重复发送
        if (timeUpTipSent) {
            return;
        }
        String message = String.format(getString(R.string.sc_text_wink_chat_time_is_up), FormatUtils.codePointToString(128522));
        ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
        long createTime = chatUser.createTime;
        if (createTime > 0) {
            model.sendTime = createTime + 86400;
        }
        model.fromUid = UserManager.getInstance().getCurrentUser().uid;
        model.toUid = chatUser.uid;
        model.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT;
        model.body = message;
        // sync is false, so the notice is shown but not written to the local store; a later screen
        // setup whose checkDatingStatus reaches the time-up path adds it again.
        sendMessage(model, false, false);
        // 标记已发送
        timeUpTipSent = true;
    }

    /**
     * Requires voiceChatFragment to be set, which showVoiceCall does first. A fragment already
     * added but hidden is shown again; otherwise it is placed in fl_voice_chat with replace.
     * commitAllowingStateLoss lets this run from network and push callbacks even after the
     * activity state was saved.
     */
    private void showVoiceCallsFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (voiceChatFragment != null && voiceChatFragment.isHidden() && voiceChatFragment.isAdded()) {
            LogUtils.logDebug("ChatActivity", "showVoiceCallsFragment");
            fragmentTransaction.show(voiceChatFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            LogUtils.logDebug("ChatActivity", "addVoiceCallsFragment");
            fragmentTransaction.replace(R.id.fl_voice_chat, voiceChatFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // The title bar is hidden while the call container is visible; hideVoiceCallsFragment
        // reverses both.
        titleBar.setVisibility(View.GONE);
        findViewById(R.id.fl_voice_chat).setVisibility(View.VISIBLE);
    }

    /**
     * Finishes with RESULT_OK but no result data. exitChat, by contrast, also returns the peer in
     * a bundle; onNotInterested uses this shorter path.
     */
    final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does nothing unless the call fragment is visible, so every end-of-call branch can call it
     * without checking first.
     */
    private void hideVoiceCallsFragment() {
        if (null != voiceChatFragment && voiceChatFragment.isVisible()) {
            voiceChatFragment.close();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(voiceChatFragment);
            transaction.commitAllowingStateLoss();
            titleBar.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_voice_chat).setVisibility(View.GONE);
            LogUtils.logDebug("ChatActivity", "hideVoiceCallsFragment");
        }
    }

    /**
     * Must run after initViews has found the views and created chatAdapter and emojiInputFragment,
     * because every listener here uses them. A second call, from onNewIntent, replaces all
     * listeners and rebuilds the push listener.
     */
    private void initListeners() {
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleRightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSendBlocked shows the blocking dialog itself and returns true when the peer
                // can no longer be chatted with, so the menu only opens for an active
                // conversation.
                if (isSendBlocked()) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "more");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                // Closes any open input panel or keyboard before the menu appears; the return
                // value is ignored.
                emojiInputFragment.onBackPressed();
                DialogHelper.showChatMatchPageMenu(ChatActivity.this, new DialogHelper.MatchMenuListener() {
                    @Override
                    public void onReport() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("state", String.valueOf(chatUser.getChatType()));
                        params.put("from", "report");
                        ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                        reportUser();
                    }

                    @Override
                    public void onUnmatch() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("state", String.valueOf(chatUser.getChatType()));
                        params.put("from", "un_match");
                        ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                        DialogHelper.showCancelMatchDialog(ChatActivity.this, new DialogHelper.CancelReasonListener() {
                            @Override
                            public void onReasonSelected(int type, String content) {
                                ChallengeLauncher.trackEventWithParams("chat_cancel_match_reason", "option_id",
                                        String.valueOf(type));
                                // The chosen reason's text goes to the server with the unmatch
                                // request; the option id is only sent to event tracking.
                                sendUnmatchWithReason(content);
                            }
                        });
                    }

                    @Override
                    public void onRemoveAllMessages() {
                        showClearAllDialog();
                    }
                }, !chatUser.isDatingUser(), true, 50);
            }
        });
        // Rebuilds the push listener on each setup so it works with the current views;
        // initMessageListener handles registration.
        initMessageListener();

        hotKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiInputFragment.hideKeyboard();
                emojiInputFragment.hideBottomMenu();

                // Hot keys are only offered while input is interactive; otherwise isSendBlocked
                // runs only to show its dialog, and its result is ignored.
                if (emojiInputFragment.interactive) {

                    Animation hotKeyScaleAnimation = AnimationUtils.loadAnimation(ChatActivity.this,
                            R.anim.anim_hot_key_icon_scale);
                    hotKeyIcon.startAnimation(hotKeyScaleAnimation);

                    // The popup is sized to the message list height measured in initViews; picking
                    // a hot key sends it as an ordinary text message.
                    final HotKeyPopup popup = new HotKeyPopup(ChatActivity.this, popupHeight);
                    popup.setOnSelectListener(new HotKeyPopup.OnSelectListener() {
                        @Override
                        public void onSelect(int index, String hotKey) {
                            sendTextMessage(hotKey);
                        }
                    });
                    popup.setAnimationStyle(R.style.pop_chat_hot_key_anim);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {}
                    });
                    // Shown 200 ms after the tap, anchored to the title bar, once the keyboard and
                    // bottom menu have been asked to close above.
                    DisplayUtils.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popup.showAt(titleBar);
                        }
                    }, 200);
                } else {
                    isSendBlocked();
                }
            }
        });
        emojiInputFragment.setActionListener(new EmotionEditFragment.EmotionActionListener() {
            @Override
            public void onTextSend(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onGiftClick() {
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "gift");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                GiftSelectorActivity.startWithMatchUser(ChatActivity.this, chatUser, 2, 5);
            }

            @Override
            public void onVoiceRecordStart() {
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "voice");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                LogUtils.logDebug("Recorder", "onRecordCreate");
                showRecordDialog();
            }

            @Override
            public void onVoiceCallStart() {
                // Pressing the call button only runs the blocking check; the invite itself is
                // requested in onVoiceCallConfirm.
                isSendBlocked();
            }

            @Override
            public void onVoiceCallConfirm() {
                // Asks the helper for invite state 1 and shows a loading dialog. The helper
                // callbacks in initVoiceCalls dismiss it on an action result, or when the user's
                // own invite comes back in state 1.
                voiceCallsHelper.requestVoiceCallsInvite(1);
                showLoadingDialog();
            }

            @Override
            public void onGifPanelHide() {
                LogUtils.logDebug("EmotionClick", "onInvalidClick");
                isSendBlocked();
            }

            @Override
            public void onCameraClick() {
                openCamera();
            }

            @Override
            public void onVoiceRecordCancel() {
                LogUtils.logDebug("Recorder", "onRecordCanceled");
                // Code 4 makes finishRecording show the cancel icon before the dialog closes.
                finishRecording(4);
            }

            @Override
            public void onVoiceRecordReady() {
                LogUtils.logDebug("Recorder", "onRecordStart");
                recordTips.setText(R.string.dialog_slide_up_to_cancel);
                recordTips.setTextColor(DisplayUtils.getColorById(ChatActivity.this, R.color.text_color_white));
                recordTips.setVisibility(View.VISIBLE);
                recordIcon.clearAnimation();
                recordIcon.setVisibility(View.GONE);
                recordingAnim.setVisibility(View.VISIBLE);
                // The recording animation drawable is set here. onVoiceProgress and
                // finishRecording later cast recordingAnim's drawable to AnimationDrawable, which
                // relies on this resource being in place.
                recordingAnim.setImageResource(R.drawable.animation_recording);
                ((AnimationDrawable) recordingAnim.getDrawable()).start();
            }

            @Override
            public void onKeyboardOpen() {
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "emotion");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
            }

            @Override
            public void onGifSelected(EmotionImageInfo imageInfo) {
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "send");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);

                // GIF message. The body is the selected EmotionImageInfo as Gson JSON, which
                // showMessageMenu parses back to find the URL to save. The id is generated locally
                // before sending.
                ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
                message.fromUid = UserManager.getInstance().getCurrentUser().uid;
                message.toUid = activityInfo.uid;
                message.msgType = FireBaseMessage.MESSAGE_TYPE_GIF;

                message.body = new Gson().toJson(imageInfo);
                // NetworkTime milliseconds divided by 1000, so sendTime is in seconds, the unit
                // every time comparison in this class uses.
                message.sendTime = NetworkTime.getCurrentTime() / 1000;
                message.msgId = ChatMessageSender.generateMessageId();
                message.imageUrl = UserManager.getInstance().getCurrentUser().headImg;

                // A true result from checkNetworkAndToast is treated as no network: the message is
                // kept as failed without being sent, and tapping it later resends it through
                // onMessageClick.
                if (ChatUtils.checkNetworkAndToast(ChatActivity.this)) {
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                } else {
                    ChatMessageSender.sendMessage(message, chatUser.friendState);
                    ChallengeLauncher.trackEventName("social_chat_message_send");
                }
                // sync is true, so even a failed message is saved locally and survives a reload.
                sendMessage(message, true, false);
            }

            @Override
            public void onPhotoPick() {
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "image");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                openImagePicker();
            }

            @Override
            public void onVoiceProgress(int time, boolean withCancelIcon) {
                LogUtils.logDebug("Recorder",
                        "onRecording time : " + time + "  cancel: " + withCancelIcon);
                // Negative times are ignored.
                if (time < 0) {
                    return;
                }
                // The dialog counts down the last seconds of a 30-second limit. At time 26,
                // leftTime is 4, so the animation and icon hide and "4" is shown; this takes
                // precedence over the cancel hint.
                int leftTime = 30 - time;
                if (leftTime <= 5) {
                    recordingAnim.setVisibility(View.GONE);
                    recordIcon.setVisibility(View.GONE);
                    lastTimeText.setVisibility(View.VISIBLE);
                    lastTimeText.setText(String.format("%s", leftTime));
                } else if (withCancelIcon) {
                    recordIcon.clearAnimation();
                    recordIcon.setImageResource(R.drawable.image_recorade_cancel);
                    recordingAnim.setVisibility(View.GONE);
                    recordIcon.setVisibility(View.VISIBLE);
                    recordTips.setText(R.string.dialog_release_up_to_cancel);
                    recordTips.setTextColor(DisplayUtils.getColorById(ChatActivity.this, R.color.text_color_red));
                } else {
                    recordIcon.clearAnimation();
                    recordIcon.setVisibility(View.GONE);
                    recordingAnim.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) recordingAnim.getDrawable()).start();
                    recordTips.setText(R.string.dialog_slide_up_to_cancel);
                    recordTips.setTextColor(DisplayUtils.getColorById(ChatActivity.this, R.color.text_color_white));
                }
            }

            @Override
            public void onVoiceFinished(int errorCode) {
                LogUtils.logDebug("Recorder", "onRecordFail code : " + errorCode);
                finishRecording(errorCode);
            }

            // Delivers the finished recording's length and path. The voice message is sent first,
            // then code -1 stops the recording animation and closes the dialog.
            @Override
            public void onEmojiSelected(int time, String path) {
                LogUtils.logDebug("Recorder", "onRecordEnd");
                sendVoiceMessage(time, path);
                finishRecording(-1);
            }
        });

        // Adapter callbacks. onDelete handles a tap on the peer's avatar, onClose a tap on the
        // user's own avatar, onMessageClick a resend, onTextSelected an image preview, and
        // onItemClick the long-press menu.
        chatAdapter.setListener(new EmojiPanelListener() {
            @Override
            public void onDelete() {
                if (isSendBlocked()) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "avatar_others");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                emojiInputFragment.onBackPressed();
                showAvatarPhoto();
            }

            @Override
            public void onClose() {
                HashMap<String, String> params = new HashMap<>();
                params.put("state", String.valueOf(chatUser.getChatType()));
                params.put("from", "avatar_me");
                ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                // Unlike onDelete, the tap is tracked before the blocking check, so blocked taps
                // are counted too.
                if (isSendBlocked()) {
                    return;
                }
                emojiInputFragment.onBackPressed();
                openOwnProfile();
            }

            @Override
            public void onMessageClick(ChatMessageModel model) {
                // A resend is refused with no network, where checkNetworkAndToast shows the toast,
                // or while sending is blocked.
                if (ChatUtils.checkNetworkAndToast(ChatActivity.this)) {
                    return;
                }
                if (isSendBlocked()) {
                    return;
                }
                // The copy captures the failed state before the model is changed in place, and
                // both versions go to updateMessageById after the resend. The original object,
                // which the adapter holds, is marked sending and restamped, and it moves to the
                // bottom because its new sendTime makes it the newest.
                ChatMessageModel fail = model.copy();
                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
                model.sendTime = NetworkTime.getCurrentTime() / 1000;
                ChatMessageSender.sendMessage(model, chatUser.friendState);
                ChallengeLauncher.trackEventName("social_chat_message_send");
                moveMessageToBottom(model);
                MessageHelper.updateMessageById(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, fail, model);
            }

            @Override
            public void onTextSelected(String selectText, boolean isSensitive) {
                if (isSendBlocked()) {
                    return;
                }
                // The selected text and the sensitivity flag go to openImagePreview, which opens
                // the text as an image URL.
                emojiInputFragment.onBackPressed();
                openImagePreview(selectText, isSensitive);
            }

            @Override
            public void onItemClick(View view, int position, ChatMessageModel message) {
                showMessageMenu(view, position, message);
            }

        });

        refreshLayout.setOnRefreshListener(new MySwipeRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Once history is exhausted, the spinner is just stopped.
                if (noMoreHistory) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // Remembers how far from the end to land after the older page is prepended.
                    // Example: with 40 items and positions 10 to 19 visible, unreadOffset is 40 -
                    // 9 = 31; if the list grows to 61, showMessages scrolls to position 61 - 31 -
                    // 1 = 29.
                    unreadOffset = messages.size() - (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition());
                    loadHistory(false);
                    refreshLayout.setRefreshing(true);
                }
            }
        });

        // Any touch-down on the list closes the input panel and keyboard. Returning false leaves
        // the event to the list, so scrolling still works.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    emojiInputFragment.onBackPressed();
                    messageList.performClick();
                    ActivityUtils.hideKeyboard(ChatActivity.this, view);
                }
                return false;
            }
        });
    }

    /**
     * Called from initViews. Voice calls are set up first, so a voice-match entry opens the call
     * screen at once. Then the cursor is reset to now and the first history page is loaded with
     * forceCache true. Text selection in the adapter is turned on only for peers of type 2.
     */
    private void initChatData() {
        initVoiceCalls();
        lastSendTime = NetworkTime.getCurrentTime() / 1000;
        loadHistory(true);
        if (chatUser != null) {
            chatAdapter.setSelectable(chatUser.type == 2);
        }
    }

    /**
     * Builds the push listener. onStart registers the current instance and onStop removes it.
     * Replacing messageListener while started unregisters the earlier one and registers the new one.
     */
    private void initMessageListener() {
        // The previous listener is removed first, so PushMessageHandler never holds two listeners
        // from this screen.
        if (messageListener != null) {
            PushMessageHandler.removeListener(messageListener);
        }
        messageListener = new MessageStatusListener() {
            @Override
            public void onError(int error, ChatMessageModel message) {
                // 401 and 403 both mean the peer can no longer be messaged: the message shows as
                // not-friends, sendType becomes 8 and input is disabled. 403 sets status 2, a
                // dating peer otherwise gets status 1, and any other peer gets beDelete 1; these
                // are the values isSendBlocked checks to choose its dialog.
                if (error == 401 || error == 403) {
                    message.type = ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS;
                    chatUser.sendType = 8;
                    UserManager.getInstance().saveUser(chatUser);
                    emojiInputFragment.setInteractive(false);
                    if (error == 403) {
                        chatUser.status = 2;
                    } else if (chatUser.isDatingUser()) {
                        chatUser.status = 1;
                    } else {
                        chatUser.beDelete = 1;
                    }
                    UserManager.getInstance().saveUser(chatUser);
                    setChatUser(chatUser);
                } else if (error == 301) {
                    // 301 starts the token re-validation flow in handleTokenInvalid, and the
                    // message stays failed so it can be resent.
                    handleTokenInvalid();
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    chatUser.sendType = 3;
                } else if (error == 402) {
                    // 402 treats the peer as no longer interested: the not-interested dialog opens
                    // and input is disabled.
                    UserManager.getInstance().saveUser(chatUser);
                    message.type = ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS;
                    chatUser.sendType = 8;
                    onNotInterested();
                    emojiInputFragment.setInteractive(false);
                    chatUser.status = 1;
                } else {
                    // Any other error marks the message failed, so a tap can resend it.
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    chatUser.sendType = 3;
                    UserManager.getInstance().saveUser(chatUser);
                }
                // Message fields were changed in place, so the whole list is redrawn.
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onReceive(FireBaseMessage message) {
                // Only pushes from the current peer are handled here.
                if (message.fromUid.equals(chatUser.uid)) {
                    // Plain chat pushes are converted and go through prepareIncomingMessage, which
                    // decides between showing them and marking them unread.
                    if (message.isChatMessage()) {
                        ChatMessageModel chat = MessageHelper.toChatMessageModel(getApplicationContext(), message);
                        if (chat == null) {
                            return false;
                        }
                        prepareIncomingMessage(chat);
                    } else if (message.isDatingMessage() && (chatUser.isDatingUser() || isMatched)) {
                        // Dating pushes count only while the peer is a dating user or a match
                        // already happened on this screen; if conversion fails, false is returned.
                        ChatMessageModel chat = MessageHelper.toChatMessageModel(getApplicationContext(), message);
                        if (chat == null) {
                            return false;
                        }
                        // Each dating type rewrites the body into a local notice, which is added
                        // and saved below. Unknown types are consumed by returning true without
                        // showing anything.
                        switch (message.msgType) {
                            case FireBaseMessage.MESSAGE_TYPE_DATING_DISLIKE:
                                emojiInputFragment.setInteractive(false);
                                chatUser.status = 1;
                                onNotInterested();
                                FormatUtils.formatSecondsAsHours(ChallengeConfig.getDatingChatTime(ChatActivity.this));
                                // 显示匹配失败提示
                                chat.body = String.format(getString(R.string.sc_text_wink_chat_he_not_interested_you),
                                        FormatUtils.codePointToString(128533));
                                break;
                            case FireBaseMessage.MESSAGE_TYPE_DATING_LIKE:
                                // A like from the peer refreshes the peer record; if the peer is
                                // no longer found, the screen exits with code 2.
                                UserManager.getInstance().queryMatchUser(activityInfo.uid, new UserManager.UserListCallback() {
                                    @Override
                                    public void onListLoaded(List<MatchUser> list) {
                                        if (CollectionUtils.isEmpty(list)) {
                                            exitChat(2);
                                        } else {
                                            setChatUser(list.get(0));
                                        }
                                    }
                                });
                                String notMatchable = String.format(getString(R.string.sc_text_wink_chat_he_like_you),
                                        FormatUtils.codePointToString(128525));
                                chat.body = notMatchable;
                                DialogHelper.showMatchSuccessDialogSimple((Context) ChatActivity.this);
                                break;
                            case FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED:
                                String unmatchable = String.format(getString(R.string.sc_text_wink_chat_match),
                                        FormatUtils.codePointToString(128149));
                                // 显示匹配成功提示
                                chat.body = unmatchable;
                                // This case and the unmatch case both store the notice as
                                // DATING_MATCHED and call onMatchSuccess, which returns early once
                                // the peer is already a friend.
                                chat.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED;
                                onMatchSuccess();
                                DialogHelper.showMatchSuccessDialogSimple((Context) ChatActivity.this);
                                break;
                            case FireBaseMessage.MESSAGE_TYPE_FRIEND_UNMATCH:
                                chat.body = getString(R.string.sc_text_chat_unmatch);
                                chat.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED;
                                onMatchSuccess();
                                break;
                            default:
                                return true;
                        }
                        sendMessage(chat, true, false);
                    } else {
                        // Other pushes from the peer, including dating pushes that did not qualify
                        // above, are shown only when they are FRIEND_UNMATCH.
                        ChatMessageModel chat = MessageHelper.toChatMessageModel(getApplicationContext(), message);
                        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_FRIEND_UNMATCH) {
                            chat.body = getString(R.string.sc_text_chat_unmatch);
                            chat.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED;
                            onMatchSuccess();
                            sendMessage(chat, true, false);
                        }
                    }
                }
                // Reports whether the push came from this conversation's peer, whatever was done
                // with it above.
                return chatUser.uid.equals(message.fromUid);
            }

            @Override
            public void onSendSuccess(ChatMessageModel message) {
                // A successful send finalises the voice file. For friendState 2 it also turns the
                // peer into friendState 0 and moves updateTime forward only when this message is
                // newer, e.g. from 100 to 150 but never back from 150 to 100.
                moveVoiceFile(message);
                if (chatUser.friendState == 2) {
                    chatUser.friendState = 0;
                    if (message.sendTime > chatUser.updateTime) {
                        chatUser.updateTime = message.sendTime;
                    }
                    UserManager.getInstance().saveUser(chatUser);
                }
                chatAdapter.notifyDataSetChanged();
            }
        };
        // Registering here covers a rebuild while the screen is started; otherwise onStart
        // registers the listener.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            PushMessageHandler.addListener(messageListener);
        }
    }

    /**
     * From Android M on, a missing storage permission makes checkPermission fail with request code
     * 8193, and onRequestPermissionsResult reopens the picker once it is granted. The picker
     * result comes back as request code 2.
     */
    private void openImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PackageUtils.checkPermission(ChatActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE",
                8193)) {
            showLongToast(R.string.toast_request_permission);
            return;
        }
        ActivityUtils.pickImage(this, 2);
    }

    private boolean isSendBlocked() {
        // && binds before ||, so this group is friendState 1, or friendState 2 with fromType 1.
        // Such a peer is blocked with status 1 or status 2, and each status shows its own dialog.
        if ((chatUser.friendState == 1
                || chatUser.friendState == 2 && chatUser.fromType == 1)) {
            if (chatUser.status == 1) {
                onNotInterested();
                return true;
            } else if (chatUser.status == 2) {
                onCountdownExpired();
                return true;
            }
        } else if (chatUser.friendState == 0
                || (chatUser.friendState == 2 && chatUser.fromType == 0)) {
            // This group is friendState 0, or friendState 2 with fromType 0; only beDelete 1
            // blocks it.
            if (chatUser.beDelete == 1) {
                showCancelMatchDialog();
                return true;
            }
        } else {
            // Any other friendState, such as 2 with a fromType that is neither 0 nor 1, always
            // blocks and shows the cancel-match dialog.
            showCancelMatchDialog();
            return true;
        }
        // Reaching here re-enables input, so each passing check also undoes an earlier
        // setInteractive(false). Example: friendState 0 with beDelete 0 returns false.
        emojiInputFragment.setInteractive(true);
        return false;
    }

    /**
     * Unmatch started from the profile screen's menu result. Besides the reason request, it calls
     * gameManager.resendInvite when games are enabled.
     */
    private void confirmUnmatch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", String.valueOf(chatUser.getChatType()));
        params.put("from", "un_match");
        ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
        DialogHelper.showCancelMatchDialog(ChatActivity.this, new DialogHelper.CancelReasonListener() {
            @Override
            public void onReasonSelected(int type, String content) {
                ChallengeLauncher.trackEventWithParams("chat_cancel_match_reason", "option_id", String.valueOf(type));
                sendUnmatchWithReason(content);
                if (gameManager != null) {
                    gameManager.resendInvite();
                }
            }
        });
    }

    /**
     * Refuses while a like or dislike request is pending. Confirming calls
     * gameManager.resendInvite when games are enabled and sends action 2, the dislike request
     * built in requestDatingAction; the cancel button is only tracked.
     */
    private void showDislikeDialog() {
        if (isActionPending) {
            showLongToast(R.string.sc_toast_game_please_wait);
            return;
        }
        ChallengeLauncher.trackEventWithParams("chat_page_dislike_tips_show", "from", FriendTypeUtils.getSourceName(chatUser.friendType));
        DialogHelper.showNormalTipsDialog(ChatActivity.this,
                getString(R.string.sc_dialog_wink_chat_title_not_interested),
                String.format(getString(R.string.sc_dialog_wink_chat_content_tap_x), FormatUtils.codePointToString(128148)),
                R.drawable.sc_tips_swipe_dislike, getString(R.string.sc_dialog_wink_chat_button_not_interested_cancel),
                getString(R.string.sc_dialog_wink_chat_button_not_interested), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("value", "cancel");
                        params.put("from", FriendTypeUtils.getSourceName(chatUser.friendType));
                        ChallengeLauncher.trackEventWithMap("chat_page_dislike_tips_click", params);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("value", "dislike");
                        params.put("from", FriendTypeUtils.getSourceName(chatUser.friendType));
                        ChallengeLauncher.trackEventWithMap("chat_page_dislike_tips_click", params);
                        if (gameManager != null) {
                            gameManager.resendInvite();
                        }
                        sendDatingAction(2);
                    }
                });
    }

    /**
     * Same flow as the dislike dialog, but confirming sends action 1, the like request, with no
     * game call.
     */
    private void showLikeDialog() {
        if (isActionPending) {
            showLongToast(R.string.sc_toast_game_please_wait);
            return;
        }
        ChallengeLauncher.trackEventWithParams("chat_page_like_tips_show", "from",
                FriendTypeUtils.getSourceName(chatUser.friendType));
        DialogHelper.showNormalTipsDialog(ChatActivity.this, getString(R.string.sc_dialog_wink_chat_title_like),
                String.format(getString(R.string.sc_dialog_wink_chat_content_heart), FormatUtils.codePointToString(128147)),
                R.drawable.sc_tips_swipe_like, getString(R.string.sc_dialog_wink_chat_button_like_cancel),
                getString(R.string.sc_dialog_wink_chat_button_like), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("value", "cancel");
                        params.put("from", FriendTypeUtils.getSourceName(chatUser.friendType));
                        ChallengeLauncher.trackEventWithMap("chat_page_like_tips_click", params);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("value", "like");
                        params.put("from", FriendTypeUtils.getSourceName(chatUser.friendType));
                        ChallengeLauncher.trackEventWithMap("chat_page_like_tips_click", params);
                        sendDatingAction(1);
                    }
                });
    }

    /**
     * Same permission pattern as the picker, with request code 8194. The camera opens with request
     * code 2, so its result is handled by the picker branch of onActivityResult.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PackageUtils.checkPermission(this, "android.permission.CAMERA", 8194)) {
            showLongToast(R.string.toast_request_permission);
            return;
        }
        ChallengeLauncher.openCameraFromChat(this, 2);
    }

    /**
     * For dating peers, only a photo dialog is shown, never the profile. With a head image, it
     * loads a 100 by 100 bitmap and falls back to a placeholder dialog when loading fails; with
     * none, it shows the placeholder directly. Other peers open UserProfileActivity for a result.
     */
    private void showAvatarPhoto() {
        if (chatUser.isDatingUser()) {
            if (!StringUtils.isEmpty(chatUser.headImg)) {
                GlideBitmapLoader loader = GlideBitmapLoader.with(this);
                loader.setUrl(chatUser.headImg);
                loader.setScale(BitmapServerUtil.Scale.C_100_100);
                loader.setCallback(new GlideBitmapLoader.LoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, String url) {
                        // Drops the result if chatUser's head image changed while loading, so a
                        // stale photo is not shown.
                        if (url.equals(chatUser.headImg)) {
                            String content = String.format(getString(R.string.sc_dialog_wink_chat_photo_content_profile),
                                    FormatUtils.codePointToString(128536));
                            DialogHelper.showWinkPhotoBitmapDialog(ChatActivity.this,
                                    getString(R.string.sc_dialog_wink_chat_photo_title_see_photo), content, bitmap, chatUser.userName,
                                    getString(R.string.sc_dialog_wink_chat_photo_button_got_it),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        String content = String.format(getString(R.string.sc_dialog_wink_chat_photo_content_profile),
                                FormatUtils.codePointToString(128536));
                        DialogHelper.showWinkPhotoIconDialog(ChatActivity.this,
                                getString(R.string.sc_dialog_wink_chat_photo_title_see_photo), content,
                                R.drawable.sc_image_default_place_hold_100, chatUser.userName,
                                getString(R.string.sc_dialog_wink_chat_photo_button_got_it),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                    }
                                });
                    }
                });
                loader.load();
            } else {
                String content = String.format(getString(R.string.sc_dialog_wink_chat_photo_content_profile),
                        FormatUtils.codePointToString(128536));
                DialogHelper.showWinkPhotoIconDialog(ChatActivity.this,
                        getString(R.string.sc_dialog_wink_chat_photo_title_see_photo), content,
                        R.drawable.sc_image_default_place_hold_100, chatUser.userName,
                        getString(R.string.sc_dialog_wink_chat_photo_button_got_it),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                            }
                        });
            }
            return;
        }

        // Prefers the stored record. Without one, a minimal user is built from the launch bundle,
        // and its subType stays at the default.
        MatchUser fromMatch = UserManager.getInstance().getUser(activityInfo.uid);
        if (fromMatch == null) {
            fromMatch = new MatchUser();
            fromMatch.uid = activityInfo.uid;
            fromMatch.headImg = activityInfo.headImage;
            fromMatch.userName = activityInfo.userName;
        }

        // REQUEST_PROFILE_MENU brings the menu choice back to onActivityResult.
        UserProfileActivity.Companion.start(this, fromMatch.uid, fromMatch.userName, fromMatch.headImg, fromMatch.subType,
                "show_matcher_profile_from_chat", REQUEST_PROFILE_MENU);
    }

    private void openOwnProfile() {
        ChallengeNavigator.openUserProfile(this, UserManager.getInstance().getCurrentUser().uid,
                UserManager.getInstance().getCurrentUser().userName, UserManager.getInstance().getCurrentUser().headImg,
                UserManager.getInstance().getCurrentUser().subType, "show_matcher_profile_from_chat");
    }

    private void reportUser() {
        DialogHelper.showReportDialog(this, activityInfo.uid, 2);
    }

    /**
     * messages gets a new list rather than being cleared. The old adapter still holds the old list
     * until initViews creates a new one. initChatData sets lastSendTime to now again.
     */
    private void resetChatState() {
        messages = new ArrayList<>();
        noMoreHistory = false;
        pendingFilePath = null;
        lastSendTime = 0;

        exitType = -1;
        countdownSeconds = -1;

        isMatched = false;
        isActionPending = false;
        isDialogShowing = false;
        isLoadingHistory = false;
        timeUpTipSent = false;
        isGroupChanged = false;
        isGameOpening = false;

        pendingSaveUrl = null;
        unreadOffset = 0;
    }

    /**
     * Recomputes the dating bar from chatUser. A live dating peer gets the bar, like and dislike
     * listeners and a note with the configured chat time, and datingActionStatus 1 hides both
     * buttons. A peer in status 2 gets a hidden bar and a zeroed timer; anyone else gets only a
     * hidden bar. It runs after every status change, so the listeners are set again each time.
     */
    final void refreshDatingActions() {
        if (chatUser.isDatingLiveUser()) {
            datingActionBar.setVisibility(View.VISIBLE);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("state", String.valueOf(chatUser.getChatType()));
                    params.put("from", "like");
                    ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);

                    showLikeDialog();
                }
            });
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("state", String.valueOf(chatUser.getChatType()));
                    params.put("from", "dislike");
                    ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);

                    showDislikeDialog();
                }
            });
            String time = FormatUtils.formatSecondsAsHours(ChallengeConfig.getDatingChatTime(this));
            countDownNote
                    .setText(String.format(getString(R.string.sc_text_wink_chat_countdown), time, FormatUtils.codePointToString(128540)));

            if (chatUser.datingActionStatus == 1) {
                likeButton.setVisibility(View.GONE);
                dislikeButton.setVisibility(View.GONE);
            } else {
                likeButton.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.VISIBLE);
            }
        } else if (chatUser.status == 2) {
            datingActionBar.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            dislikeButton.setVisibility(View.GONE);
            datingTimeRemaining.setText("00:00:00");
        } else {
            datingActionBar.setVisibility(View.GONE);
        }

        // friendType 4 switches to the pen-friend background and puts the adapter and the input
        // into that mode.
        if (chatUser.friendType == 4) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sc_image_background_chat_penfriend);
            rootLayout.setBackground(new BitmapDrawable(backgroundBitmap));
            chatAdapter.setPenFriendMode(chatUser.friendType);
            emojiInputFragment.setInputState(chatUser.friendType);
        }
    }

    /**
     * Scans from the newest message back and copies the type of the latest sent message into
     * sendType; with no sent message, sendType becomes 2. Example: a sent message followed by two
     * received ones gives the sent message's type.
     */
    private void updateSendType() {
        for (int index = messages.size() - 1; index >= 0; index--) {
            if (messages.get(index).isSendMessage()) {
                chatUser.sendType = messages.get(index).type;
                return;
            }
        }
        chatUser.sendType = 2;
    }

    final void onMatchSuccess() {
        int from = chatUser.getChatType();
        // Returns early when the peer is already a friend or already in status 3, so repeated
        // match pushes have no effect. The chat type is read before status and friendState change.
        if (chatUser.friendState == 0 || chatUser.status == 3)
            return;

        isMatched = true;
        chatUser.status = 3;
        chatUser.friendState = 0;
        // Saved before the finishing check, so the match is stored even while the screen closes.
        UserManager.getInstance().saveUser(chatUser);
        // The rest only updates the screen, so it is skipped once the activity is finishing.
        if (isFinishing())
            return;
        datingActionBar.setVisibility(View.GONE);

        if (matchSuccessDialog != null) {
            matchSuccessDialog.cancel();
            matchSuccessDialog = null;
        }

        ChallengeLauncher.trackEventWithParams("random_match_success_tips_show", "from", FriendTypeUtils.getSourceName(from));

        // Only chat types 1 and 3 get a match dialog; other types only hide the bar.
        if (from == 1) {
            matchSuccessDialog = DialogHelper.showDatingToFriendsDialog(ChatActivity.this, chatUser.userName, chatUser.headImg);
        } else if (from == 3) {
            matchSuccessDialog = DialogHelper.showRingToFriendsDialog(ChatActivity.this, chatUser.userName, chatUser.headImg);
        }
        refreshDatingActions();
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
        chatAdapter.setPenFriendMode(chatUser.friendType);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the peer as not interested, clears any game invite, hides the dating actions and stops
     * the countdown, then offers one dialog. Its button removes the peer locally, sends the
     * unmatch request and finishes with RESULT_OK.
     */
    final void onNotInterested() {
        FormatUtils.formatSecondsAsHours(ChallengeConfig.getDatingChatTime(this));
        String otherGuy = String.format(getString(R.string.sc_dialog_wink_chat_content_he_not_interested_you),
                FormatUtils.codePointToString(128533));

        chatUser.status = 1;
        emojiInputFragment.onGameInvite(null);
        refreshDatingActions();
        handler.removeCallbacks(countdownTask);

        // Returns while another guarded dialog is up; the status change above has already
        // happened.
        if (isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        if (isFinishing() || !resumed) {
            return;
        }

        DialogHelper.showSingleButtonTipsDialog(ChatActivity.this,
                getString(R.string.sc_dialog_wink_chat_title_he_not_interested_oops), otherGuy,
                R.drawable.sc_tips_swipe_dislike, getString(R.string.sc_dialog_wink_chat_content_he_not_interested_you_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        UserManager.getInstance().removeUser(chatUser.uid);
                        sendUnmatchRequest();
                        finishWithResult();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        isDialogShowing = false;
                    }
                });
    }

    /**
     * Zeroes the countdown, cancels any earlier time-up dialog and moves the peer to status 2
     * before the guard, so the state changes even when another dialog blocks this one. The button
     * removes the peer, sends the unmatch request and exits with code 6, which exitChat reports as
     * result type 6.
     */
    private void onCountdownExpired() {
        countdownSeconds = 0;
        if (timeUpDialog != null) {
            timeUpDialog.cancel();
            timeUpDialog = null;
        }

        chatUser.status = 2;
        refreshDatingActions();

        // 不一次性显示太多的弹窗
        if (isDialogShowing) {
            return;
        }
        isDialogShowing = true;

        emojiInputFragment.onGameInvite(null);
        String time = String.format(getString(R.string.sc_dialog_wink_chat_time_is_up_content_time_is_up),
                FormatUtils.codePointToString(128522));

        timeUpDialog = DialogHelper.showSingleButtonTipsDialog(ChatActivity.this,
                getString(R.string.sc_dialog_wink_chat_time_is_up_title_oops), time, R.drawable.sc_image_clock,
                getString(R.string.sc_dialog_wink_chat_time_is_up_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        UserManager.getInstance().removeUser(chatUser.uid);
                        sendUnmatchRequest();
                        exitChat(6);
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        isDialogShowing = false;
                    }
                });
    }

    /**
     * Shown when the peer has ended the match. OK removes the peer locally, sends an unmatch with
     * an empty reason and exits with code 2; cancel only dismisses.
     */
    private void showCancelMatchDialog() {
        if (isDialogShowing) {
            return;
        }
        isDialogShowing = true;

        DialogHelper.showTwoButtonDialogWithDismiss(ChatActivity.this,
                DisplayUtils.getStringById(this, R.string.dialog_chat_he_cancel_match),
                DisplayUtils.getStringById(this, R.string.text_dialog_cancel),
                DisplayUtils.getStringById(this, R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        UserManager.getInstance().removeUser(chatUser.uid);
                        sendUnmatchWithReason("");
                        exitChat(2);
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        isDialogShowing = false;
                    }
                });
    }

    /**
     * Reports the conversation as read up to the newest message. An empty list sends nothing. Only
     * a last message that is received, sent or of type 4 triggers the request, and the server's
     * answer is ignored.
     */
    private void markMessagesRead() {
        if (CollectionUtils.isEmpty(messages))
            return;

        String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/read/%s",
                UserManager.getInstance().getCurrentUser().uid, chatUser.uid));
        ChatMessageModel lastMessage = messages.get(messages.size() - 1);

        // The read position is the last message's sendTime in seconds.
        RequestParams params = new RequestParams().put("msgTime", lastMessage.sendTime);
        if (lastMessage.isReceiveMessage() || lastMessage.isSendMessage() || lastMessage.type == 4) {

            ApiClient.getService().markRead(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, params.get(),
                            UserManager.getInstance().getCurrentUser().uid, url)
                    .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                        @Override
                        protected void onSuccess(BaseResponseModel<String> resp) {
                        }

                        @Override
                        protected void onFail(int code, String msg) {

                        }

                        @Override
                        protected void onOtherCode(BaseResponseModel<String> resp) {

                        }
                    });
        }
    }

    /**
     * Works out whether a timed dating chat is still running, only for a peer with a uid who is a
     * live dating user. A known expireTime is compared with the current time locally; without one,
     * the server is asked for the remaining time.
     */
    private void checkDatingStatus() {
        if (chatUser == null || StringUtils.isEmpty(chatUser.uid)) {
            return;
        }
        if (!chatUser.isDatingLiveUser()) {
            return;
        }

        if (chatUser.expireTime > 0) {
            // expireTime is an absolute time in seconds. With expireTime 5000 and now 4700, 300
            // seconds remain and the countdown starts.
            countdownSeconds = chatUser.expireTime - NetworkTime.getCurrentTime() / 1000;

            if (chatUser.isDatingLiveUser() && countdownSeconds > 0) {
                chatUser.friendState = 1;
                startCountdown();

            } else { // 倒计时结束
                // Time is up. A peer already in status 1 keeps it; otherwise status 2 is set and
                // the time-up notice is added. In both cases input is closed and disabled.
                if (chatUser.status != 1) {
                    chatUser.status = 2;
                    sendTimeUpMessage();
                }

                emojiInputFragment.onBackPressed();
                emojiInputFragment.setInteractive(false);
                refreshDatingActions();
            }

        } else {
            final String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/square/%s/activity/%s/status",
                    UserManager.getInstance().getCurrentUser().uid, chatUser.uid));

            ApiClient.getService().getDatingStatus(UserManager.getInstance().getCurrentUser().uid, chatUser.uid,
                            UserManager.getInstance().getCurrentUser().uid, url)
                    .enqueue(new ApiCallback<BaseResponseModel<GameStatusResponse>>() {
                        @Override
                        protected void onSuccess(BaseResponseModel<GameStatusResponse> resp) {
                            if (ChatActivity.this.isFinishing()) {
                                return;
                            }

                            // The server's expireTime is a remaining duration. It becomes the
                            // countdown and is turned into an absolute expiry saved on the peer:
                            // 300 returned at time 4700 gives expireTime 5000.
                            if (chatUser.isDatingLiveUser() && resp.data.expireTime > 0) {
                                countdownSeconds = resp.data.expireTime;
                                chatUser.expireTime = NetworkTime.getCurrentTime() / 1000 + countdownSeconds;
                                chatUser.friendState = 1;
                                UserManager.getInstance().saveUser(chatUser);
                                startCountdown();

                            } else {
                                // No time left: a dating peer, or one with friendState 1, is moved
                                // to status 2 and gets the time-up notice.
                                if (chatUser.isDatingUser() || chatUser.friendState == 1) {
                                    chatUser.status = 2;

                                    emojiInputFragment.setInteractive(false);
                                    emojiInputFragment.onBackPressed();
                                    sendTimeUpMessage();
                                    refreshDatingActions();
                                }
                            }
                        }

                        @Override
                        protected void onFail(int code, String msg) {
                            if (isFinishing()) {
                            }
                        }

                        @Override
                        protected void onOtherCode(BaseResponseModel<GameStatusResponse> resp) {
                            if (isFinishing()) {
                                return;
                            }
                            // Account errors from the server start the re-login flow in
                            // handleTokenInvalid, as in the other request callbacks.
                            if (isAccountException(resp.code)) {
                                handleTokenInvalid();
                            }
                        }
                    });
        }
    }

    /**
     * Tells the server the match is over; the friendType parameter carries friendState, and on
     * success the peer is removed from UserManager.
     */
    private void sendUnmatchRequest() {
        if (chatUser == null) {
            return;
        }
        String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/square/%s/unmatch/%s",
                UserManager.getInstance().getCurrentUser().uid, chatUser.uid));
        RequestParams params = new RequestParams().put("friendType", chatUser.friendState);

        ApiClient.getService().unmatchSquare(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, params.get(),
                        UserManager.getInstance().getCurrentUser().uid, url).enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> resp) {
                        UserManager.getInstance().removeUser(chatUser.uid);
                    }

                    @Override
                    protected void onFail(int code, String msg) {}

                    @Override
                    protected void onOtherCode(BaseResponseModel<Boolean> resp) {
                        if (isAccountException(resp.code)) {
                            handleTokenInvalid();
                        }
                    }
                });
    }

    /**
     * Asks the server which of game, voice call and gift are switched on for this peer. Each
     * setter also checks the app variant, so a feature needs both the server flag and a supported
     * variant.
     */
    private void loadChatSwitches() {
        String url = UserManager.buildUrl("/user/func/show/" + activityInfo.uid);

        ApiClient.getService().getChatSwitch(activityInfo.uid, UserManager.getInstance().getCurrentUser().uid, url).enqueue(new ApiCallback<BaseResponseModel<ChatSwitchResponse>>() {
            @Override
            protected void onSuccess(BaseResponseModel<ChatSwitchResponse> resp) {
                if (isFinishing()) {
                    return;
                }
                setGameEnabled(ChatSwitchResponse.isOpen(resp.data.game));
                setVoiceCallEnabled(ChatSwitchResponse.isOpen(resp.data.voice));
                setGiftEnabled(ChatSwitchResponse.isOpen(resp.data.gift));
            }

            @Override
            protected void onFail(int code, String msg) {
            }

            @Override
            protected void onOtherCode(BaseResponseModel<ChatSwitchResponse> resp) {
                if (isAccountException(resp.code)) {
                    handleTokenInvalid();
                }
            }
        });
    }

    private void scrollToTop() {
        LogUtils.logDebug("scrollToTop", "scrollToTop");
        layoutManager.scrollToPosition(0);
    }

    /**
     * Storage permission prompt for saving an image. Granting it leads to request code 1, whose
     * result saves pendingSaveUrl.
     */
    private void showStoragePermissionDialog() {
        DialogHelper.showStoragePermissionDialog(ChatActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestPermission(ChatActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", 1);
                    }
                });
    }

    /**
     * The dialog and its views are made once and reused. Each show resets it to the waiting state,
     * with no tips, no countdown and a rotating loading icon, until onVoiceRecordReady swaps in
     * the recording animation.
     */
    private void showRecordDialog() {
        if (recordDialog == null) {
            recordDialog = DialogHelper.createRecordingDialog(ChatActivity.this);
            recordingAnim = recordDialog.findViewById(R.id.iv_dialog_recording);
            recordIcon = recordDialog.findViewById(R.id.iv_dialog_recorder);
            recordTips = recordDialog.findViewById(R.id.tv_dialog_recorder_tips);
            lastTimeText = recordDialog.findViewById(R.id.tv_dialog_last_time);
        }

        recordTips.setText("");
        lastTimeText.setVisibility(View.GONE);
        recordIcon.setImageResource(R.drawable.image_loading_white);
        recordIcon.setVisibility(View.VISIBLE);
        recordingAnim.setVisibility(View.GONE);

        ViewAnimations.startRotation(recordIcon);
        recordDialog.show();
    }

    /**
     * Ticks the dating countdown once a second. The task is built once; each run decrements
     * countdownSeconds, reposts itself while time remains, and on reaching 0 calls
     * checkDatingStatus, which takes the time-up path. If the peer stops being a dating user, the
     * bar is hidden and the task stops reposting.
     */
    private void startCountdown() {
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (chatUser.isDatingUser()) {
                        if (countdownSeconds > 0) {
                            handler.postDelayed(countdownTask, 1000);
                        } else {
                            checkDatingStatus();
                        }
                        datingTimeRemaining.setText(ChatUtils.formatDuration(countdownSeconds));
                    } else {
                        datingActionBar.setVisibility(View.GONE);
                    }
                }
            };
        }

        // Removing before posting keeps a single chain of ticks; two chains would each decrement,
        // and the timer would run twice as fast.
        if (countdownSeconds > 0) {
            handler.removeCallbacks(countdownTask);
            handler.post(countdownTask);

        } else {
            // With no countdown value, an unset or past expireTime sends the check to
            // checkDatingStatus; otherwise the remaining time is derived again, e.g. 5000 - 4700 =
            // 300.
            if (chatUser.expireTime < 0
                    || chatUser.expireTime - (NetworkTime.getCurrentTime() / 1000) < 0) {
                checkDatingStatus();
            } else {
                countdownSeconds = chatUser.expireTime - NetworkTime.getCurrentTime() / 1000;
                handler.removeCallbacks(countdownTask);
                handler.post(countdownTask);
            }
        }
    }

    /**
     * Shows an online label for the peer only when the server answers code 200 with data "true";
     * any other answer or a failure hides it.
     */
    private void loadOnlineState() {
        String url = UserManager.buildUrl(
                String.format(Locale.ENGLISH, "/user/%s/online", chatUser.uid));
        ApiClient.getService().getOnlineState(chatUser.uid,
                UserManager.getInstance().getCurrentUser().uid,
                url).enqueue(new ApiCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> resp) {
                if (resp.code == 200 && Boolean.parseBoolean(resp.data)) {
                    if (PackageInfo.isSnapLiteApp()) {
                        SpannableStringBuilder spannable =
                                new SpannableStringBuilder("[" + getString(R.string.sc_text_online) + "]");
                        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; colour and size cover the
                        // whole bracketed label.
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_green)), 0, spannable.length(), 33);
                        spannable.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(ChatActivity.this, 12.0F)), 0, spannable.length(), 33);
                        onlineStateView.setText(spannable);
                        onlineStateView.setTextSize(12.0F);
                        onlineStateView.setPadding(0, 0, 0, DisplayUtils.dpToPx(ChatActivity.this, 4.0F));
                    } else {
                        // The label gets two trailing spaces. Colour and size run from the label
                        // to the end, and the last space is drawn as a round green image span.
                        SpannableString spannableString =
                                new SpannableString(getString(R.string.sc_text_online) + "  ");

                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7ED321")),
                                spannableString.toString().indexOf(getString(R.string.sc_text_online)),
                                spannableString.length(), 33);

                        spannableString.setSpan(new AbsoluteSizeSpan(
                                DisplayUtils.dpToPx(ChatActivity.this, 12.0F)),
                                spannableString.toString().indexOf(getString(R.string.sc_text_online)),
                                spannableString.length(), 33);


                        spannableString.setSpan(new CenteredImageSpan(getResources()
                                .getDrawable(R.drawable.background_green_round)),
                                spannableString.length() - 1, spannableString.length(), 33);
                        onlineStateView.setText(spannableString);
                    }
                    onlineStateView.setVisibility(View.VISIBLE);
                } else {
                    onlineStateView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                onlineStateView.setVisibility(View.GONE);
            }

            @Override
            protected void onOtherCode(BaseResponseModel<String> resp) {
                onlineStateView.setVisibility(View.GONE);
            }
        });
    }

    void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The helper is created once per activity. Its listener turns call state changes into system
     * notices and shows or hides the call screen, and a voice-match entry then opens the call
     * screen straight away.
     */
    public void initVoiceCalls() {
        if (voiceCallsHelper == null) {
            voiceCallsHelper = new VoiceCallsHelper(ChatActivity.this, new VoiceCallsHelper.VoiceCallsHelperListener() {
                @Override
                public void onActionCallBack(boolean isBack, int state, int code) {
                    dismissLoadingDialog();
                    // When isBack is false, the code decides the feedback; state 1 with code 4001
                    // shows the close-first toast.
                    if (!isBack) {
                        if (code == 4001 && state == 1) {
                            showLongToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.sc_toast_game_please_close));
                        } else if ((code != 4002 || state != 3 && code != 4) && (code != 4003 || state != 3) && state != 4) {
                            if (state == 2 && code == 4003) {
                                addSystemMessage(601,
                                        getString(R.string.sc_dialog_voice_call_invitation_you_miss), ChatMessageSender.generateMessageId());
                            } else if (state == 2 && (code == 4008 || code == 4007 || code == 4006)) {
                                addSystemMessage(601,
                                        getString(R.string.sc_dialog_voice_call_invitation_you_miss), ChatMessageSender.generateMessageId());
                            } else {
                                showLongToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.sc_toast_game_please_wait));
                            }
                        }
                    }
                    // The call screen is hidden after every action callback, whatever the result.
                    hideVoiceCallsFragment();
                }

                @Override
                public void refreshInvite(VoiceCallsInviteInfo inviteInfo) {
                    if (isFinishing()) {
                        return;
                    }
                    // States 4 and 5 add a notice worded by who sent the invite: for the peer's
                    // invite it reads as declined or missed by the user, and for the user's own
                    // invite it uses the peer's name.
                    if (!inviteInfo.isMyInvite) {
                        if (inviteInfo.state == 4) {
                            addSystemMessage(601,
                                    getString(R.string.sc_dialog_voice_call_invitation_you_decline), inviteInfo.msgId);
                            hideVoiceCallsFragment();
                        } else if (inviteInfo.state == 5) {
                            addSystemMessage(601,
                                    getString(R.string.sc_dialog_voice_call_invitation_you_miss), inviteInfo.msgId);
                            hideVoiceCallsFragment();
                        }
                    } else {
                        if (inviteInfo.state == 4) {
                            addSystemMessage(601,
                                    String.format(getString(R.string.sc_text_voice_call_other_cancel), chatUser.userName), inviteInfo.msgId);
                            hideVoiceCallsFragment();
                        } else if (inviteInfo.state == 5) {
                            addSystemMessage(601,
                                    String.format(getString(R.string.sc_text_voice_call_xx_is_busy_try_again), chatUser.userName), inviteInfo.msgId);
                            hideVoiceCallsFragment();
                        }
                    }

                    // State 8 carries the call duration. A voice-match chat gets a 602 system
                    // notice; any other chat gets a saved call bubble of type 11 when the user
                    // started the call, or 10 otherwise, with the matching avatar.
                    if (inviteInfo.state == 8) {
                        if (activityInfo.isVoiceCallMatch) {
                            addSystemMessage(602, String.format(getString(R.string.sc_text_voice_call_duration),
                                    ChatUtils.formatDuration(inviteInfo.connectTime)), inviteInfo.msgId);
                        } else {
                            ChatMessageModel messageModel = new ChatMessageModel(inviteInfo.isMyRequest ? 11 : 10);
                            messageModel.msgId = inviteInfo.msgId;
                            messageModel.fromUid = UserManager.getInstance().getCurrentUser().uid;
                            messageModel.toUid = chatUser.uid;
                            messageModel.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT;
                            messageModel.body = String.format(getString(R.string.sc_text_voice_call_duration),
                                    ChatUtils.formatDuration(inviteInfo.connectTime));
                            messageModel.imageUrl = inviteInfo.isMyRequest ? UserManager.getInstance().getCurrentUser().headImg : chatUser.getHeadImageUrl();
                            ChatActivity.this.sendMessage(messageModel, true, false);
                        }
                        hideVoiceCallsFragment();
                    } else if (inviteInfo.state == 1) {
                        // State 1 opens the call screen; for the user's own invite, the loading
                        // dialog from onVoiceCallConfirm is closed first.
                        if (inviteInfo.isMyInvite) {
                            dismissLoadingDialog();
                        }
                        showVoiceCall(inviteInfo);
                    } else if (inviteInfo.state == 3) {
                        if (voiceChatFragment != null) {
                            voiceChatFragment.setVoiceChatInfo(inviteInfo);
                        }
                    } else if (inviteInfo.state == 2) {
                        // State 2 adds a cancellation notice worded for whichever side made the
                        // request.
                        addSystemMessage(601,
                                inviteInfo.isMyRequest ? getString(R.string.sc_text_voice_call_you_cancel)
                                        : String.format(getString(R.string.sc_dialog_voice_call_invitation_xxx_cancel), chatUser.userName),
                                inviteInfo.msgId);
                        hideVoiceCallsFragment();
                    }
                }

                @Override
                public void onStartVoiceCalls(VoiceCallsInviteInfo voiceCallsInviteInfo) {
                }

                @Override
                public void onReceiveDatingMessage() {
                }

                @Override
                public void exceptionClose() {
                    hideVoiceCallsFragment();
                }
            });
            // Both ids are the peer's uid in this one-to-one chat.
            voiceCallsHelper.setFriendUid(chatUser.uid);
            voiceCallsHelper.setChatUid(chatUser.uid);

            if (activityInfo.isVoiceCallMatch) {
                // 语音匹配进入时直接显示通话界面
                VoiceCallsInviteInfo inviteInfo = new VoiceCallsInviteInfo();
                // A state-3 invite is built locally from the launch bundle's roomId, so the call
                // screen opens without any request first.
                inviteInfo.isMyRequest = true;
                inviteInfo.isMyInvite = true;
                inviteInfo.roomId = activityInfo.roomId;
                inviteInfo.state = 3;
                inviteInfo.userId = UserManager.getInstance().getCurrentUser().uid;
                inviteInfo.friendId = chatUser.uid;
                inviteInfo.inviteTime = NetworkTime.getCurrentTime() / 1000;
                inviteInfo.expiredTime = NetworkTime.getCurrentTime() / 1000 + 86400000L;
                inviteInfo.isMatchUser = true;

                voiceCallsHelper.setInviteInfo(inviteInfo);
                showVoiceCall(inviteInfo);
            }
        }
    }

    /**
     * Confirmation for wiping the conversation; cancel and dismiss do nothing.
     */
    public void showClearAllDialog() {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", String.valueOf(chatUser.getChatType()));
        params.put("from", "clear");
        ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
        DialogHelper.showConfirmMessageDialog(ChatActivity.this, getString(R.string.sc_dialog_chat_message_delete_all),
                getString(R.string.sc_dialog_chat_message_delete_all_all_message_will),
                getString(R.string.sc_dialog_chat_message_delete_all_button_cancel),
                getString(R.string.sc_dialog_chat_message_delete_all_button_delete_all),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        clearAllMessages();
                        showLongToast(R.string.sc_toast_chat_message_successfully_deleted);
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
    }

    /**
     * Clears the local copy first, then the screen through showMessages(null), then asks the
     * server to delete its copy. The server answer is only logged, so a failure there is not
     * shown.
     */
    public void clearAllMessages() {
        MessageHelper.removeConversation(this, UserManager.getInstance().getCurrentUser().uid, chatUser.uid);
        showMessages(null);
        String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/%s",
                UserManager.getInstance().getCurrentUser().uid, chatUser.uid));
      ApiClient.getService().deleteAllMessages(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, chatUser.friendState,
                        UserManager.getInstance().getCurrentUser().uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> resp) {
                        if (isFinishing()) {
                            return;
                        }
                        LogUtils.logDebug("LanrovoMessage", "remove all message :" + chatUser.uid);
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> resp) {
                    }
                });
    }

    public void scrollToEnd() {
        LogUtils.logDebug("scrollToEnd", "scrollToEnd");
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    /**
     * Dispatch by request code: 1 is the login screen, 2 the picker or camera, 3 the image
     * preview, 4 the game, 5 a screen that returns a chat_model, 6 another image pick, and
     * REQUEST_PROFILE_MENU the peer profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // After a login, the peer is fetched again; if it is gone, the screen exits with
                // code 2.
                UserManager.getInstance().queryMatchUser(activityInfo.uid, new UserManager.UserListCallback() {
                    @Override
                    public void onListLoaded(List<MatchUser> list) {
                        if (CollectionUtils.isEmpty(list)) {
                            exitChat(2);
                        } else {
                            setChatUser(list.get(0));
                        }
                    }
                });
            }

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // need_crop defaults to true, so a result without the extra goes through
                // ImagePreviewActivity as request 3 first; otherwise the image is sent directly
                // with its sticker id.
                boolean needCrop = data.getBooleanExtra("need_crop", true);
                String stickerId = data.getStringExtra("sticker_id");
                if (uri != null) {
                    try {
                        String path = FileUtils.getPathFromUri(this, uri);
                        if (StringUtils.isEmpty(path)) {
                            return;
                        }

                        if (needCrop) {
                            ImagePreviewActivity.ActivityBundleInfo info = new ImagePreviewActivity.ActivityBundleInfo();
                            info.imageUrl = path;
                            ActivityNavigator.startActivityForResult(this, ImagePreviewActivity.class, info, 3);
                        } else {
                            sendLocalImage(path, stickerId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                String imagePath = data.getStringExtra("extra_image_path");
                sendImageMessage(imagePath);
            }
        } else if (requestCode == 4) {
            // With RESULT_OK, a missing data intent counts as not closed by the user and shows the
            // connection-failed toast, while data without the extra counts as closed by the user.
            isGameOpening = false;
            if (resultCode == RESULT_OK) {
                boolean isCloseByUser = data != null && data.getBooleanExtra("isCloseByUser", true);
                if (!isCloseByUser) {
                    showToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.sc_toast_game_connected_fail));
                }
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned model is added and saved as it is.
                sendMessage((ChatMessageModel) data.getSerializableExtra("chat_model"), true, false);
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String imageUrl = FileUtils.getPathFromUri(this, uri);
                if (!StringUtils.isEmpty(imageUrl)) {
                    try {
                        LogUtils.logDebug("ChatAdapter-->", "onActivityResult, imageUrl = " + imageUrl);
                        ImagePreviewActivity.ActivityBundleInfo info = new ImagePreviewActivity.ActivityBundleInfo();
                        info.imageUrl = imageUrl;
                        ActivityNavigator.startActivityForResult(this, ImagePreviewActivity.class, info, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == REQUEST_PROFILE_MENU) {
            // click_type 4 starts the unmatch flow, 5 is only tracked, and a missing value (-1)
            // does nothing.
            if (resultCode == RESULT_OK && data != null) {
                int clickType = data.getIntExtra("click_type", -1);

                if (clickType == 4) {
                    confirmUnmatch();
                } else if (clickType == 5) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("state", String.valueOf(chatUser.getChatType()));
                    params.put("from", "report");
                    ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
                }
            }
        }
    }

    /**
     * Back is consumed in steps. First the visible call screen, where onKeyBackPressed returning
     * false stops here; then the input panel; then a pending game card, which asks before leaving
     * and sends invite action 2 for the current game. Only after that does the screen exit with
     * code 1 and report the conversation read.
     */
    @Override
    public void onBackPressed() {
        // 语音通话界面返回键事件处理
        if (null != voiceChatFragment && voiceChatFragment.isVisible() && !voiceChatFragment.onKeyBackPressed()) {
            return;
        }
        if (emojiInputFragment.onBackPressed()) {
            return;
        }
        if (emojiInputFragment.hasGameCardsToShow()) {
            DialogHelper.showConfirmCallbackDialog(this, DisplayUtils.getStringById(this, R.string.sc_dialog_game_invite_leave),
                    DisplayUtils.getStringById(this, R.string.sc_dialog_game_invite_leave_button_leave),
                    DisplayUtils.getStringById(this, R.string.sc_dialog_game_invite_leave_button_later),
                    new DialogHelper.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            emojiInputFragment.resetGameCards();
                            gameManager.sendInviteAction(gameManager.getGameId(), 2);
                            exitChat(1);
                            markMessagesRead();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
            return;
        }
        exitChat(1);
        markMessagesRead();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return true;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /**
     * Releases what this screen owns: open dialogs, the game listener, the voice helper and the
     * pen-friend bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timeUpDialog != null) {
            timeUpDialog.cancel();
            timeUpDialog = null;
        }
        if (matchSuccessDialog != null) {
            matchSuccessDialog.cancel();
            matchSuccessDialog = null;
        }
        if (gameManager != null) {
            gameManager.stopListening();
        }
        if (voiceCallsHelper != null) {
            voiceCallsHelper.destroy();
        }

        // 释放bitmap内存
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        }

    }

    /**
     * activityInfo is always replaced, but the screen is rebuilt only for a different peer: state
     * is reset, the peer is loaded from the new bundle, and initViews builds a new adapter on the
     * new list. The same peer keeps its current state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        activityInfo = (ActivityBundleInfo) intent.getSerializableExtra("Activity_Info");

        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.uid)) {
            if (chatUser != null && !chatUser.uid.equals(activityInfo.uid)) {
                resetChatState();
                checkArguments();
                initViews();
                initData();
            }
        }
    }

    /**
     * Stores the newest message as the peer's recent message each time the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        UserManager.getInstance().saveRecentMessage(
                activityInfo.uid,
                MessageHelper.toFireBaseMessage(messages.get(messages.size() - 1)));

    }

    /**
     * 0 in grantResults is PackageManager.PERMISSION_GRANTED. Each code repeats the action that
     * asked for it: 1 saves the pending image, 8193 opens the picker and 8194 opens the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            //保存图片
            if (grantResults.length > 0 && grantResults[0] == 0) {
                saveImage(pendingSaveUrl);
            }
        } else if (requestCode == 8193) {
            // 调用相册
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openImagePicker();
            }
        } else if (requestCode == 8194) {
            // 打开相机
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openCamera();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOnlineState();
        // A live dating chat resumes its countdown from the stored absolute expiry, e.g.
        // expireTime 5000 at time 4200 gives 800 seconds; with no future expiry, the status is
        // checked again.
        if (chatUser.isDatingLiveUser()) {
            if (chatUser.expireTime > 0 &&
                    (chatUser.expireTime - (NetworkTime.getCurrentTime() / 1000) > 0)) {
                countdownSeconds = chatUser.expireTime - NetworkTime.getCurrentTime() / 1000;
                startCountdown();
            } else {
                checkDatingStatus();
            }
        }
        isGameOpening = false;
        // 销毁游戏引擎进程
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through this app's running processes for the game process by name and kills the
        // first match; without a process list, it stops here.
        if (activityManager == null || CollectionUtils.isEmpty(activityManager.getRunningAppProcesses())) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo proce : activityManager.getRunningAppProcesses()) {
            if ("sweetchat.localdatingtinder.meet:game".equals(proce.processName)) {
                android.os.Process.killProcess(proce.pid);
                LogUtils.logDebug("LanrovoGame", "kill process ！！！");
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers the push listener for the visible period, creating it if needed, and marks the
     * peer's conversation read in UserManager.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (messageListener == null) {
            initMessageListener();
        }
        PushMessageHandler.addListener(messageListener);
        UserManager.getInstance().markRead(activityInfo.uid, false);
        isGameOpening = false;
    }

    /**
     * Unregisters push handling and pauses the countdown; onResume restarts it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PushMessageHandler.removeListener(messageListener);

        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * The handler is created here, before any countdown can start, and binds to the current
     * thread's looper.
     */
    @Override
    protected void setLayout() {
        ChallengeLauncher.trackEventName("social_messagelistpage_pv");
        setContentView(R.layout.activity_chat);
        handler = new Handler();
    }

    /**
     * A push tap supplies the peer uid as activity_data and replaces the bundle, so only uid is
     * set then. Launches with no uid, uid "0" or no logged-in user are refused, and "systemUser"
     * opens the system messages instead.
     */
    @Override
    protected boolean checkArguments() {
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            ChallengeLauncher.trackEventName("social_push_chat_click");
            activityInfo = new ActivityBundleInfo();
            activityInfo.uid = getIntent().getStringExtra("activity_data");
        }

        if (activityInfo == null || StringUtils.isEmpty(activityInfo.uid)
                || "0".equals(activityInfo.uid)) {
            LogUtils.logError("chat", "chat user is null");
            return false;

        } else if ("systemUser".equals(activityInfo.uid)) {
            ChallengeLauncher.openSystemMessages(this);
            return false;

        } else if (UserManager.getInstance().getCurrentUser() == null || StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().uid)) {
            LogUtils.logError("chat", "please login first");
            return false;
        }

        // An unknown peer gets a placeholder record from the bundle: friendType -1 gives
        // friendState 0, any other value gives friendState 1 with that type, and createTime is
        // now. The real record is fetched at once and replaces it, or the screen exits with code 2
        // when none exists.
        chatUser = UserManager.getInstance().getUser(activityInfo.uid);
        if (chatUser == null) {
            chatUser = new MatchUser();
            chatUser.uid = activityInfo.uid;
            if (StringUtils.isEmpty(activityInfo.headImage)) {
                activityInfo.headImage = "";
            } else {
                chatUser.headImg = activityInfo.headImage;
            }
            if (StringUtils.isEmpty(activityInfo.userName)) {
                activityInfo.userName = "";
            } else {
                chatUser.userName = activityInfo.userName;
            }
            if (activityInfo.friendType == -1) {
                chatUser.friendState = 0;
            } else {
                chatUser.friendState = 1;
                chatUser.friendType = activityInfo.friendType;
            }

            chatUser.createTime = NetworkTime.getCurrentTime() / 1000;
            UserManager.getInstance().queryMatchUser(activityInfo.uid, new UserManager.UserListCallback() {
                @Override
                public void onListLoaded(List<MatchUser> users) {
                    if (CollectionUtils.isEmpty(users)) {
                        exitChat(2);
                    } else {
                        setChatUser(users.get(0));
                    }
                }
            });
        }
        ChallengeLauncher.trackEventWithParams("chat_page_pv", "type", String.valueOf(chatUser.getChatType()));
        return true;
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Voice calls need both the server switch and one of the two supported app variants.
     */
    private void setVoiceCallEnabled(boolean isOpen) {
        isOpen = isOpen && (PackageInfo.isSnapLiteApp() || PackageInfo.isGenericApp());
        emojiInputFragment.setVoiceCallEnabled(isOpen);
    }

    /**
     * Shows the final state before closing: codes 3 and 0 show the too-short icon and text, code 4
     * shows the cancel icon, and -1, a finished recording, stops the animation. The dialog is
     * dismissed 100 ms later unless the screen is finishing.
     */
    private void finishRecording(int errorCode) {
        if (recordDialog == null) {
            return;
        }

        if (errorCode == 3 || errorCode == 0) {
            recordTips.setText(R.string.dialog_recorde_too_short);
            recordTips.setTextColor(DisplayUtils.getColorById(ChatActivity.this, R.color.text_color_white));
            recordingAnim.clearAnimation();
            recordingAnim.setVisibility(View.GONE);
            recordIcon.setVisibility(View.VISIBLE);
            recordIcon.clearAnimation();
            recordIcon.setImageResource(R.drawable.image_recorade_too_short);
        } else if (errorCode == 4) {
            recordTips.setText(R.string.dialog_release_up_to_cancel);
            recordTips.setTextColor(DisplayUtils.getColorById(ChatActivity.this, R.color.text_color_red));
            recordingAnim.setVisibility(View.GONE);
            recordIcon.setVisibility(View.VISIBLE);
            recordIcon.clearAnimation();
            recordIcon.setImageResource(R.drawable.image_recorade_cancel);
        }

        if (errorCode == -1) {
            ((AnimationDrawable) recordingAnim.getDrawable()).stop();
        }

        DisplayUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    recordDialog.dismiss();
                }
            }
        }, 100);
    }

    /**
     * Used when the peer's head image was empty: received and introduce messages get the new URL,
     * and the list is handed to the adapter again.
     */
    private void updateMessageImageUrl(String imageUrl) {
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        for (ChatMessageModel message : messages) {
            if (message.isReceiveMessage() || message.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                message.imageUrl = imageUrl;
            }
        }
        chatAdapter.setMessages(messages);
    }

    /**
     * isActionPending is raised before the request; the response goes to DatingActionCallback
     * together with this activity and the action.
     */
    private void sendDatingAction(int action) {
        isActionPending = true;
        requestDatingAction(action).enqueue(new DatingActionCallback(this, action));
    }

    /**
     * Downloads in the background and reports the outcome with a toast.
     */
    private void saveImage(final String imageUrl) {
        ImageFileHelper.downloadAsync(this, imageUrl, new ImageFileHelper.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String path) {
                if (isSuccess) {
                    showLongToast(R.string.sc_text_chat_message_successfully_saved);
                } else {
                    showLongToast(R.string.sc_text_chat_message_save_failed);
                }
            }
        });
    }

    /**
     * Builds a text message the same way as the GIF path: offline it is kept as failed, otherwise
     * it is sent. Either way it is added and saved through sendMessage, where the sensitive-word
     * filter runs.
     */
    private void sendTextMessage(final String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", String.valueOf(chatUser.getChatType()));
        params.put("from", "send");
        ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
        ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
        message.fromUid = UserManager.getInstance().getCurrentUser().uid;
        message.toUid = activityInfo.uid;
        message.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT;
        message.body = text;
        message.sendTime = NetworkTime.getCurrentTime() / 1000;
        message.msgId = ChatMessageSender.generateMessageId();
        message.imageUrl = UserManager.getInstance().getCurrentUser().headImg;

        if (ChatUtils.checkNetworkAndToast(this)) {
            message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
        } else {
            ChatMessageSender.sendMessage(message, chatUser.friendState);
            ChallengeLauncher.trackEventName("social_chat_message_send");
        }
        sendMessage(message, true, false);
    }

    void sendImageMessage(String imagePath) {
        sendLocalImage(imagePath, null);
    }

    /**
     * The adapter is built on the current messages list. initChatData and initListeners run after the
     * emoji fragment and adapter exist, because both use them.
     */
    @Override
    protected void initViews() {
        rootLayout        = findViewById(R.id.ll_root_layout);
        titleBar          = findViewById(R.id.ll_title_bar);
        onlineStateView   = findViewById(R.id.view_online_state);
        refreshLayout     = findViewById(R.id.srl_message_list);
        datingActionBar   = findViewById(R.id.sc_rl_dating_chat_action_bar);
        datingTimeRemaining = datingActionBar.findViewById(R.id.sc_tv_dating_chat_time_remaining);
        likeButton        = datingActionBar.findViewById(R.id.sc_iv_dating_chat_like);
        dislikeButton     = datingActionBar.findViewById(R.id.sc_iv_dating_chat_dislike);
        messageList       = findViewById(R.id.rv_message_list);
        countDownNote     = findViewById(R.id.tv_count_down_note);
        titleLeftButton   = findViewById(R.id.iv_title_bar_left);
        titleCenter       = findViewById(R.id.tv_title_bar_center);
        vipIcon           = findViewById(R.id.iv_vip_icon);
        titleRightContainer = findViewById(R.id.iv_title_bar_right_container);

        // The adapter wraps the current messages list object, which later code changes directly
        // before notifying.
        chatAdapter = new ChatMessageAdapter(this, messages);
        chatAdapter.setPenFriendMode(chatUser.friendType);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);

        // initViews can run again from onNewIntent on the same RecyclerView, so the spacing
        // decoration is added only once.
        if (messageList.getItemDecorationCount() == 0) {
            messageList.addItemDecoration(new SpaceItemDecoration(
                    1, DisplayUtils.dpToPx(this, 15.0F), true));
        }
        PairItemAnimator animator = new PairItemAnimator();
        messageList.setItemAnimator(animator);

        messageList.setAdapter(chatAdapter);
        // The height is only known after layout, hence the post.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                popupHeight = messageList.getHeight();
                LogUtils.logDebugObject("mChatHotKeyPopupWindowHeight", popupHeight);
            }
        });

        emojiInputFragment = new EmotionEditFragment();
        emojiInputFragment.setArguments(new Bundle());
        emojiInputFragment.setConversationId(UserManager.getInstance().getCurrentUser().uid);

        hotKeyIcon = findViewById(R.id.iv_chat_hot_key);
        if (PackageInfo.isSnapLiteApp()) {
            hotKeyIcon.setVisibility(View.VISIBLE);
        } else {
            hotKeyIcon.setVisibility(View.GONE);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new input fragment replaces any earlier one in fl_edit_input.
        transaction.replace(R.id.fl_edit_input, emojiInputFragment);
        transaction.commit();

        // History, voice calls and the listeners all use the adapter and fragment created above,
        // so these calls must stay after them.
        initChatData();
        initListeners();
        loadChatSwitches();

        // An image passed at launch is sent right away.
        if (!StringUtils.isEmpty(activityInfo.sendImagePath)) {
            sendImageMessage(activityInfo.sendImagePath);
        }

        // Re-applies the current peer so the input state and dating actions match it.
        setChatUser(chatUser);
        refreshDatingActions();
        if (!StringUtils.isEmpty(chatUser.userName)) {
            titleCenter.setText(chatUser.userName);
        }
        if (chatUser.isVip()) {
            titleCenter.setTextColor(getResources().getColor(R.color.text_color_yellow_vip2));
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            titleCenter.setTextColor(getResources().getColor(R.color.text_color_black_title));
            vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Games need both the server switch and the generic app variant. The invite manager is created
     * once, loads the current invite for the peer and reports changes. Unless the peer is
     * disabled, the game card is scrolled to at start when auto-show is configured or the launch
     * asked for a gameType.
     */
    public void setGameEnabled(boolean isOpen) {
        isOpen = (isOpen && PackageInfo.isGenericApp());
        emojiInputFragment.setGameCardsEnabled(isOpen);
        if (isOpen) {
            if (gameManager == null) {
                gameManager = new GameInviteManager(this, new GameInviteManager.InviteListener() {
                    @Override
                    public void onGameAccepted(GameInviteInfo inviteInfo) {
                        emojiInputFragment.onGameInvite(inviteInfo);
                        openGame(inviteInfo);
                    }

                    @Override
                    public void onInviteChanged(GameInviteInfo inviteInfo) {
                        if (inviteInfo == null) {
                            emojiInputFragment.onGameInvite(null);
                            return;
                        }

                        // 展示拒绝或者取消
                        if (!inviteInfo.isMyInvite) {
                            // For an invite from the peer, state 2 adds a cancelled notice and
                            // state 4 a declined notice.
                            if (inviteInfo.state == 2) {
                                addSystemTip(801,
                                        DisplayUtils.getStringById(ChatActivity.this, R.string.sc_text_game_cancel_invitation));
                            } else if (inviteInfo.state == 4) {
                                addSystemTip(801,
                                        DisplayUtils.getStringById(ChatActivity.this, R.string.sc_text_game_decline_invitation));
                            }
                        }
                        emojiInputFragment.onGameInvite(inviteInfo);
                    }

                    @Override
                    public void onActionCallBack(boolean isBack, int state, int code) {
                        if (!isBack) {
                            // When isBack is false: 4001 in state 1 shows the close-first toast;
                            // 4002 in state 3 or 4, and 4003 in state 3, add a notice. For other
                            // non-4 states, 4003 in state 2 only logs, 4008 in state 2 drops the
                            // invite and resets the cards, and the rest clear the invite and show
                            // the wait toast.
                            if (code == 4001 && state == 1) {
                                showLongToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.sc_toast_game_please_close));
                            } else if (code == 4002 && (state == 3 || state == 4)) {
                                addSystemTip(803,
                                        DisplayUtils.getStringById(ChatActivity.this, R.string.sc_text_game_cancel_invitation));
                            } else if (code == 4003 && state == 3) {
                                addSystemTip(803,
                                        DisplayUtils.getStringById(ChatActivity.this, R.string.sc_text_game_invitation_expire));
                            } else if (state != 4) {
                                if (state == 2 && code == 4003) {
                                    LogUtils.logDebug("LanrovoGame", "invite already invalid");
                                } else if (state == 2 && code == 4008) {
                                    LogUtils.logDebug("LanrovoGame", "invite already invalid");
                                    gameManager.inviteInfo = null;
                                    emojiInputFragment.resetGameCards();
                                } else {
                                    emojiInputFragment.onGameInvite(null);
                                    showLongToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.sc_toast_game_please_wait));
                                }
                            }
                        }
                    }
                });
                gameManager.fetchGameInvite(chatUser.uid);

                // 游戏消息事件监听
                emojiInputFragment.setGameInviteListener(new ChatEventListener() {
                    @Override
                    public void onMessageRead(String messageId) {
                        // Card events from the input fragment become invite actions: read 3,
                        // deleted 4, sent 2, failed 1.
                        gameManager.sendInviteAction(messageId, 3);
                    }

                    @Override
                    public void onMessageDeleted(String messageId) {
                        gameManager.sendInviteAction(messageId, 4);
                    }

                    @Override
                    public void onMessageSent(String messageId) {
                        gameManager.sendInviteAction(messageId, 2);
                    }

                    @Override
                    public void onMessageFailed(String messageId) {
                        gameManager.sendInviteAction(messageId, 1);
                    }

                    @Override
                    public void onConnected() {
                        addSystemTip(803,
                                DisplayUtils.getStringById(ChatActivity.this, R.string.sc_text_game_your_invitation_expire));

                    }
                });
                gameManager.setTargetUid(chatUser.uid);
            }

            // 屏蔽用户不展示
            if (!chatUser.isDisable() && (ChallengeConfig.isGameCardAutoShow(this) || !StringUtils.isEmpty(activityInfo.gameType))) {
                emojiInputFragment.scrollToGame(activityInfo.gameType);
                ChallengeLauncher.trackEventWithParams("chat_chat_game_card_pv", "page", "init");
                scrollToEnd();
            }
        }
    }

    /**
     * Gifts need the server switch and one of the two variants. The same call shows the voice-call
     * guide once, except for voice-match entries: the flag is cleared right away, and the dialog
     * is posted so it appears after layout unless the screen is finishing.
     */
    public void setGiftEnabled(boolean isOpen) {
        isOpen = (isOpen && (PackageInfo.isSnapLiteApp() || PackageInfo.isGenericApp()));
        emojiInputFragment.setGiftEnabled(isOpen);
        if (ChallengeConfig.isShowVoiceCallGuide(this) && !activityInfo.isVoiceCallMatch) {
            final LongClickVoiceCallDialog guideDialog = new LongClickVoiceCallDialog(this);
            if (isFinishing()) {
                return;
            }
            titleCenter.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    guideDialog.show();
                }
            });

            ChallengeConfig.setShowVoiceCallGuide(this, false);
        }
    }

    /**
     * Only for voice messages whose remembered recording still exists; the file is renamed to the
     * path VoiceRecorder derives from the message, and a failed rename is ignored.
     */
    private void moveVoiceFile(final ChatMessageModel message) {
        if (message.msgType != FireBaseMessage.MESSAGE_TYPE_VOICE) {
            return;
        }

        if (StringUtils.isEmpty(pendingFilePath)) {
            return;
        }

        File saved = new File(pendingFilePath);

        if (!saved.exists()) {
            return;
        }

        try {
            saved.renameTo(new File(VoiceRecorder.messageFilePath(message)));
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the chat and returns the peer to the caller. The result type is 2 for code 2;
     * otherwise exitType if set; otherwise 6 for code 6; otherwise 5 for a dating or matched peer
     * or for code 5, and 1 for the rest. Example: code 1 after onMatchSuccess gives 5.
     */
    void exitChat(int code) {
        if (isFinishing()) {
            return;
        }

        ChallengeConfig.setGameListVisible(this, emojiInputFragment.isGameListVisible());
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        // Without extras, no result is set and the screen just finishes.
        if (bundle == null) {
            finish();
            return;
        }

        if (code == 2) {
            bundle.putInt("type", code);
        } else if (exitType != -1) {
            bundle.putInt("type", exitType);
        } else if (code == 6) {
            bundle.putInt("type", code);
        } else {
            if (chatUser.isDatingUser() || isMatched || code == 5) {
                bundle.putInt("type", 5);
            } else {
                bundle.putInt("type", 1);
            }
        }
        bundle.putBoolean("isGroupChanged", isGroupChanged);

        if (chatUser == null) {
            finish();
            return;
        }

        // The newest message becomes the peer's recentMsg, marked read; sendType is recomputed,
        // and updateTime only moves forward.
        if (!CollectionUtils.isEmpty(messages)) {
            ChatMessageModel last = messages.get(messages.size() - 1);
            chatUser.recentMsg = MessageHelper.toFireBaseMessage(last);
            chatUser.recentMsg.isRead = 1;
            updateSendType();
            if (last.sendTime > chatUser.updateTime) {
                chatUser.updateTime = last.sendTime;
            }
        } else {
            chatUser.recentMsg = null;
        }

        // Codes 2 and 6 end the relationship, so the peer is removed; every other exit saves it.
        if (code == 2 || code == 6) {
            UserManager.getInstance().removeUser(chatUser.uid);
        } else {
            UserManager.getInstance().saveUser(chatUser);
        }
        bundle.putSerializable("data", chatUser);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        try {
            // super.onBackPressed finishes directly and skips this class's own back handling.
            super.onBackPressed();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Shows a loading state on the item and asks the server to translate into the device language,
     * for example "en". The result is then stored on the message and saved. The bounds check is
     * needed because the list may change while the request runs.
     */
    private void translateMessage(final int position, String content) {
        chatAdapter.notifyItemChanged(position, new Pair<>("PAYLOAD_TRANSLATE_LOADING", null));

        String url = UserManager.buildUrl(
                String.format(Locale.US, "/chatmsg/%s/translate", UserManager.getInstance().getCurrentUser().uid));
        String targetLanguage = getResources().getConfiguration().locale.getLanguage();

        ApiClient.getService().translate(UserManager.getInstance().getCurrentUser().uid, content, null, targetLanguage,
                UserManager.getInstance().getCurrentUser().uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> resp) {
                        if (resp.code == 200) {
                            if (position >= 0 && position < messages.size()) {
                                messages.get(position).translate = resp.data;
                                MessageHelper.saveMessage(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, messages.get(position));
                                chatAdapter.notifyItemChanged(position, new Pair<>("PAYLOAD_TRANSLATE_SUCCESS", resp.data));
                            }
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        chatAdapter.notifyItemChanged(position, new Pair<>("PAYLOAD_TRANSLATE_ERROR", null));
                        showLongToast(R.string.toast_network_error_and_retry);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> resp) {
                        chatAdapter.notifyItemChanged(position, new Pair<>("PAYLOAD_TRANSLATE_ERROR", null));
                    }
                });
    }

    /**
     * Unmatch with a reason. friendType again carries friendState, and ActionResultCallback
     * receives the reason along with the response.
     */
    private void sendUnmatchWithReason(String reason) {
        String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/friends/%s/unmatch/%s",
                UserManager.getInstance().getCurrentUser().uid, activityInfo.uid));
        RequestParams params = new RequestParams().put("cancelReason", reason)
                .put("friendType", chatUser.friendState);

        ApiClient.getService().unmatchFriend(UserManager.getInstance().getCurrentUser().uid, activityInfo.uid, params.get(),
                UserManager.getInstance().getCurrentUser().uid, url)
                .enqueue(new ActionResultCallback(this, reason));
    }

    /**
     * The body is JSON with the local path and the length as strings, e.g.
     * {"url":"<path>","length":"7"}. With a network, the upload starts 1000 ms later, after the
     * message has already been added and saved below.
     */
    private void sendVoiceMessage(final int voiceLength, final String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        pendingFilePath = filePath;
        final ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
        message.msgType = FireBaseMessage.MESSAGE_TYPE_VOICE;
        message.fromUid = UserManager.getInstance().getCurrentUser().uid;
        message.toUid = activityInfo.uid;
        message.sendTime = NetworkTime.getCurrentTime() / 1000;
        message.msgId = ChatMessageSender.generateMessageId();
        message.imageUrl = UserManager.getInstance().getCurrentUser().headImg;

        Map<String, String> params = new HashMap<>();
        params.put("url", filePath);
        params.put("length", "" + voiceLength);
        message.body = new JSONObject(params).toString();

        if (ChatUtils.checkNetworkAndToast(this)) {
            message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
        } else {
            DisplayUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatMessageSender.uploadVoice(message, filePath, voiceLength, chatUser.friendState);
                }
            }, 1000);
            ChallengeLauncher.trackEventName("social_chat_message_send");
        }
        sendMessage(message, true, false);
    }

    /**
     * Action 1 builds the like call and any other value the dislike call; the call is returned
     * without being sent.
     */
    Call<BaseResponseModel<DatingActionResponse>> requestDatingAction(int action) {
        if (action == 1) {
            String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/square/%s/like/%s",
                    UserManager.getInstance().getCurrentUser().uid, chatUser.uid));

            return ApiClient.getService().likeDating(UserManager.getInstance().getCurrentUser().uid, chatUser.uid,
                    UserManager.getInstance().getCurrentUser().uid, url);

        } else {
            String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/square/%s/dislike/%s",
                    UserManager.getInstance().getCurrentUser().uid, chatUser.uid));

            return ApiClient.getService().dislikeSquare(UserManager.getInstance().getCurrentUser().uid, chatUser.uid,
                    UserManager.getInstance().getCurrentUser().uid, url);
        }
    }

    /**
     * URL or path picked in the long-press menu, kept so the storage permission result can still
     * save it.
     */
    private String pendingSaveUrl;

    /**
     * Resolves content URIs to a path, decodes the image and re-saves it as JPEG, then sizes the
     * bubble so the shorter side is 300 and the other keeps the ratio. Example: 600 by 900 gives
     * 300 by 450, and 960 by 540 gives 533 by 300; square or undecodable images get 300 by 300.
     */
    private void sendLocalImage(final String imagePath, String stickerId) {
        if (StringUtils.isEmpty(imagePath)) {
            return;
        }

        String path = imagePath.startsWith("content://") ? ActivityUtils.getPathFromUri(this, Uri.parse(imagePath)) : imagePath;

        Bitmap bitmap = BitmapUtils.decodeBitmap(path, 960, 960);
        final String external = ImageFileHelper.saveJpeg(bitmap);
        final ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
        message.msgType = FireBaseMessage.MESSAGE_TYPE_IMAGE;
        message.fromUid = UserManager.getInstance().getCurrentUser().uid;
        message.toUid = activityInfo.uid;
        message.sendTime = NetworkTime.getCurrentTime() / 1000;
        message.imageUrl = UserManager.getInstance().getCurrentUser().headImg;
        message.bigPhoto = external;
        if (bitmap != null) {
            if (bitmap.getHeight() > bitmap.getWidth()) {
                message.mImageWidth = 300;
                message.mImageHeight = (int) (message.mImageWidth * 1.0 / bitmap.getWidth() * bitmap.getHeight());
            } else if (bitmap.getHeight() < bitmap.getWidth()) {
                message.mImageHeight = 300;
                message.mImageWidth = (int) (message.mImageHeight * 1.0 / bitmap.getHeight() * bitmap.getWidth());
            } else {
                message.mImageWidth = 300;
                message.mImageHeight = 300;
            }
        } else {
            message.mImageWidth = 300;
            message.mImageHeight = 300;
        }
        message.msgId = ChatMessageSender.generateMessageId();

        if (ChatUtils.checkNetworkAndToast(ChatActivity.this)) {
            message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
            sendMessage(message, true, false);

        } else {
            // Online, the message is added before the upload starts, so it shows as sending right
            // away.
            sendMessage(message, true, false);
            ChatMessageSender.uploadImageFile(message, external, stickerId, chatUser.friendState);
            ChallengeLauncher.trackEventName("social_chat_message_send");
        }
    }

    /**
     * remove drops the first entry equal to the message, which then goes to the end; the whole
     * list is redrawn.
     */
    private void moveMessageToBottom(ChatMessageModel message) {
        messages.remove(message);
        messages.add(message);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Compares with the old peer before replacing it. An empty old head image lets the new one
     * fill the message avatars, and an old live dating peer whose new record has friendState 0
     * triggers onMatchSuccess, which still reads the old object. The input state and dating
     * actions are refreshed only once the input fragment exists.
     */
    private void setChatUser(MatchUser chatUser) {
        boolean senderHeadImgEmpty = StringUtils.isEmpty(this.chatUser.headImg);
        if (senderHeadImgEmpty) {
            updateMessageImageUrl(chatUser.headImg);
        }

        if (this.chatUser.isDatingLiveUser() &&
                chatUser.friendState == 0) {
            onMatchSuccess();
        }

        this.chatUser = chatUser;
        if (!StringUtils.isEmpty(this.chatUser.userName)) {
            titleCenter.setText(this.chatUser.userName);
        }
        if (emojiInputFragment != null) {
            emojiInputFragment.setInputState(this.chatUser.getChatType());
            if (this.chatUser.isDisable()) {
                emojiInputFragment.setInteractive(false);
            } else {
                emojiInputFragment.setInteractive(true);
            }
            refreshDatingActions();
        }
    }

    /**
     * A call during a running load only stops the spinner. On return, a non-empty page is merged
     * by showMessages and moves the cursor; an empty page marks the end only when noMoreMessages
     * is set.
     */
    private void loadHistory(boolean forceCache) {
        if (isLoadingHistory) {
            refreshLayout.setRefreshing(false);
            return;
        }

        isLoadingHistory = true;
        MessageHistory.getMessageHistory(ChatActivity.this,
                UserManager.getInstance().getCurrentUser().uid,
                activityInfo.uid, lastSendTime,
                new MessageHelper.MessageListCallback() {
                    @Override
                    public void onMessagesLoaded(List<ChatMessageModel> list, boolean noMoreMessages) {
                        refreshLayout.setRefreshing(false);
                        isLoadingHistory = false;
                        if (!CollectionUtils.isEmpty(list)) {
                            showMessages(list);
                            lastSendTime = list.get(list.size() - 1).sendTime;
                        } else if (noMoreMessages) {
                            noMoreHistory = true;
                        }
                    }
                }, forceCache);
    }

    /**
     * On the lite variant, the token is re-validated in place: success reruns the status check and
     * feature switches, and an error or cancel closes the screen. Other variants open the login
     * screen with request code 1, whose result fetches the peer again.
     */
    final void handleTokenInvalid() {
        if (PackageInfo.isSnapLiteApp()) {
            showLongToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.text_token_invalid));
            LoginFacade.validateLoginToken(this, new ThirdLoginListener() {
                @Override
                public void onUserInfo(UserInfoFromThirdPart userInfoFromThirdPart) {
                }

                @Override
                public void onLoginSuccess(LoginResultModel loginResultModel, boolean isNewUser) {
                    UserManager.getInstance().updateLoginInfo(loginResultModel);
                    checkDatingStatus();
                    loadChatSwitches();
                }

                @Override
                public void onError(int code, String error) {
                    finish();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, PackageInfo.getAppType());
        } else {
            showLongToastMessage(DisplayUtils.getStringById(ChatActivity.this, R.string.text_token_invalid));
            ChallengeLauncher.openLogin(ChatActivity.this, 1);
        }
    }

    /**
     * Deletes locally first: the message is marked deleted and removed from the store and the
     * adapter. Messages without an id stop there; the rest are also deleted on the server, with a
     * flag of 1 for the peer's messages and 0 for the user's own.
     */
    public void deleteMessage(final ChatMessageModel message) {
        message.isDelete = 1;
        MessageHelper.deleteMessage(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, message);
        chatAdapter.removeMessage(message);

        if (StringUtils.isEmpty(message.msgId)) {
            return;
        }

        String url = UserManager.buildUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/%s/%s",
                UserManager.getInstance().getCurrentUser().uid, chatUser.uid, message.msgId));
        ApiClient.getService().deleteMessage(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, message.msgId,
                !message.fromUid.equals(UserManager.getInstance().getCurrentUser().uid) ? 1 : 0,
                UserManager.getInstance().getCurrentUser().uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> resp) {
                        if (isFinishing()) {
                            return;
                        }
                        LogUtils.logDebug("LanrovoMessage", "remove message :" + message.toString());
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> resp) {
                    }
                });
    }

    /**
     * Long-press menu placed next to the bubble. In the lower half of the screen it opens above
     * the bubble, otherwise below it; sent bubbles anchor at two thirds of their width minus 112
     * dp, received ones at one third.
     */
    private void showMessageMenu(View anchor, final int position, final ChatMessageModel message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", String.valueOf(chatUser.getChatType()));
        params.put("from", "long_click");
        ChallengeLauncher.trackEventWithMap("chat_chat_user_click", params);
        final ChatActionPopup popup = new ChatActionPopup(ChatActivity.this);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Positions outside the list show nothing.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        int x = 0, y = 0;

        boolean isSend = messages.get(position).isSendMessage();
        if (location[1] > DisplayUtils.getScreenHeight(anchor.getContext()) / 2) {
            if (isSend) {
                x = location[0] + anchor.getMeasuredWidth() * 2 / 3 - DisplayUtils.dpToPx(anchor.getContext(), 112.0F);
                y = location[1] - DisplayUtils.dpToPx(anchor.getContext(), 68.0F);
            } else {
                x = location[0] + anchor.getMeasuredWidth() / 3;
                y = location[1] - DisplayUtils.dpToPx(anchor.getContext(), 66.0F);
            }
            popup.setAnimationStyle(R.style.ChatAnimScaleBottomRight);
        } else {
            if (isSend) {
                x = location[0] + anchor.getMeasuredWidth() * 2 / 3 - DisplayUtils.dpToPx(anchor.getContext(), 112.0F);
                y = location[1] + anchor.getMeasuredHeight() + DisplayUtils.dpToPx(anchor.getContext(), 4.0F);
            } else {
                x = location[0] + anchor.getMeasuredWidth() / 3;
                y = location[1] + anchor.getMeasuredHeight() - DisplayUtils.dpToPx(anchor.getContext(), 8.0F);
            }
        }

        // Images and GIFs offer save and delete. In the lower half, each action beyond the first
        // lifts the popup by 46 dp, so two actions lift it by 46 dp.
        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE
                || message.msgType == FireBaseMessage.MESSAGE_TYPE_GIF) {
            ArrayList<String> actionList = new ArrayList<>(Arrays.asList(new String[]{
                    getString(R.string.sc_text_chat_message_save),
                    getString(R.string.sc_text_chat_message_delete),
            }));

            if (location[1] > DisplayUtils.getScreenHeight(anchor.getContext()) / 2) {
                y = y - (actionList.size() - 1) * DisplayUtils.dpToPx(anchor.getContext(), 46.0F);
            }
            popup.setActions(actionList);
            final int finalY = y;
            final int finalX = x;
            popup.setOnActionSelectedListener(new ChatActionPopup.OnActionSelectedListener() {
                @Override
                public void onActionSelected(int index, String action) {
                    popup.dismiss();
                    if (index == 0) {
                        // For GIFs, the URL to save comes from the JSON body; if that fails to
                        // parse, the raw body is used.
                        String filePath = message.body;
                        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GIF) {
                            try {
                                EmotionImageInfo imageInfo = new Gson().fromJson(message.body, EmotionImageInfo.class);
                                filePath = imageInfo.url;
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored before the permission check so the permission result can finish
                        // the save.
                        pendingSaveUrl = filePath;

                        if (!PermissionUtils.hasPermission(ChatActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            showStoragePermissionDialog();
                            return;
                        }
                        ChallengeLauncher.trackEventWithParams("social_chat_long_press_click", "user_action", "save");
                        saveImage(pendingSaveUrl);

                    } else if (index == 1) {
                        ChallengeLauncher.trackEventWithParams("social_chat_long_press_click", "user_action", "delete");
                        confirmDeleteMessage(message);
                    }
                }
            });
            popup.showAtPosition(messageList, finalX, finalY);

        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT) {
            ArrayList<String> actions = new ArrayList<>();
            actions.add(getString(R.string.sc_text_chat_message_copy));

            // Translate appears only for received messages not yet translated, and only while
            // translation is enabled, so the menu has two or three entries; the actions are
            // therefore matched by label, not by index.
            if (TextUtils.isEmpty(message.translate)
                    && ChallengeConfig.isTranslateEnabled(getApplicationContext()) && message.isReceiveMessage()) {
                actions.add(getString(R.string.sc_text_chat_message_translate));
            }
            actions.add(getString(R.string.sc_text_chat_message_delete));

            if (location[1] > DisplayUtils.getScreenHeight(anchor.getContext()) / 2) {
                y = y - (actions.size() - 1) * DisplayUtils.dpToPx(anchor.getContext(), 46.0F);
            }
            popup.setActions(actions);

            final int finalY = y;
            final int finalX = x;
            popup.setOnActionSelectedListener(new ChatActionPopup.OnActionSelectedListener() {
                @Override
                public void onActionSelected(int index, String action) {
                    popup.dismiss();
                    if (getString(R.string.sc_text_chat_message_copy).equals(action)) {
                        String content;
                        if (TextUtils.isEmpty(message.translate)) {
                            content = message.body;
                        } else {
                            // A translated message is copied as the body and the translation on
                            // two lines.
                            content = message.body + "\n" + message.translate;
                        }
                        ChatUtils.copyToClipboard(message.msgId, content, ChatActivity.this);
                        showLongToast(R.string.sc_text_chat_message_successfully_saved);
                        ChallengeLauncher.trackEventWithParams("social_chat_long_press_click", "user_action", "copy");
                    } else if (getString(R.string.sc_text_chat_message_translate).equals(action)) {
                        translateMessage(position, message.body);
                        ChallengeLauncher.trackEventWithParams("social_chat_long_press_click", "user_action", "translate");

                    } else if (getString(R.string.sc_text_chat_message_delete).equals(action)) {
                        confirmDeleteMessage(message);
                        ChallengeLauncher.trackEventWithParams("social_chat_long_press_click", "user_action", "delete");
                    }
                }
            });
            popup.showAtPosition(messageList, finalX, finalY);

        } else {
            ArrayList<String> actions = new ArrayList<>();
            actions.add(getString(R.string.sc_text_chat_message_delete));
            popup.setActions(actions);
            final int finalX = x;
            final int finalY = y;
            popup.setOnActionSelectedListener(new ChatActionPopup.OnActionSelectedListener() {
                @Override
                public void onActionSelected(int index, String action) {
                    popup.dismiss();
                    if (index == 0) {
                        confirmDeleteMessage(message);
                        ChallengeLauncher.trackEventWithParams("social_chat_long_press_click", "user_action", "delete");
                    }
                }
            });
            popup.showAtPosition(messageList, finalX, finalY);
        }
    }

    private void addSystemTip(int messageType, String message) {
        addSystemMessage(messageType, message, ChatMessageSender.generateMessageId());
    }

    /**
     * System notices are NOTIFY models whose msgType carries the category code the caller gives
     * (601, 602, 801 or 803 here); they get the current time and are saved.
     */
    private void addSystemMessage(int messageType, String message, String messageId) {
        ChatMessageModel sendMessage = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
        sendMessage.msgType = messageType;
        sendMessage.body = message;
        if (!TextUtils.isEmpty(messageId)) {
            sendMessage.msgId = messageId;
        }
        sendMessage.sendTime = NetworkTime.getCurrentTime() / 1000;
        sendMessage(sendMessage, true, false);
    }

    /**
     * Appends or prepends one message, skipping any message equal to one already in the list.
     */
    private void addMessage(final ChatMessageModel message, boolean sync, boolean fromTop) {
        for (ChatMessageModel msg : messages) {
            if (msg.equals(message)) {
                return;
            }
        }

        // 与上一条消息间隔超过10分钟时插入时间提示
        if (messages.size() > 1 && Math.abs(message.sendTime - messages.get(messages.size() - 1).sendTime) > 600 && message.sendTime > 0 && message.sendTime < System.currentTimeMillis() / 1000) {
            // A time label goes in first on appends when at least two messages exist, the gap to
            // the last one is over 600 seconds, and the new sendTime is positive and in the past:
            // last at 1000 and new at 1700 gives a 700-second gap and a label.
            ChatMessageModel tip = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
            tip.body = String.valueOf(message.sendTime);
            LogUtils.logDebug("addTimeOverTips", "addMessage:" + tip.body);
            tip.msgType = -1;
            if (!fromTop) {
                messages.add(tip);
            }
        }

        if (fromTop) {
            // Prepending scrolls to the top; appending scrolls to the end.
            messages.add(0, message);
            chatAdapter.notifyItemInserted(0);
            scrollToTop();
        } else {
            messages.add(message);
            chatAdapter.notifyItemInserted(messages.size() - 1);
            scrollToEnd();
        }

        // sync saves the message to the local store; sendTimeUpMessage and prepareIncomingMessage
        // pass false.
        if (sync) {
            MessageHelper.saveMessage(UserManager.getInstance().getCurrentUser().uid, chatUser.uid, message);
        }
    }

    /**
     * Confirmation before deleteMessage; cancel and dismiss do nothing.
     */
    public void confirmDeleteMessage(final ChatMessageModel message) {
        DialogHelper.showConfirmMessageDialog(ChatActivity.this, getString(R.string.sc_dialog_chat_message_delete),
                getString(R.string.sc_dialog_chat_message_delete_this_message),
                getString(R.string.sc_dialog_chat_message_delete_button_cancel),
                getString(R.string.sc_dialog_chat_message_delete_button_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        deleteMessage(message);
                        showLongToast(R.string.sc_toast_chat_message_successfully_deleted);
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
    }

    /**
     * The selected text is opened as an image URL in NetworkImagePreviewActivity; empty text opens
     * nothing.
     */
    private void openImagePreview(String selectText, boolean isSensitive) {
        if (StringUtils.isEmpty(selectText)) {
            return;
        }
        NetworkImagePreviewActivity.ActivityBundleInfo activityBundleInfo = new NetworkImagePreviewActivity.ActivityBundleInfo();
        activityBundleInfo.imageUrl = selectText;
        ActivityNavigator
                .startActivity(this, NetworkImagePreviewActivity.class, activityBundleInfo);
    }

    private void openGame(GameInviteInfo inviteInfo) {
        // 游戏加载中
        if (isGameOpening) {
            return;
        }
        // The game starts through the router in a new task with both uids, the room, the UI
        // language, the game id, the beta flag, the user's token and the chat type; its result
        // comes back as request 4.
        Locale locale = getResources().getConfiguration().locale;
        isGameOpening = true;
        LogUtils.logDebug("LanrovoGame", "open game from chat");
        Router.getInstance().build("chat/game")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("myUid", UserManager.getInstance().getCurrentUser().uid)
                .putExtra("friendUid", chatUser.uid)
                .putExtra("roomId", inviteInfo.roomId)
                .putExtra("language", locale.getLanguage())
                .putExtra(EXTRA_GAME_TYPE, inviteInfo.gameId)
                .putExtra("openChat", false)
                .putExtra("isBate", AssertUtils.isBeta())
                .putExtra("token", UserManager.getInstance().getCurrentUser().token)
                .putExtra("friendType", chatUser.getChatType())
                .exec(this, 4);
    }

    // 显示语音通话邀请
    private void showVoiceCall(VoiceCallsInviteInfo inviteInfo) {
        // Shows the voice call screen. The call fragment is built once with the peer, room, token
        // and invite, and later invites only update it. Its buttons map to helper states: accept
        // 3, cancel 2, dropped 8, refuse 4, timeout 5, the same states refreshInvite branches on.
        if (voiceChatFragment == null) {
            Bundle extras = new Bundle();
            extras.putSerializable("CHAT_USER_KEY", chatUser);
            extras.putString("myUid", UserManager.getInstance().getCurrentUser().uid);
            extras.putString("friendUid", chatUser.uid);
            extras.putString("roomId", inviteInfo.roomId);
            extras.putString("token", UserManager.getInstance().getCurrentUser().token);
            extras.putSerializable("VOICE_CALLS_INVITE_INFO", inviteInfo);
            extras.putInt("friendType", chatUser.getChatType());
            voiceChatFragment = new VoiceChatFragment();
            voiceChatFragment.setArguments(extras);

            voiceChatFragment.setListener(new VoiceChatFragment.OnVoiceCallsFragmentListener() {
                @Override
                public void onAccept() {
                    voiceCallsHelper.requestVoiceCallsInvite(3);
                }

                @Override
                public void onCancel() {
                    voiceCallsHelper.requestVoiceCallsInvite(2);
                }

                @Override
                public void onDropped() {
                    showLongToastMessage(getString(R.string.sc_toast_voice_call_ended));
                    voiceCallsHelper.requestVoiceCallsInvite(8);
                }

                @Override
                public void onRefuse() {
                    voiceCallsHelper.requestVoiceCallsInvite(4);
                }

                @Override
                public void onTimeout() {
                    voiceCallsHelper.requestVoiceCallsInvite(5);
                }
            });
        } else {
            voiceChatFragment.setVoiceChatInfo(inviteInfo);
        }
        showVoiceCallsFragment();
    }

    /**
     * Sets the peer avatar, then shows the message only if it comes from the peer and the screen
     * is resumed; otherwise it is marked unread and not added here.
     */
    private void prepareIncomingMessage(final ChatMessageModel message) {
        if (chatUser != null) {
            message.imageUrl = chatUser.getHeadImageUrl();
        } else {
            message.imageUrl = BitmapServerUtil.buildUrl(chatUser.getHeadImageUrl(),
                    BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
        }

        if (!(message.fromUid.equals(activityInfo.uid) && resumed)) {
            message.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            return;
        }

        // A message equal to one already received is skipped.
        for (ChatMessageModel msg : messages) {
            if (msg.type == ChatMessageModel.MESSAGE_TYPE_RECEIVE && msg.equals(message)) {
                return;
            }
        }
        // Added without saving, and the type is set to RECEIVE on the same object right after.
        sendMessage(message, false, false);
        message.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;

        //礼物
        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT) {
            // Gift messages (905) play their animation unless the app is in the background. A body
            // that fails to parse is only logged.
            try {
                // Parsing goes through JsonUtils, and a null result shows nothing.
                GiftBean gift = JsonUtils.fromJson(message.body, GiftBean.class);
                if (gift != null && !RemoteConfigManager.getInstance().isInBackground()) {
                    GiftZipHelper.showGift(this, gift);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for every message shown on screen. Chat text not yet checked (hasSensitiveWords
     * -1) goes through the filter, which replaces matches with '*' and flags the message before
     * addMessage runs in the callback. Other messages, and text already checked, are added at
     * once; null is ignored.
     */
    void sendMessage(final ChatMessageModel message, final boolean sync, final boolean fromTop) {
        if (message == null) {
            return;
        }
        if (message.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT
                && message.hasSensitiveWords == -1) {

            SensitiveWordFilter.replaceSensitiveWords(message.body, '*',
                    1, new SensitiveWordFilter.SensitiveWordCallback() {

                @Override
                public void onFiltered(String contentNew) {
                    if (!message.body.equals(contentNew)) {
                        message.body = contentNew;
                        message.hasSensitiveWords = 1;
                    }
                    addMessage(message, sync, fromTop);
                }

                @Override
                public void onMessagesFiltered(List<ChatMessageModel> messages) {
                }
            });

        } else {
            addMessage(message, sync, fromTop);
        }
    }

    /**
     * Merges a page of history; null or empty clears both list and adapter. A first pass fixes
     * avatars, turns sends still marked sending after 15 seconds into failures, skips deleted
     * items, deletes introduce messages with the wrong msgType and drops duplicates. A second pass
     * copies each kept item to the front, so the page is expected newest first.
     */
    private void showMessages(List<ChatMessageModel> nextMessages) {
        if (CollectionUtils.isEmpty(nextMessages)) {
            LogUtils.logDebug("LanrovoMessage", "=========clear list=========");
            messages.clear();
            chatAdapter.setMessages(new ArrayList<ChatMessageModel>());
            return;
        }

        List<ChatMessageModel> addMessages = new ArrayList<>();
        boolean exist;
        for (int resultPosition = 0; resultPosition < nextMessages.size(); resultPosition++) {
            ChatMessageModel result = nextMessages.get(resultPosition);
            if (result.isReceiveMessage() || result.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                result.imageUrl = chatUser.headImg;
            } else if (result.isSendMessage()) {
                result.imageUrl = UserManager.getInstance().getCurrentUser().headImg;
                // Example: a sendTime of 100 read at 120 is 20 seconds old, past 15, so it shows
                // as failed and can be resent.
                if (result.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING && (NetworkTime.getCurrentTime() / 1000 - result.sendTime) > 15) {
                    result.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                }
            }

            if (result.isDelete()) {
                continue;
            }

            // An introduce message is kept only with the CHAT_USER_INTRODUCTION msgType; others
            // are deleted from the store and the server.
            boolean keep = result.type != ChatMessageModel.MESSAGE_TYPE_INTRODUCE || result.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION;
            if (!keep) {
                deleteMessage(result);
                continue;
            }

            exist = false;
            for (ChatMessageModel message : messages) {
                if (result.equals(message)) {
                    exist = true;
                    break;
                }
            }

            for (int addPosition = 0; addPosition < addMessages.size(); addPosition++) {
                if (result.equals(addMessages.get(addPosition))) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                addMessages.add(result);
            }
        }

        int total = addMessages.size();

        for (int position = 0; position < total; position++) {
            ChatMessageModel serverMessage = addMessages.get(position);
            ChatMessageModel msg = serverMessage.copy();
            if (serverMessage.isReceiveMessage()) {
                if (chatUser != null) {
                    msg.imageUrl = chatUser.getHeadImageUrl();
                } else {
                    msg.imageUrl = BitmapServerUtil.buildUrl(chatUser.getHeadImageUrl(),
                            BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
                }
            } else if (serverMessage.isSendMessage()) {
                msg.imageUrl = UserManager.getInstance().getCurrentUser().headImg;
            }
            // Inserted at index 0, so the next item of the page lands above it.
            messages.add(0, msg);

            if (messages != null) {
                ChatMessageModel systemTip = null;
                for (ChatMessageModel message : messages) {
                    if (message.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT) {
                        // Any chat text in the list clears the input hint.
                        emojiInputFragment.clearInputHint();
                    }

                    if (message.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                        systemTip = message;
                    }
                }

                // 该类提示始终置顶
                if (systemTip != null) {
                    messages.remove(systemTip);
                    messages.add(0, systemTip);
                }
            }

            // The last item of the page always gets a time label above it; between items, a label
            // goes above an item whose time differs from the previous page item by more than 600
            // seconds. Example, page times 2000, 1000, 900: 1000 gets a label for its 1000-second
            // gap, and 900 gets one as the last item.
            if (position == total - 1) {
                if (serverMessage.sendTime > 0) {
                    ChatMessageModel tip = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    tip.body = String.valueOf(serverMessage.sendTime);
                    tip.msgType = -1;
                    messages.add(0, tip);
                }

            } else if (position > 0) {
                boolean isTipOverTime = Math.abs(serverMessage.sendTime - addMessages.get(position - 1).sendTime) > 600 && serverMessage.sendTime > 0;
                if (isTipOverTime) {
                    ChatMessageModel tip = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    tip.body = String.valueOf(serverMessage.sendTime);
                    tip.msgType = -1;
                    messages.add(0, tip);
                }
            }
        }

        chatAdapter.setMessages(messages);
        LogUtils.logDebug("LanrovoMessage", "=========result : show=========");
        ChatUtils.logMessages(messages);
        LogUtils.logDebug("LanrovoMessage", "=========result : show======end===");
        if (!CollectionUtils.isEmpty(messages)) {
            LogUtils.logDebugObject("scrollToPosition", messages.size() - unreadOffset - 1);
            // Lands unreadOffset items before the end; with 0, the newest item is shown.
            layoutManager.scrollToPosition(messages.size() - unreadOffset - 1);
        }
    }

    /**
     * Launch bundle. uid is required and must not be "0", and friendType -1 means none, which
     * gives an unknown peer friendState 0. gameType scrolls to a game card, and roomId with
     * isVoiceCallMatch opens a call at once.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {

        private static final long serialVersionUID = 1L;
        public String userName = "";
        public String uid = "";
        public String headImage = "";
        public int friendType = -1;
        public String sendImagePath; // 如果该值有，则发送该张图片
        public String gameType; // 游戏类型
        public String roomId;
        public boolean isVoiceCallMatch; // 语音通话
    }
}

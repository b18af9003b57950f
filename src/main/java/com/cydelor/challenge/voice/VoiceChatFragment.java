/*
 * Drives the on-screen voice call. It reads the peer user and invite info from its arguments,
 * picks a starting state, and redraws its views for each state change, while a presenter plays the
 * waiting tone and joins or leaves the voice room. Later updates arrive through setVoiceChatInfo,
 * which maps the invite's numeric state onto the fragment's own constants and calls
 * refreshVoiceCallsView. Two handlers share the fragment's fields: one counts down the wait for an
 * answer and reports a timeout, and the other ticks the call clock once a second after connecting.
 * User choices and outcomes go out through OnVoiceCallsFragmentListener, and mState, read by the
 * click handlers and onDestroy, decides whether an exit is reported as a drop or a cancel.
 */
package com.cydelor.challenge.voice;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.broadcast.NetWorkStateReceiver;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.challenge.util.ViewAnimations;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;
import com.cydelor.common.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class VoiceChatFragment extends Fragment implements VoiceChatImpl, View.OnTouchListener {
    private static final String TAG = "VoiceChatFragment";
    /**
     * These codes are the values of mState. They differ from the numeric states carried in
     * VoiceCallsInviteInfo, which setVoiceChatInfo translates.
     */
    public static final int VOICE_CALLS_STATE_REQUESTING = 0;
    public static final int VOICE_CALLS_STATE_CONNECTED = 1;
    public static final int VOICE_CALLS_STATE_ACCEPTING = 2;
    public static final int VOICE_CALLS_STATE_CANCEL = 3;
    public static final int VOICE_CALLS_STATE_END = 4;

    public static final String CHAT_USER_KEY = "CHAT_USER_KEY";
    public static final String VOICE_CALLS_INVITE_INFO = "VOICE_CALLS_INVITE_INFO";
    /**
     * Number of one-second ticks the expiry runnable counts before it checks for a timeout.
     */
    private static final int MAX_SECONDS_VOICE_CALLS_TIME_OUT = 60;
    private View mRootView;
    private FrameLayout flDecline, flCancel, flAccept, flVipIcon;
    private CircleImageView ivUserImage;
    private ImageView ivBackgroundBig, ivBackgroundSmall;
    private TextView tvUserName, tvConnectingStatus, tvConnected, tvDurationTime;
    private LinearLayout llVoiceCallOperation;

    private RelativeLayout mRlVoiceCall;
    private MatchUser mChatUser;
    /**
     * Created together with the fragment, so it posts to that thread's looper. It runs the expiry
     * runnable below.
     */
    private Handler mCheckVoiceCallsExpireHandler = new Handler();
    /**
     * Ticks counted by the expiry runnable. close and onDestroy reset it to 0.
     */
    private int maxCountdown = 0;
    private RelativeLayout rlCancel;
    /**
     * Set once the arguments are read, so a repeated onCreate on this instance keeps the values
     * already loaded.
     */
    private boolean mArgumentsIsGeted;
    // 通话开始时间
    private long baseTimer;
    /**
     * Current call state, one of the VOICE_CALLS_STATE_ constants. It is written by
     * refreshVoiceCallsView, the decline and cancel handlers, and close.
     */
    private int mState;
    private OnVoiceCallsFragmentListener mListener;
    private VoiceCallsInviteInfo voiceCallsInviteInfo;
    private VoiceChatPresenter mVoiceChatPresenter;
    protected Bundle args;
    /**
     * Created on the first onResume and reused. It is registered in each onResume and unregistered
     * in each onPause.
     */
    NetWorkStateReceiver netBroadcastReceiver;
    // 计时器
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The first tick arrives one second after startTiming and stamps the start, so the
            // clock counts from that tick.
            if (0 == baseTimer) {
                baseTimer = SystemClock.elapsedRealtime();
            }
            // Whole seconds since the start are split into zero-padded fields. For example, 3725 s
            // gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, shown as 01:02:05. Hours are
            // not capped at two digits.
            int time = (int) ((SystemClock.elapsedRealtime() - baseTimer) / 1000L);
            String hours = new DecimalFormat("00").format(time / (3600));
            String minuts = new DecimalFormat("00").format(time % 3600 / 60);
            String secondsS = new DecimalFormat("00").format(time % 60);

            if (tvDurationTime != null) {
                tvDurationTime.setText(hours + ":" + minuts + ":" + secondsS);
            }

            // Each tick schedules the next one a second later, so the chain runs until
            // removeCallbacksAndMessages(null) in close or onDestroy.
            Message newMsg = Message.obtain(this, 0);
            this.sendMessageDelayed(newMsg, 1000L);
        }
    };

    /**
     * 等待对方接受邀请的最大等待时间
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds one tick and reposts itself a second later. Starting from 0, the run
            // that finds 60 comes about 60 seconds after the first post.
            if (maxCountdown < MAX_SECONDS_VOICE_CALLS_TIME_OUT) {
                maxCountdown++;
                mCheckVoiceCallsExpireHandler.postDelayed(this, 1000);
            } else {
                // 停止等待
                maxCountdown = 1;
                mCheckVoiceCallsExpireHandler.removeCallbacks(this);

                // A timeout is reported only while the call is still waiting, so a call that
                // connected or was cancelled in the meantime just lets the chain stop.
                if (null != mListener && (mState == VOICE_CALLS_STATE_REQUESTING || mState == VOICE_CALLS_STATE_ACCEPTING)) {
                    mListener.onTimeout();
                }
            }
        }
    };

    private void initPresenter() {
        // Built with this fragment as the view callback, so voice-call drops reach onDropped.
        // init() must follow before any other presenter call.
        mVoiceChatPresenter = new VoiceChatPresenter(getActivity(), this);
        mVoiceChatPresenter.init();
    }

    private void initView() {
        ivUserImage = mRootView.findViewById(R.id.iv_user_image);
        ivBackgroundBig = mRootView.findViewById(R.id.iv_background_big);
        ivBackgroundSmall = mRootView.findViewById(R.id.iv_background_small);
        tvUserName = mRootView.findViewById(R.id.tv_user_name);
        tvConnectingStatus = mRootView.findViewById(R.id.tv_voice_calls_connecting_status);
        tvConnected = mRootView.findViewById(R.id.tv_voice_calls_connected);
        tvDurationTime = mRootView.findViewById(R.id.tv_voice_calls_duration_time);
        flAccept = mRootView.findViewById(R.id.fl_accept);
        flCancel = mRootView.findViewById(R.id.fl_cancel);
        flDecline = mRootView.findViewById(R.id.fl_decline);
        rlCancel = mRootView.findViewById(R.id.rl_cancel);
        flVipIcon = mRootView.findViewById(R.id.fl_vip_icon);
        flVipIcon.setVisibility(mChatUser.isVip() ? View.VISIBLE : View.GONE);
        llVoiceCallOperation = mRootView.findViewById(R.id.ll_voice_call_operation);
        mRootView.findViewById(R.id.tv_user_name);
        mRlVoiceCall = mRootView.findViewById(R.id.rl_voice_call);

        // Loads the peer's avatar at the 100x100 scale. The callback sets the bitmap only if the
        // loaded URL still matches mChatUser.headImg, and a failed load leaves the image view as
        // it is.
        GlideBitmapLoader loader = GlideBitmapLoader.create(getContext());
        loader.setUrl(mChatUser.headImg);
        loader.setScale(BitmapServerUtil.Scale.C_100_100);
        loader.setCallback(new GlideBitmapLoader.LoadCallback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                if (url.equals(mChatUser.headImg)) {
                    ivUserImage.setImageBitmap(bitmap);

                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
        loader.load();
        if (null != mChatUser && !StringUtils.isEmpty(mChatUser.userName)) {
            tvUserName.setText(mChatUser.userName);
        }
    }

    private void refreshVoiceCallsView(int state) {
        // A call made before the view exists is dropped, and mState is left unchanged in that
        // case.
        if (null == mRootView) {
            return;
        }

        mState = state; // 状态设置

        // Every call sends one page-view event, with "from" set by whether the call came from
        // random matching. "to" is added only for the requesting, accepting and connected states.
        Map<String, String> params = new HashMap<>();
        params.put("from", voiceCallsInviteInfo.isMatchUser ? "voice_chat_random_match" : "normal_chat");

        switch (state) {
            case VOICE_CALLS_STATE_REQUESTING:// 邀请通话
                params.put("to", "inviting");
                // Both waiting states post the expiry runnable on every call, removing a pending
                // one first so only one chain counts. The counter is shared and not reset here.
                ivBackgroundBig.setVisibility(View.VISIBLE);
                ivBackgroundSmall.setVisibility(View.VISIBLE);
                // The caller sees only the cancel control, and the accept/decline row stays
                // hidden.
                llVoiceCallOperation.setVisibility(View.GONE);
                tvConnectingStatus.setVisibility(View.VISIBLE);
                rlCancel.setVisibility(View.VISIBLE);
                tvConnected.setVisibility(View.GONE);
                tvDurationTime.setVisibility(View.GONE);
                ViewAnimations.playPulse(ivBackgroundBig, ivBackgroundSmall);
                // auto cancel in 60s
                mCheckVoiceCallsExpireHandler.removeCallbacks(runnable);
                mCheckVoiceCallsExpireHandler.post(runnable);
                // invite音乐
                mVoiceChatPresenter.replayWaitingMusic();
                break;
            case VOICE_CALLS_STATE_ACCEPTING:// 接受通话
                params.put("to", "accepting");
                ivBackgroundBig.setVisibility(View.VISIBLE);
                ivBackgroundSmall.setVisibility(View.VISIBLE);
                // The callee gets the accept/decline row and no cancel control.
                llVoiceCallOperation.setVisibility(View.VISIBLE);
                tvConnectingStatus.setVisibility(View.VISIBLE);
                rlCancel.setVisibility(View.GONE);
                tvConnected.setVisibility(View.GONE);
                tvDurationTime.setVisibility(View.GONE);
                ViewAnimations.playPulse(ivBackgroundBig, ivBackgroundSmall);
                // auto cancel in 60s
                mCheckVoiceCallsExpireHandler.removeCallbacks(runnable);
                mCheckVoiceCallsExpireHandler.post(runnable);
                // invite音乐
                mVoiceChatPresenter.replayWaitingMusic();
                break;
            case VOICE_CALLS_STATE_CONNECTED:// 成功连接
                // Connecting starts the clock, joins the room named in voiceCallsInviteInfo and
                // stops the waiting tone. The expiry runnable is not removed here; it keeps
                // counting but reports nothing, because mState is no longer a waiting state.
                params.put("to", "connected");
                ivBackgroundBig.setVisibility(View.GONE);
                ivBackgroundSmall.setVisibility(View.GONE);
                llVoiceCallOperation.setVisibility(View.GONE);
                tvConnectingStatus.setVisibility(View.GONE);
                // Once connected, the cancel control stays on screen as the hang-up button.
                rlCancel.setVisibility(View.VISIBLE);
                tvConnected.setVisibility(View.VISIBLE);
                tvDurationTime.setVisibility(View.VISIBLE);
                ivBackgroundBig.clearAnimation();
                ivBackgroundSmall.clearAnimation();
                // statr calculating the time
                startTiming();
                // joinRoom
                mVoiceChatPresenter.joinRoom(voiceCallsInviteInfo.roomId);
                // show voice call connected toast
                ToastUtils.showShortToast(getContext(), R.string.sc_toast_voice_call_connected);
                // stop the music
                mVoiceChatPresenter.stopMusic();
                break;
            case VOICE_CALLS_STATE_CANCEL:// 停止邀请
                // Cancel only stops the pulse animation and the tone; the views, room and timers
                // are not changed here.
                ivBackgroundBig.clearAnimation();
                ivBackgroundSmall.clearAnimation();
                mVoiceChatPresenter.stopMusic();// 停止
                break;
            case VOICE_CALLS_STATE_END://挂断
                break;
            default:
                break;
        }
        ChallengeLauncher.trackEventWithMap("social_chat_voice_call_pv", params);
    }

    private void setListeners() {
        /**建立连接之前，拒绝*/
        flDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick filters rapid repeat taps, and each button in this method
                // has the same guard.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The tone stops even with no listener, but mState becomes END only when onRefuse
                // was delivered.
                mVoiceChatPresenter.stopMusic();
                if (null != mListener) {
                    mListener.onRefuse();
                    mState = VOICE_CALLS_STATE_END;
                }
            }
        });
        /**建立连接之前，取消*/
        /**建立连接之后，挂断*/
        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Without a listener no dialog is shown. The title, message and button labels
                // switch between hang-up and cancel wording according to mState at the time of the
                // tap.
                if (null != mListener) {
                    DialogHelper.showConfirmMessageDialog(
                            getActivity(),
                            getString(mState == VOICE_CALLS_STATE_CONNECTED ? R.string.sc_dialog_voice_call_hang_up : R.string.sc_dialog_voice_call_button_cancel),
                            getString(mState == VOICE_CALLS_STATE_CONNECTED ? R.string.sc_dialog_voice_call_if_you_hang_up : R.string.sc_dialog_voice_call_are_you_sure_cancel),
                            getString(mState == VOICE_CALLS_STATE_CONNECTED ? R.string.sc_dialog_voice_call_button_cancel : R.string.sc_dialog_voice_call_are_you_sure_cancel_button_no),
                            getString(mState == VOICE_CALLS_STATE_CONNECTED ? R.string.sc_dialog_voice_call_button_hang_up : R.string.sc_dialog_voice_call_are_you_sure_cancel_button_yes),
                            new DialogInterface.OnClickListener() {
                                // The negative button leaves the call as it is.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // mState is read again when the confirm button is pressed, so
                                    // an update that connected the call while the dialog was open
                                    // is reported as a drop rather than a cancel. mState becomes
                                    // END afterwards.
                                    mVoiceChatPresenter.stopMusic();
                                    mVoiceChatPresenter.quitRoom(voiceCallsInviteInfo.roomId);
                                    // 如果已经建立连接状态，代表退出语音匹配
                                    if (mState == VOICE_CALLS_STATE_CONNECTED) {
                                        mListener.onDropped();
                                    } else {
                                        mListener.onCancel();
                                    }
                                    mState = VOICE_CALLS_STATE_END;
                                }
                            }, null
                    );
                }
            }
        });
        /**接收方同意接通*/
        flAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (null != mListener) {
                    // Accepting only notifies the listener; mState and the views are not changed
                    // here.
                    mListener.onAccept();
                }
            }
        });

    }

    // 对于语音，让计时器开始计时
    private void startTiming() {
        // 归零
        baseTimer = 0;
        // With baseTimer reset to 0, the first tick a second from now restamps the start. Until
        // then the label shows zero.
        tvDurationTime.setText("00:00:00");
        Message timerMessage = Message.obtain(timeHandler, 0);
        timeHandler.sendMessageDelayed(timerMessage, 1000);
    }

    /**
     * Tears down without notifying the listener: stops expiry and the call clock, leaves the room,
     * resets the countdown and stops the music. Callers report the outcome themselves.
     */
    public void close() {
        mCheckVoiceCallsExpireHandler.removeCallbacks(runnable);
        timeHandler.removeCallbacksAndMessages(null);
        mState = VOICE_CALLS_STATE_END;
        // Relies on voiceCallsInviteInfo from the arguments and on the presenter built in
        // onCreateView.
        mVoiceChatPresenter.quitRoom(voiceCallsInviteInfo.roomId);
        maxCountdown = 0;
        mVoiceChatPresenter.stopMusic();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads both mChatUser and voiceCallsInviteInfo, so the fragment must be
        // created with arguments under CHAT_USER_KEY and VOICE_CALLS_INVITE_INFO.
        args = getArguments();
        if (args != null && !mArgumentsIsGeted) {
            mChatUser = (MatchUser) args.getSerializable(CHAT_USER_KEY);
            voiceCallsInviteInfo = (VoiceCallsInviteInfo) args.getSerializable(VOICE_CALLS_INVITE_INFO);
            mArgumentsIsGeted = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_voice_chat, container, false);
        mRootView.setOnTouchListener(this);
        initView();
        setListeners();
        // Views and listeners exist and the presenter is built before the first refresh, which
        // touches all of them.
        initPresenter();
        // Random-match calls start already connected. Otherwise the inviter starts in requesting
        // and the invitee in accepting.
        if (voiceCallsInviteInfo.isMatchUser) {
            refreshVoiceCallsView(VOICE_CALLS_STATE_CONNECTED);
        } else {
            if (voiceCallsInviteInfo.isMyInvite) {
                // 如果我主动去邀请
                refreshVoiceCallsView(VOICE_CALLS_STATE_REQUESTING);
            } else {
                // 被别的用户邀请
                refreshVoiceCallsView(VOICE_CALLS_STATE_ACCEPTING);
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        // Reports and closes only when ChatActivity is in the foreground. Otherwise only the
        // expiry and the call clock are stopped; the room and the music are not touched here.
        if (ActivityUtils.isActivityForeground(getContext(), "com.cydelor.challenge.chat.ChatActivity")) {
            if (null != mListener) {
                // The listener is told before close(), because close sets mState to END and the
                // choice between drop and cancel depends on it.
                if (mState == VOICE_CALLS_STATE_CONNECTED) {
                    mListener.onDropped();
                } else if (mState == VOICE_CALLS_STATE_ACCEPTING || mState == VOICE_CALLS_STATE_REQUESTING) {
                    mListener.onCancel();
                }
            }
            close();
        } else {
            mCheckVoiceCallsExpireHandler.removeCallbacks(runnable);
            timeHandler.removeCallbacksAndMessages(null);
            maxCountdown = 0;
        }
    }

    @Override
    public void onDropped() {
        // Relayed from the presenter's voice-call listener when the connection drops. Nothing here
        // changes mState or stops the timers.
        if (null != mListener) {
            mListener.onDropped();
        }

    }

    public boolean onKeyBackPressed() {
        LogUtils.logDebug(TAG, "onKeyBackPressed");
        // Back goes through the cancel button, so it gets the same fast-click guard and the same
        // confirmation dialog.
        flCancel.performClick();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setListener(OnVoiceCallsFragmentListener listener) {
        // Each report in this class is skipped while no listener is set.
        mListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the root view, so taps do not fall through to
        // views below the fragment.
        return true;
    }

    public void setVoiceChatInfo(VoiceCallsInviteInfo videoCallsInfo) {
        LogUtils.logDebugObject(TAG, videoCallsInfo.state);
        // The new info replaces the old even for unhandled states, so later roomId and isMatchUser
        // reads use it.
        voiceCallsInviteInfo = videoCallsInfo;

        int newState = videoCallsInfo.state;

        // Invite states map as follows: 3 goes to connected, 2 and 4 go to cancel, and 1 goes to
        // requesting or accepting by isMyInvite. Any other value only stores the info.
        if (newState == 3) {

            refreshVoiceCallsView(VOICE_CALLS_STATE_CONNECTED);

        } else if (newState == 2) {

            refreshVoiceCallsView(VOICE_CALLS_STATE_CANCEL);

        } else if (newState == 4) {

            refreshVoiceCallsView(VOICE_CALLS_STATE_CANCEL);

        } else if (newState == 1) {
            if (videoCallsInfo.isMyInvite) {
                refreshVoiceCallsView(VOICE_CALLS_STATE_REQUESTING);
                // isAdded guards getString, which needs the fragment to be attached to a context.
                if (isAdded()) {
                    tvConnectingStatus.setText(getString(R.string.sc_text_voice_call_awaiting_response));
                }
            } else {
                if (isAdded()) {
                    tvConnectingStatus.setText(getString(R.string.sc_text_voice_call_invitation));
                }
                refreshVoiceCallsView(VOICE_CALLS_STATE_ACCEPTING);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(netBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        mVoiceChatPresenter.resume();

        if (netBroadcastReceiver == null) {
            netBroadcastReceiver = new NetWorkStateReceiver();
            netBroadcastReceiver.setChangeListener(new NetWorkStateReceiver.ConnectivityListener() {
                @Override
                public void onChangeListener(int state) {
                    // -1 is treated as lost connectivity, and the toast is shown only during a
                    // connected call.
                    if (state == -1) {
                        if (mState == VOICE_CALLS_STATE_CONNECTED) {
                            ToastUtils.showLongToast(getContext(), R.string.toast_network_error_and_retry);
                        }
                    }
                }
            });
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netBroadcastReceiver, intentFilter);
    }

    /**
     * Callbacks for the host. Accept and refuse come from the buttons; cancel and drop come from
     * the confirm dialog, onDestroy or the presenter; timeout comes from the expiry runnable.
     */
    public interface OnVoiceCallsFragmentListener {
        // 接受通话
        void onAccept();

        // 拒绝通话
        void onRefuse();

        // 取消邀请
        void onCancel();

        // 连接异常
        void onDropped();

        // 邀请超时
        void onTimeout();
    }
}

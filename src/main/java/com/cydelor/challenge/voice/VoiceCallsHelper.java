/*
 * Drives one voice-call invite between the current user and a friend: it sends invite actions to
 * the server, listens for voice-call push messages, and reports each change to a
 * VoiceCallsHelperListener. The constructor registers a push listener, and destroy removes it
 * again. Incoming messages and server responses both write the shared mInviteInfo, and the
 * listener only receives copies of it. setChatUid limits which senders are accepted, and
 * setFriendUid loads any stored invite and rechecks it with the server. requestVoiceCallsInvite
 * posts an action, and its success updates or clears the invite.
 */
package com.cydelor.challenge.voice;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.callback.MessageStatusListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.server.ChatMessageSender;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.model.VoiceCallsInviteInfo;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallsHelper {

    private static final String TAG = "VoiceCallsHelper";
    /**
     * The friend on the other end; set by setFriendUid and by every accepted push message, and
     * placed in the invite request path, so it must be set before requestVoiceCallsInvite.
     */
    public String mFriendUid;
    Context mContext;

    /**
     * Created once by registerListener and kept so destroy can remove the same instance from
     * PushMessageHandler.
     */
    private MessageStatusListener messageListener;

    private VoiceCallsHelperListener mVoiceCallsHelperListener;
    /**
     * Sender filter for incoming voice messages; empty means no chat is open, and then only the
     * accept-outside-chat case gets through.
     */
    private String chatUid = "";
    /**
     * The current invite, shared by push handling, server checks and action responses; replaced by
     * each accepted push message and by a successful start request, and set to null after cancel,
     * refuse, drop or state 5 succeed.
     */
    private VoiceCallsInviteInfo mInviteInfo;
    /**
     * Age limit in seconds for an accept message; older accepts are rechecked with the server
     * instead of being passed on directly.
     */
    private static final int MAX_SECONDS_MESSAGE_TIME_OUT = 60;
    /**
     * True from a successful start request (action 1) until a chat message send result, an
     * end-state push or a terminal action; copied into each received invite as isMyInvite.
     */
    boolean mIsMyInvite = false;
    /**
     * Must be true for an accept to be taken while no chat is open.
     */
    boolean inInvite = false;

    public VoiceCallsHelper(Context context, VoiceCallsHelperListener voiceCallsHelperListener) {
        mContext = context;
        mVoiceCallsHelperListener = voiceCallsHelperListener;
        // Registration happens at construction, so each instance listens until destroy is called.
        registerListener();
    }

    /**
     * Handles an accept (state 3) push, with times compared in seconds. With now at 1,000,100 and
     * createTime 1,000,030 the age is 70, above 60, so the invite goes through requestCheckInvite,
     * which starts the call only if the server still reports it. At an age of 60 or less the
     * listener just gets a refreshed copy.
     */
    private void onReciveAccepte(FireBaseMessage fireBaseMessage) {
        long secondTime = NetworkTime.currentTimeMillis() / 1000;
        if (secondTime - fireBaseMessage.createTime > MAX_SECONDS_MESSAGE_TIME_OUT) {
            LogUtils.logDebug(TAG, "more than 60s , need check");
            requestCheckInvite(mInviteInfo.copy());
        } else {
            if (mVoiceCallsHelperListener != null) {
                mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
            }
        }
    }

    private void registerListener() {
        if (messageListener == null) {
            // Send results clear mIsMyInvite; onReceive returns true when it handled a voice
            // message and false otherwise.
            messageListener = new MessageStatusListener() {
                @Override
                public void onSendSuccess(ChatMessageModel message) {
                    mIsMyInvite = false;
                }

                @Override
                public void onError(int errorCode, ChatMessageModel message) {
                    mIsMyInvite = false;
                }

                @Override
                public boolean onReceive(FireBaseMessage fireBaseMessage) {
                    if (fireBaseMessage.isVoiceCallsMessage()) {
                        LogUtils.logDebug(TAG, "receive  voice calls message" + fireBaseMessage.toString());
                        // State 1 is rechecked with the server, 3 goes through the age check, and
                        // 2, 4, 5 and 8 are passed on as they are and clear mIsMyInvite; any other
                        // state still replaces mInviteInfo and returns true without notifying.
                        VoiceCallsInviteInfo inviteInfo = PushMessageHandler.buildVoiceCallInfo(fireBaseMessage);
                        final int state = inviteInfo.state;

                        // An accept (state 3) is taken even with no open chat, provided an invite
                        // is pending (inInvite), so the caller can join a call it started from
                        // outside the chat. It skips the sender check below and returns true.
                        boolean acceptOutsideChat = StringUtils.isEmpty(chatUid) && inInvite && state == 3;

                        // Other messages must come from the open chat's user; with chatUid empty
                        // this drops them, and returning false leaves them unhandled here.
                        if (!acceptOutsideChat && !fireBaseMessage.fromUid.equals(chatUid)) {
                            return false;
                        }

                        // The invite is stored before branching so requestCheckInvite and
                        // onReciveAccepte read this message's data.
                        mInviteInfo = inviteInfo;
                        mInviteInfo.isMyInvite = mIsMyInvite;
                        mFriendUid = fireBaseMessage.fromUid;

                        if (acceptOutsideChat) {
                            onReciveAccepte(fireBaseMessage);
                            return true;
                        }

                        // A new invite is not shown until the server confirms it is still live.
                        if (state == 1) {
                            requestCheckInvite(mInviteInfo.copy());
                        } else if (state == 2) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                            }
                            mIsMyInvite = false;
                        } else if (state == 3) {
                            onReciveAccepte(fireBaseMessage);
                        } else if (state == 4) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                            }
                            mIsMyInvite = false;
                        } else if (state == 8) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                            }
                            mIsMyInvite = false;
                        } else if (state == 5) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                            }
                            mIsMyInvite = false;
                        }
                    } else {
                        // Non-voice messages are never consumed; a dating message only triggers a
                        // listener notice.
                        if (fireBaseMessage.isDatingMessage()) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.onReceiveDatingMessage();
                            }
                        }
                        return false;
                    }
                    return true;
                }
            };
        }
        // addListener runs on every call, even when the listener object already existed.
        PushMessageHandler.addListener(messageListener);
    }

    private void requestCheckInvite(VoiceCallsInviteInfo copy) {
        // Verifies the invite with the server, then notifies the listener or removes the stale invite
        mInviteInfo = copy;
        // A null argument also clears mInviteInfo, since the assignment comes first.
        if (mInviteInfo == null) {
            LogUtils.logDebug(TAG, "request check invite is null");
            return;
        }
        String path = String.format(Locale.ENGLISH, "/chatmsg/voice/%s", copy.roomId);

        String signedUrl = UserManager.signUrl(path);
        ApiFactory.createApiService().checkVoiceInvite(copy.roomId, UserManager.getInstance().getCurrentUser().uid, signedUrl).enqueue(new ApiCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> baseResponseModel) {
                // The response data is a number as text; empty or non-numeric data changes
                // nothing. The callback reads mInviteInfo as it is when the response arrives, not
                // the argument passed in.
                if (TextUtils.isEmpty(baseResponseModel.data))
                    return;
                try {
                    int result = Integer.parseInt(baseResponseModel.data);
                    // A positive result keeps the invite: state 1 is shown, state 3 starts the
                    // call, and other states do nothing. Zero or less deletes the stored invite
                    // for that user, friend and room.
                    if (result > 0 && mInviteInfo != null) {
                        LogUtils.logDebug(TAG, "mRoomId = " + mInviteInfo.roomId);
                        if (mInviteInfo.state == 1) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                            }
                        } else if (mInviteInfo.state == 3) {
                            if (mVoiceCallsHelperListener != null) {
                                mVoiceCallsHelperListener.onStartVoiceCalls(mInviteInfo.copy());
                            }
                        }
                    } else {
                        if (mInviteInfo != null) {
                            MessageHelper.removeVoiceInvite(mInviteInfo.userId, mInviteInfo.friendId, mInviteInfo.roomId);
                            LogUtils.logDebug(TAG, "message time out");
                        } else {
                            LogUtils.logDebug(TAG, "invite is null");
                        }
                    }
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }

            @Override
            protected void onFail(int code, String message) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<String> response) {

            }
        });
    }


    /**
     * An empty value limits accepted voice messages to a pending accept.
     */
    public void setChatUid(String chatUid) {
        this.chatUid = chatUid;
    }


    /**
     * Loads the invite stored for the current user and this friend; a found invite replaces
     * mInviteInfo through requestCheckInvite, and the server's answer decides whether it is shown,
     * started or removed.
     */
    public void setFriendUid(String fid) {
        mFriendUid = fid;
        MessageHelper.loadVoiceInvite(UserManager.getInstance().getCurrentUser().uid, mFriendUid, new MessageHelper.VoiceInviteCallback() {
            @Override
            public void done(VoiceCallsInviteInfo inviteInfo) {
                if (inviteInfo != null) {
                    LogUtils.logDebug(TAG, "get voice calls invite roomId :" + inviteInfo.roomId);
                    requestCheckInvite(inviteInfo);
                }
            }
        });
    }

    /**
     * Until this is called, the listener stays registered and keeps receiving push messages.
     */
    public void destroy() {
        PushMessageHandler.removeListener(messageListener);
    }

    public void setInviteInfo(VoiceCallsInviteInfo inviteInfo) {
        mInviteInfo = inviteInfo;
    }

    /**
     * Returns an empty string when no invite is held.
     */
    public String getRoomId() {
        if (mInviteInfo == null) {
            return "";
        }
        return mInviteInfo.roomId;
    }

    /**
     * Sends one action for the current invite: 1 starts a new invite, 2 cancels, 3 accepts, 4
     * refuses, 8 drops, and 5 sends the room id with no analytics target. Every type except 1
     * needs mInviteInfo and returns early without it; type 1 sends no room id because the server's
     * response supplies one.
     */
    public synchronized void requestVoiceCallsInvite(final int voiceCallsActionType) {
        if (mInviteInfo == null && voiceCallsActionType != 1) {
            return;
        }

        Map<String, String> eventMap = new HashMap<>();
        String from = "normal_chat";
        // The analytics source is random-match only when the held invite says so; a type 1 request
        // with no invite counts as normal chat.
        if (mInviteInfo != null && mInviteInfo.isMatchUser) {
            from = "voice_chat_random_match";
        }
        eventMap.put("from", from);

        String roomId = null;
        if (voiceCallsActionType == 1) {
            // do nothing
        } else if (voiceCallsActionType == 2) {
            roomId = mInviteInfo.roomId;
            eventMap.put("to", "cancel");
        } else if (voiceCallsActionType == 3) {
            roomId = mInviteInfo.roomId;
            eventMap.put("to", "accept");
        } else if (voiceCallsActionType == 4) {
            roomId = mInviteInfo.roomId;
            eventMap.put("to", "refuse");
        } else if (voiceCallsActionType == 8) {
            roomId = mInviteInfo.roomId;
            eventMap.put("to", "drop");
        } else if (voiceCallsActionType == 5) {
            roomId = mInviteInfo.roomId;
        }

        ChallengeLauncher.trackEventWithMap("social_chat_voice_call_click", eventMap);


        LogUtils.logDebug(TAG, UserManager.getInstance().getCurrentUser().uid + "," + mFriendUid + ",601," + voiceCallsActionType + "," + roomId);
        String path = String.format(Locale.ENGLISH, "/chatmsg/%s/voice/invite/%s", UserManager.getInstance().getCurrentUser().uid, mFriendUid);
        String signedUrl = UserManager.signUrl(path);
        // The body always carries msgType 601 and the action type; roomId is added only when a
        // room exists.
        RequestParams requestParams = new RequestParams().put("msgType", 601).put("actionType", voiceCallsActionType);
        if (roomId != null)
            requestParams.put("roomId", roomId);

        Map<String, Object> params = new HashMap<String, Object>(requestParams.get());
        String mUid = UserManager.getInstance().getCurrentUser().uid;
        ApiFactory.createApiService().sendVoiceInvite(mUid, mFriendUid, params, mUid, signedUrl).enqueue(new ApiCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> baseResponseModel) {
                // Every successful action gives the held invite a fresh message id before the type
                // branches run.
                if (mInviteInfo != null)
                    mInviteInfo.msgId = ChatMessageSender.generateMessageId();
                if (voiceCallsActionType == 1) {
                    // Defaults are 60 seconds and an empty room id. getString throws when a key is
                    // missing, so a response without roomId keeps both defaults, and one without
                    // expire keeps the parsed room id with expire at 60.
                    int expire = 60; //seconds;
                    String roomId = "";
                    try {
                        JSONObject json = new JSONObject(baseResponseModel.data);
                        roomId = json.getString("roomId");
                        if (json.getString("expire") != null) {
                            expire = Integer.parseInt(json.getString("expire"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (!StringUtils.isEmpty(roomId) && mInviteInfo != null)
                        mInviteInfo.roomId = roomId;
                    mIsMyInvite = true;
                    // A new invite in state 1 replaces any held one; with now at 1,000 seconds and
                    // expire 30, inviteTime is 1,000 and expiredTime 1,030.
                    mInviteInfo = new VoiceCallsInviteInfo();
                    mInviteInfo.isMyRequest = true;
                    mInviteInfo.isMyInvite = true;
                    mInviteInfo.roomId = roomId;
                    mInviteInfo.state = voiceCallsActionType;
                    mInviteInfo.userId = UserManager.getInstance().getCurrentUser().uid;
                    mInviteInfo.friendId = mFriendUid;

                    mInviteInfo.inviteTime = NetworkTime.currentTimeMillis() / 1000;
                    mInviteInfo.expiredTime = NetworkTime.currentTimeMillis() / 1000 + expire;
                    if (mVoiceCallsHelperListener != null) {
                        mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                    }
                } else if (voiceCallsActionType == 2) {
                    // Cancel reports success with code 200 and a refreshed copy only when a
                    // listener and invite exist; the invite and mIsMyInvite are cleared either
                    // way.
                    if (mVoiceCallsHelperListener != null) {
                        if (mInviteInfo != null) {
                            mInviteInfo.state = 2;
                            mInviteInfo.isMyRequest = true;
                            mVoiceCallsHelperListener.onActionCallBack(true, 2, 200);
                            mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                        }
                    }
                    LogUtils.logDebug(TAG, "requestVoiceCallsInvite" + voiceCallsActionType);
                    mInviteInfo = null;
                    mIsMyInvite = false;
                    //cancel

                } else if (voiceCallsActionType == 3) {
                    // accept
                    if (mInviteInfo != null) {
                        mInviteInfo.state = 3;
                        mInviteInfo.isMyRequest = true;
                    }
                    // Accept keeps the invite held because the call is starting; the listener gets
                    // the start first, then the refresh.
                    if (mVoiceCallsHelperListener != null) {
                        if (mInviteInfo != null) {
                            mVoiceCallsHelperListener.onStartVoiceCalls(mInviteInfo.copy());
                            mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                        }
                    }
                } else if (voiceCallsActionType == 4) {
                    if (mVoiceCallsHelperListener != null) {
                        if (mInviteInfo != null) {
                            mInviteInfo.state = 4;
                            mInviteInfo.isMyRequest = true;
                            mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                        }
                    }
                    // refuse
                    LogUtils.logDebug(TAG, "requestVoiceCallsInvite" + voiceCallsActionType);
                    mInviteInfo = null;
                    mIsMyInvite = false;
                } else if (voiceCallsActionType == 8) {
                    // drop
                    if (mVoiceCallsHelperListener != null) {
                        if (mInviteInfo != null) {
                            try {
                                // optInt gives 0 when connectTime is missing; a non-JSON body
                                // skips it and the drop is still reported.
                                JSONObject json = new JSONObject(baseResponseModel.data);
                                int connectTime = json.optInt("connectTime");
                                mInviteInfo.connectTime = connectTime;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            mInviteInfo.state = 8;
                            mInviteInfo.isMyRequest = true;
                            mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                        }
                    }

                    LogUtils.logDebug(TAG, "requestVoiceCallsInvite" + voiceCallsActionType);
                    mInviteInfo = null;
                    mIsMyInvite = false;
                } else if (voiceCallsActionType == 5) {
                    // State 5 follows the same steps as refuse: refresh a copy, then clear the
                    // invite and mIsMyInvite.
                    if (mVoiceCallsHelperListener != null) {
                        if (mInviteInfo != null) {
                            mInviteInfo.state = 5;
                            mInviteInfo.isMyRequest = true;
                            mVoiceCallsHelperListener.refreshInvite(mInviteInfo.copy());
                        }
                    }
                    LogUtils.logDebug(TAG, "requestVoiceCallsInvite" + voiceCallsActionType);
                    mInviteInfo = null;
                    mIsMyInvite = false;
                }
            }

            @Override
            protected void onFail(int code, String message) {
                // onFail reports code 0, while onOtherCode below passes the server response code.
                if (mVoiceCallsHelperListener != null) {
                    mVoiceCallsHelperListener.onActionCallBack(false, voiceCallsActionType, 0);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<String> response) {
                if (mVoiceCallsHelperListener != null) {
                    mVoiceCallsHelperListener.onActionCallBack(false, voiceCallsActionType, response.code);
                }
            }
        });
    }

    /**
     * Every VoiceCallsInviteInfo handed to these methods comes from copy() on the held invite.
     */
    public interface VoiceCallsHelperListener {
        /**
         * Called with true only after a successful cancel (type 2, code 200); failures pass false
         * with the action type and either 0 or the server code.
         */
        void onActionCallBack(boolean isJoin, int actionType, int code);

        void refreshInvite(VoiceCallsInviteInfo inviteInfo);

        void onReceiveDatingMessage();

        /**
         * Called when the current user's accept succeeds or when the server confirms an invite in
         * state 3.
         */
        void onStartVoiceCalls(VoiceCallsInviteInfo inviteInfo);

        void exceptionClose();
    }
}

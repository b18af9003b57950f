/*
 * Tracks a single game invite between the current user and one friend, combining push messages,
 * server calls and an InviteListener. The constructor registers a MessageStatusListener with
 * PushMessageHandler, and incoming game messages update the shared inviteInfo and friendId fields.
 * sendInviteAction posts invite, cancel, accept or refuse actions, and their results also rewrite
 * inviteInfo. Both paths may call checkRoomStatus, which asks the server whether the room still
 * exists before the invite or an accepted game is reported to the listener. inviteInfo is cleared
 * after a final notification, and setTargetUid must be called before ordinary messages from a
 * friend are handled.
 */
package com.cydelor.challenge.playland;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.callback.MessageStatusListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GameInviteManager {
    /**
     * Holds the current invite, or null when there is none. It is rewritten by push messages, room
     * checks and action results, and read by getGameId and resendInvite.
     */
    public GameInviteInfo inviteInfo;

    /**
     * Names the friend the invite concerns. It is set by fetchGameInvite or from the sender of a
     * handled push message, and sendInviteAction requires it.
     */
    public String friendId;

    /**
     * Set by callers. While it is true and no targetUid is set, an accept message (state 3) from
     * any sender is handled.
     */
    public boolean awaitingAccept = false;
    InviteListener listener;
    /**
     * Empty by default; in that case only the awaitingAccept case is handled, and other game
     * messages are dropped unless their fromUid is also empty.
     */
    String targetUid = "";
    MessageStatusListener messageListener;

    /**
     * Registers the push listener at construction, so messages arrive without a call to
     * startListening.
     */
    public GameInviteManager(Context context, InviteListener listener) {
        this.listener = listener;
        initListener();
    }

    private void initListener() {
        // messageListener is created once and reused, so startListening and stopListening add and
        // remove the same instance.
        if (messageListener == null) {
            messageListener = new MessageStatusListener() {

                @Override
                public void onSendSuccess(ChatMessageModel chatMessageModel) {

                }

                @Override
                public boolean onReceive(FireBaseMessage fireBaseMessage) {
                    // Message state values follow the numbering in sendInviteAction's comment: 1
                    // invite, 2 cancel, 3 accept, 4 refuse.
                    if (fireBaseMessage.isGameMessage()) {
                        LogUtils.logDebug("LanrovoGame",
                                "receive game message" + fireBaseMessage.toString());
                        // inviteInfo and friendId are stored only once the message is accepted
                        // for handling.
                        GameInviteInfo received = PushMessageHandler.buildGameInviteInfo(fireBaseMessage);
                        int status = received.state;
                        // Example: with targetUid "" and awaitingAccept true, a state-3 message
                        // from uid "7" sets friendId to "7" and goes through the 60-second age
                        // check. Other states fall through and are dropped by the sender check.
                        if (StringUtils.isEmpty(targetUid) && awaitingAccept && status == 3) {
                            inviteInfo = received;
                            friendId = fireBaseMessage.fromUid;
                            handleMessageTimeout(fireBaseMessage);
                            return true;
                        }
                        // Messages from anyone but targetUid are ignored and the state kept;
                        // fromUid must not be null.
                        if (!fireBaseMessage.fromUid.equals(targetUid)) {
                            return false;
                        }
                        inviteInfo = received;
                        friendId = fireBaseMessage.fromUid;
                        // State 1 is verified with the server before the listener hears of it.
                        // States 2 and 4 are reported at once and then cleared, and state 3 goes
                        // through the age check.
                        if (status == 1) {
                            checkRoomStatus(inviteInfo);
                        } else if (status == 2) {
                            if (listener != null) {
                                listener.onInviteChanged(inviteInfo);
                            }
                            inviteInfo = null;
                        } else if (status == 3) {
                            handleMessageTimeout(fireBaseMessage);
                        } else if (status == 4) {
                            if (listener != null) {
                                listener.onInviteChanged(inviteInfo);
                            }
                            inviteInfo = null;
                        }
                        // Every game message from targetUid returns true, whatever its state.
                        return true;
                    }
                    // Dating messages only trigger onDatingMessage and still return false.
                    if (fireBaseMessage.isDatingMessage() && listener != null) {
                        listener.onDatingMessage();
                    }
                    return false;
                }

                @Override
                public void onError(int errorCode, ChatMessageModel msg) {

                }
            };
        }
        PushMessageHandler.addListener(messageListener);
    }

    /**
     * Sets friendId first so later actions target this friend, then loads the stored invite
     * through MessageHelper. A found invite is verified with checkRoomStatus; a null result leaves
     * inviteInfo as it was.
     */
    public void fetchGameInvite(String friendId) {
        this.friendId = friendId;
        MessageHelper.loadGameInvite(UserManager.getInstance().getCurrentUser().uid,this.friendId, new MessageHelper.GameInviteCallback() {
            @Override
            public void onGameInviteLoaded(GameInviteInfo gameInvite) {
                if (gameInvite != null) {
                    LogUtils.logDebug("LanrovoGame",
                            "get game invite roomId :" + gameInvite.roomId);
                    checkRoomStatus(gameInvite);
                }
            }
        });
    }

    public void startListening() {
        PushMessageHandler.addListener(messageListener);
    }

    public void stopListening() {
        PushMessageHandler.removeListener(messageListener);
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    /**
     * Falls back to "00", the first id in GameModel.getGameList, when no invite is held.
     */
    public String getGameId() {
        if (inviteInfo == null) {
            return "00";
        }
        return inviteInfo.gameId;
    }

    /**
     * createTime is compared in seconds against network time. Example: at 1000 s, a message
     * created at 930 s is 70 s old and is rechecked with the server, while one created at 950 s or
     * 940 s (exactly 60) is reported through onGameAccepted at once.
     */
    private void handleMessageTimeout(FireBaseMessage fireBaseMessage) {
        long timeDiff = NetworkTime.currentTimeMillis() / 1000 - fireBaseMessage.createTime;
        if (timeDiff > 60) {
            // message is older than 60 seconds, ask the server whether the room is still valid
            LogUtils.logDebug("LanrovoGame", "more than 60s , need check");
            if (inviteInfo != null) {
                checkRoomStatus(inviteInfo);
            }
        } else {
            if (listener != null) {
                // A copy is handed out because inviteInfo is cleared right after; without a
                // listener the invite stays set.
                listener.onGameAccepted(inviteInfo.copy());
                inviteInfo = null;
            }
        }
    }

    /**
     * Asks the server whether the invite's room is still valid.
     *
     * @param invite
     */
    private void checkRoomStatus(GameInviteInfo invite) {
        // The invite is stored before the checks, so a null or room-less invite still replaces
        // inviteInfo before the early return.
        this.inviteInfo = invite;
        if (invite == null || TextUtils.isEmpty(invite.roomId)) {
            return;
        }
        String signUrl =
                UserManager.signUrl(String.format(Locale.ENGLISH, "/chatmsg/game/%s", invite.roomId));
        ApiCallback<BaseResponseModel<String>> apiCallback =
                new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onFail(int errCode, String message) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> result) {
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<String> result) {
                        // A data value above zero is treated as a valid room. Non-numeric or null
                        // data throws NumberFormatException and is ignored, as are failures and
                        // other codes, and the listener is then not notified.
                        try {
                            if (Integer.parseInt(result.data) > 0) {
                                // The field is re-read when the response arrives, so whatever
                                // inviteInfo holds by then decides what is reported. Only states 1
                                // and 3 produce a notification.
                                if (inviteInfo == null) {
                                    return;
                                }
                                LogUtils.logDebug("LanrovoGame",
                                        "mRoomId = " + inviteInfo.roomId + "gameType = " + inviteInfo.gameId);
                                if (inviteInfo.state == 1) {
                                    if (listener != null) {
                                        listener.onInviteChanged(inviteInfo);
                                    }
                                } else if (inviteInfo.state == 3) {
                                    if (listener != null) {
                                        listener.onGameAccepted(inviteInfo.copy());
                                        inviteInfo = null;
                                    }
                                }
                            } else {
                                LogUtils.logDebug("LanrovoGame", "message time out");
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                };

        Call<BaseResponseModel<String>> stringBaseResultModelCall =
                ApiFactory.createApiService().checkGameRoom(invite.roomId, UserManager.getInstance().getCurrentUser().uid,
                        signUrl);
        stringBaseResultModelCall.enqueue(apiCallback);
    }

    /**
     * Sends an invite action: 1 invite, 2 cancel, 3 accept, 4 refuse.
     *
     * @param action
     */
    public void sendInviteAction(String gameId, final int action) {
        // Without a friendId nothing is tracked or sent; fetchGameInvite or a handled push message
        // sets it.
        if (StringUtils.isEmpty(friendId)) {
            return;
        }

        String roomId = null;

        Map<String, String> map = new HashMap<>();

        // A new invite is not sent while the held one is unexpired. Example: with expiredTime 1090
        // and the time now 1060 s, state 1 re-reports the existing invite, while state 2 or 4 only
        // clears it, so the next call sends a fresh invite.
        if (action == 1) {
            if (inviteInfo != null && inviteInfo.expiredTime > NetworkTime.currentTimeMillis() / 1000) {
                if (inviteInfo.state != 2 && inviteInfo.state != 4) {
                    if (listener != null) {
                        listener.onInviteChanged(inviteInfo);
                    }
                } else {
                    inviteInfo = null;
                }
                return;
            }
            map.put("click", "play");
        } else {

            // Cancel, accept and refuse send the held invite's roomId, so they need an invite. Any
            // other action value with an invite is sent with a null roomId and no click entry.
            if (inviteInfo == null) {
                return;
            }

            if (action == 2) {
                roomId = inviteInfo.roomId;
                map.put("click", "cancel");
            } else if (action == 3) {
                roomId = inviteInfo.roomId;
                map.put("click", "accept");
            } else if (action == 4) {
                roomId = inviteInfo.roomId;
                map.put("click", "refuse");
            }
        }

        // The click event is tracked before the request, so it is recorded even when the request
        // fails.
        ChallengeLauncher.trackEventWithMap("chat_chat_game_card_click", map);
        ApiCallback<BaseResponseModel<String>> apiCallback =
                new ApiCallback<BaseResponseModel<String>>() {
                    // Transport failures report error code 0, while other server codes pass
                    // result.code on.
                    @Override
                    protected void onFail(int errCode, String message) {
                        if (listener != null) {
                            listener.onActionCallBack(false, action, 0);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> result) {
                        if (listener != null) {
                            listener.onActionCallBack(false, action, result.code);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<String> result) {

                        // A successful invite replaces inviteInfo with a new GameInviteInfo owned
                        // by this user, which expires at the current time plus the server's
                        // "expire" seconds.
                        if (action == 1) {
                            String roomId = "";

                            inviteInfo = new GameInviteInfo(gameId);
                            int expiredTime = 60;
                            // JSONObject.getString throws on a missing key rather than returning
                            // null. A missing or unparsable "expire" therefore keeps the 60-second
                            // default, and a missing "roomId" leaves the room id empty. Example:
                            // expire "90" at 1000 s gives expiredTime 1090.
                            try {
                                JSONObject js = new JSONObject(result.data);
                                roomId = js.getString("roomId");
                                if (js.getString("expire") != null) {
                                    expiredTime = Integer.parseInt(js.getString("expire"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            inviteInfo.isMyInvite = true;
                            inviteInfo.roomId = roomId;
                            inviteInfo.state = action;
                            inviteInfo.userId = UserManager.getInstance().getCurrentUser().uid;
                            inviteInfo.friendId = friendId;
                            inviteInfo.inviteTime = NetworkTime.currentTimeMillis() / 1000;
                            inviteInfo.expiredTime = NetworkTime.currentTimeMillis() / 1000 + expiredTime;
                            if (listener != null) {
                                listener.onInviteChanged(inviteInfo);
                            }

                        } else if (action == 2) {
                            // Cancel reports success with code 200 and hands out a copy, since
                            // inviteInfo is cleared right after. Without a listener the state is
                            // left unchanged.
                            if (listener != null && inviteInfo != null) {
                                inviteInfo.state = 2;
                                listener.onActionCallBack(true, 2, 200);
                                listener.onInviteChanged(inviteInfo.copy());
                                inviteInfo = null;
                            }
                        } else if (action == 3) {
                            // Accept passes the same object, not a copy, to both onGameAccepted
                            // and onInviteChanged before clearing the field.
                            if (inviteInfo != null) {
                                inviteInfo.state = 3;
                            }

                            if (listener != null && inviteInfo != null) {
                                listener.onGameAccepted(inviteInfo);
                                listener.onInviteChanged(inviteInfo);
                                inviteInfo = null;
                            }
                        } else if (action == 4) {
                            // Refuse marks state 4 and clears the invite only when a listener
                            // exists.
                            if (listener != null && inviteInfo != null) {
                                inviteInfo.state = 4;
                                listener.onInviteChanged(inviteInfo);
                                inviteInfo = null;
                            }
                        }
                    }
                };
        // The signed path names the current user and friendId; for example, uid 5 and friend 7
        // give "/chatmsg/5/game/invite/7".
        String signPath = String.format(Locale.ENGLISH, "/chatmsg/%s/game/invite/%s",
                UserManager.getInstance().getCurrentUser().uid,
                friendId);
        String signUrl = UserManager.signUrl(signPath);

        Call<BaseResponseModel<String>> requester =
                ApiFactory.createApiService().sendGameInviteAction(UserManager.getInstance().getCurrentUser().uid,
                        friendId, 803,
                        action, roomId, gameId,
                        UserManager.getInstance().getCurrentUser().uid, signUrl);

        requester.enqueue(apiCallback);
    }

    /**
     * Only an invite still in state 1 is resent. Because sendInviteAction skips unexpired invites,
     * this re-reports an unexpired invite and sends a new request only after expiredTime has
     * passed.
     */
    public void resendInvite() {
        if (inviteInfo == null) {
            return;
        }
        if (inviteInfo.state == 1) {
            sendInviteAction(inviteInfo.gameId, 1);
        }
    }

    /**
     * onDatingMessage has an empty default, so implementers need not handle dating messages.
     */
    public interface InviteListener {
        public void onInviteChanged(GameInviteInfo invite);

        /**
         * action is the code passed to sendInviteAction; errCode is 0 for transport failures and
         * the response code otherwise.
         */
        public void onActionCallBack(boolean isSuccess, int action, int errCode);

        public void onGameAccepted(GameInviteInfo invite);

        default void onDatingMessage() {
        }
    }
}

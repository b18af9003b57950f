package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** A voice call invitation between the current user and a friend, kept until it is answered. */
public class VoiceCallsInviteInfo implements Serializable {
    public String userId;
    public String friendId;
    public String roomId;
    public String msgId;
    /** The push message body the invitation came in (JSON with roomId, actionType, connectTime). */
    public String voiceCallsBody;
    public long inviteTime;
    public long expiredTime;
    public long connectTime;
    public int state;
    public boolean isMyInvite;
    public boolean isMyRequest;
    public boolean isMatchUser;

    public VoiceCallsInviteInfo copy() {
        VoiceCallsInviteInfo info = new VoiceCallsInviteInfo();
        info.userId = userId;
        info.friendId = friendId;
        info.roomId = roomId;
        info.msgId = msgId;
        info.voiceCallsBody = voiceCallsBody;
        info.inviteTime = inviteTime;
        info.expiredTime = expiredTime;
        info.connectTime = connectTime;
        info.state = state;
        info.isMyInvite = isMyInvite;
        info.isMyRequest = isMyRequest;
        info.isMatchUser = isMatchUser;
        return info;
    }

    @Override
    public String toString() {
        return "VoiceCallsInviteInfo{userId=" + userId + ", friendId=" + friendId + ", roomId=" + roomId
                + ", state=" + state + ", inviteTime=" + inviteTime + ", expiredTime=" + expiredTime + "}";
    }
}

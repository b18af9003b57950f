/*
 * Holds one game invitation between the current user and a friend as public Serializable fields,
 * with a field-by-field copy and a short log string.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** An invitation to a game between the current user and a friend. */
public class GameInviteInfo implements Serializable {
    public String userId;
    public String friendId;
    public String friendUid;
    public String gameId;
    public String gameName;
    public String gameType;
    public String roomId;
    public String msgId;
    public long inviteTime;
    public long expiredTime;
    public long connectTime;
    public int state;
    public int status;
    public int chatType;
    public boolean isMyInvite;
    public boolean isMyRequest;
    public boolean isMatchUser;

    public GameInviteInfo() {
    }

    /**
     * Only gameId is set; every other field keeps its default of null, 0 or false.
     */
    public GameInviteInfo(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Copies all 17 fields, gameId through the constructor and 16 by assignment. Strings are
     * immutable, so sharing them is harmless. A field added to the class must also be added here,
     * or copies will silently drop it.
     */
    public GameInviteInfo copy() {
        GameInviteInfo info = new GameInviteInfo(gameId);
        info.userId = userId;
        info.friendId = friendId;
        info.friendUid = friendUid;
        info.gameName = gameName;
        info.gameType = gameType;
        info.roomId = roomId;
        info.msgId = msgId;
        info.inviteTime = inviteTime;
        info.expiredTime = expiredTime;
        info.connectTime = connectTime;
        info.state = state;
        info.status = status;
        info.chatType = chatType;
        info.isMyInvite = isMyInvite;
        info.isMyRequest = isMyRequest;
        info.isMatchUser = isMatchUser;
        return info;
    }

    @Override
    public String toString() {
        // Only seven fields are logged; friendUid, gameName, msgId, the other timestamps and the
        // boolean flags are left out.
        return "GameInviteInfo{userId=" + userId + ", friendId=" + friendId + ", gameId=" + gameId
                + ", roomId=" + roomId + ", state=" + state + ", inviteTime=" + inviteTime
                + ", expiredTime=" + expiredTime + "}";
    }
}

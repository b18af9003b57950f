package com.cydelor.challenge.voice.gvoice;

import android.app.Activity;
import android.os.Handler;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

/**
 * Turns the engine's room callbacks into handler messages: {@link #MSG_JOIN_ROOM} (1000) when a
 * room join succeeded, {@link #MSG_ROOM_LEFT} (1001) when the room was left or the link dropped.
 */
public class GvoiceNotify implements IGCloudVoiceNotify {
    public static final int MSG_JOIN_ROOM = 1000;
    public static final int MSG_ROOM_LEFT = 1001;
    /** The engine's code for a successful join. */
    public static final int JOIN_ROOM_SUCC = 1;
    /** The engine's status code for a room that went offline. */
    public static final int STATUS_ROOM_OFFLINE = 8;

    private final Activity activity;
    private final Handler handler;

    public GvoiceNotify(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void OnJoinRoom(int code, String roomName, int memberID) {
        GvoiceUtils.logI("OnJoinRoom code: " + code + " room: " + roomName + " member: " + memberID);
        if (code == JOIN_ROOM_SUCC) {
            send(MSG_JOIN_ROOM);
        }
    }

    @Override
    public void OnStatusUpdate(int status, String roomName, int memberID) {
        GvoiceUtils.logI("OnStatusUpdate status: " + status + " room: " + roomName);
        if (status == STATUS_ROOM_OFFLINE) {
            send(MSG_ROOM_LEFT);
        }
    }

    @Override
    public void OnQuitRoom(int code, String roomName) {
        GvoiceUtils.logI("OnQuitRoom code: " + code + " room: " + roomName);
        send(MSG_ROOM_LEFT);
    }

    private void send(int what) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        handler.sendEmptyMessage(what);
    }
}

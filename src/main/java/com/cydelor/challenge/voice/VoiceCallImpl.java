/*
 * Voice room backend contract: call init before joining, pausing, resuming or quitting rooms.
 */
package com.cydelor.challenge.voice;

import android.app.Activity;

public interface VoiceCallImpl {
    void init(Activity activity, VoiceCallListener voiceCallListener);

    boolean isJoinedRoom();

    void joinRoom(String roomName);

    void pause();

    void quitRoom(String roomName);

    void resume();
}

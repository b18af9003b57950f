package com.tencent.gcloud.voice;

/**
 * A stand-in for the GCloud Voice SDK's callback interface (not served by Maven Central): the
 * room callbacks that the app's notify handler receives from the engine.
 */
public interface IGCloudVoiceNotify {
    void OnJoinRoom(int code, String roomName, int memberID);

    void OnStatusUpdate(int status, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);
}

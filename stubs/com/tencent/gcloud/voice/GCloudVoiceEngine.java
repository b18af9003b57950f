package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * A stand-in for the GCloud Voice SDK's engine (native, not served by Maven Central). It keeps the
 * calls' order rules (Init after SetAppInfo, room calls after Init) and answers them, but it has
 * no voice server: a room join is accepted and never completes, so no callback is ever sent.
 */
public class GCloudVoiceEngine {
    /** Error code for a call made before Init. */
    public static final int GCLOUD_VOICE_NEED_INIT = 0x1009;
    /** Error code for a bad argument. */
    public static final int GCLOUD_VOICE_PARAM_INVALID = 0x1001;

    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    private String appId;
    private boolean initialised;
    private IGCloudVoiceNotify notify;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        return context == null || activity == null ? GCLOUD_VOICE_PARAM_INVALID : 0;
    }

    public int EnableLog(boolean enable) {
        return 0;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        if (appID == null || appKey == null || openID == null) {
            return GCLOUD_VOICE_PARAM_INVALID;
        }
        this.appId = appID;
        return 0;
    }

    public int SetServerInfo(String url) {
        return url == null ? GCLOUD_VOICE_PARAM_INVALID : 0;
    }

    public int Init() {
        if (appId == null) {
            return GCLOUD_VOICE_NEED_INIT;
        }
        initialised = true;
        return 0;
    }

    public int SetMode(int mode) {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return 0;
    }

    public int JoinTeamRoom(String roomName, int msTimeout) {
        if (!initialised) {
            return GCLOUD_VOICE_NEED_INIT;
        }
        return roomName == null || roomName.isEmpty() ? GCLOUD_VOICE_PARAM_INVALID : 0;
    }

    public int QuitRoom(String roomName, int msTimeout) {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }

    public int OpenMic() {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }

    public int OpenSpeaker() {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }

    public int Pause() {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }

    public int Resume() {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }

    public int Poll() {
        return initialised ? 0 : GCLOUD_VOICE_NEED_INIT;
    }
}

/*
 * Drives a realtime team voice room through the GCloudVoiceEngine held by the GvoiceManager
 * singleton. init must run first: it initializes the engine, switches it to mode 0 and registers a
 * GvoiceNotify that forwards engine events to RealtimeHandler as Messages. joinRoom and quitRoom
 * send requests to the engine. The joined flag, shared with the handler, is set on a successful
 * join request and cleared only by a room-left message, which also reports onDropped to the
 * listener. pause and resume leave the engine alone until it reports being initialized.
 */
package com.cydelor.challenge.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.cydelor.challenge.voice.gvoice.GvoiceManager;
import com.cydelor.challenge.voice.gvoice.GvoiceNotify;
import com.cydelor.challenge.voice.gvoice.GvoiceUtils;
import com.cydelor.common.utils.LogUtils;

public class GVoiceCall implements VoiceCallImpl {

    private Activity mActivity;
    private boolean isJoinedRoom = false;
    private VoiceCallListener mVoiceCallListener;
    private GvoiceManager mManager;
    private GCloudVoiceEngine mEngine;
    private String msgStr;
    private Handler mHandler;
    private GvoiceNotify mNotify;

    private void enterRealtimeMode() {
        if (mManager.isEngineInit()) {
            // Only a zero result installs the handler and notify, so a failed mode switch leaves
            // no event callbacks registered.
            int result = mEngine.SetMode(0);
            if (result == 0) {
                msgStr = "GVoice已成功设置为实时语音模式!";
                GvoiceUtils.logI(msgStr);
                // The no-argument Handler binds to the looper of the thread calling init, so
                // engine events are handled on that thread.
                mHandler = new RealtimeHandler();
                mNotify = new GvoiceNotify(mActivity, mHandler);
                mEngine.SetNotify(mNotify);
            } else {
                msgStr = "设置GVoice为实时语音模式遇到错误!\n Error code: " + result;
                GvoiceUtils.logI(msgStr);
            }
        } else {
            msgStr = "GVoice还没有成功初始化，请先初始化!";
            GvoiceUtils.logI(msgStr);
        }
    }

    @Override
    public void init(Activity activity, VoiceCallListener voiceCallListener) {
        this.mActivity = activity;
        this.mVoiceCallListener = voiceCallListener;
        mManager = GvoiceManager.getInstance();
        if (null != mManager) {
            // A non-zero result is only logged; enterRealtimeMode below checks isEngineInit itself
            // before touching the engine.
            int result = mManager.initGvoice(mActivity);
            if (result == 0) {
                msgStr = "GVoice 初始化成功!";
            } else {
                msgStr = "GVoice 初始化遇到错误!\t Error code: " + result;
            }
            GvoiceUtils.logI(msgStr);
            mEngine = mManager.getVoiceEngine();
            enterRealtimeMode();
        }
    }

    @Override
    public boolean isJoinedRoom() {
        return isJoinedRoom;
    }

    @Override
    public void joinRoom(String roomName) {
        if (isJoinedRoom()) {
            return;
        }

        // The flag is set as soon as the request returns 0, before the join notification arrives;
        // both join and quit pass a timeout of 10000.
        int result = mEngine.JoinTeamRoom(roomName, 10000);
        if (result == 0) {
            msgStr = "JoinTeamRoom \tRoom name: " + roomName + "\ttimeout: " + 10000;
            GvoiceUtils.logI(msgStr);
            isJoinedRoom = true;
        } else {
            msgStr = "JoinTeamRoom 遇到错误 \tError code: " + result + "\troom name: " + roomName +
                    "\ttimeout: " + 10000;
            GvoiceUtils.logI(msgStr);
        }
    }

    @Override
    public void pause() {
        if(mManager.isEngineInit()) {
            mEngine.Pause();

            GvoiceUtils.logI("GVoice pause.");
        }
    }

    @Override
    public void quitRoom(String roomId) {
        // Leaves isJoinedRoom unchanged; the flag stays set until MSG_ROOM_LEFT is handled.
        mEngine.QuitRoom(roomId, 10000);
    }

    @Override
    public void resume() {
        if(mManager.isEngineInit()) {
            mEngine.Resume();

            GvoiceUtils.logI("GVoice resume.");
        }
        // Polling runs even when the engine is not initialized.
        GvoiceUtils.poll();
    }

    class RealtimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GvoiceNotify.MSG_JOIN_ROOM:
                    // On join, opens the mic and then the speaker, and logs both return codes.
                    LogUtils.logDebug("MSG_JOINROOM", "ret:" + mEngine.OpenMic() + ",ret1:" + mEngine.OpenSpeaker());
                    break;
                case GvoiceNotify.MSG_ROOM_LEFT:
                    // Reading the flag before clearing it means onDropped fires once per joined
                    // session, even if a second room-left message follows.
                    boolean wasJoined = isJoinedRoom;
                    isJoinedRoom = false;
                    if (wasJoined) {
                        mVoiceCallListener.onDropped();
                    }
                    break;
            }
        }
    }
}

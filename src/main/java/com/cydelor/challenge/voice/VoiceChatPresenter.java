/*
 * Wraps the voice-call and tone players used by VoiceChatFragment. init obtains both from
 * VoiceFactoryProducer by string keys and must run before any other method, since every other
 * method uses one of them. Drops reported by the call implementation are passed back through the
 * VoiceChatImpl view.
 */
package com.cydelor.challenge.voice;

import android.app.Activity;

import com.cydelor.challenge.voice.gvoice.GvoiceUtils;
import com.cydelor.common.utils.DisplayUtils;

public class VoiceChatPresenter {

    private VoiceCallImpl voiceCall;
    private VoiceChatImpl mView;
    private Activity mActivity;
    static {
        // The native library is loaded once, when the class is initialized. A load failure is
        // logged rather than rethrown, so the presenter can still be created.
        try {
            System.loadLibrary("GCloudVoice");
        } catch (UnsatisfiedLinkError e) {
            GvoiceUtils.logI("Load GCloudVoice library failed!!!\n Error: " + e.getLocalizedMessage());
        }
    }

    public VoiceChatPresenter(Activity activity, VoiceChatImpl viewImpl) {
        mView = viewImpl;
        mActivity = activity;
    }

    private VoiceMusicImpl voiceMusic;//语音声音管理类

    public void init() {
        // The factory returns null for an unknown key, so these keys must match those checked in
        // VoiceFactoryProducer and the factories.
        voiceCall = VoiceFactoryProducer.getFactory(VoiceConstant.VOICE_TYPE_CALL).getVoiceCall(VoiceConstant.VOICE_CALL_TYPE_GVOICE);
        VoiceCallListener voiceCallStatusListener = new VoiceCallListener() {
            @Override
            public void onDropped() {
                mView.onDropped();
            }
        };
        voiceCall.init(mActivity, voiceCallStatusListener);
        voiceMusic = VoiceFactoryProducer.getFactory(VoiceConstant.VOICE_TYPE_MUSIC).getVoiceMusic(VoiceConstant.VOCIE_MUSIC_TYPE_CALL);
        voiceMusic.init(mActivity);
    }

    /**
     * 开始通话
     */
    public void joinRoom(String roomName) {
        voiceCall.joinRoom(roomName);
    }

    public void resume() {
        voiceCall.resume();
    }

    /**
     * 等待通话状态
     */
    public void replayWaitingMusic() {
        voiceMusic.replay(VoiceConstant.VoiceMusicType.WAITING_MUSIC);
    }

    /**
     * 通话状态
     */
    public void playConnectedMusic() {
        voiceMusic.play(VoiceConstant.VoiceMusicType.CONTENTED_MUSIC);
    }

    /**
     * 离开通话
     */
    public void quitRoom(final String roomName) {
        // The quit is handed to DisplayUtils.runTask rather than run inline. roomName is final so
        // the task can capture it.
        DisplayUtils.runTask(new Runnable() {
            @Override
            public void run() {
                voiceCall.quitRoom(roomName);
            }
        });
    }

    public void pause() {
        voiceCall.pause();
    }

    /**
     * 停止music
     */
    public void stopMusic() {
        voiceMusic.stop();
    }

}

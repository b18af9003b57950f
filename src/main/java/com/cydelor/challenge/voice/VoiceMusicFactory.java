/*
 * Factory that serves only the call tone player.
 */
package com.cydelor.challenge.voice;

/**
 * Description: 音乐管理factory
 */
public class VoiceMusicFactory extends AbstractVoiceCallFactory {
    @Override
    public VoiceMusicImpl getVoiceMusic(String musicType) {
        // A null or unknown music type returns null instead of throwing.
        if (musicType == null) {
            return null;
        }
        if (musicType.equalsIgnoreCase(VoiceConstant.VOCIE_MUSIC_TYPE_CALL)) {
            return VoiceCallMusic.getInstance();
        }
        return null;
    }

    @Override
    public VoiceCallImpl getVoiceCall(String voiceType) {
        // This factory never supplies a call implementation.
        return null;
    }
}

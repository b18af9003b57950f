/*
 * Picks the call or music factory by a string key.
 */
package com.cydelor.challenge.voice;

/**
 * Description: 声音管理
 */
public class VoiceFactoryProducer {
    public static AbstractVoiceCallFactory getFactory(String choice) {
        // Keys match case-insensitively. An unknown key returns null, and a null key throws a
        // NullPointerException.
        if (choice.equalsIgnoreCase(VoiceConstant.VOICE_TYPE_CALL)) {
            return new VoiceCallFactory();
        } else if (choice.equalsIgnoreCase(VoiceConstant.VOICE_TYPE_MUSIC)) {
            return new VoiceMusicFactory();
        }
        return null;
    }
}

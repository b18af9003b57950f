/*
 * Declares factory methods that return voice call or voice music implementations by type string.
 */
package com.cydelor.challenge.voice;

public abstract class AbstractVoiceCallFactory {

    public abstract VoiceCallImpl getVoiceCall(String calltype);
    public abstract VoiceMusicImpl getVoiceMusic(String calltype);
}

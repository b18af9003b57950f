/*
 * Maps a type string, compared case-insensitively, to a voice implementation; null or unknown
 * types return null.
 */
package com.cydelor.challenge.voice;

public class VoiceCallFactory extends AbstractVoiceCallFactory {

    @Override
    public VoiceCallImpl getVoiceCall(String calltype) {

        if (calltype == null) {
            return null;
        }

        if (calltype.equalsIgnoreCase(
                "VOICE_CALL_TYPE_GVOICE")) {
            return new GVoiceCall();
        } else {
            return null;
        }
    }

    @Override
    public VoiceMusicImpl getVoiceMusic(String calltype) {
        if (calltype == null) {
            return null;
        }

        // Unlike getVoiceCall, which builds a new GVoiceCall each time, this returns the shared
        // VoiceCallMusic singleton.
        if (calltype.equalsIgnoreCase(
                "VOCIE_MUSIC_TYPE_CALL")) {
            return VoiceCallMusic.getInstance();
        } else {
            return null;
        }
    }
}

/*
 * Receives onDropped when a joined voice room reports being left.
 */
package com.cydelor.challenge.voice;

public interface VoiceCallListener {

    void onDropped();
}

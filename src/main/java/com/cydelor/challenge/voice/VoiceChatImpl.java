/*
 * View-side callback through which the presenter reports a dropped call.
 */
package com.cydelor.challenge.voice;

interface VoiceChatImpl {
    void onDropped();
}

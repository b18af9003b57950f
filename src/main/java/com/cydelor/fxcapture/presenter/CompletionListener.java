package com.cydelor.fxcapture.presenter;

/** Playback reached the end. */
public interface CompletionListener {
    void onCompletion();
}

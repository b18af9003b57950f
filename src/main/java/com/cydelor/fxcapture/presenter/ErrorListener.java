package com.cydelor.fxcapture.presenter;

/** Playback failed; true when the error was handled. */
public interface ErrorListener {
    boolean onError();
}

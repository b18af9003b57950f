package com.cydelor.fxcapture.presenter;

/** A seek finished. */
public interface SeekCompleteListener {
    void onSeekComplete();
}

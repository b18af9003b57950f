package com.cydelor.fxcapture.presenter;

/** The player is ready to start. */
public interface PreparedListener {
    void onPrepared();
}

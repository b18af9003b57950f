package com.cydelor.challenge.snap;

/**
 * Called when the selfie page asks to take the picture again.
 */
public interface OnRetakeListener {
    void onRetake();
}

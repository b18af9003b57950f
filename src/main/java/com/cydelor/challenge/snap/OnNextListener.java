package com.cydelor.challenge.snap;

/**
 * Called when a page of the sticker completion flow asks to go on to the next step.
 */
public interface OnNextListener {
    void onNext();
}

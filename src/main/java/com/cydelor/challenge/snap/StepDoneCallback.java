package com.cydelor.challenge.snap;

/**
 * Completion hook of the guide dialogs and the selfie/DNA pages: called once when the step is done.
 */
public interface StepDoneCallback {
    void onDone();
}

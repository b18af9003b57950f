package com.cydelor.advanceditor.photoedit.body.callback;

/** Told when a capture has been written. */
public interface CompletionCallback {
    void onComplete();
}

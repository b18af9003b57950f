/*
 * Single-method callback interface for signalling that some work has finished.
 */
package com.cydelor.challenge.snap;

public interface Callback {
    void onDone();
}

/*
 * Single-method listener interface that is told once some operation is done.
 */
package com.cydelor.challenge.snap;

public interface Listener {
    void onDone();
}

/*
 * Receives transfer progress from ProgressManager, which never passes a percent below one.
 */
package com.cydelor.challenge.transfer;

public interface ProgressListener {
    void onProgress(boolean finished, int percent, long current, long total);
}

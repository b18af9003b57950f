/*
 * Reports one upload's outcome; onSuccess carries the server's returned data string.
 */
package com.cydelor.challenge.batchupload;

public interface UploadCallback {
    void onFailure();

    void onSuccess(String result);
}

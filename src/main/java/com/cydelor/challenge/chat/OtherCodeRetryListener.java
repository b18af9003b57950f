/*
 * Retry button used for non-account error codes; like the failure retry, it passes the callback's
 * stored content back to sendImageMessage.
 */
package com.cydelor.challenge.chat;

import android.content.DialogInterface;

class OtherCodeRetryListener implements DialogInterface.OnClickListener {

    final ActionResultCallback callback;

    OtherCodeRetryListener(ActionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.chatActivity.sendImageMessage(callback.content);
    }
}

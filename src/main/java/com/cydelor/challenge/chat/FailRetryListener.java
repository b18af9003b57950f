/*
 * Retry button used when the request fails outright; clicking it resends the callback's stored
 * content through sendImageMessage on the same activity.
 */
package com.cydelor.challenge.chat;

import android.content.DialogInterface;

class FailRetryListener implements DialogInterface.OnClickListener {

    final ActionResultCallback callback;

    FailRetryListener(ActionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.chatActivity.sendImageMessage(callback.content);
    }
}

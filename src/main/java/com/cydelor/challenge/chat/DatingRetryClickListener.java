/*
 * Retry button for a failed dating action: clicking it calls requestDatingAction again with the
 * action type stored in the callback that created it.
 */
package com.cydelor.challenge.chat;

import android.content.DialogInterface;

class DatingRetryClickListener implements DialogInterface.OnClickListener {

    final DatingActionCallback callback;

    DatingRetryClickListener(DatingActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.chatActivity.requestDatingAction(callback.actionType);
    }
}

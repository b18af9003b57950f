/*
 * Handles the server reply to a chat action for ChatActivity, which passes itself and a content
 * string in. A transport failure, or an unexpected code that is not an account problem, shows a
 * cancel/OK dialog whose OK resends the same content through sendImageMessage. An account code
 * goes to handleTokenInvalid. Success removes the chat partner from UserManager's friends and
 * closes the activity with a result. Every handler first returns early if the activity is
 * finishing.
 */
package com.cydelor.challenge.chat;

import android.content.DialogInterface;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.common.utils.DisplayUtils;

class ActionResultCallback extends ApiCallback<BaseResponseModel<String>> {
    final ChatActivity chatActivity;
    /**
     * Kept so the retry listeners can pass the same value back to sendImageMessage.
     */
    final String content;

    ActionResultCallback(ChatActivity chatActivity, String content) {
        this.chatActivity = chatActivity;
        this.content = content;
    }

    @Override
    protected void onFail(int errCode, String error) {
        if (chatActivity.isFinishing()) {
            return;
        }
        // Cancel only dismisses the dialog; no state changes.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        // Retry
        DialogInterface.OnClickListener confirmListener = new FailRetryListener(this);
        DialogHelper.showTwoButtonDialog(chatActivity, DisplayUtils.getString(chatActivity, R.string.toast_network_error_and_retry), DisplayUtils.getString(chatActivity, R.string.text_dialog_cancel), DisplayUtils.getString(chatActivity, R.string.text_ok), cancelListener, confirmListener);
    }

    @Override
    protected void onOtherCode(BaseResponseModel<String> response) {
        if (chatActivity.isFinishing()) {
            return;
        }

        // Account codes, as judged by isAccountException, go to handleTokenInvalid and never show
        // the retry dialog.
        if (isAccountException(response.code)) {
            chatActivity.handleTokenInvalid();
        } else {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            DialogInterface.OnClickListener confirmListener = new OtherCodeRetryListener(this);
            DialogHelper.showTwoButtonDialog(chatActivity, DisplayUtils.getString(chatActivity, R.string.toast_network_error_and_retry), DisplayUtils.getString(chatActivity, R.string.text_dialog_cancel), DisplayUtils.getString(chatActivity, R.string.text_ok), cancelListener, confirmListener);
        }
    }

    @Override
    protected void onSuccess(BaseResponseModel<String> response) {
        if (chatActivity.isFinishing()) {
            return;
        }

        //delete friend
        UserManager.getInstance().removeFriend(chatActivity.activityInfo.uid);
        chatActivity.finishWithResult();
    }
}

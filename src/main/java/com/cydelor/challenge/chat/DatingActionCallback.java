/*
 * Handles the reply to a dating action that ChatActivity sends with an action type. A failure
 * offers a retry that calls requestDatingAction again with the same type. Code 402 marks the
 * partner as not interested, and code 1002 records the action as already taken. On success the
 * like and dislike buttons are hidden; type 1 posts a notify message into the chat, and any other
 * type drops the friend and exits. UserManager is updated after chatUser changes so the stored
 * friend matches the screen.
 */
package com.cydelor.challenge.chat;

import android.content.DialogInterface;
import android.view.View;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.vote.DatingActionResponse;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.DisplayUtils;

class DatingActionCallback extends ApiCallback<BaseResponseModel<DatingActionResponse>> {

    final ChatActivity chatActivity;
    final int actionType;

    DatingActionCallback(ChatActivity chatActivity, int actionType) {
        this.chatActivity = chatActivity;
        this.actionType = actionType;
    }

    @Override
    protected void onAfter() {
        // Clears the activity's pending-action flag; no other method here touches it.
        chatActivity.isActionPending = false;
    }

    @Override
    protected void onFail(int errCode, String error) {
        if (chatActivity.isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        DialogInterface.OnClickListener confirmListener = new DatingRetryClickListener(this);
        //Retry
        DialogHelper.showTwoButtonDialog(chatActivity, DisplayUtils.getString(chatActivity, R.string.toast_network_error_and_retry), DisplayUtils.getString(chatActivity, R.string.text_dialog_cancel), DisplayUtils.getString(chatActivity, R.string.text_ok), cancelListener, confirmListener);
    }

    @Override
    protected void onOtherCode(BaseResponseModel<DatingActionResponse> response) {
        if (chatActivity.isFinishing()) {
            return;
        }

        // Codes other than an account code, 402 and 1002 fall through with no dialog or state
        // change.
        if (isAccountException(response.code)) {
            chatActivity.handleTokenInvalid();
        } else if (response.code == 402) {
            // Stops further input and records status 1 on chatUser before onNotInterested runs.
            chatActivity.emojiInputFragment.setInteractive(false);
            chatActivity.chatUser.status = 1;
            chatActivity.onNotInterested();
        } else if (response.code == 1002){
            // Records the action as taken even though the call was not a plain success.
            // response.data must be present for this code because ifMatch is read from it.
            chatActivity.chatUser.datingActionStatus = 1;
            if (response.data.ifMatch) {
                chatActivity.onMatchSuccess();
            }
            UserManager.getInstance().updateFriend(chatActivity.chatUser);
            chatActivity.refreshDatingActions();
        }
    }

    @Override
    protected void onSuccess(BaseResponseModel<DatingActionResponse> response) {
        if (chatActivity.isFinishing()) {
            return;
        }

        // Both buttons are hidden for every action type before the branch.
        chatActivity.likeButton.setVisibility(View.GONE);
        chatActivity.dislikeButton.setVisibility(View.GONE);
        if (actionType == 1) {
            //like
            ChatMessageModel messageModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
            messageModel.fromUid = UserManager.getInstance().getCurrentUser().uid;
            messageModel.toUid = chatActivity.chatUser.uid;
            chatActivity.chatUser.datingActionStatus = 1;
            if (response.data.ifMatch) {
                //match success
                if (response.data.matchTimestamp > 0) {
                    messageModel.sendTime = response.data.matchTimestamp;
                    messageModel.msgId = response.data.matchMsgId;
                } else {
                    messageModel.sendTime = NetworkTime.currentTimeMillis() / 1000L;
                }
                //both like, it is a match
                messageModel.body = String.format(chatActivity.getString(R.string.sc_text_wink_chat_match), FormatUtils.codePointToString(128149));
                messageModel.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED;
                chatActivity.onMatchSuccess();
            } else {
                //like
                messageModel.body = String.format(chatActivity.getString(R.string.sc_text_wink_chat_you_like_him), FormatUtils.codePointToString(128525));
                messageModel.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_LIKE;
                if (response.data.timestamp > 0) {
                    messageModel.sendTime = response.data.timestamp;
                    messageModel.msgId = response.data.msgId;
                } else {
                    messageModel.sendTime = NetworkTime.currentTimeMillis() / 1000L;
                }
            }
            // The loading dialog is dismissed before the message is sent. The friend is then saved
            // with datingActionStatus 1, and the action buttons are refreshed.
            chatActivity.dismissLoadingDialog();
            chatActivity.sendMessage(messageModel, true, false);
            //update friend info, contains datingActionStatus
            UserManager.getInstance().updateFriend(chatActivity.chatUser);
            chatActivity.refreshDatingActions();
        } else {
            //delete friend
            UserManager.getInstance().removeFriend(chatActivity.activityInfo.uid);
            chatActivity.exitChat(6);
        }
    }
}

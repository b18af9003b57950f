package com.cydelor.challenge.push.im;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;

/**
 * Chat Service Side Message Callback
 */
public interface ChatMessageListener {

    /**
     * Receive information
     *
     * @param  fireBaseMessage Information
     */
    boolean onReceive(FireBaseMessage fireBaseMessage);

    /**
     * Sending successfully
     *
     * @param messageModel Information Model
     */
    void onSendSuccess(ChatMessageModel messageModel);

    /**
     * Send failed
     *
     * @param errorType Error type
     * @param messageModel Message Model
     */
    void onError(int errorType, ChatMessageModel messageModel);

}

package com.cydelor.challenge.push.callback;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;

/**
 * 发送消息监听器
 */
public interface MessageStatusListener {
    /**
     * 消息发送失败回调
     *
     * @param errorCode 错误码
     * @param message   消息
     */
    void onError(int errorCode, ChatMessageModel message);

    /**
     * 消息发送成功回调
     *
     * @param message 消息
     */
    void onSendSuccess(ChatMessageModel message);

    /**
     * 消息接收回调
     *
     * @param message 消息
     */
    boolean onReceive(FireBaseMessage message);
}

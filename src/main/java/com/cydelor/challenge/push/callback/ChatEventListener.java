/*
 * Callbacks for a chat connection being ready and for per-message read, delete, send and failure
 * events.
 */
package com.cydelor.challenge.push.callback;

/**
 * 聊天event
 */
public interface ChatEventListener {
    void onConnected();

    void onMessageRead(String msgId);

    void onMessageDeleted(String conversionId);

    void onMessageSent(String msgId);

    void onMessageFailed(String msgId);
}

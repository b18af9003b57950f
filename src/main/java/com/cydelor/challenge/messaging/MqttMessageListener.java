/*
 * Callbacks through which MqttClient reports connect completion, connect failure messages and
 * incoming message text per topic.
 */
package com.cydelor.challenge.messaging;

public interface MqttMessageListener {
    void onConnectComplete(boolean b);

    void onConnectFailed(String msg);

    void onMessageArrived(String topic, String mqttMessage);
}

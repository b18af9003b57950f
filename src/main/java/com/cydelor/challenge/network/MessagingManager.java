/*
 * Routes connection calls to the shared MqttManager: connect returns whatever start reports, and
 * disconnect is passed straight through.
 */
package com.cydelor.challenge.network;

import android.content.Context;

import com.cydelor.challenge.messaging.MqttManager;

/** The MQTT chat connection under the names ChallengeSdk uses; the work is MqttManager's. */
public final class MessagingManager {
    private static final MessagingManager INSTANCE = new MessagingManager();

    private MessagingManager() {
    }

    public static MessagingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Static, because the broker URL is set on MqttManager itself rather than on an instance.
     */
    public static void setBrokerUrl(String brokerUrl) {
        MqttManager.setBrokerUrl(brokerUrl);
    }

    public boolean connect(Context context) {
        return MqttManager.getInstance().start(context);
    }

    public void disconnect() {
        MqttManager.getInstance().disconnect();
    }
}

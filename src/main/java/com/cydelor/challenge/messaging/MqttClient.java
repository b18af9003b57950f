/*
 * Wraps one Paho Android MQTT client. connect builds the client, signs credentials from the
 * current user and starts an asynchronous connection, and the callback set there forwards connect
 * results and incoming message text to a single MqttMessageListener. subscribe and unsubscribe act
 * only while that client exists and is connected. Lost connections, subscribe and connect failures
 * and user disconnects are sent as tracking events carrying the client id and server URI. Call
 * setListener and setKeepAlive before connect: the listener is read at callback time, and the
 * keep-alive is copied into the options only inside connect.
 */
package com.cydelor.challenge.messaging;

import android.content.Context;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.common.network.TokenSigner;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttClient {

    /**
     * Replaced by each connect that doesn't return early and cleared by disconnect; the other
     * methods treat null as not connected.
     */
    MqttAndroidClient client;
    String serverUri;
    /**
     * Stored by connect and passed as the user context of subscribe requests; subscribe and
     * unsubscribe do nothing while it is null.
     */
    Context context;
    MqttMessageListener listener;
    /**
     * Keep-alive in seconds, copied into the connect options.
     */
    int keepAlive = 30;


    /**
     * Empty messages are dropped rather than logged.
     */
    private void log(String msg){
        if (StringUtils.isEmpty(msg)){
            return;
        }
        LogUtils.logDebug("mqttConnect",msg);
    }

    public interface ActionCallback {
        void onSuccess();
        void onFailure();
    }


    /**
     * Returns silently when there is no client, no context, a blank topic or no live connection;
     * broker errors are only printed.
     */
    public void unsubscribe(String topic) {
        try {

            if (client == null || context == null) return;
            if (StringUtils.isBlank(topic)) return;
            if (!isConnected()) return;

            log("unSubscribeTopic :" + topic);

            client.unsubscribe(topic);

        } catch (MqttException e) {
            System.err.println("Exception whilst unSubscribeTopic");
            e.printStackTrace();
        }
    }

    public void subscribe(String topic, Map<String, Object> payload, final ActionCallback callback) {

        MqttMessage message = new MqttMessage();
        byte[] data = payload.toString().getBytes();
        message.setPayload(data);

        try {

            // These guards return without calling callback, so a caller waiting for onSuccess or
            // onFailure gets neither when the client is missing or offline.
            if (client == null || context == null) return;
            if (StringUtils.isBlank(topic)) return;
            if (!isConnected()) return;

            log("subscribeToTopic :" + topic);

            // QoS 2 asks the broker for exactly-once delivery on this topic; the result arrives
            // later on the action listener.
            client.subscribe(topic, 2, context, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    log("Subscribed!");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    log("Failed to subscribe");
                    if (callback != null) {
                        callback.onFailure();
                    }
                    if (exception!=null){
                        // A null exception is reported with the reason no_reason, so the event
                        // still carries a reason.
                        reportEvent("subscribe_fail",exception.getMessage());
                    }else {
                        reportEvent("subscribe_fail","no_reason");
                    }
                }
            });

        } catch (MqttException e) {
            // Synchronous failures reach the caller through the same onFailure path as
            // asynchronous ones.
            if (callback != null) {
                callback.onFailure();
            }
            System.err.println("Exception whilst subscribing");
            e.printStackTrace();
        }
    }

    public void disconnect(){
        try {
            if (client == null) return;
            // The client is cleared only after disconnect returns normally; if it throws, the
            // field keeps the old client.
            client.disconnect();

            // Reported before the field is cleared, so the event still includes client_id and
            // server_id.
            reportEvent("user_disconnect");

            client = null;
            log("disconnect success");
        } catch (Exception e) {
            log("disconnect fail");
            e.printStackTrace();
        }
    }

    public boolean connect(Context context, boolean cleanSession, String serverUri, final String clientId) {
        // Stored before any check, so even the early return leaves this context in place for later
        // subscribes.
        this.context = context;

        try {
            if (client != null) {
                if (client.isConnected()) {
                    // An existing live connection with the same client id is kept and reported as
                    // success, while a different id is disconnected first. Errors here are
                    // swallowed, so a new client is still built.
                    if (clientId.equals(client.getClientId())) {
                        return true;
                    } else {
                        client.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.serverUri = serverUri;
        // A new client is created even when the previous one was not connected; the old instance
        // is not closed here.
        client = new MqttAndroidClient(context, serverUri, clientId);
        client.setCallback(new MqttCallbackExtended() {

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    log("Reconnected to : " + serverURI);
                } else {
                    log("connect Complete to: " + serverURI);
                }
                if (listener != null) {
                    listener.onConnectComplete(reconnect);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                if (cause != null) {
                    log("The Connection was lost : " + cause.getMessage());
                    reportEvent("connect_lost",cause.getMessage());
                } else {
                    log("The Connection was lost.");
                    reportEvent("connect_lost","no_reason");
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                if (listener != null) {
                    listener.onMessageArrived(topic, new String(message.getPayload()));
                }
                log("Incoming message: " + topic + " " + new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                log("deliveryComplete: " + token.toString());
            }
        });

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setCleanSession(cleanSession);
        // Automatic reconnect is off, so after connectionLost a new connection only comes from
        // calling connect again.
        mqttConnectOptions.setAutomaticReconnect(false);
        // The initial connection may take up to 290 seconds; the keep-alive comes from the field.
        mqttConnectOptions.setConnectionTimeout(290);
        mqttConnectOptions.setKeepAliveInterval(keepAlive);
        // Requires a current user: this runs outside the try, so a missing user throws out of
        // connect.
        String userName = UserManager.getInstance().getCurrentUser().uid;
        log(""+clientId + "?token=***)");
        // The password is the signer's output over the client id and the user's token, joined as
        // id?token=value; only masked forms are logged.
        String password = TokenSigner.sign(clientId + "?token=" + UserManager.getInstance().getCurrentUser().token);
        mqttConnectOptions.setUserName(userName);
        mqttConnectOptions.setPassword(password.toCharArray());

        log("userName : " + userName + " password ： ***");

        try {
            if (client == null) {
                return false;
            }
            client.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Once connected, up to 100 messages published while offline are buffered in
                    // memory only. With delete-oldest off, a full buffer refuses new messages
                    // instead of dropping older ones.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    // disconnect may have cleared the field before this callback runs.
                    if (client == null) {
                        return;
                    }
                    log("Connected to: " + client.getServerURI());
                    try {
                        client.setBufferOpts(disconnectedBufferOptions);
                    } catch (Exception e) {
                        // ignored
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    log("Failed to connect to: " + MqttClient.this.serverUri + "  " + exception.getMessage());
                    // The listener hears of a failure only when one is set and an exception
                    // exists; otherwise the event is tracked with no_reason.
                    if (listener != null && exception != null) {
                        listener.onConnectFailed(exception.getMessage());
                        reportEvent("connect_fail",exception.getMessage());
                    } else {
                        reportEvent("connect_fail","no_reason");
                    }
                }
            });
            log("begin connected to: " + client.getServerURI());
            // true means the connect request was issued, not that the connection is up; the
            // outcome comes through the listener.
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }catch (Exception e){
            return false;
        }

    }

    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    public void setListener(MqttMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next connect only.
     */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void reportEvent(String action){
        reportEvent(action,"");
    }

    /**
     * Properties include client_id and server_id only while a client exists, and reason only when
     * it is non-empty; the event goes out with an empty first argument.
     */
    public void reportEvent(String action, String reason){
        Map<String,String> properties = new HashMap<>();
        if (client != null){
            properties.put("client_id",client.getClientId());
            properties.put("server_id",client.getServerURI());
        }
        if (!StringUtils.isEmpty(reason)){
            properties.put("reason",reason);
        }
        ChallengeLauncher.trackEventMap("",action,properties);
    }

}

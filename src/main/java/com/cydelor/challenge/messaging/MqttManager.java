/*
 * Keeps one process-wide MqttClient connected for the current user and routes its messages into
 * push handling. start fills the current topic from config, installs a listener and connects with
 * a per-user client id. After each completed connection, the user's own topic and the current
 * topic are subscribed. Messages on either topic are parsed on the UI thread and handed to
 * PushMessageHandler, and switchTopic moves the single current-topic subscription from one topic
 * to another.
 */
package com.cydelor.challenge.messaging;

import android.content.Context;

import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    /**
     * Read by start at connect time, so setBrokerUrl must run before start to take effect.
     */
    static String brokerUrl = "tcp://broker.example:1883";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    public static volatile MqttManager instance;
    public Context context;
    public MqttClient client;
    public String currentTopic = "";
    /**
     * Blocks overlapping start calls; the listener clears it when a connection completes or fails.
     */
    boolean connecting = false;

    public MqttManager() {
        client = new MqttClient();
    }

    public static MqttManager getInstance() {
        if (instance == null) {
            synchronized (MqttManager.class) {
                if (instance == null) {
                    instance = new MqttManager();
                }
            }
        }
        return instance;
    }

    private void subscribeDefaultTopics() {
        if (client == null || UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // The per-user topic is the fixed prefix plus the user uid; subscribe returns silently if
        // the connection isn't up.
        client.subscribe("sweet_chat_client_topic_" + UserManager.getInstance().getCurrentUser().uid, new HashMap<>(), null);
        if (!StringUtils.isEmpty(currentTopic)) {
            client.subscribe(currentTopic, new HashMap<>(), null);
        }
    }

    /**
     * 启动监听器
     */
    public boolean start(Context context) {
        // The application context is kept so the singleton doesn't hold on to an Activity.
        this.context = context.getApplicationContext();

        if (client == null) return false;
        if (UserManager.getInstance().getCurrentUser() == null) {
            return false;
        }

        if (StringUtils.isEmpty(currentTopic)) {
            currentTopic = ChallengeConfig.getPushTopic(this.context);
        }

        // While an earlier start is still waiting for a result, later calls return false without
        // connecting.
        if (connecting) {
            return false;
        }
        connecting = true;
        client.setListener(new MqttMessageListener() {

            @Override
            public void onConnectComplete(boolean b) {
                // Runs after every completed connection, so topics are subscribed again on each
                // new session.
                subscribeDefaultTopics();
                connecting = false;
            }

            @Override
            public void onConnectFailed(String msg) {
                connecting = false;
            }

            @Override
            public void onMessageArrived(String topic, final String payload) {
                String userTopic = "sweet_chat_client_topic_" + UserManager.getInstance().getCurrentUser().uid;
                // Messages on any other topic are ignored.
                if (topic.equals(userTopic) ||
                        topic.equals(currentTopic)) {
                    DisplayUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FireBaseMessage fireBaseMessage = JsonUtils.fromJson(payload, FireBaseMessage.class);
                            if (fireBaseMessage != null) {
                                fireBaseMessage.fromType = 1;
                                // createTime is divided by 1000, so 5000 becomes 5.
                                fireBaseMessage.createTime = fireBaseMessage.createTime / 1000;
                                try {
                                    // If decoding fails, the body stays as received.
                                    fireBaseMessage.body = URLDecoder.decode(fireBaseMessage.body, "utf-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The handler is built even when the payload didn't parse, in which
                            // case it receives null.
                            new PushMessageHandler(MqttManager.this.context, fireBaseMessage);
                        }
                    });
                    try {
                        // 消息体.
                        JSONObject jsonObject = new JSONObject(payload);
                        String msgId = jsonObject.getString("msgId");
                        if (StringUtils.isEmpty(msgId)) {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Set before connect, because MqttClient copies the keep-alive only while building its
        // options.
        client.setKeepAlive(30);

        // The prefix depends on the app variant and the suffix is the user uid, so one user has
        // one client id per variant; connect keeps an existing live connection with the same id.
        String clientId = PackageInfo.isSnapLiteApp() ? "sweetSnap-" + UserManager.getInstance().getCurrentUser().uid : "sweetChat-" + UserManager.getInstance().getCurrentUser().uid;
        // With a clean session the broker keeps no subscriptions between connections, which is why
        // subscribeDefaultTopics runs on each connectComplete.
        return client.connect(this.context, true, brokerUrl, clientId);
    }

    public static void setBrokerUrl(String brokerUrl) {
        MqttManager.brokerUrl = brokerUrl;
    }

    public void subscribe(String topic, MqttClient.ActionCallback actionListener) {
        if (client == null || UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        client.subscribe(topic, new HashMap<String, Object>(), actionListener);
    }

    public void switchTopic(String topic, MqttClient.ActionCallback actionListener) {
        if (client == null || UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // Switching to the topic that is already current does nothing.
        if (topic.equals(currentTopic)) {
            return;
        }
        // Unsubscribing an empty current topic is a no-op in MqttClient. currentTopic is updated
        // right after the request, before the broker confirms, so it changes even if the subscribe
        // later fails.
        client.unsubscribe(currentTopic);
        client.subscribe(topic, new HashMap<String, Object>(), actionListener);
        currentTopic = topic;
    }

    public void unsubscribe(String topic) {
        if (client == null || UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        client.unsubscribe(topic);
    }

    /**
     * Delegates and keeps the client object, so a later start can connect again.
     */
    public void disconnect() {
        if (client != null) client.disconnect();
    }
}

/*
 * Builds the user's push topic name from the server's push config and local profile data, and
 * keeps the device subscribed to it through both PushMessageHandler and MqttManager.
 * fetchAndSubscribe asks the server for the config and, on any failure, falls back to the copy
 * cached in ChallengeConfig. subscribeTopic and refreshTopic store the topic they subscribe to.
 * refreshTopic later compares against it so an unchanged topic is not subscribed again.
 */
package com.cydelor.challenge.push.systemPush;

import android.content.Context;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.messaging.MqttManager;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Locale;

public class PushTopicManager {

    /**
     * 订阅PUSH topic
     */
    public static void subscribeTopic(final Context context, PushConfigModel pushConfig) {
        // A null argument means using the cached config; with neither, nothing is subscribed.
        if (pushConfig == null) {
            pushConfig = ChallengeConfig.getPushConfig(context);
            if (pushConfig == null) {
                return;
            }
        }
        String topic = buildTopic(pushConfig);
        LogUtils.logDebug("FireBaseMessage","subTopic: topic = " + topic);
        // buildTopic returns an empty string when no user is logged in, and then nothing is
        // subscribed or stored.
        if (!StringUtils.isEmpty(topic)) {
            PushMessageHandler.subscribeTopic(topic, null);
            MqttManager.getInstance().subscribe(topic, null);
            ChallengeConfig.setPushTopic(context, topic);
        }
    }

    /**
     * 获取PUSH配置并订阅topic
     */
    public static void fetchAndSubscribe(final Context context) {
        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // The device locale's country, lowercased with English rules, so "US" becomes "us".
        String configLocale = context.getResources().getConfiguration().locale.getCountry();
        final String locale = configLocale.toLowerCase(Locale.ENGLISH);
        final String signUrl = UserManager.signUrl(String.format(Locale.ENGLISH, "/msgPush/%s/config",
                UserManager.getInstance().getCurrentUser().uid));
        ApiFactory.createApiService().getPushConfig(
                UserManager.getInstance().getCurrentUser().uid,
                locale,
                UserManager.getInstance().getCurrentUser().uid,
                signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<PushConfigModel>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<PushConfigModel> model) {
                        // The topic is subscribed from the fresh config before that config is
                        // cached; a success with null data does nothing, not even the fallback.
                        if (model.data != null) {
                            subscribeTopic(context, model.data);
                            ChallengeConfig.setPushConfig(context, model.data);
                        }
                    }
                    @Override
                    protected void onOtherCode(BaseResponseModel<PushConfigModel> model) {
                        // Other response codes and failures pass null, so subscribeTopic falls
                        // back to the cached config.
                        subscribeTopic(context, null);
                    }
                    @Override
                    protected void onFail(int errorCode, String errorMsg) {
                        subscribeTopic(context, null);
                    }
                });
    }

    /**
     * configModel.ageRange must be non-null, and each entry that splits into two parts must hold
     * two integers, or this throws.
     */
    public static String buildTopic(PushConfigModel configModel) {
        if (UserManager.getInstance().getCurrentUser() == null) {
            return "";
        }
        // Keeps only major and minor: "2.13.5" becomes "2.13", while a name with no dot stays as
        // it is.
        String[] versionSplits = PackageUtils.getCachedVersionName().split("\\.");
        String version = PackageUtils.getCachedVersionName();
        if (versionSplits.length > 1) {
            version = versionSplits[0] + '.' + versionSplits[1];
        }

        int age = UserManager.getInstance().getUserAge();
        // An unknown age becomes 1000, which stays as the age part unless some range covers it.
        if (age == -1) {
            age = 1000;
        }
        String ageTopic = "" + age;
        for (String ageRange : configModel.ageRange) {
            String[] ages = ageRange.split("-");
            // Ranges are half-open: with age 25, "18-25" does not match but "25-30" does. When
            // several match, the last in the list wins; with none, the bare age such as "1000" is
            // used.
            if (ages.length == 2 && age >= Integer.parseInt(ages[0]) && age < Integer.parseInt(ages[1])) {
                ageTopic = ageRange;
            }
        }

        // topic的profile字段，四种状态：
        // 0: 用户资料齐全
        // 1: 只含正面照，无昵称
        // 2: 只含昵称，无正面照
        // 3: 正面照和昵称都无
        String profile = "0";
        if (StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().userName)) {
            if (StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().firstImage)) {
                profile = "3";
            } else {
                profile = "1";
            }
        } else {
            if (StringUtils.isEmpty(UserManager.getInstance().getCurrentUser().firstImage)) {
                profile = "2";
            }
        }

        final StringBuffer topicBuffer = new StringBuffer();
        // When ChallengeNavigator.isChatEnabled() is true, the topic gets a "test_" prefix.
        if (ChallengeNavigator.isChatEnabled()) {
            topicBuffer.append("test").append("_");
        }
        // Parts are joined by underscores in a fixed order, giving for example
        // "<appType>_2.13_<areaId>_18-25_<gender>_0"; changing the order changes every topic name.
        topicBuffer.append(PackageInfo.getAppType())
                .append("_")
                .append(version) // 版本号
                .append("_")
                .append(configModel.areaId)
                .append("_")
                .append(ageTopic)
                .append("_")
                .append(UserManager.getInstance().getCurrentUser().gender);
        topicBuffer.append("_")
                .append(profile)
        ;

        return topicBuffer.toString();
    }

    /**
     * 刷新PUSH topic
     */
    public static void refreshTopic(Context context) {
        if (context == null) {
            return;
        }
        // Only the cached config is used here; without one, nothing happens.
        PushConfigModel pushConfig = ChallengeConfig.getPushConfig(context);
        if (pushConfig == null) {
            return;
        }
        String topic = buildTopic(pushConfig);
        String origTopic = ChallengeConfig.getPushTopic(context);
        // Resubscribes only when the rebuilt topic is non-empty and differs from the stored one.
        // The old topic is removed from PushMessageHandler before the new one is added there and
        // to MqttManager.
        if (!topic.equals(origTopic) && !StringUtils.isEmpty(topic)) {
            PushMessageHandler.unsubscribeTopic(origTopic);
            PushMessageHandler.subscribeTopic(topic,null);
            MqttManager.getInstance().subscribe(topic, null);
            ChallengeConfig.setPushTopic(context, topic);
        }
    }
}

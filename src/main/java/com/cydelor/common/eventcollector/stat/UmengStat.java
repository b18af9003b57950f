/*
 * StatApi implementation backed by MobclickAgent. init resolves a channel, first from the Walle
 * channel info packed into the APK and then from the UMENG_CHANNEL manifest meta-data, and starts
 * the agent with the app key from AppKeyUtils. onPause and onResume forward lifecycle calls to the
 * agent, while setup and setUserProperty do nothing.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.cydelor.common.utils.AppKeyUtils;
import com.cydelor.common.utils.MetaDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengStat implements StatApi {
    @Override
    public void setup(Context context) {

    }

    /**
     * A non-empty Walle channel wins; for example, if Walle returns "store_a", that value is used.
     * If Walle has no info or an empty channel, the manifest value is returned instead, and it may
     * be null.
     */
    public static String getChannel(Context context) {
        String channel = null;
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
        if (channelInfo != null) {
            channel = channelInfo.getChannel();
            if (!TextUtils.isEmpty(channel)) {
                Log.e("robin","walle channel="+channel);
                return channel;
            }
        }

        channel = MetaDataUtils.getMetaData(context, "UMENG_CHANNEL", null);
        Log.e("robin","manifest channel="+channel);
        return channel;
    }

    @Override
    public void logEventWithParams(Context context, String event, Map<String, String> map) {
        MobclickAgent.onEvent(context, event, map);
    }

    @Override
    public void setUserProperty(Context context, String property, String value) {

    }

    @Override
    public boolean init(Context context) {

        // Resolved on each init; a null channel is passed through to the config as is.
        String channel = getChannel(context);

        MobclickAgent.UMAnalyticsConfig config =
            new MobclickAgent.UMAnalyticsConfig(context, AppKeyUtils.getAppKey(context), channel);
        MobclickAgent.startWithConfigure(config);
        // Puts the agent in the normal scenario type and turns off device checking before any
        // event is logged.
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCheckDevice(false);
        // Always returns true; nothing here detects a missing app key or channel.
        return true;
    }

    @Override
    public void logEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void onPause(Context context) {
        // Forwards pause and resume to the agent, which uses the pair to time usage.
        MobclickAgent.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void setDebugMode(Boolean debug) {
        MobclickAgent.setDebugMode(debug);
        MobclickAgent.enableEncrypt(debug);
    }
}

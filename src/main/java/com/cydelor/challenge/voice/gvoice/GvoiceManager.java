/*
 * Wraps the GCloudVoiceEngine in a lazily created singleton and runs its one-time setup.
 * initGvoice takes an Activity, gets the engine, binds it to the application context and the
 * Activity, turns on logging, registers app info with the current user's uid, sets the server and
 * calls Init. The init flag is set only when all of these succeed. Callers should run initGvoice
 * before getVoiceEngine, which returns null until then.
 */
package com.cydelor.challenge.voice.gvoice;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.common.utils.LogUtils;

public class GvoiceManager {
    private static String appID = "YOUR_APP_ID";
    private static String appKey = "YOUR_APP_KEY";
    private static String openID = Long.toString(System.currentTimeMillis());

    private Activity mActivity;
    private Context mContext;

    private static GCloudVoiceEngine mVoiceEngine;

    /**
     * A failed run leaves this false, so the next initGvoice call repeats the whole sequence.
     */
    private boolean bEngineInit = false;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GvoiceManager gvoiceManager;

    private GvoiceManager() {
        bEngineInit = false;
    }

    /**
     * The inner check stops two threads that both saw null from each creating an instance.
     */
    public static GvoiceManager getInstance() {
        if (gvoiceManager == null) {
            synchronized (GvoiceManager.class) {
                if (gvoiceManager == null) {
                    gvoiceManager = new GvoiceManager();
                }
            }
        }
        return gvoiceManager;
    }

    public GCloudVoiceEngine getVoiceEngine() {
        return mVoiceEngine;
    }

    /**
     * Returns 0 when already initialised or on success, -1 for a null Activity, 4106 when no
     * engine is obtained, else the first nonzero code from SetAppInfo or Init.
     */
    public int initGvoice(Activity act) {
        int ret = 0;

        // The do/while(false) lets each failure break to the single return, with ret holding that
        // step's code.
        do {
            // 已经初始化过，直接返回0
            if (bEngineInit) {
                break;
            }

            if (act == null) {
                GvoiceUtils.logI("Activity 不能为空!");
                ret = -1;
                break;
            }

            mActivity = act;
            mContext = act.getApplicationContext();

            // 获取GCloudVoiceEngine的单例
            mVoiceEngine = GCloudVoiceEngine.getInstance();
            if (mVoiceEngine == null) {
                GvoiceUtils.logI("GCloudVoiceEngine 获取失败");
                ret = 4106;
                break;
            } else {
                GvoiceUtils.logI("GCloudVoiceEngine 获取成功");
            }

            // 初始化，这个调用必须在其他接口调用前调用
            // 并且需传入当前会处理回调的线程，建议用主线程，也就是Activity所在线程
            int retInit = mVoiceEngine.init(mContext, mActivity);
            LogUtils.logDebugObject("retInit", retInit);
            // 开启日志
            mVoiceEngine.EnableLog(true);

            // 设置游戏的相关信息
            ret = mVoiceEngine.SetAppInfo(appID, appKey, UserManager.getInstance().getCurrentUser().uid);
            if (ret != 0) {
                GvoiceUtils.logI("SetAppInfo 遇到错误，Error code: " + ret);
                break;
            } else {
                GvoiceUtils.logI("SetAppInfo 成功");
            }

            // 使用udp服务器
            mVoiceEngine.SetServerInfo("udp://br.voice.gcloudcs.com:8700");

            // 设置相关信息后，初始化GCloudVoice的实现
            // Init的调用结束后才会调用其他的接口函数，否则会返回错误码
            ret = mVoiceEngine.Init();
            if (ret != 0) {
                GvoiceUtils.logI("GCloudVoiceEngine 初始化遇到错误，Error code: " + ret);
                break;
            } else {
                GvoiceUtils.logI("GCloudVoiceEngine 初始化成功");
            }

            // 到此语音引擎初始化完成

            bEngineInit = true;

        } while (false);

        return ret;
    }

    public boolean isEngineInit() {
        return bEngineInit;
    }

}

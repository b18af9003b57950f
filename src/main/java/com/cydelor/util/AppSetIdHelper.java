/*
 * Fetches the app set ID from Google Play services asynchronously, keeps it in a single shared
 * instance, and passes it as the user ID to Firebase Analytics, Crashlytics and the subscription
 * client. fetchAppSetId has to be called before getAppSetId can return anything but null, because
 * the value is only written by the task's success listener.
 */
package com.cydelor.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.justshot.subscribe.SubscribeClient;

public class AppSetIdHelper {

    private static final String TAG = "d";

    /**
     * Written only from the success listener and read by getAppSetId, so it stays null until a
     * fetch succeeds.
     */
    private String appSetId;

    /**
     * Does nothing when the context is null or the ID is null or empty. The Firebase calls share
     * one try block, so an exception there is logged and the subscription client still receives
     * the ID.
     */
    private void reportUserId(Context context, String userId) {
        if (context != null && !TextUtils.isEmpty(userId)) {
            try {
                FirebaseAnalytics.getInstance(context.getApplicationContext()).setUserId(userId);
                FirebaseCrashlytics.getInstance().setUserId(userId);
            } catch (Exception e) {
                LogUtil.logException(TAG, e);
            }
            SubscribeClient.getInstance().setFirebaseId2(userId);
        }
    }

    private AppSetIdHelper() {
    }

    public static AppSetIdHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void onAppSetIdSuccess(Context context, AppSetIdInfo appSetIdInfo) {
        // A null result leaves the stored ID unchanged and reports nothing.
        if (appSetIdInfo == null) {
            return;
        }
        appSetId = appSetIdInfo.getId();
        LogUtil.debug(TAG, "app set id get Success, AppSetId = " + appSetId);
        reportUserId(context, appSetId);
    }

    private static void onAppSetIdFailure(Exception e) {
        LogUtil.error(TAG, "app set id get Fail, Exception = " + e);
    }

    public String getAppSetId() {
        return appSetId;
    }

    /**
     * Returns at once and only starts the request. Storing and reporting happen later in the
     * listeners. The context must be non-null because getApplicationContext is called on it.
     */
    public void fetchAppSetId(Context context) {
        AppSetIdClient client = AppSet.getClient(context.getApplicationContext());
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener(appSetIdInfo -> onAppSetIdSuccess(context, appSetIdInfo)).addOnFailureListener(e -> onAppSetIdFailure(e));
    }

    /**
     * 静态内部类，单例
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance first touches the holder class, which gives lazy, thread-safe
         * initialization through class loading.
         */
        private static final AppSetIdHelper INSTANCE = new AppSetIdHelper();
    }
}

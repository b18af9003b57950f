/*
 * Snapshots the device and app into one model: from builds a new ClientInfo on each call, reading
 * package and version data through AppInfoUtils and the rest from Build and the default locale.
 */
package com.cydelor.common.eventcollector.auto.model;

import android.content.Context;
import android.os.Build;

import com.cydelor.common.utils.AppInfoUtils;

import java.util.Locale;

/**
 * The device and app that an uploaded batch of events came from.
 */
public class ClientInfo extends BaseModel {
    public String uid;
    public String deviceId;
    public String packageName;
    public String appVersion;
    public int appVersionCode;
    public String osVersion;
    public String model;
    public String language;

    public static ClientInfo from(Context context, String uid) {
        ClientInfo info = new ClientInfo();
        info.uid = uid;
        info.deviceId = AppInfoUtils.getDeviceId(context);
        info.packageName = context.getPackageName();
        info.appVersion = AppInfoUtils.getVersionName(context);
        info.appVersionCode = AppInfoUtils.getVersionCode(context);
        // The user-visible release string, not the API level.
        info.osVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        // Locale's toString form, such as en_US.
        info.language = Locale.getDefault().toString();
        return info;
    }
}

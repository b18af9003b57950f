/*
 * Asks the system to kill background processes of other apps, sparing the calling package. On
 * Android M and later it walks running services and kills each service's package; before M it
 * walks running app processes and kills every package of each process not named after the caller.
 * SecurityException and NullPointerException from a kill are printed and the loop goes on. If the
 * caller's package name is empty nothing is killed.
 */
package com.cydelor.plugin.clean.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class ProcessKiller {

    public void killBackgroundApps(Context context) {
        String selfPackageName = context.getPackageName();
        // On M and later only the service path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            killOtherPackageServices(context, selfPackageName);
            return;
        }

        ActivityManager activityManger = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManger == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> info = activityManger
                .getRunningAppProcesses();
        if (info == null) {
            return;
        }

        for (int i = 0; i < info.size(); i++) {
            ActivityManager.RunningAppProcessInfo apinfo = info.get(i);
            // The process name is compared with the caller's package name.
            if (!TextUtils.isEmpty(selfPackageName)
                    && !apinfo.processName.equals(selfPackageName)) {
                String[] pkgList = apinfo.pkgList;
                for (int j = 0; j < pkgList.length; j++) {
                    try {
                        activityManger.killBackgroundProcesses(pkgList[j]);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void killOtherPackageServices(Context context, String selfPackageName) {
        boolean shouldKillAllAppsExceptCurrent = !TextUtils.isEmpty(selfPackageName);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        // Integer.MAX_VALUE asks for all running services.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningService : runningServices) {
            String pkg = runningService.service.getPackageName();
            // A package with several services is passed to killBackgroundProcesses once per
            // service.
            if (shouldKillAllAppsExceptCurrent
                    && !TextUtils.isEmpty(pkg)
                    && !selfPackageName.equals(pkg)) {
                try {
                    activityManager.killBackgroundProcesses(pkg);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class InstanceHolder {
        private static final ProcessKiller instance = new ProcessKiller();
    }

    public static ProcessKiller getInstance() {
        return InstanceHolder.instance;
    }
}

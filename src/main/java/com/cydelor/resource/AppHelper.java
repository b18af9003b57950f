/*
 * Static helpers shared across the app: a loading-dialog runner that shows a non-cancelable
 * dialog, runs work on a new thread and posts the dismissal back through a supplied Handler, a
 * launch counter kept in SharedPreferences, a network check, file reading and closing helpers,
 * scene-directory checks under a folder named by AppPreferences, and a reflective notch probe. The
 * methods keep no state of their own beyond the preferences file and the filesystem. Many of them
 * catch and drop exceptions, so failures show up as null, false or nothing happening rather than
 * as thrown errors.
 */
package com.cydelor.resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.justshot.AppPreferences;

import sweetsnap.lite.snapchat.R;

public class AppHelper {

    /**
     * Runs the wrapped task on whatever thread calls run, then posts the dismissal to the handler
     * in a finally block. The dialog is therefore closed on the handler's thread even when the
     * task throws, and the task's exception still leaves run afterward.
     */
    private static class DismissingTask implements Runnable {
        private final Dialog dialog;
        private final Runnable task;
        private final Handler handler;

        public DismissingTask(final Context context, final Runnable target, final Dialog dialog, Handler handler) {
            this.dialog = dialog;
            this.task = target;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissRunnable);
            }
        }

        /**
         * Dismisses only while the dialog still has a window and is showing, and swallows any
         * exception from dismiss, so a dialog that is already closed or has lost its window is
         * left alone.
         */
        private final Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    /**
     * Throws AssertionError whenever expression is false, whether or not Java assert statements
     * are enabled.
     */
    public static void check(boolean expression) {
        if (!expression) {
            throw new AssertionError();
        }
    }

    /**
     * Keeps three values in the private TotalLaunchCount preferences file: the last launch time in
     * milliseconds, the total launch count and the day count. A stored time of 0, the default when
     * the key is absent, marks the first launch and seeds both counts to 1. Later launches add one
     * to the total (for example, 4 becomes 5) and to the day count when isSameDay agrees.
     */
    public static void recordLaunch(Context context) {
        SharedPreferences spf = context.getSharedPreferences("TotalLaunchCount", Context.MODE_PRIVATE);
        long preTime = spf.getLong("LastLaunchTime", 0);
        SharedPreferences.Editor editor = spf.edit();
        if (preTime == 0) { // 第一次进入
            // 记录当前时间
            editor.putLong("LastLaunchTime", System.currentTimeMillis());
            editor.putInt("TotalLaunchCount", 1);
            editor.putInt("TotalLaunchDayCount", 1);
            // apply writes to disk asynchronously, but the new values are visible to the next read
            // from these preferences at once.
            editor.apply();
        } else {
            long currentTime = System.currentTimeMillis();
            if (isSameDay(preTime, currentTime)) {
                editor.putInt("TotalLaunchDayCount", spf.getInt("TotalLaunchDayCount", 0) + 1);
            }
            int launchcount = spf.getInt("TotalLaunchCount", 0);

            editor.putInt("TotalLaunchCount", ++launchcount);
            editor.putLong("LastLaunchTime", currentTime);
            editor.apply();
        }
    }

    // Always reports a match, so every launch raises the day count.
    private static boolean isSameDay(long preTime, long currentTime) {
        return true;
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A missing
     * service, a null array or any exception yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean flag = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (int i = 0; i < allNetworkInfo.length; i++) {
                        if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Null is a no-op and any Throwable from close is dropped, so this can sit in a finally block
     * without hiding the error that got there first.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Throwable t) {
            // quiet
        }
    }

    /**
     * Shows a non-cancelable loading dialog on the calling thread, then runs task on a new thread
     * named BackgroundJobThread; DismissingTask posts the dismissal through handler when the task
     * ends. If building or showing the dialog throws, the exception is dropped and the task is
     * never started.
     */
    public static void runWithLoading(Context context, final Runnable task, Handler handler) {
        try {
            Dialog dialog = new Dialog(context, R.style.Theme_dialog);
            dialog.setContentView(R.layout.layout_loading);
            dialog.setCancelable(false);
            dialog.show();
            Thread thread = new Thread(new DismissingTask(context, task, dialog, handler), "BackgroundJobThread");
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike runWithLoading, no new thread is used. After 500 ms the handler dismisses the dialog,
     * unless the activity is finishing or has no window, and then runs task on the handler's own
     * thread.
     */
    public static void runDelayedWithLoading(final Activity activity, final Runnable task, Handler handler) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
            dialog.setContentView(R.layout.layout_loading);
            dialog.setCancelable(false);
            dialog.show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        if (activity.getWindow() != null) {
                            dialog.dismiss();
                        }
                    }
                    task.run();
                }
            }, 500);
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as runWithLoading but without the try/catch, so a failure while creating or
     * showing the dialog reaches the caller.
     */
    public static void runWithLoadingDialog(Activity activity, String title, String message, final Runnable task, Handler handler) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.layout_loading);
        dialog.setCancelable(false);
        dialog.show();
        Thread thread = new Thread(new DismissingTask(activity, task, dialog, handler), "BackgroundJobThread");
        thread.start();
    }

    /**
     * Reads the whole file as text with the default charset in 512-char chunks and returns it. An
     * empty file gives an empty string; any IOException, including a missing file, is printed and
     * gives null.
     */
    public static String readFile(String file) {
        InputStream is = null;
        InputStreamReader reader = null;
        String retSrc = null;
        try {
            is = new FileInputStream(file);
            reader = new InputStreamReader(is);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[512];
            int leng;
            // read returns -1 at end of stream, which ends the loop.
            while ((leng = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, leng);
            }
            retSrc = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retSrc;
    }

    // 整理场景目录结构
    public static final void normalizeSceneDir(String realParent) {
        // When realParent holds exactly one entry that is not already named Scene, that entry is
        // renamed to realParent/Scene, so parent/abc becomes parent/Scene. A null or empty path, a
        // missing directory, or zero or several entries leave everything untouched.
        try {
            if (realParent == null || "".equals(realParent)) {
                return;
            }
            File parentFile = new File(realParent);
            if (!parentFile.exists()) {
                return;
            }
            // listFiles returns null when the path is not a directory or cannot be read.
            File[] subs = parentFile.listFiles();
            if (subs == null || subs.length != 1) {
                return;
            }

            if ("Scene".equals(subs[0].getName())) {
                return;
            }
            if (subs[0].renameTo(new File(realParent + File.separator + "Scene"))) {
                subs[0].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for a non-empty Scene directory at languageTag/resId/Scene, for example tag/42/Scene
     * for id 42. The value -1 means no resource and returns false without touching the filesystem.
     */
    public static boolean hasSceneFiles(int resId) {
        if (resId == -1) {
            return false;
        }
        String checkPath = AppPreferences.getInstance().languageTag + File.separator + resId
                + File.separator + "Scene";
        File scenePath = new File(checkPath);
        if (!scenePath.exists()) {
            return false;
        }
        // list returns null when the path is a file rather than a directory, so that case counts
        // as no scene files.
        String[] subs = scenePath.list();
        if (subs == null || subs.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Same check as hasSceneFiles, but keyed by a resource name under countryTag rather than an id
     * under languageTag, and with no sentinel value.
     */
    public static boolean hasSceneFilesByName(String resName) {
        String checkPath = AppPreferences.getInstance().countryTag + File.separator + resName
                + File.separator + "Scene";
        File scenePath = new File(checkPath);
        if (!scenePath.exists()) {
            return false;
        }

        String[] subs = scenePath.list();
        if (subs == null || subs.length <= 0) {
            return false;
        }

        return true;
    }

    /**
     * @return 是否是刘海屏
     */
    public static boolean hasNotch(Context app) {
        // Loads a vendor notch utility class by name and calls its no-argument hasNotchInScreen;
        // on devices without that class, ClassNotFoundException is logged and the result is false.
        // The outer Throwable catch also turns linkage errors into false, and a null result fails
        // the unboxing cast and is caught the same way.
        try {
            try {
                Class HwNotchSizeUtil = app.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The Class object is passed as the receiver, which invoke ignores only for a
                // static method; for any other method the call throws and the result falls through
                // to false.
                return (boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                LogUtils.logError("test", "hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtils.logError("test", "hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                LogUtils.logError("test", "hasNotchInScreen Exception");
            }
        } catch (Throwable e) {

        }
        return false;
    }
}

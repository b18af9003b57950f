/*
 * Resolves the name of the current process by trying three lookups in a fixed order and caches the
 * first non-empty result in the companion. The order is: `Application.getProcessName` on API 28
 * and up, then reflection on `ActivityThread.currentProcessName`, then a match of this process's
 * pid against the running processes reported by `ActivityManager`. `getCurrentProcessName` is the
 * entry point that reads and writes the cache. The three lookup methods can also be called
 * directly, but they never touch the cache.
 */
package com.cydelor.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils

class ProcessNameUtils {

    companion object Resolver {
        /**
         * Shared by every caller in the process and null until a lookup runs. An empty value
         * counts as missing, so a failed chain is tried again on the next call.
         */
        private var processName: String? = null

        /**
         * 获得当前进程名字
         */
        fun getCurrentProcessName(context: Context?): String? {
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
            // Each step overwrites the cache, so when all three fail the cache keeps the last
            // step's null and nothing is remembered.
            processName = getProcessNameFromApplication()
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
            processName = getProcessNameByReflection()
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
            // The context is used only by this last step, so with a null context a failure of the
            // first two steps returns null.
            processName = getProcessNameByActivityManager(context)
            return processName
        }



        fun getProcessNameByActivityManager(context: Context?): String? {
            if (context == null) {
                return null
            }
            val pid = Process.myPid()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // `runningAppProcesses` may be null; the loop returns the first entry whose pid equals
            // this process's pid, otherwise null.
            val runningTaskInfos = am.runningAppProcesses
            if (runningTaskInfos != null) {
                for (appProcess in runningTaskInfos) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName
                    }
                }
            }
            return null
        }

        /**
         * 通过反射获取进程名称
         */
        fun getProcessNameByReflection(): String? {
            // This local shadows the companion cache, so this method never updates it; only
            // `getCurrentProcessName` stores the result.
            var processName: String? = null
            try {
                val loader = Application::class.java.classLoader
                val activityThreadClass =
                    Class.forName("android.app.ActivityThread", false, loader)
                val methodCurrentProcessName =
                    activityThreadClass.getDeclaredMethod("currentProcessName")
                methodCurrentProcessName.isAccessible = true
                // The receiver is null because `currentProcessName` is static; a result that is
                // not a String leaves the name null.
                val result = methodCurrentProcessName.invoke(null)
                if (result is String) {
                    processName = result
                }
            } catch (e: Throwable) {
                // Any Throwable, such as a missing class or method, is printed and turned into a
                // null result.
                e.printStackTrace()
            }
            return processName
        }

        /**
         * 通过 Application 的新 API 直接获取进程名
         */
        fun getProcessNameFromApplication(): String? {
            // Below API 28 this returns null without calling the platform method.
            return if (Build.VERSION.SDK_INT >= 28) {
                Application.getProcessName()
            } else null
        }
    }

}

package com.cydelor.plutussdk.manager

import android.app.Activity

/**
 * Hears the app's lifecycle as the ads see it. The tracker reports onForeground and onBackground;
 * these pass on to onForegroundChanged and onCleanup, so a listener overrides either form.
 */
interface AdLifecycleListener {
    fun onActivityCreated(activity: Activity) {}

    /** The app came to the foreground; isFirstStart is true for the launch itself. */
    fun onForeground(isFirstStart: Boolean) = onForegroundChanged(isFirstStart)

    fun onForegroundChanged(isFirstStart: Boolean) {}

    /** The app went to the background: what the ads hold may be let go. */
    fun onBackground() = onCleanup()

    fun onCleanup() {}
}

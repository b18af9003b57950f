/*
 * Keeps one AIGCClient for the process and rebuilds it only when the configured host changes.
 */
package com.calnonex.component.staticedit.maneger

import android.content.Context
import com.calnonex.component.base.ComponentConstants
import com.cydelor.ai.aigc.AIGCClient
import com.cydelor.ai.aigc.AIGCTask

/** Holds the one face-driven client, built on the host the app sets. */
object TencentFaceDrivenManager {
    lateinit var client: AIGCClient
        private set
    private var host: String? = null
    private val tasks = LinkedHashSet<AIGCTask>()

    @Synchronized
    fun initialize(context: Context) {
        val current = ComponentConstants.tencentFaceDriverHost
        // A client already built for the same host is reused; a changed host replaces the client.
        if (::client.isInitialized && host == current) return
        host = current
        client = AIGCClient.Builder(context, current).build()
    }

    @Synchronized
    fun cacheTask(task: AIGCTask?) {
        task ?: return
        // A LinkedHashSet keeps tasks in the order they were added and ignores a task that is
        // already in it.
        tasks.add(task)
    }
}

/*
 * Wraps a named CoroutineScope on a given dispatcher with a SupervisorJob, so one failing child
 * does not cancel the scope or its siblings. async and launch run on that dispatcher, and
 * launchOnMain runs on Dispatchers.Main.
 */
package com.cydelor.plutussdk.concurrence

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class AdScope(name: String, dispatcher: CoroutineDispatcher) {
    private val scope = CoroutineScope(dispatcher + SupervisorJob() + CoroutineName(name))

    fun <T> async(block: suspend CoroutineScope.() -> T): Deferred<T> {
        return scope.async(block =  block)
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(block = block)
    }

    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job {
        // Replaces only the dispatcher; the job stays a child of the scope's SupervisorJob.
        return scope.launch(Dispatchers.Main, block = block)
    }
}

/*
 * Declares the listener an AI task reports to: creation, start, events, status, wait time, URL
 * changes, progress, result, finish, errors and failures. Every method except onProgress has a
 * default body, so implementors must supply at least that one.
 */
package com.cydelor.ai.common

import com.cydelor.ai.base.AiTaskBase

interface AiTaskCallback {
    fun onTaskCreated(aiFaceTask: AiTaskBase) {}

    fun onError(code: Int, message: String?) {}

    fun onStart() {

    }

    fun onEvent(key: String, value: String? = null) {

    }

    fun onStatus(status: String?) {}

    fun onWaitTime(waitTime: Long) {}

    /**
     * The default returns null rather than the list it was given.
     */
    fun filterUrls(urls: List<String>?): List<String>? {
        return null
    }

    fun onUrlsUpdated(addUrls: List<String>?, removeUrls: List<String>?) {

    }

    fun onResultUrls(
        addUrls: List<String>?,
        updateUrls: List<String>?,
        removeUrls: List<String>?
    ) {

    }

    fun onResult(url: String?) {}

    fun onProgress(progress: Float)

    fun onFinish() {}

    fun onFailed(reason: String?) {

    }
}

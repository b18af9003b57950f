/*
 * Holds process-wide template download state: a pending flag, a status code and an optional
 * one-shot Boolean callback. retryDownload marks a download pending and starts ResourceDownloader.
 * setPending then delivers the new pending value to the callback, once per request.
 */
package com.cydelor.justshot.templateedit.camera

import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.templateedit.bean.CloudBean

object TemplateDownloadState {

    private var pending = false
    private var status = 1

    private var callback: PathCallback<Boolean>? = null
    private var callbackRequested = false

    /**
     * True only when status is not 1 and no download is running.
     */
    fun needsDownload() = status != 1 && !pending

    fun getPending() = pending

    fun retryDownload() {
        LogUtil.log("SpTemplate", "retry $pending")
        // While a download is running, only arm the callback so it fires on the next setPending,
        // without starting a second download.
        if (pending) {
            callbackRequested = true
            return
        }
        // setPending(true) runs before callbackRequested is set, so the start itself does not fire
        // the callback; the next change does.
        setPending(true)
        callbackRequested = true
        LogUtil.log("SpTemplate", "to download resource!")
        ResourceDownloader.startDownload()
    }

    fun setCallback(cb: PathCallback<Boolean>?) {
        // Clearing the callback also cancels any outstanding request for it.
        if (cb == null) {
            callbackRequested = false
        }
        callback = cb
    }

    fun setPending(value: Boolean) {
        LogUtil.log("TAG", "Download pending! $value, callback $callbackRequested")
        pending = value
        if (callbackRequested) {
            callbackRequested = false
            callback?.onResult(value)
        }
    }

    fun setStatus(value: Int) {
        status = value
    }

    fun updateCloudBean(bean: CloudBean) {

    }
}

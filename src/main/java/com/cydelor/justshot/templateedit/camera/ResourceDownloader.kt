package com.cydelor.justshot.templateedit.camera

import com.cydelor.justshot.MainApplication
import com.cydelor.justshot.template.http.StNetWorkEntity
import com.cydelor.justshot.template.http.interfaces.DownloadListener
import com.cydelor.justshot.template.http.model.DownLoadType
import com.cydelor.justshot.template.util.TemplateFileUtils
import com.cydelor.justshot.templateedit.manager.TemplateEditManager
import com.cydelor.network.UrlUtils
import com.cydelor.util.ThreadUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads the package of the template being edited and reports the outcome to
 * TemplateDownloadState on the main thread, in the status that TemplateEditCameraActivity reads:
 * 1 while the template can't be used, 0 once its package is there. downloadStates holds each
 * resource id's state: 2 downloading, 3 done, 4 failed.
 */
object ResourceDownloader {
    private val downloadStates = ConcurrentHashMap<String, Int>()

    /**
     * Set by the camera's CloudStyleHelper while its template's package is missing: run once the
     * package is there, it sets the template up and ends the wait itself.
     */
    @JvmStatic
    var waiting: Runnable? = null

    @JvmStatic
    fun getDownloadStates(): MutableMap<String, Int> = downloadStates

    @JvmStatic
    fun startDownload() {
        val item = TemplateEditManager.getInstance().template
        val context = MainApplication.getInstance()
        if (item == null || item.packageUrl.isNullOrEmpty() || context == null) {
            finish(false)
            return
        }
        val key = item.resId.toString()
        val target = TemplateFileUtils.getTemplateDirectory(context) + File.separator + item.templateKey
        if (TemplateConfigStore.isSavedValue(key, item.packageUrl) && File(target).exists()) {
            downloadStates[key] = 3
            finish(true)
            return
        }
        downloadStates[key] = 2
        val listener = TemplateDownloadListener(key, item)
        StNetWorkEntity.INSTANCE.download(key, UrlUtils.getFullUrl(context, item.packageUrl), target,
            item.packageSize.toInt(), DownLoadType._7Z, object : DownloadListener by listener {
                override fun onFinish(path: String?) {
                    listener.onFinish(path)
                    finish(true)
                }

                override fun onFailure(error: String?) {
                    listener.onFailure(error)
                    finish(false)
                }
            })
    }

    /** Posted, so the camera's callback runs on the main thread and after its loading dialog is shown. */
    private fun finish(ready: Boolean) = ThreadUtils.post {
        TemplateDownloadState.setStatus(if (ready) 0 else 1)
        val template = waiting
        if (ready && template != null) template.run() else TemplateDownloadState.setPending(false)
    }
}

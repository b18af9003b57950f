package com.cydelor.justshot.templateedit.camera

import com.cydelor.justshot.MainApplication
import com.cydelor.justshot.template.http.StNetWorkEntity
import com.cydelor.justshot.template.http.interfaces.DownloadListener
import com.cydelor.justshot.template.http.model.DownLoadType
import com.cydelor.justshot.template.util.TemplateFileUtils
import com.cydelor.justshot.templateedit.manager.TemplateEditManager
import com.cydelor.network.UrlUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads the package of the template being edited and reports the outcome to
 * TemplateDownloadState (status 1 once the package is there). downloadStates holds each resource
 * id's state: 2 downloading, 3 done, 4 failed.
 */
object ResourceDownloader {
    private val downloadStates = ConcurrentHashMap<String, Int>()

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

    private fun finish(ready: Boolean) {
        TemplateDownloadState.setStatus(if (ready) 1 else 0)
        TemplateDownloadState.setPending(false)
    }
}

/*
 * Download listener for one template resource that records the outcome in ResourceDownloader's
 * state map and broadcasts it on the EventBus. The start, progress and message callbacks do
 * nothing; only failure and finish change state.
 */
package com.cydelor.justshot.templateedit.camera

import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.justshot.template.http.interfaces.DownloadListener
import org.greenrobot.eventbus.EventBus

class TemplateDownloadListener internal constructor(
    private val resourceId: String,
    private val templateItem: TemplateItem
) : DownloadListener {

    override fun onStart() {
    }

    override fun onProgress(progress: Int) {
    }

    override fun onFailure(error: String?) {
        // The state is written before the event is posted, so subscribers that read the map see
        // the new value.
        ResourceDownloader.getDownloadStates().put(resourceId, 4)
        EventBus.getDefault().post(MvDownloadResourceEvent(resourceId, 4))
    }

    override fun onMessage(message: String?) {
    }

    override fun onFinish(result: String?) {
        ResourceDownloader.getDownloadStates().put(resourceId, 3)
        // Stores the template's package URL under its resId before announcing completion.
        TemplateConfigStore.saveTemplateValue(
            templateItem.resId.toString(),
            templateItem.packageUrl
        )
        EventBus.getDefault().post(MvDownloadResourceEvent(resourceId, 3))
    }
}

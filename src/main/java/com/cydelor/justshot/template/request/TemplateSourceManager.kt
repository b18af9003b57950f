/*
 * Loads template groups through TemplateRequestManager and downloads their resources, keeping each
 * resource's download state in ResourceStateManager. Both list loaders issue the same request and
 * differ only in which groups they keep and which group fields they copy onto items.
 * downloadResources runs one task per resource on its own thread pool and blocks the caller until
 * every task has returned. It reports the combined states when the last per-resource callback
 * fires. requestRemoteResource looks up a download address when none is given, and
 * downloadResource then either reports the local copy or starts a download, based on a stored URL
 * hash and state.
 */
package com.cydelor.justshot.template.request

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.template.bean.TemplateGroup
import com.cydelor.justshot.template.bean.TemplateResponse
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.res.component.ResPathConfig
import com.calnonex.res.component.ResourceStateManager
import com.calnonex.res.component.md5
import java.util.Collections
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/**
 * 素材包加载接口
 */
class TemplateSourceManager private constructor() {

    companion object Companion {

        /**
         * Taken from the holder object when the companion initializes, so every getInstance call
         * returns this same manager.
         */
        private val instance: TemplateSourceManager = InstanceHolder.get()

        fun getInstance(): TemplateSourceManager {
            return instance
        }
    }

    /**
     * Keeps every group with a non-empty resource list and stamps its items with the group's name,
     * show name and id. Groups with a null or empty list are dropped.
     */
    fun loadHomeTemplateList(
        context: Context,
        failBlock: ((String) -> Unit)?,
        successBlock: ((List<TemplateGroup>) -> Unit)?,
    ) {
        TemplateRequestManager.getInstance().requestTemplates(context.applicationContext, {
            failBlock?.invoke(it)
        }, { response ->
            if (successBlock != null) {
                // The result list is built only when a success handler exists, and a failure goes
                // only to failBlock.
                val templateGroups = mutableListOf<TemplateGroup>()

                response.data?.groupList?.forEach { group ->
                    if (!group.resourceList.isNullOrEmpty()) {
                        // sortedWith returns a new list holding the same item objects, so the
                        // items are stamped while the group's own resourceList keeps its original
                        // order.
                        group.resourceList?.sortedWith(HomeTemplateItemComparator())?.forEach {
                            it.groupName = group.groupName
                            it.groupShowName = group.showName
                            it.groupId = group.groupId
                        }
                        templateGroups.add(group)
                    }
                }

                successBlock.invoke(templateGroups)
            }
        })
    }

    /**
     * Same request as loadHomeTemplateList, but the groups are narrowed by filterTemplateGroups
     * before being handed over.
     */
    fun loadTemplateList(
        context: Context,
        failBlock: ((String) -> Unit)?,
        successBlock: ((List<TemplateGroup>) -> Unit)?,
    ) {
        TemplateRequestManager.getInstance().requestTemplates(context.applicationContext, {
            failBlock?.invoke(it)
        }, { response ->
            successBlock?.invoke(filterTemplateGroups(response))
        })
    }

    /**
     * 下载资源
     */
    fun downloadResources(context: Context,
                          url: String,
                          resourceMap: Map<String, Pair<Int, String>>,
                          callback: IMultiDownloadCallback?) {
        // Synchronized because per-resource callbacks may append from different threads at the
        // same time.
        val resourceStates = Collections.synchronizedList(mutableListOf<ResourceState>())
        // Counts the resources still outstanding, and whichever callback brings it to zero sends
        // the final onFinish. With 3 entries, the third callback to arrive, in any order, reports
        // all three states.
        val waitCount = AtomicInteger(resourceMap.size)
        // An empty map reports onFinish(null) at once, and the loop below then submits nothing.
        if (waitCount.get() == 0) {
            callback?.onFinish(null)
        }

        // A fresh pool for each call, shut down in finally, which lets tasks that are already
        // running finish.
        val executorService = Executors.newCachedThreadPool()
        try {
            val completionService = ExecutorCompletionService<String>(executorService)
            val taskList = ArrayList<Future<String>>()
            for (resource in resourceMap) {
                val resName = resource.key
                // Each task yields the resource name and completes when requestRemoteResource
                // returns, which need not be when its download callback fires.
                val task = completionService.submit {
                    requestRemoteResource(context, url, resName, resource.value.first,
                        resource.value.second, object : IDownloadCallback {
                            override fun onFail(errcode: ResourceDownloadState, errMsg: String?) {
                                // Prefers the stored state for resName, and otherwise builds one
                                // from the map entry with the failure code, using an empty path
                                // when the entry's URL is empty.
                                var state = ResourceStateManager.getInstance().getResourceState(context, resName)
                                if (state == null) {
                                    val resPath =
                                        if (TextUtils.isEmpty(resource.value.second)) ""
                                        else resource.value.second
                                    state = ResourceState(resName, resource.value.first, resPath!!, errcode)
                                }
                                resourceStates.add(state)
                                if (waitCount.decrementAndGet() == 0) {
                                    callback?.onFinish(resourceStates)
                                }
                            }

                            override fun onFinish(path: String?) {
                                // Every path that reaches onFinish goes through downloadResource,
                                // which saves a state for resName first, so the assertion expects
                                // that state to still be stored.
                                val state = ResourceStateManager.getInstance().getResourceState(context, resName)
                                resourceStates.add(state!!)
                                if (waitCount.decrementAndGet() == 0) {
                                    callback?.onFinish(resourceStates)
                                }
                            }

                            override fun onProgress(progress: Int) {
                                callback?.onProgress(resName, progress)
                            }

                            override fun onStart() {
                            }
                        })
                    resource.key
                }
                taskList.add(task)
            }

            // Waits for as many completions as tasks were submitted. Only the count matters, since
            // the returned futures are not read.
            for (i in taskList.indices) {
                completionService.take()
            }
        } catch (e: Exception) {
            // Errors while submitting or waiting are printed only and are not reported through the
            // callback.
            e.printStackTrace()
        } finally {
            executorService.shutdown()
        }
    }

    /**
     * 下载资源
     */
    fun requestRemoteResource(
        context: Context,
        url: String,
        resName: String,
        resType: Int,
        downloadUrl: String?,
        callback: IDownloadCallback?,
    ) {
        // An empty name is recorded as PARAMS_ERROR under an empty key and fails immediately.
        if (TextUtils.isEmpty(resName)) {
            ResourceStateManager.getInstance().updateDownloadState(context, "", ResourceDownloadState.PARAMS_ERROR)
            callback?.onFail(ResourceDownloadState.PARAMS_ERROR, "resName parse error")
            return
        }

        // With no direct download URL, the address is first fetched from the request manager using
        // url, resType and resName. With one, it goes straight to downloadResource.
        if (TextUtils.isEmpty(downloadUrl)) {
            TemplateRequestManager.getInstance().downloadResource(context, url, resType, resName, onError = {
                LogUtil.info("TemplateSourceManager", "downloadRes fail:$it")
                ResourceStateManager.getInstance().updateDownloadState(context, resName, ResourceDownloadState.NETWORK_ERROR)
                callback?.onFail(ResourceDownloadState.NETWORK_ERROR, "network error")
            }, successBlock = {
                if (TextUtils.isEmpty(it)) {
                    // An empty address returned by the server is reported as a missing resource,
                    // and unlike the error branch it stores no state.
                    callback?.onFail(ResourceDownloadState.RESOURCE_NOT_EXIST, "network error")
                } else {
                    LogUtil.info("TemplateSourceManager", "downloadRes success:$it")
                    downloadResource(
                        it!!,
                        context,
                        resName,
                        resType,
                        callback,
                    )
                }
            })
        } else {
            downloadResource(downloadUrl!!, context, resName, resType, callback)
        }
    }

    /**
     * Keeps groups whose list is non-empty, whose first item has category 80 and whose id is
     * neither 2118 nor 2092. For example, a group with id 2092 is dropped even when its first item
     * has category 80. Only groupName is copied onto the items.
     */
    private fun filterTemplateGroups(response: TemplateResponse): MutableList<TemplateGroup> {
        val templateGroups = mutableListOf<TemplateGroup>()

        response.data?.groupList?.forEach { group ->
            if (!group.resourceList.isNullOrEmpty() && group.resourceList?.get(0)
                    ?.category?.equals(80) == true && group.groupId != 2118 && group.groupId != 2092
            ) {
                // Sorting makes a new list, so the group's stored resourceList keeps its order and
                // only the stamping follows priority.
                group.resourceList?.sortedWith(TemplateItemComparator())?.forEach {
                    it.groupName = group.groupName
                }

                templateGroups.add(group)
            }
        }

        return templateGroups
    }

    /**
     * A name seen for the first time gets an EMPTY state saved before the check, so the code below
     * can rely on a non-null state.
     */
    @Suppress("SameParameterValue")
    private fun downloadResource(
        downloadUrl: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?,
    ) {
        val manager = ResourceStateManager.getInstance()
        var state = manager.getResourceState(context, resName)

        if (state == null) {
            state = ResourceState(resName, resType, "", ResourceDownloadState.EMPTY)
            ResourceStateManager.getInstance().saveResourceState(context, state)
        }

        /*
         * 1. 如果需要下载的资源已下载好，测直接进行回调就可以了
         * 2. 先判断urlMd5有没有变化，如果没有，说明当前资源版本不需要更新
         */
        val newMD5 = md5(downloadUrl)
        // The same URL gives the same hash, so a changed URL for an existing name fails this test
        // and forces a new download.
        val latestByMD5 = newMD5 == state.urlMd5
        val downloadSuccess = state.state == ResourceDownloadState.ZIP_SUCCESS
        if (latestByMD5 && downloadSuccess) {
            // Fonts resolve to a file path without a trailing slash and other types to a directory
            // with one. For a non-font type 3 and name "abc", this gives root + "3/abc/".
            val localPath =
                if (resType == ResType.FONT.id) ResPathConfig.getRootPath() + resType + "/" + resName
                else ResPathConfig.getRootPath() + resType + "/" + resName + "/"
            callback?.onFinish(localPath)

            LogUtil.info("TemplateSourceManager", "local is latest")
            // 如果资源状态不是解压成功，更新一下资源状态
            if (state.state != ResourceDownloadState.ZIP_SUCCESS) {
                ResourceStateManager.getInstance().updateDownloadState(context, resName, ResourceDownloadState.ZIP_SUCCESS)
            }
            return
        }
        // The new hash is saved before the download starts, so while it runs the stored urlMd5
        // already names the requested URL.
        val nowMD5 = md5(downloadUrl)
        state.urlMd5 = nowMD5
        ResourceStateManager.getInstance().saveResourceState(context, state)

        // 保存路径
        val savePath = ResPathConfig.getRootPath() + resType
        // Files go under the root path plus the type number, and resName and the caller's callback
        // are passed along to the state manager's download.
        ResourceStateManager.getInstance().downloadResource(downloadUrl, savePath, resType, context, resName, callback)
    }

    /**
     * 单例实例的持有类
     */
    private object InstanceHolder {
        /**
         * Created when the holder object is first accessed, which happens once through the
         * companion's initializer.
         */
        private val instance: TemplateSourceManager = TemplateSourceManager()

        fun get(): TemplateSourceManager {
            return instance
        }
    }

}

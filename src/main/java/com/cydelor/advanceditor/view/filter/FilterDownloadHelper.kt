/*
 * Singleton that loads the grouped filter resource list and starts downloads for single items. The
 * list is cached in three places: in memory, in a JSON file under the cache directory, and as a
 * save timestamp in key-value storage. requestList chooses between reusing memory, reading the
 * file and fetching through the resource component. Remote results are built into groupList,
 * written to disk on a pool thread and reported to listCallback on the main thread. listState is
 * shared by the main thread, the coroutine and the pool thread, and blocks overlapping requests.
 * Each download stores the caller's callback under its resId, and the nested DownloadCallback
 * forwards the result to it once and then nulls the entry.
 */
package com.cydelor.advanceditor.view.filter

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.editbase.AdvanceEditor
import com.cydelor.advanceditor.editbase.util.PrefUtil
import com.cydelor.advanceditor.editbase.util.ThreadHelper
import com.cydelor.common.utils.LogUtil
import com.cydelor.thread.ThreadPool
import com.cydelor.storagesdk.KeyValueStorage
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.FileUtil
import com.calnonex.component.base.utils.json.GsonHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FilterDownloadHelper {
    // 远程接口状态， 0:NONE 1:Loading 2:Loaded
    @Volatile
    private var listState = 0

    /**
     * Receives both list outcomes; onLoaded is handed the live groupList instance itself.
     */
    var listCallback: FilterListCallback? = null

    private val appContext: Context = AdvanceEditor.getInstance().context

    private val mainHandler = Handler(Looper.getMainLooper())

    private val storage: KeyValueStorage = StorageSdk.getInstance()

    /**
     * When this is null, both remote calls are skipped. A list request then ends only through the
     * 15000 ms timeout, and downloads never report back.
     */
    private val resComponent: IResComponent? =
        ComponentFactory.instance.resComponent

    private var resType = ResType.FILTER.id

    private var cachePath = "${appContext.cacheDir}${File.separator}resFilter.json"

    /**
     * The private setter fixes the reference but not the contents. The list is cleared on expiry
     * and refilled from the file or from the remote response.
     */
    var groupList: MutableList<ResDownloadGroupBean> = mutableListOf()
        private set

    /**
     * Keyed by resId. A second download of the same id replaces the earlier callback, and finished
     * entries are set to null rather than removed.
     */
    private val downloadCallbacks: MutableMap<String, IDownloadCallback?> = mutableMapOf()

    fun clearDownloadCallbacks() {
        downloadCallbacks.clear()
    }

    interface FilterListCallback {
        fun onLoaded(list: MutableList<ResDownloadGroupBean>)
        fun onFailed()
    }

    /**
     * Returns the group index as x and the item index as y. An item matches by its filter path or
     * by its downloaded file path, and the first match in list order wins. Example: the third item
     * of group 1 gives Point(1, 2).
     */
    fun findItemPosition(path: String?): Point? {
        if (path == null) {
            return null
        }
        groupList.forEachIndexed { groupIndex, bean ->
            bean.list?.forEachIndexed { itemIndex, item ->
                item.filter?.apply {
                    if (this.path == path) {
                        return Point(groupIndex, itemIndex)
                    }
                }

                if (item.getFilePath(appContext) == path) {
                    return Point(groupIndex, itemIndex)
                }
            }
        }
        return null
    }

    /**
     * Returns an empty string for any out-of-range index or a group whose list is null. A filter's
     * own path takes precedence over the downloaded file path.
     */
    fun getItemPath(groupSelected: Int, itemSelected: Int): String {
        if (groupSelected < 0 || groupSelected >= groupList.size) {
            return ""
        }

        groupList[groupSelected].list?.let {
            if (itemSelected < 0 || itemSelected >= it.size) {
                return ""
            }

            val item = it[itemSelected]
            return if (item.filter != null) {
                item.filter!!.path
            } else {
                item.getFilePath(appContext)
            }
        }

        return ""
    }

    /**
     * Uses the same bounds checks as getItemPath but returns null instead of a string.
     */
    fun getItem(groupSelected: Int, itemSelected: Int): ResDownloadBean? {
        if (groupSelected < 0 || groupSelected >= groupList.size) {
            return null
        }

        groupList[groupSelected].list?.let {
            if (itemSelected < 0 || itemSelected >= it.size) {
                return null
            }

            return it[itemSelected]
        }

        return null
    }

    /**
     * The callback is stored before the request so that DownloadCallback can find it by resId when
     * the component reports back.
     */
    fun downloadResource(resId: String, resGroup: String?, item: ResDownloadBean, callback: IDownloadCallback) {
        downloadCallbacks[resId] = callback
        resComponent?.requestRemoteRes(
            appContext, resId, ResType.FILTER.id,
            AdvanceEditor.getInstance().versionCode, resGroup, DownloadCallback(item, resId)
        )
    }

    /**
     * Filter列表的流程：
     * 1. 缓存过期(超过一天)时清空列表并请求接口列表
     * 2. 否则内存列表为空时从本地缓存文件加载
     * 3. 仍为空则请求接口列表
     * 4. 接口列表非空，保存到Cache
     */
    fun requestList() {
        LogUtil.d("FilterDownloadHelper", "Request list. state=$listState")
        // A request already in flight is not repeated, and this caller gets no separate callback;
        // listCallback hears when the running request ends.
        if (listState == 1) {
            return
        }

        // A value of 0 means no remote list has been saved yet.
        val preTime = storage.getLong("SP_KEY_RES_FILTER_LIST", 0)
        val currentTimeMillis = System.currentTimeMillis()

        // Fast path: the list is loaded and was saved at most one day (86400000 ms) ago, so memory
        // is reported synchronously. Example: saved 23 hours ago, it is reused; saved 25 hours
        // ago, it falls through and is fetched again.
        if (listState == 2 && preTime != 0L && (currentTimeMillis - preTime) <= 86400000L) {
            listCallback?.onLoaded(groupList)
            return
        }

        // Set before launching, so any call made while the coroutine runs returns early at the
        // check above.
        listState = 1

        // Request list
        GlobalScope.launch(Dispatchers.Main) {
            // Reuses the preTime and currentTimeMillis captured before launch, so this expiry
            // decision matches the one just made.
            if (preTime == 0L || (currentTimeMillis - preTime) > 86400000L) {
                groupList.clear()
                requestRemoteGroups()
                return@launch
            }
            LogUtil.d("FilterDownloadHelper", "Cache list. size=${groupList.size}")

            // Load cache
            if (groupList.isEmpty()) {
                // File reading and JSON parsing run on Default; the groups are appended back on
                // Main.
                val localData: MutableList<ResDownloadGroupBean>? =
                    withContext(Dispatchers.Default) {
                        readCache()
                    }
                LogUtil.d("FilterDownloadHelper", "Local list. size=${localData?.size ?: 0}")

                localData?.forEach { group ->
                    groupList.add(group)
                }
            }

            LogUtil.d("FilterDownloadHelper", "Cache list request done. size=${groupList.size}")
            // An empty, unreadable or invalid cache file falls back to the network.
            if (groupList.isEmpty()) {
                requestRemoteGroups()
            } else {
                listState = 2
                listCallback?.onLoaded(groupList)
            }
        }
    }

    /**
     * Returns null when the file cannot be read or parsed, and an emptied list when any group
     * fails validation. Both results lead requestList to the remote path.
     */
    private fun readCache(): MutableList<ResDownloadGroupBean>? {
        val jsonStr = FileUtil.readFile(appContext, cachePath)
        LogUtil.d("FilterDownloadHelper", "Cache string=$jsonStr")
        var data: MutableList<ResDownloadGroupBean>? =
            jsonStr?.let {
                GsonHelper.fromJsonList(
                    it,
                    ResDownloadGroupBean::class.java
                )?.toMutableList()
            }

        // Any group without a name or item list invalidates the whole cache.
        var isValid = true
        data?.forEach {
            if (it.groupName == null || it.list == null) {
                isValid = false
            }
        }

        if (!isValid) {
            LogUtil.d("FilterDownloadHelper", "Cache data is Invalid!! clear!")
            data?.clear()
        }

        return data
    }

    private fun requestRemoteGroups() {
        // After 15000 ms with no answer, listState is set to 2 and onFailed is reported.
        // Both result branches call removeCallbacksAndMessages(null), which drops every pending
        // message on mainHandler, including this timeout.
        mainHandler.postDelayed({ onListTimeout() }, 15000L)

        // Both result lambdas run while listState is still 1. Each one ends by setting it to 2,
        // either here or later in saveRemoteCache.
        resComponent?.getRemoteResGroupList(
            appContext, resType,
            AdvanceEditor.getInstance().versionCode,
            AdvanceEditor.getInstance().country,
            error = {
                mainHandler.removeCallbacksAndMessages(null)

                listState = 2
                listCallback?.onFailed()
            },
            success = {
                mainHandler.removeCallbacksAndMessages(null)
                it?.forEach { res ->
                    val resourceList: MutableList<ResDownloadBean> = mutableListOf()
                    // Remote groups are appended to groupList, which was cleared on the expiry
                    // path or already empty on the empty-cache path. A resource's own charge level
                    // is used only when the group's chargeLevel is "1"; otherwise the item gets
                    // "4".
                    res.resourceList.forEach self@{ resource ->
                        val item = ResDownloadBean(
                            ResType.FILTER,
                            res.groupName,
                            resource.getResShowName() ?: "",
                            resource.getV1PreviewUrl(),
                            resource.getPackageUrl(),
                            if (res.chargeLevel == "1") resource.getChargeLevel() else "4"
                        )
                        // Duplicates are detected by ResDownloadBean equality and only the first
                        // one is kept; groups left empty are not added.
                        if (resourceList.contains(item)) {
                            return@self
                        }
                        resourceList.add(item)
                    }
                    if (resourceList.isNotEmpty()) {
                        groupList.add(
                            ResDownloadGroupBean(
                                res.groupName,
                                resourceList
                            )
                        )
                    }
                }

                LogUtil.d("FilterDownloadHelper", "Remote list. size=${groupList.size}")
                if (groupList.isEmpty()) {
                    // An empty response is reported as a failure and nothing is written, so the
                    // next requestList again reaches the remote request.
                    listState = 2
                    listCallback?.onFailed()
                    return@getRemoteResGroupList
                }
                // Save cache
                ThreadPool.getInstance().execute {
                    // The write runs off the main thread. listState becomes 2 only after the
                    // write, so requestList calls made during it return early.
                    saveRemoteCache()
                }
            })
    }

    private fun saveRemoteCache() {
        // Save
        storage.putLong("SP_KEY_RES_FILTER_LIST", System.currentTimeMillis())
        FileUtil.writeFile(GsonHelper.toJson(groupList), cachePath)

        // Init group & position
        PrefUtil.put(
            appContext,
            "config_pref",
            "res_download_filter_select_group_position",
            0
        )
        PrefUtil.put(
            appContext,
            "config_pref",
            "res_download_filter_select_item_position",
            -1
        )
        PrefUtil.put(
            appContext,
            "config_pref",
            "res_download_filter_select_need_charge",
            false
        )

        listState = 2
        // The listener notification is posted back to the main thread.
        ThreadHelper.runOnMain {
            notifyListLoaded()
        }
    }

    private fun notifyListLoaded() {
        listCallback?.onLoaded(groupList)
    }

    /**
     * Reports the same way as a remote error: the state becomes loaded and listCallback gets
     * onFailed.
     */
    private fun onListTimeout() {
        listState = 2
        listCallback?.onFailed()
    }

    class DownloadCallback(
        private val item: ResDownloadBean,
        private val resId: String
    ) : IDownloadCallback {
        override fun onStart() {
        }

        override fun onProgress(progress: Int) {
        }

        override fun onFinish(path: String?) {
            // A path that is empty or missing on disk becomes a LOAD_FAILED failure, which also
            // clears the stored callback.
            if (path.isNullOrEmpty() || !File(path).exists()) {
                item.isStartDownload = false
                onFail(ResourceDownloadState.LOAD_FAILED, "path null")
                return
            }
            // The caller's callback is notified once and its entry is then nulled, so later events
            // for the same resId reach nobody.
            downloadCallbacks[resId].apply {
                this?.onFinish(path)
            }
            downloadCallbacks[resId] = null
        }

        override fun onFail(errcode: ResourceDownloadState, message: String?) {
            // 这种错误回调不处理
            if (message?.contains("resource is loading") == true) {
                return
            }
            // Every other failure resets the item's download flag and hands the error code and
            // message to the caller's callback.
            item.isStartDownload = false
            downloadCallbacks[resId].apply {
                this?.onFail(errcode, message)
            }
            downloadCallbacks[resId] = null
        }
    }
}

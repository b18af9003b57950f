/*
 * Shows filter choices as a horizontal item list paired with a group tab list that the host
 * attaches through bindGroupRv, and reports the chosen filter through mViewCallback. Groups come
 * either from setFilterList or, in remote mode, from FilterDownloadHelper's list request. Both
 * paths put an empty-named placeholder group at index 0, mirror the groups into
 * FilterDownloadHelper.groupList and hand them to handleData, which selects group 1 and sets
 * dataLoaded. Selection requests made before that are parked in pendingPoint or pendingFilter and
 * replayed once. Tapping an item either applies it at once or starts a download that applies it
 * only if the user has not moved on; choosing group 0 clears the filter.
 */
package com.cydelor.advanceditor.view.filter

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.adapter.ResDownloadAdapter
import com.cydelor.advanceditor.adapter.ResDownloadGroupAdapter
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.editbase.util.CommonUtil
import com.cydelor.advanceditor.editbase.util.PrefUtil
import com.cydelor.advanceditor.photoedit.R
import com.cydelor.advanceditor.photoedit.filter.CenterLayoutManager
import com.cydelor.advanceditor.photoedit.util.ClickUtil
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ToastUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State is changed on the main thread, except in changeFilterByStep, whose search reads the group
 * list on a background dispatcher before switching back.
 */
class FilterDisplayView : FrameLayout {

    /**
     * Shows the items of the tab at groupPosition; selectGroup and handleData replace its dataList
     * with that group's list.
     */
    private lateinit var listAdapter: ResDownloadAdapter

    /**
     * Null until bindGroupRv runs; the code that uses it skips its work while it is null.
     */
    private var groupAdapter: ResDownloadGroupAdapter? = null

    private lateinit var listRv: RecyclerView
    private var groupRv: RecyclerView? = null

    /**
     * Receives onFilterSelected(filter, name, flag) for applied and cleared filters; detach sets
     * it to null.
     */
    var mViewCallback: FilterViewCallback? = null

    private var loadingBar: ProgressBar? = null
    /**
     * Set only by handleData once at least one real group exists; gates step navigation and turns
     * selection calls into pending requests while false.
     */
    private var dataLoaded = false
    /**
     * Group and item of a selection requested before loading (x is the group, y the item). This
     * field and pendingFilter are never both set, because each setter clears the other.
     */
    private var pendingPoint: Point? = null
    private var pendingFilter: Filter? = null

    /**
     * One saved layout-manager state per group index, created with null slots in handleData, so
     * each tab keeps its own scroll offset across tab switches.
     */
    private lateinit var scrollParcelables: MutableList<Parcelable?>

    /**
     * When true, items carry a Filter object and apply without downloading; when false, the list
     * is requested remotely and filters are read from downloaded file paths.
     */
    var isUseLocalData = true

    private val scope = MainScope()
    private val downloadHelper = FilterDownloadHelper
    /**
     * Registered only by loadFilterList and unregistered in detach.
     */
    private val downloadListener = object : FilterDownloadHelper.FilterListCallback {
        override fun onFailed() {
            Log.d(TAG, "onList fail")
        }

        override fun onLoaded(list: MutableList<ResDownloadGroupBean>) {
            // Drops the groups flagged isDefault and puts the placeholder first, e.g. [default, A,
            // B] becomes [placeholder, A, B], so A sits at index 1, which handleData selects.
            val groups = list.filterNot { it.isDefault }.toMutableList()
            groups.add(0, ResDownloadGroupBean("", null, false, true))
            FilterDownloadHelper.groupList.apply {
                clear()
                addAll(groups)
            }
            handleData(groups)
        }
    }
    /**
     * Index of the tab whose items are shown; it starts at 1 because index 0 is the clear
     * placeholder.
     */
    private var groupPosition = 1

    var selectable = true
    /**
     * Coordinates of the applied item. selectedGroupPosition can differ from groupPosition when
     * the user browses another tab without picking anything.
     */
    private var selectedItemPosition = RecyclerView.NO_POSITION
    private var selectedGroupPosition = 1

    /**
     * Target of the latest tap that started or re-targeted a download; onFinish compares these
     * values to drop stale completions.
     */
    private var pendingGroupPosition = RecyclerView.NO_POSITION
    private var pendingListPosition = RecyclerView.NO_POSITION

    /**
     * Step throttle: -1 lets the first call through, and later calls within 500 ms of the last
     * accepted one are ignored.
     */
    private var lastStepTime = -1L
    private val stepIntervalMs = 500

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Inflation has to happen before initViews, because the lookups there need the inflated
        // children.
        inflate(context, R.layout.adedit_filter_display_view, this)
        initViews()
    }

    /* init child view */
    private fun initRecyclerView() {
        // A tap passes four checks in order: the selectable flag, a 500 ms click debounce, loaded
        // groups, and not re-tapping the item already applied in the same tab; only then does
        // selectItem run.
        listAdapter = ResDownloadAdapter(ArrayList(), R.layout.adedit_effect_editor_filter_item_content) {
            if (!selectable) {
                return@ResDownloadAdapter
            }
            if (!ClickUtil.isValidClick(500)) {
                return@ResDownloadAdapter
            }
            if (groupAdapter?.groupList.isNullOrEmpty()) {
                return@ResDownloadAdapter
            }
            if (selectedGroupPosition == groupPosition && selectedItemPosition == it) {
                return@ResDownloadAdapter
            }
            selectItem(it)
        }
        listRv = findViewById<RecyclerView>(R.id.rv_item)!!.apply {
            val layoutManager = CenterLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            this.layoutManager = layoutManager
            adapter = listAdapter
            addItemDecoration(ItemSpacingDecoration())
        }
    }

    private fun initViews() {
        loadingBar = findViewById(R.id.pb_loading)
        initRecyclerView()
    }

    /**
     * Clears isSelect on the bean at the old coordinates through the group list, then records the
     * current tab and listPosition and flags that item in the visible list. Passing NO_POSITION
     * only clears. This does not call mViewCallback or save preferences.
     */
    private fun updateSelectedItemState(listPosition: Int) {
        val dataList = listAdapter.dataList
        if (selectedItemPosition != RecyclerView.NO_POSITION) {
            groupAdapter
                ?.groupList
                ?.get(selectedGroupPosition)
                ?.list
                ?.run {
                    if (isNotEmpty()) {
                        this[selectedItemPosition].isSelect = false
                        listAdapter.notifyItemChanged(selectedItemPosition)
                    }
                }
        }
        // update next position
        selectedGroupPosition = groupPosition
        selectedItemPosition = listPosition
        // Out-of-range positions are still recorded but flag nothing, e.g. a 5-item list with
        // listPosition 7.
        if (listPosition != RecyclerView.NO_POSITION && dataList.size > listPosition) {
            dataList[listPosition].isSelect = true
            listAdapter.notifyItemChanged(listPosition)
            // post defers the scroll until the current frame's pending updates have run.
            listRv.post { listRv.smoothScrollToPosition(listPosition) }
        }
    }

    /**
     * Reports an empty selection: a Filter built from an empty path, an empty name and a false
     * flag.
     */
    private fun clearFilter() {
        val filter = Filter(context, "")
        mViewCallback?.onFilterSelected(filter, "", false)
    }

    /**
     * Picks one of three branches: apply now, re-target a download already running, or start a
     * download. Invalid positions are ignored.
     */
    private fun selectItem(localPosition: Int) {
        if (localPosition == RecyclerView.NO_POSITION) {
            return
        }
        val dataList = listAdapter.dataList
        if (localPosition >= dataList.size) {
            return
        }
        val itemBean = dataList[localPosition]
        // In local mode every item is treated as ready. In remote mode, an item whose
        // isDownloadNeeded() returns true is applied at once; any other item goes to the download
        // branches.
        val isSelected = if (isUseLocalData) true else itemBean.isDownloadNeeded()
        // isStartDownload is set when a download begins and reset on failure, so this marks a
        // download still running for this item.
        val isPending = itemBean.isStartDownload && !isSelected

        if (isSelected) { // 已下载不需要处理
            updateSelectedItemState(localPosition)
            saveSelection(groupPosition, selectedItemPosition, itemBean.isDownloadable())
            applyDownloadedBean(itemBean)
        } else if (isPending) { // 下载中记录待选位置
            // Re-tapping an item that is still downloading makes it the target again, so its own
            // onFinish will apply it.
            pendingListPosition = localPosition
            return
        } else { // 触发下载
            pendingListPosition = localPosition
            // The tab is recorded as well, so a completion after a tab switch is ignored.
            pendingGroupPosition = groupPosition
            itemBean.isStartDownload = true
            listAdapter.notifyItemChanged(localPosition)
            val name = itemBean.getName() ?: return
            downloadHelper.downloadResource(name, fixUrlScheme(itemBean.downloadUrl), itemBean, object : IDownloadCallback {
                override fun onStart() = Unit

                override fun onProgress(progress: Int) = Unit

                // View.post moves the result onto the UI thread. Example: tap item 2, then item 5
                // while 2 downloads; when 2 finishes it is only redrawn, because
                // pendingListPosition is 5.
                override fun onFinish(path: String?) {
                    post {
                        Log.d(TAG, "onFinish")
                        if (pendingGroupPosition != groupPosition) {
                            return@post
                        }
                        if (pendingListPosition != localPosition) {
                            listAdapter.notifyItemChanged(localPosition)
                            return@post
                        }
                        updateSelectedItemState(localPosition)
                        saveSelection(groupPosition, selectedItemPosition, itemBean.isDownloadable())
                        applyDownloadedBean(itemBean)
                    }
                }

                // Clearing isStartDownload lets a later tap start the download again.
                override fun onFail(errcode: ResourceDownloadState, desc: String?) {
                    post {
                        itemBean.isStartDownload = false
                        showNetworkError()
                        listAdapter.notifyItemChanged(localPosition)
                    }
                }
            })
        }
    }

    /**
     * Ignores out-of-range indices. Otherwise it flags exactly one tab as selected, moves
     * groupPosition there, redraws every tab and scrolls the tab strip to it.
     */
    private fun scrollGroupTabTo(groupPosition: Int) = groupAdapter?.run {
        val groups = groupList
        if (groupPosition < 0 || groupPosition >= groups.size) {
            return@run
        }
        groups.forEachIndexed { index, group ->
            group.isSelect = groupPosition == index
        }
        this@FilterDisplayView.groupPosition = groupPosition
        notifyItemRangeChanged(0, itemCount)
        groupRv?.apply {
            post {
                smoothScrollToPosition(groupPosition)
            }
        }
    }

    /**
     * Local mode passes the bean's own Filter with its englishName and does nothing when the bean
     * has none; remote mode builds a Filter from the bean's file path.
     */
    private fun applyDownloadedBean(itemBean: ResDownloadBean) {
        if (isUseLocalData) {
            val color = itemBean.filter ?: return
            mViewCallback?.onFilterSelected(color, color.englishName, itemBean.isDownloadable())
        } else {
            val path = itemBean.getFilePath(context)
            val filter = Filter(context, path)
            mViewCallback?.onFilterSelected(filter, itemBean.getName(), itemBean.isDownloadable())
        }
    }

    /**
     * Group 0 means clear, not a tab with items. The order matters: the old tab's scroll state is
     * saved under groupPosition before scrollGroupTabTo overwrites it.
     */
    private fun selectGroup(groupPosition: Int) {
        if (groupPosition == 0) {
            clearSelection(groupPosition)
            return
        }
        // Example: going from tab 1 to tab 3 saves slot 1 and restores slot 3; on a first visit
        // slot 3 is null and nothing is restored.
        listRv.layoutManager!!.onSaveInstanceState().apply {
            scrollParcelables[this@FilterDisplayView.groupPosition] = this
        }
        scrollGroupTabTo(groupPosition)
        groupAdapter?.groupList?.let {
            if (groupPosition < 0 || groupPosition >= it.size) {
                return@let
            }
            val list = it[groupPosition].list
            // A group whose list is null leaves the adapter's data unchanged.
            if (list != null) {
                listAdapter.dataList = list
            }
        }
        scrollParcelables[groupPosition]?.also {
            listRv.layoutManager?.onRestoreInstanceState(it)
        }
    }

    /**
     * Resets every group's and item's isSelect flag, then sizes the scroll-state slots, selects
     * group 1, hides the loading bar and replays any pending selection.
     */
    private fun handleData(groups: MutableList<ResDownloadGroupBean>) {
        groups.forEach { group ->
            group.isSelect = false
            LogUtil.debug(TAG, "Bean list=${group.list}")
            group.list?.forEach {
                it.isSelect = false
                // Local items start with isStartDownload already true; remote items start with it
                // false until a tap starts a download.
                it.isStartDownload = isUseLocalData
            }
        }
        // Runs on MainScope, so the adapter and view updates happen on the main dispatcher.
        scope.launch {
            scrollParcelables = ArrayList<Parcelable?>().apply {
                groups.forEach { _ ->
                    add(null)
                }
            }

            // With only the placeholder, this stops early: the loading bar stays visible,
            // dataLoaded stays false and pending requests are kept.
            if (groups.size <= 1) {
                return@launch
            }
            groups[1].isSelect = true
            groupAdapter?.groupList = groups
            val list = groups[1].list
            if (list != null) {
                listAdapter.dataList = list
            }
            // hide loading bar
            loadingBar?.visibility = View.GONE
            dataLoaded = true
            // A pending point takes precedence; the pending filter is replayed only when no point
            // was stored.
            if (pendingPoint?.run {
                    selectFilterPosition(x, y, false)
                    return@run true
                } != true) {
                pendingFilter?.run { selectFilter(this, false) }
            }
        }
    }

    /**
     * Has to run before the data arrives, because handleData fills the tab list through
     * groupAdapter and skips it while that is null. Removing the item animator keeps the
     * full-range tab redraws from animating.
     */
    fun bindGroupRv(mGroupRv: RecyclerView) = mGroupRv.run {
        groupRv = this
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemAnimator = null
        groupAdapter = ResDownloadGroupAdapter(ArrayList()) { selectGroup(it) }
        adapter = groupAdapter
        addItemDecoration(GroupSpacingDecoration())
    }

    /**
     * The helper maps a path to a Point of (group, item); an unknown path yields null and nothing
     * happens.
     */
    fun selectFilterByPath(path: String, isScroll: Boolean) {
        downloadHelper
            .findItemPosition(path)
            ?.run { selectFilterPosition(x, y, isScroll) }
    }

    /**
     * Moves the selection by one item in the direction of step's sign, crossing into neighbouring
     * groups. It then replays the selection through the adapters' click listeners.
     */
    fun changeFilterByStep(step: Int) {
        if (!dataLoaded) return
        if (groupAdapter?.groupList.isNullOrEmpty()) {
            return
        }

        // 防止频繁切换滤镜
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastStepTime < stepIntervalMs) {
            return
        }
        lastStepTime = currentTime

        // The search only reads indices on Dispatchers.Default; all view changes wait for the
        // switch back to Main.
        scope.launch(Dispatchers.Default) {
            var groupPos = groupPosition
            var itemPos = selectedItemPosition
            var found = false
            var reachedEnd = false

            // Example: groups [placeholder, A(3), B(2)], tab 1, item 2, step +1. itemPos becomes
            // 3, which is past A, so the search moves to B item 0 and stops there if
            // isDownloadNeeded() is true for it.
            if (step > 0) {
                while (!found && !reachedEnd) {
                    val group = groupAdapter!!.groupList[groupPos]

                    itemPos++

                    val list = group.list ?: break
                    if (itemPos >= list.size) {
                        groupPos++
                        itemPos = 0
                        if (groupPos < groupAdapter!!.groupList.size) {
                            val list0 = groupAdapter!!.groupList[groupPos].list ?: continue
                            if (itemPos !in list0.indices) return@launch
                            // If the first item of the next group fails this check, the loop stays
                            // in that group and tests its later items.
                            if (list0[itemPos].isDownloadNeeded()) {
                                found = true
                            }
                        } else {
                            reachedEnd = true
                        }
                    } else {
                        // Inside the same group, an item that fails the check ends the whole
                        // search without a change.
                        if (itemPos !in list.indices || !list[itemPos].isDownloadNeeded()) return@launch
                        found = true
                    }
                }
            } else if (step < 0) {
                // Backward mirror of the forward search: stepping before item 0 jumps to the last
                // item of the previous group. From tab 1, item 0 it reaches the placeholder's null
                // list and stops without a result.
                while (!found && !reachedEnd) {
                    val group = groupAdapter!!.groupList[groupPos]
                    itemPos--

                    val list = group.list ?: break
                    if (itemPos < 0) {
                        groupPos--
                        if (groupPos < 0) {
                            reachedEnd = true
                            continue
                        }
                        val list0 = groupAdapter!!.groupList[groupPos].list ?: continue
                        itemPos = list0.size - 1
                        if (itemPos !in list0.indices) return@launch
                        if (list0[itemPos].isDownloadNeeded()) {
                            found = true
                        }
                    } else {
                        if (itemPos !in list.indices || !list[itemPos].isDownloadNeeded()) return@launch
                        found = true
                    }
                }
            }

            if (step == 0) {
                return@launch
            }

            // The group click runs first, so the list adapter already holds the new group's items
            // when the posted item click arrives.
            withContext(Dispatchers.Main) {
                if (found) {
                    groupAdapter!!.clickListener.invoke(groupPos)
                    listRv.post {
                        listAdapter.clickListener.invoke(itemPos)
                    }
                }
            }
        }
    }

    /**
     * Cancelling MainScope stops later launches from handleData and changeFilterByStep, so the
     * view is not meant to be used after this. The helper is a shared object, so clearing its
     * callbacks drops its references to this view.
     */
    fun detach() {
        Log.d(TAG, "detach")
        scope.cancel()
        mViewCallback = null
        downloadHelper.listCallback = null
        downloadHelper.clearDownloadCallbacks()
    }

    /**
     * In remote mode, a null or empty list triggers the remote request instead. Otherwise each
     * Filter is wrapped into a bean in a single group labelled with the filter string resource.
     */
    fun setFilterList(filters: List<Filter>?) {
        if (!isUseLocalData && (filters == null || filters.isEmpty())) {
            loadFilterList()
            return
        }
        val downloadList = ArrayList<ResDownloadBean>()
        filters?.forEach {
            val resDownloadBean = ResDownloadBean(ResType.FILTER, context.resources.getString(R.string.edt_lbl_filter), it.name, "", "", "1")
            resDownloadBean.filter = it
            downloadList.add(resDownloadBean)
        }
        val groups = ArrayList<ResDownloadGroupBean>()
        val resDownloadGroupBean = ResDownloadGroupBean(context.resources.getString(R.string.edt_lbl_filter), downloadList, false)
        val clearBean = ResDownloadGroupBean("", null, false, true)
        groups.add(resDownloadGroupBean)
        // The placeholder is inserted at index 0 after the real group, giving [placeholder,
        // filters].
        groups.add(0, clearBean)
        FilterDownloadHelper.groupList.apply {
            clear()
            addAll(groups)
        }
        handleData(groups)
    }

    /**
     * Null is never selectable. Local mode judges the path prefix; remote mode judges the name of
     * the group whose item has this file path.
     */
    fun isFilterSelectable(filter: Filter?): Boolean {
        if (filter == null) {
            return false
        }
        return if (isUseLocalData) {
            isSelectableFilter(filter)
        } else {
            val path = filter.path
            val mGroupName = findGroupNameByPath(path)
            isSelectableGroup(mGroupName)
        }
    }

    /**
     * The expression body returns selectedItemPosition; inside apply, this is its value from
     * before the reset. Only the tab at groupPosition is flagged, and the groupPosition field is
     * left as it is. Preferences are reset to NO_POSITION and clearFilter runs even when nothing
     * was selected.
     */
    private fun clearSelection(groupPosition: Int) = selectedItemPosition.apply {
        if (dataLoaded && this != RecyclerView.NO_POSITION) {
            groupAdapter?.let { adapter ->
                val group = adapter.groupList[selectedGroupPosition]
                group.list?.also {
                    it[selectedItemPosition].isSelect = false
                }
                adapter.groupList.forEachIndexed { index, groupBean ->
                    groupBean.isSelect = index == groupPosition
                }
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
            listAdapter.notifyItemChanged(selectedItemPosition)
            selectedItemPosition = RecyclerView.NO_POSITION
        }
        saveSelection(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION, false)
        clearFilter()
    }

    fun selectFilterPosition(groupPosition: Int, listPosition: Int, smoothScroll: Boolean) {
        // A NO_POSITION group falls back to 1, the first real group.
        val mGroupPosition = if (groupPosition == RecyclerView.NO_POSITION) 1 else groupPosition
        if (!dataLoaded) {
            // Before loading, the request is parked and replayed by handleData.
            pendingPoint = Point(mGroupPosition, listPosition)
            pendingFilter = null
            return
        }
        val adapter = groupAdapter ?: return
        if (mGroupPosition >= adapter.groupList.size) {
            return
        }
        val list = adapter.groupList[mGroupPosition].list ?: return
        if (listPosition in list.indices) {
            // Items that fail isDownloadNeeded() are ignored here. This path only moves the
            // selection and scroll; it neither applies the filter through mViewCallback nor saves
            // it.
            if (!list[listPosition].isDownloadNeeded()) return
            if (!adapter.groupList[mGroupPosition].isSelect) {
                selectGroup(mGroupPosition)
                groupRv?.post { groupRv?.smoothScrollToPosition(mGroupPosition) }
            }
            updateSelectedItemState(listPosition)
            listRv.post {
                val item = if (listPosition < 0) 0 else listPosition
                if (smoothScroll) {
                    listRv.smoothScrollToPosition(item)
                } else {
                    listRv.scrollToPosition(item)
                }
            }
        } else if (listPosition == RecyclerView.NO_POSITION) {
            if (!adapter.groupList[mGroupPosition].isSelect) {
                selectGroup(mGroupPosition)
                groupRv?.post { groupRv?.smoothScrollToPosition(mGroupPosition) }
            }
            updateSelectedItemState(listPosition)
            listRv.post {
                val item = if (listPosition < 0) 0 else listPosition
                if (smoothScroll) {
                    listRv.smoothScrollToPosition(item)
                } else {
                    listRv.scrollToPosition(item)
                }
            }
        }
    }

    /**
     * A null filter selects group 1 with no item; a filter without a path is ignored. Before
     * loading, the filter is parked instead.
     */
    fun selectFilter(filter: Filter?, isScroll: Boolean) {
        if (dataLoaded) {
            if (filter == null) {
                selectFilterPosition(1, RecyclerView.NO_POSITION, isScroll)
            } else {
                val path = filter.path
                if (path != null) {
                    selectFilterByPath(path, isScroll)
                }
            }
        } else {
            pendingFilter = filter
            pendingPoint = null
        }
    }

    /**
     * Linear scan that returns the name of the first group with an item whose file path equals
     * path. It returns "" for a null path, an unbound tab adapter or no match.
     */
    private fun findGroupNameByPath(path: String?): String {
        if (path == null) {
            return ""
        }
        val adapter = groupAdapter ?: return ""
        adapter.groupList.forEach { groupBean ->
            val group = groupBean.list ?: return@forEach
            for (item in group) {
                if (item.getFilePath(context) == path) {
                    return groupBean.groupName
                }
            }
        }
        return ""
    }

    private fun showNetworkError() {
        ToastUtil.show(context, R.string.adedit_common_network_error)
    }

    private fun loadFilterList() {
        downloadHelper.listCallback = downloadListener
        downloadHelper.requestList()
    }

    private fun isOriginPath(path: String): Boolean {
        return path.startsWith("filters/origin")
    }

    private fun isBlingPath(path: String): Boolean {
        return path.startsWith("filters/bling")
    }

    private fun isVideoMagicPath(path: String): Boolean {
        return path.startsWith("filters/videomagic")
    }

    /**
     * An empty name, including the "" from a failed lookup, is not selectable; the three listed
     * group names are excluded too.
     */
    fun isSelectableGroup(groupName: String): Boolean {
        if (groupName.isEmpty()) {
            return false
        }
        return groupName != "origin"
                && groupName != "bling"
                && groupName != "videomagic"
    }

    /**
     * Local-mode counterpart: the filter needs a non-empty path outside the three folder prefixes,
     * e.g. a path starting with filters/bling returns false.
     */
    fun isSelectableFilter(filter: Filter?): Boolean {
        if (filter == null) {
            return false
        }
        val path = filter.path
        if (TextUtils.isEmpty(path)) {
            return false
        }
        return !isOriginPath(path) && !isBlingPath(path) && !isVideoMagicPath(path)
    }

    /**
     * Writes three values under fixed keys in config_pref. clearSelection stores NO_POSITION for
     * both positions and false for the flag.
     */
    private fun saveSelection(groupPosition: Int, listPosition: Int, needDownload: Boolean) {
        PrefUtil.put(context, "config_pref", "res_download_filter_select_group_position", groupPosition)
        PrefUtil.put(context, "config_pref", "res_download_filter_select_item_position", listPosition)
        PrefUtil.put(context, "config_pref", "res_download_filter_select_need_charge", needDownload)
    }

    // Android 5.0 以下改用 http 下载
    private fun fixUrlScheme(url: String?): String? {
        // Null and empty URLs are returned unchanged, as is every URL on API 21 and above.
        if (url.isNullOrEmpty()) {
            return url
        }
        return if (Build.VERSION.SDK_INT < 21 && url.startsWith("https://")) {
            url.replace("https://", "http://")
        } else {
            url
        }
    }

    /**
     * Tab spacing: 15 dp on each side between tabs (30 dp gaps) and 16 dp at the outer edge of the
     * first and last tab. The branch for CommonUtil.isRtl mirrors left and right so the wide
     * margin stays on the outer edge.
     */
    private class GroupSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            val manager = parent.layoutManager as LinearLayoutManager
            val count = manager.itemCount
            // With a single tab, this branch wins, so only its starting edge gets 16 dp.
            if (position == 0) {
                if (CommonUtil.isRtl) {
                    outRect.right = DensityUtil.dp2px(parent.context, 16f)
                    outRect.left = DensityUtil.dp2px(parent.context, 15f)
                } else {
                    outRect.left = DensityUtil.dp2px(parent.context, 16f)
                    outRect.right = DensityUtil.dp2px(parent.context, 15f)
                }
            } else if (position == count - 1) {
                if (CommonUtil.isRtl) {
                    outRect.right = DensityUtil.dp2px(parent.context, 15f)
                    outRect.left = DensityUtil.dp2px(parent.context, 16f)
                } else {
                    outRect.left = DensityUtil.dp2px(parent.context, 15f)
                    outRect.right = DensityUtil.dp2px(parent.context, 16f)
                }
            } else {
                outRect.left = DensityUtil.dp2px(parent.context, 15f)
                outRect.right = DensityUtil.dp2px(parent.context, 15f)
            }
        }
    }

    /**
     * Item spacing: 4 dp above and below, 2 dp on each side between items (4 dp gaps), and 8 dp at
     * the outer edge of the first and last item. The isRtl branches swap the sides.
     */
    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            val manager = parent.layoutManager as LinearLayoutManager
            val count = manager.itemCount
            outRect.top = DensityUtil.dp2px(parent.context, 4f)
            outRect.bottom = DensityUtil.dp2px(parent.context, 4f)
            // getChildAdapterPosition returns NO_POSITION for views without a valid adapter
            // position; those get the middle-item spacing.
            if (position == 0) {
                if (CommonUtil.isRtl) {
                    outRect.left = DensityUtil.dp2px(parent.context, 2f)
                    outRect.right = DensityUtil.dp2px(parent.context, 8f)
                } else {
                    outRect.left = DensityUtil.dp2px(parent.context, 8f)
                    outRect.right = DensityUtil.dp2px(parent.context, 2f)
                }
            } else if (position == count - 1) {
                if (CommonUtil.isRtl) {
                    outRect.left = DensityUtil.dp2px(parent.context, 8f)
                    outRect.right = DensityUtil.dp2px(parent.context, 2f)
                } else {
                    outRect.left = DensityUtil.dp2px(parent.context, 2f)
                    outRect.right = DensityUtil.dp2px(parent.context, 8f)
                }
            } else {
                outRect.left = DensityUtil.dp2px(parent.context, 2f)
                outRect.right = DensityUtil.dp2px(parent.context, 2f)
            }
        }
    }

    companion object {
        private const val TAG = "FilterDisplayView"
    }
}

/*
 * Runs cloud AIGC edits on one layer of a static template and writes the outcome back into that
 * layer's parameters. A caller starts work with handleLayerAIGC, which first tries a cached result
 * bitmap, or reattaches to a known server job with startAIGCByJobId, while aigcEdit cancels the
 * template's running task. Each path ends by calling finishBlock with the layer id, an
 * ActionResult and the taskUid. When a task reports its status, handleResultBitmap copies the
 * returned file to the layer's source path, reloads the cached bitmap and records the action
 * through updateLayerAction on the main dispatcher. State is shared through paramCenter,
 * getConfig() and the task client, which looks tasks up by template id and user id.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.ai.aigc.AIGCTask
import com.cydelor.ai.common.AiTaskCallback
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.listener.StatusListener
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.bean.StResultParam
import com.calnonex.component.staticedit.extension.getRequestParams
import com.calnonex.component.staticedit.extension.copyActionToLayerParam
import com.calnonex.component.staticedit.extension.toActionType
import com.calnonex.component.staticedit.maneger.TencentFaceDrivenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Default methods that rely on the base for getConfig, getContext, paramCenter and buildCachePath.
 */
interface AIGCEditInterface : EditComponentBase {

    /**
     * Cancels any task found for the current template and user, then always reports failure for
     * the action, so this entry point never yields an edited result itself.
     */
    @SuppressLint("SuspiciousIndentation")
    fun aigcEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        action: IAction,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        //取消当前模板正在进行的任务
        if (getConfig() != null) {
            getContext()!!?.let {
                TencentFaceDrivenManager.initialize(it)
                val task = TencentFaceDrivenManager.client.getExistingTask(
                    getConfig()!!.templateId,
                    getConfig()!!.userid
                )
                task?.cancelTask()
                // Passing null replaces the callback attached when the task was created, whose
                // onStatus and onError would otherwise still call finishBlock.
                task?.attachCallback(null)
            }
        }

        finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
    }

    /**
     * Reads the bitmap at the cache path built from the template id, the layer id and the given
     * bitmap, and returns null when that path is empty; a missing template id becomes an empty
     * string.
     */
    private fun loadCachedBitmap(
        layerId: String, bitmap: Bitmap?
    ): Bitmap? {
        //复用之前的缓存数据
        val cachePath = buildCachePath(getConfig()?.templateId ?: "", layerId, bitmap)
        if (cachePath.isNotEmpty()) {
            return BitmapLoader.loadBitmap(getContext()!!, cachePath)
        }
        return null
    }

    private fun handleResultBitmap(
        taskUid: String?,
        action: IAction,
        bitmap: Bitmap?,
        view: IStaticCellView,
        savePath: String?,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        LogUtil.debug("edit_param", "AIGCEditInterface::handleResutBitmap $savePath")
        CoroutineScope(Dispatchers.Main).launch {
            // An empty or null path is reported as SERVER_IS_ERROR and nothing on the layer
            // changes.
            if (TextUtils.isEmpty(savePath)) {
                finishBlock(
                    view.layerId,
                    ActionResult(false, action, CloudResult(null, false, CloudErrorCode.SERVER_IS_ERROR)),
                    taskUid
                )
                return@launch
            }
            val param = paramCenter.getParam(view.layerId)
            var p2Path = param.getSourcePath()
            // With no source path yet, the result goes to the same cache path that
            // loadCachedBitmap reads, so a later handleLayerAIGC call for this layer and bitmap
            // takes the cache branch.
            if (p2Path.isEmpty()) {
                p2Path = buildCachePath(getConfig()?.templateId ?: "", view.layerId, bitmap)
            }
            FileUtils.copyFile(savePath, p2Path)
            FileUtils.ensureFile(savePath)
            LogUtil.debug("edit_param", "AIGCEditInterface::aigcP2_1Path $p2Path")

            // The layer bitmap is reloaded from the cache path, and that path is stored as the
            // AIGC path whatever p2Path turned out to be.
            param.setBitmap(loadCachedBitmap(view.layerId, bitmap))
            param.setAigcPath(buildCachePath(getConfig()?.templateId ?: "", view.layerId, bitmap))
            view.staticElement.localImageSrcPath = p2Path
            // The copy passed in as bitmap is only needed to build cache paths, so it is recycled
            // after the last buildCachePath call and before success is reported.
            updateLayerAction(view.layerId, action, ActionType.CLOUDALGO)
            //回收
            BitmapUtils.recycle(bitmap)
            //回调
            finishBlock(
                view.layerId,
                ActionResult(true, action, CloudResult(null, true, null)), taskUid
            )
        }
    }

    /**
     * A null or recycled bitmap fails at once. Otherwise the bitmap is copied to ARGB_8888, so the
     * cache path comes from a copy of the original size and the caller's bitmap is never recycled
     * here.
     */
    fun handleLayerAIGC(
        taskUid: String?,
        bitmap: Bitmap?,
        inputBmpPath: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        listener: StatusListener?,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        if (bitmap == null || bitmap.isRecycled) {
            finishBlock(
                cellView.layerId,
                ActionResult(false, action),
                taskUid
            )
            return
        }
        val aigcOri = bitmap.copy(Bitmap.Config.ARGB_8888, true) //保留原始尺寸
        val param = paramCenter.getParam(cellView.layerId)
        //检测是否存在缓存的图像
        val aigcBmp = loadCachedBitmap(cellView.layerId, aigcOri)
        // On a cache hit the result is applied synchronously on the caller's thread and no task is
        // created; the copy is recycled because aigcBmp is the bitmap returned in CloudResult.
        if (aigcBmp != null) {
            LogUtil.debug("edit_param", "aigc read cache data")
            param.setBitmap(aigcBmp)
            param.setAigcPath(buildCachePath(getConfig()?.templateId ?: "", cellView.layerId, aigcOri))
            param.setP2Path(param.getP2Path())
            cellView.staticElement.localImageSrcPath = param.getSourcePath()
            updateLayerAction(cellView.layerId, action, ActionType.CLOUDALGO)
            BitmapUtils.recycle(aigcOri)
            val result = CloudResult(aigcBmp, true, null)
            finishBlock(cellView.layerId, ActionResult(true, action, result), taskUid)
        } else {
            val cachePath = buildCachePath(getConfig()?.templateId ?: "", cellView.layerId, aigcOri)
            var task: AIGCTask? = null
            //没有缓存
            CoroutineScope(Dispatchers.IO).launch {
                // On a cache miss the rest runs in an IO coroutine, so finishBlock may be called
                // off the main thread, unlike in the cache-hit branch.
                val editComponentService =
                    ComponentFactory.getInstance().staticEditComponent!!


                // The edit component holds the current taskUid for each layer; a different value
                // means a newer request for this layer exists, so this one stops before any
                // network work.
                if (taskUid != editComponentService.getTaskUid(cellView.layerId)) {
                    BitmapUtils.recycle(aigcOri)
                    finishBlock(
                        cellView.layerId,
                        ActionResult(false, action),
                        taskUid
                    )
                    return@launch
                }
                // A missing config, missing cloud algorithm params or missing input path is
                // reported as PARAMETER_ERROR.
                if (getConfig() == null || TextUtils.isEmpty(action.cloudalgoParams) || TextUtils.isEmpty(
                        inputBmpPath
                    )
                ) {
                    BitmapUtils.recycle(aigcOri)
                    LogUtil.error("edit_param", "AIGCEditInterface::params error,finish")
                    finishBlock(
                        cellView.layerId,
                        ActionResult(
                            false, action,
                            CloudResult(null, false, CloudErrorCode.PARAMETER_ERROR)
                        ), taskUid
                    )
                    return@launch
                }

                getContext()!!?.let {
                    TencentFaceDrivenManager.initialize(it)
                }

                // If a task already exists for this template and user, the else branch below fails
                // this request instead of attaching to that task.
                task = TencentFaceDrivenManager.client.getExistingTask(
                    getConfig()?.templateId ?: "",
                    getConfig()!!.userid
                )
                LogUtil.debug(
                    "edit_param",
                    "cloudalgoParams=${action.cloudalgoParams}, templateId=${getConfig()?.templateId ?: ""}, task=$task, savePath=$cachePath"
                )
                val userId = ComponentConstants.getUserId(getContext()!!)
                if (task == null) {
                    LogUtil.debug("edit_param", "newTask: ------------> layerid = ${cellView.layer}")
                    // The !! requires toActionType() to be non-null for this action, otherwise the
                    // coroutine throws here.
                    val type = action.toActionType()!!
                    val (jobType, params, costType) = action.getRequestParams(type)
                    if (params == null) {
                        finishBlock(
                            cellView.layerId,
                            ActionResult(false, action),
                            taskUid
                        )
                        return@launch
                    }
                    task = TencentFaceDrivenManager.client.createTask(
                        getConfig()?.templateId ?: "",
                        params,
                        true,
                        userId,
                        getConfig()!!.userid
                    )
                    // The task is cached in the manager right after creation, before its callback
                    // is attached and before it starts.
                    TencentFaceDrivenManager.cacheTask(task)
                    task!!.attachCallback(object : AiTaskCallback {
                        override fun onProgress(percent: Float) {
                            LogUtil.debug(
                                "edit_param",
                                "AIGCEditInterface::onUpdateProgress($percent)"
                            )
                            // Progress is reported under the task's template id, not the layer id.
                            listener?.onProgress(task?.templateId ?: "", percent)
                        }

                        // The listener is told first, then the copy is recycled and finishBlock
                        // reports AI_FACE_SDK_ERROR from a new IO coroutine.
                        override fun onError(code: Int, msg: String?) {
                            super.onError(code, msg)
                            listener?.onError(code, msg)
                            BitmapUtils.recycle(aigcOri)
                            LogUtil.error(
                                "edit_param",
                                "AIGCEditInterface::onFailure, reason=$code, msg=$msg"
                            )
                            CoroutineScope(Dispatchers.IO).launch {
                                finishBlock(
                                    cellView.layerId,
                                    ActionResult(
                                        false,
                                        action,
                                        CloudResult(null, false, CloudErrorCode.AI_FACE_SDK_ERROR)
                                    ), taskUid
                                )
                            }
                        }

                        // The status string is passed as savePath, so an empty status becomes a
                        // server error and any other value is taken as the result file's path.
                        override fun onStatus(status: String?) {
                            super.onStatus(status)
                            handleResultBitmap(
                                taskUid,
                                action,
                                aigcOri,
                                cellView,
                                status,
                                finishBlock
                            )
                        }
                    })
                    // inputBmpPath is non-null here because the empty check above would have
                    // returned.
                    task!!.startTask(mutableListOf(inputBmpPath!!), params)
                } else {
                    BitmapUtils.recycle(aigcOri)
                    finishBlock(
                        cellView.layerId,
                        ActionResult(false, action),
                        taskUid
                    )
                }
            }
        }
    }

    private fun updateLayerAction(layerId: String, action: IAction, type: ActionType) {
        // The params are stored back and the layer is marked with the given action type.
        val param = paramCenter.getParam(layerId)
        // A new StResultParam is built on each call, so nothing from an earlier action carries
        // into it.
        val layerParam = StResultParam()
        param.copyActionToLayerParam(action, layerParam)
        paramCenter.putParam(layerId, param)
        paramCenter.setLayerActionType(layerId, type)
    }

    /**
     * Reattaches to server job jobId without checking the cache or an existing task: a fresh task
     * is created with the same params and resumed with jobId. With no context it returns without
     * ever calling finishBlock.
     */
    fun startAIGCByJobId(
        jobId: String,
        taskUid: String?,
        bitmap: Bitmap?,
        savePath: String?,
        cellView: IStaticCellView,
        action: IAction,
        listener: StatusListener?,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        var context =this.getContext() ?: return
        if (bitmap == null || bitmap.isRecycled) {
            finishBlock(
                cellView.layerId,
                ActionResult(false, action),
                taskUid
            )
            return
        }
        val aigcOri = bitmap.copy(Bitmap.Config.ARGB_8888, true) //保留原始尺寸
        // Unlike handleLayerAIGC, everything up to resumeTask runs on the caller's thread and no
        // taskUid check is made.
        val type = action.toActionType()!!
        val (jobType, params, costType) = action.getRequestParams(type)
        if (params == null || getConfig() == null) {
            finishBlock(
                cellView.layerId,
                ActionResult(false, action),
                taskUid
            )
            return
        }
        val userId = ComponentConstants.getUserId(context)
        TencentFaceDrivenManager.initialize(context)
        val task = TencentFaceDrivenManager.client.createTask(
            getConfig()?.templateId ?: "",
            params,
            true,
            userId,
            getConfig()!!.userid
        )
        task.attachCallback(object : AiTaskCallback {
            override fun onProgress(percent: Float) {
                LogUtil.debug("edit_param", "AIGCEditInterface::onUpdateProgress($percent)")
                // Progress here is reported under jobId rather than the template id.
                listener?.onProgress(jobId, percent)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                BitmapUtils.recycle(aigcOri)
                LogUtil.error(
                    "edit_param",
                    "AIGCEditInterface::onFailure, reason=$code, msg=$msg"
                )
                CoroutineScope(Dispatchers.IO).launch {
                    finishBlock(
                        cellView.layerId,
                        ActionResult(
                            false,
                            action,
                            CloudResult(null, false, CloudErrorCode.AI_FACE_SDK_ERROR)
                        ), taskUid
                    )
                }
                // Here the listener hears of the error after finishBlock has been scheduled, the
                // reverse of the order in handleLayerAIGC.
                listener?.onError(code, msg)
            }

            override fun onStatus(status: String?) {
                super.onStatus(status)
                handleResultBitmap(taskUid, action, aigcOri, cellView, status, finishBlock)
            }
        })
        // The resumed task reports through the callback above, so success still goes through
        // handleResultBitmap.
        task.resumeTask(jobId, getConfig()!!.userid)
    }
}

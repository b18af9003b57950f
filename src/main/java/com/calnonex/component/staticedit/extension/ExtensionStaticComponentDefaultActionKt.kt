/*
 * Prepares and starts the automatic edits for the layers of a static edit component. doActions
 * sends each model cell to processLayer on the component's executor. processLayer marks the layer
 * unfinished and passes its action list to handleAction, which removes the first action and starts
 * the handler for that action's type, passing the remaining actions along. preUploadImages uses
 * the same type tests and getActionPriority to upload, ahead of time, the images that segment or
 * style actions will need, once per image and action category. getRequestParams and loadResource
 * supply request names, params and resource folders, and the remaining helpers copy action fields
 * into edit params and build Action objects back from them.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.utils.BitmapLoader
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.lanrovo.component.cloudalgo.filter.CloudAlgoUploader
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.edit.param.SplitEditParams
import com.calnonex.component.base.component.edit.param.TextEditParam
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.bean.StResultParam
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.staticedit.view.StaticModelCellView
import java.util.concurrent.Callable
import java.util.concurrent.CompletionService
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Future
import android.content.Context
import android.graphics.Point
import com.cydelor.colorspacelib.ColorSpaceConvert
import com.cydelor.rttracker.RtParam
import com.cydelor.rttracker.RtResultHair
import com.cydelor.rttracker.RtTracker
import com.calnonex.component.base.component.edit.param.BokehEditParams
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.staticedit.bean.Action
import kotlinx.coroutines.launch
import com.cydelor.common.utils.NetworkUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject
import java.io.File
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.component.segment.KSizeLevel
import com.cydelor.rttracker.RTResultFace
import com.lanrovo.facedetect.FaceDetectEngine

    /**
     * True for the style transform type and for every type isAiCartoonType accepts; a null type
     * matches none of them and gives false.
     */
    fun isStyleOrAiType(type: String?): Boolean =
        type == ActionType.STYLE_TRANSFORM.type || isAiCartoonType(type)


    /**
     * A fixed set of cloud AI types. It overlaps isFaceRequiredType but is not the same set:
     * WHOLE_CARTOON and CLOUDALGO are here but need no face, while TENCENT_FACE_DRIVEN needs a
     * face but is not here, so handleAction sends it to its own branch.
     */
    fun isAiCartoonType(type: String?): Boolean =
        type == ActionType.CARTOON_3D.type || type == ActionType.BARBIE.type ||
                type == ActionType.GENDER_CHANGE.type || type == ActionType.AGE_CHANGE.type ||
                type == ActionType.BIG_HEAD.type || type == ActionType.DISNEY.type ||
                type == ActionType.NARUTO.type || type == ActionType.SIMPSON.type ||
                type == ActionType.FACE_CARTOON_PIC.type || type == ActionType.FACE_SWAP.type ||
                type == ActionType.CARICATURE.type || type == ActionType.WHOLE_CARTOON.type ||
                type == ActionType.GAN_STYLE.type || type == ActionType.ARCANE.type ||
                type == ActionType.BABYBOSS.type || type == ActionType.TEC_CARTOON_SMOOTH.type ||
                type == ActionType.TEC_CARTOON_3D.type || type == ActionType.AI_AND_SEGMENT.type ||
                type == ActionType.CLOUDALGO.type

    /**
     * These are the segment types that preUploadImages uploads ahead of time, and
     * getActionPriority gives them codes 1 to 3; a null type is never a segment.
     */
    fun isSegmentType(type: String?): Boolean =
        type == ActionType.SEGMENT.type || type == ActionType.SEGMENT_FACE.type ||
                type == ActionType.SEGMENT_SKY.type || type == ActionType.ROI_SEGMENT.type ||
                type == ActionType.ROI_SEGMENT_FACE.type


    /**
     * Types whose processing needs a face on the picture, so preUploadImages skips a cell whose
     * view reports no face. For example, SEGMENT_FACE needs a face, while SEGMENT and
     * STYLE_TRANSFORM do not.
     */
    fun isFaceRequiredType(actionType: String): Boolean =
        actionType == ActionType.CARTOON_3D.type || actionType == ActionType.GENDER_CHANGE.type ||
                actionType == ActionType.AGE_CHANGE.type ||
                actionType == ActionType.FACE_CARTOON_PIC.type ||
                actionType == ActionType.BARBIE.type || actionType == ActionType.SEGMENT_FACE.type ||
                actionType == ActionType.ROI_SEGMENT_FACE.type ||
                actionType == ActionType.BIG_HEAD.type || actionType == ActionType.DISNEY.type ||
                actionType == ActionType.NARUTO.type || actionType == ActionType.FACE_SWAP.type ||
                actionType == ActionType.SIMPSON.type || actionType == ActionType.CARICATURE.type ||
                actionType == ActionType.GAN_STYLE.type || actionType == ActionType.ARCANE.type ||
                actionType == ActionType.BABYBOSS.type ||
                actionType == ActionType.TEC_CARTOON_3D.type ||
                actionType == ActionType.TEC_CARTOON_SMOOTH.type ||
                actionType == ActionType.AI_AND_SEGMENT.type ||
                actionType == ActionType.TENCENT_FACE_DRIVEN.type

    /**
     * An action with no synchronize value counts as synchronized, so handleAction sends a style
     * action without the flag to the art filter rather than to AIGC.
     */
    fun isSynchronized(action: IAction): Boolean = action.synchronize ?: true

    /**
     * 预先上传图片，先上传好抠图和修图所需的图片。
     */
    fun StaticEditComponent.preUploadImages() {
        // The cells come from the root view; a missing root view or an empty cell list leaves
        // nothing to upload.
        val modelCells: List<IStaticCellView>? = this.rootView?.getModelCells()
        if (modelCells.isNullOrEmpty()) {
            return
        }
        // Once cells exist, config!! throws if config is null. Uploads happen only in auto-process
        // mode, the same mode in which doActions starts processing.
        if (!config!!.isAutoProcess) {
            return
        }
        // Each entry holds the image path, its getActionPriority code and the action. The upload
        // tasks below are built from this list.
        val bitmapGroup = CopyOnWriteArrayList<Triple<String, Int, IAction>>()
        for (static_element in modelCells) {
            Log.d(logTag, "preUploadImages LayerId:" + static_element.layerId + "path:" + static_element.staticElement.localImageTargetPath)
            // This first branch runs until something has been queued. It skips AIGC actions and
            // faceless cells whose action needs a face, and it queues the first segment or style
            // action that has an image path. After that, every later cell takes the second branch,
            // which checks for duplicates instead.
            if (bitmapGroup.isEmpty()) {
                // Only the first action of each layer counts. A null or empty actions list gives
                // null.
                val action = static_element.layer.actions?.firstOrNull()
                if (action != null && isAIGCAction(action)) {
                    continue
                }
                // The cell needs an image path and a segment or style type; anything else gives
                // null and is not queued.
                val triple = if (!TextUtils.isEmpty(static_element.staticElement.localImageTargetPath) &&
                    action?.type != null && (isSegmentType(action.type) || isStyleOrAiType(action.type))) {
                    if ((isFaceRequiredType(action.type!!) || action.needFace == true) &&
                        !(static_element as StaticModelCellView).hasFace) {
                        continue
                    }
                    // The checks above prove the path and the type are non-null here, so these !!
                    // calls hold.
                    Triple(static_element.staticElement.localImageTargetPath!!, getActionPriority(action.type!!), action)
                } else null
                if (triple != null) {
                    bitmapGroup.add(triple)
                }
            } else {
                val action = static_element.layer.actions?.firstOrNull()
                if (!TextUtils.isEmpty(static_element.staticElement.localImageTargetPath) && action?.type != null) {
                    if (!(isSegmentType(action.type!!) || isStyleOrAiType(action.type!!))) {
                        continue
                    }
                    //相同类型且原图相同的不处理
                    var isDuplicate = false
                    // For example, a first cell on image A with SEGMENT gets code 1. A second cell
                    // on A with ROI_SEGMENT is also a segment, so it is a duplicate and dropped. A
                    // third cell on A with CARTOON_3D finds no code 4 for A and is added. Entries
                    // with a different path never match.
                    for (triple2 in bitmapGroup) {
                        if (triple2.first == static_element.staticElement.localImageTargetPath) {
                            // The code returned by getActionPriority is compared here. Codes 1 to 3
                            // match segment actions and 4 matches style or AI actions, so a
                            // segment and a style action on the same image both stay in the list.
                            if (((triple2.second == 1 || triple2.second == 2 || triple2.second == 3) && isSegmentType(action.type!!)) ||
                                (triple2.second == 4 && isStyleOrAiType(action.type!!))) {
                                // A match counts as a duplicate only when the action needs no face
                                // or the cell has one.
                                if (!(isFaceRequiredType(action.type!!) || action.needFace == true) ||
                                    (static_element as StaticModelCellView).hasFace) {
                                    isDuplicate = true
                                }
                            }
                        }
                    }
                    if (!isDuplicate) {
                        bitmapGroup.add(Triple(static_element.staticElement.localImageTargetPath!!, getActionPriority(action.type!!), action))
                    }
                }
            }
        }

        val bitmapList = CopyOnWriteArrayList<Bitmap?>()
        try {
            // 并行处理若干个上传请求
            val uploadService: CompletionService<String> = ExecutorCompletionService(executor)
            val tasks = ArrayList<Future<String>>()
            Log.d(logTag, "preUploadImages bitmapGroup size:" + bitmapGroup.size)
            for (triple in bitmapGroup) {
                // Each task decodes the image, records the bitmap so it can be released below, and
                // uploads it under the resource name from getRequestParams.
                val task: Future<String> = uploadService.submit(Callable {
                    val bitmap = BitmapLoader.decodeBitmap(context!!, triple.first)
                    bitmapList.add(bitmap)
                    // 上传图
                    val (url, cloudalgoParams, _) = triple.third.getRequestParams(triple.third.toActionType()!!)
                    CloudAlgoUploader.uploadImage(context, bitmap, url)
                })
                tasks.add(task)
                Log.d(logTag, "preUploadImages path:" + triple.first + ",type:" + triple.second)
            }
            // take blocks until each submitted upload has finished, in completion order, and an
            // empty group gives an empty range with no wait. The futures taken are not read, so an
            // exception inside a task is held in its Future and not rethrown here.
            for (i in 0..tasks.size - 1) {
                uploadService.take()
            }
        } catch (e: Exception) {
            // A failure while building the tasks, or an interruption while waiting, ends up here.
            e.printStackTrace()
        } finally {
            //释放BitmapList
            for (i in 0..bitmapList.size - 1) {
                val bitmap = bitmapList[i]
                bitmap?.recycle()
                bitmapList[i] = null
            }
            bitmapList.clear()
        }
    }

    /**
     * 保存当前的参数
     */
    suspend fun StaticEditComponent.saveAutoEditParam(id: String) {
        // Without a config nothing is applied or saved.
        if (config == null) {
            LogUtil.logD("edit_param", "config == null , return")
            return
        }
        val bokehEditParams = paramCenter.getLayerEditParam(id)
        val cellView = getCellViewViaLayerId(id)
        // An empty source path is filled from the cell's source image path, or set to an empty
        // string when the cell or that path is missing.
        if (bokehEditParams.getSourcePath().length == 0) {
            var path = ""
            if (cellView != null && cellView.staticElement != null && cellView.staticElement.localImageSrcPath != null) {
                path = cellView.staticElement.localImageSrcPath
            }
            bokehEditParams.setSourcePath(path)
        }

        // The effect is applied first. needUpdate is then cleared before saving, so the stored
        // param is not marked for another update.
        takeEffectForEdit(id, bokehEditParams, true)
        bokehEditParams.setNeedUpdate(false)
        paramCenter.setEditParam(id, bokehEditParams)
    }

    /**
     * Copies the action fields onto the filter params and the result flags onto the layer. Null
     * strings become empty strings and null flags become false, while a missing synchronize
     * becomes true, as in isSynchronized.
     */
    fun FilterEditParams.copyActionToLayerParam(action: IAction, stResultParam: StResultParam) {
        val filterParams = this
        filterParams.setActionType(action.type ?: "")
        filterParams.setActionPath(action.path ?: "")
        filterParams.emotion = action.emotion ?: ""
        filterParams.gender = action.gender ?: ""
        filterParams.age = action.age ?: ""
        filterParams.effectType = action.effectType ?: ""
        filterParams.modId = action.modId ?: ""
        filterParams.setIfParse(action.ifParse ?: false)
        filterParams.setIfFace(action.ifFace ?: false)
        filterParams.setEnabled(stResultParam.enabled)
        filterParams.setAlignment(stResultParam.alignment)
        filterParams.setTitle(stResultParam.title)
        filterParams.setCaption(stResultParam.caption)
        filterParams.synchronize = action.synchronize ?: true
        try {
            // Visibility comes from the path read as a number. A path of "0" passes true, while
            // "3" and a null path pass false. A non-numeric path such as "abc" throws
            // NumberFormatException, which is swallowed, so applyVisibility is not called.
            val path = action.path
            filterParams.applyVisibility(path != null && path.toInt() == 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Each action field is stored in a text field so that toBasicAction can rebuild the action:
     * type goes in fontName, path in fontPath, emotion in strokeColor, gender in fontFamily, age
     * in textColor, and so on. The result fields are applied only when a resultParam is given.
     */
    fun TextEditParam.copyActionToParam(action: IAction, resultParam: StResultParam?) {
        this.fontName = action.type ?: ""
        this.fontPath = action.path ?: ""
        this.strokeColor = action.emotion ?: ""
        this.fontFamily = action.gender ?: ""
        this.textColor = action.age ?: ""
        this.shadowColor = action.effectType ?: ""
        this.bold = action.ifParse ?: false
        this.italic = action.ifFace ?: false
        this.text = action.cloudalgoPath ?: ""
        this.hint = action.style ?: ""
        this.label = action.ratio ?: ""
        this.underline = action.needFace ?: false
        this.style = action.cloudalgoParams ?: null
        this.applyOptionalFlag(action.synchronize ?: true)
        if (resultParam != null) {
            this.applyEnabled(resultParam.enabled)
            this.alignment = resultParam.alignment
            this.applyTitle(resultParam.title)
            this.applyCaption(resultParam.caption)

        }
        try {
            // The same rule as in copyActionToLayerParam applies: only a path that reads as 0
            // passes true, and a non-numeric path skips the call.
            val path = action.path
            this.applyVisibility(path != null && path.toInt() == 0)
        } catch (e: Exception) {
        }

    }

    /**
     * Nulls become empty strings, so these four fields never hold null afterwards.
     */
    fun SplitEditParams.fillProjectParam(action: IAction) {
        this.projectId = action.projectId ?: ""
        this.templateId = action.templateId ?: ""
        this.modId = action.modId ?: ""
        this.videoRatio = action.videoRatio ?: ""
    }

/**
 * Maps the action's type string to its enum. A null type and types not listed here, such as
 * FACE_EFFECT, HAIR_EFFECT and POSE_EFFECT, give null. Every type that isSegmentType or
 * isStyleOrAiType accepts is listed, so preUploadImages can use !! on the result.
 */
internal fun IAction.toActionType(): ActionType? = when (type) {
    ActionType.SEGMENT.type -> ActionType.SEGMENT
    ActionType.FILTER.type -> ActionType.FILTER
    ActionType.FILTER_BUILT_IN.type -> ActionType.FILTER_BUILT_IN
    ActionType.STYLE_TRANSFORM.type -> ActionType.STYLE_TRANSFORM
    ActionType.BOKEH.type -> ActionType.BOKEH
    ActionType.BLUR.type -> ActionType.BLUR
    ActionType.OUTLINE.type -> ActionType.OUTLINE
    ActionType.MULTIEXP.type -> ActionType.MULTIEXP
    ActionType.BG.type -> ActionType.BG
    ActionType.SPLITCOLORS.type -> ActionType.SPLITCOLORS
    ActionType.CARTOON_3D.type -> ActionType.CARTOON_3D
    ActionType.SKY_FILTER.type -> ActionType.SKY_FILTER
    ActionType.SEGMENT_SKY.type -> ActionType.SEGMENT_SKY
    ActionType.GENDER_CHANGE.type -> ActionType.GENDER_CHANGE
    ActionType.AGE_CHANGE.type -> ActionType.AGE_CHANGE
    ActionType.FACE_CARTOON_PIC.type -> ActionType.FACE_CARTOON_PIC
    ActionType.BARBIE.type -> ActionType.BARBIE
    ActionType.VIDEO_SEGMENT.type -> ActionType.VIDEO_SEGMENT
    ActionType.SEGMENT_FACE.type -> ActionType.SEGMENT_FACE
    ActionType.ROI_SEGMENT_FACE.type -> ActionType.ROI_SEGMENT_FACE
    ActionType.BIG_HEAD.type -> ActionType.BIG_HEAD
    ActionType.DISNEY.type -> ActionType.DISNEY
    ActionType.NARUTO.type -> ActionType.NARUTO
    ActionType.FACE_SWAP.type -> ActionType.FACE_SWAP
    ActionType.SIMPSON.type -> ActionType.SIMPSON
    ActionType.CARICATURE.type -> ActionType.CARICATURE
    ActionType.ARCANE.type -> ActionType.ARCANE
    ActionType.BABYBOSS.type -> ActionType.BABYBOSS
    ActionType.ROI_SEGMENT.type -> ActionType.ROI_SEGMENT
    ActionType.WHOLE_CARTOON.type -> ActionType.WHOLE_CARTOON
    ActionType.GAN_STYLE.type -> ActionType.GAN_STYLE
    ActionType.TEC_CARTOON_SMOOTH.type -> ActionType.TEC_CARTOON_SMOOTH
    ActionType.TEC_CARTOON_3D.type -> ActionType.TEC_CARTOON_3D
    ActionType.AI_AND_SEGMENT.type -> ActionType.AI_AND_SEGMENT
    ActionType.CLOUDALGO.type -> ActionType.CLOUDALGO
    ActionType.TENCENT_FACE_DRIVEN.type -> ActionType.TENCENT_FACE_DRIVEN
    else -> null
}

/**
 * Runs hair detection on one bitmap with a tracker created for this call. A bitmap with zero width
 * or height returns null before any tracker is created.
 */
internal fun detectHair(context: Context, bitmap: Bitmap): RtResultHair? {
    if (bitmap.width <= 0 || bitmap.height <= 0) {
        return null
    }
    val param = RtParam()
    val p = Point()
    // The converter fills p with the size of the converted data, and the param takes its width and
    // height from p rather than from the bitmap.
    val mask = ColorSpaceConvert.convertBitmap(bitmap, p, 1)
    param.data = mask
    param.width = p.x
    param.height = p.y
    param.orientation = 0
    param.rotation = 0
    val characterDetector = RtTracker(context)
    characterDetector.setMode(0)
    characterDetector.setDetectType(2)
    characterDetector.setHairEnabled(true)
    param.mirror = false
    // The tracker is released only after the result has been returned, so it stays alive for the
    // whole detection.
    val rtResultHair = characterDetector.detectHair(param)
    characterDetector.release()
    LogUtil.e("edit_param", "检测到头发 hairRect: ${rtResultHair.hairRect}")
    return rtResultHair
}

// 处理layer
internal fun StaticEditComponent.doActions() {
    // 自动处理(开始处理)
    var scheduledTaskCount = 0
    // Submits one processLayer task per cell, waits for all of them, and adds up how many actions
    // they started, which decides what the display callback gets.
    val modelCells = rootView?.modelCells
    // config is only dereferenced when there are cells; a null config then throws before any
    // task is submitted.
    if (modelCells.isNullOrEmpty() || config!!.isAutoProcess.not()) {
        // With nothing to process, the display callback gets true at once on the component's
        // scope.
        scope.launch {
            displayCallback?.invoke(true)  // 直接返回，显示自身
        }
    } else {
        try {
            val submitTimeStamp = System.currentTimeMillis()
            // This uses the component's executor, which preUploadImages shares and must use first,
            // because the finally block below shuts it down.
            val completionService =
                ExecutorCompletionService<Pair<String, Int>>(executor)
            val futureQueue = ArrayList<Future<Pair<String, Int>>>()
            // Each cell runs processLayer as its own task on the executor, which returns the layer
            // id with that layer's action count.
            modelCells.forEach { view ->
                val task = completionService.submit(Callable<Pair<String, Int>> {
                    processLayer(view)
                })
                futureQueue.add(task)
            }
            // take blocks once for each submitted task until one finishes. An exception in
            // processLayer comes out of get() as an ExecutionException and jumps to the catch, so
            // no display callback is sent in that case.
            repeat(futureQueue.size) {
                val f = completionService.take()
                Log.d(logTag, "processEffect Layer:${f.get().first}发出任务${f.get().second}个")
                //返回可能是0（不添加任务）
                scheduledTaskCount += f.get().second
            }
            Log.d(logTag, "processEffect 待处理任务数量:$scheduledTaskCount")
            Log.d(
                logTag, "processEffect 发出任务总耗时:${System.currentTimeMillis() - submitTimeStamp}"
            )
            if (scheduledTaskCount == 0) {
                scope.launch {
                    displayCallback?.invoke(true) // 没有任务添加，一定会返回最初图片
                }
            } else {
                if (config?.processMode == ProcessMode.LOOSE) {
                    scope.launch {
                        displayCallback?.invoke(false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // After shutdown the executor accepts no new tasks, but the tasks already submitted
            // still run. A later submit on this component ends in the catch.
            executor.shutdown()
        }
    }
}

/**
 * Returns the layer id and the count of all its actions, not only the first. A null or empty list
 * returns 0 without touching the task uid or processingMap.
 */
private fun StaticEditComponent.processLayer(
    cellView: IStaticCellView,
): Pair<String, Int> {
    val actions = cellView.layer.actions
    if (actions.isNullOrEmpty()) {
        return Pair(cellView.layerId, 0)
    }
    // The uid and the false flag are set before handleAction, so the layer starts out
    // marked unfinished.
    generateTaskUid(cellView.layerId)
    processingMap[cellView.layerId] = false
    // The cast needs the layer's list to be an ArrayList. handleAction works on a copy, so the
    // layer's own list is left unchanged.
    handleAction(cellView, actions as ArrayList<IAction>)
    return Pair(cellView.layerId, actions.size)
}

/**
 * Builds an Action from the bokeh edit params, field by field with the same names. Unlike
 * toBasicAction, it passes neither ifParse nor ifFace.
 */
internal fun BokehEditParams.toEditAction(): IAction = Action(
    type = actionType,
    path = actionPath,
    age = age,
    gender = gender,
    emotion = emotion,
    needDetect = needDetect,
    needCache = needCache,
    modId = modId,
    effectType = effectType,
    effectPath = effectPath,
    cloudalgoPath = cloudalgoPath,
    style = style,
    ratio = ratio,
    needFace = needFace,
    cloudalgoParams = cloudalgoParams,
    projectId = projectId,
    templateId = templateId,
    videoRatio = videoRatio,
    synchronize = synchronize,
)

/**
 * Reads the action back from the fields copyActionToParam stored it in. Text edits carry no
 * project, template or video ratio, and are always synchronous.
 */
internal fun TextEditParam.toBasicAction(): IAction = Action(
    type = fontName,
    path = fontPath,
    age = textColor,
    gender = fontFamily,
    emotion = strokeColor,
    effectType = shadowColor,
    cloudalgoPath = text,
    style = hint,
    ratio = label,
    needFace = underline,
    cloudalgoParams = style,
    ifParse = bold,
    ifFace = italic,
    synchronize = true,
)

/**
 * A layer with no entry gets a new empty list that is not stored in actionResults, so adding to it
 * records nothing for that layer.
 */
internal fun StaticEditComponent.getLayerResults(layerId: String): MutableList<ActionResult> {
    return actionResults[layerId] ?: ArrayList()
}

/**
 * These codes group the types for the duplicate check in preUploadImages. SEGMENT and ROI_SEGMENT
 * give 1, SEGMENT_SKY gives 2, SEGMENT_FACE and ROI_SEGMENT_FACE give 3, any style or AI type
 * gives 4, and every other type gives -1; BOKEH, for example, gives -1.
 */
private fun getActionPriority(actionType: String): Int {
    return when (actionType) {
        ActionType.SEGMENT.type,
        ActionType.ROI_SEGMENT.type -> 1
        ActionType.SEGMENT_SKY.type -> 2
        ActionType.SEGMENT_FACE.type,
        ActionType.ROI_SEGMENT_FACE.type -> 3
        else -> if (isStyleOrAiType(actionType)) {
            4
        } else {
            -1
        }
    }
}

// Builds the resource name, the extra request params and the style-transform flag for a cloud action.
fun IAction.getRequestParams(actionType: ActionType): Triple<String, HashMap<String, String>?, Boolean> {
    // Segment types and most cartoon types use the type string as the resource name, and CLOUDALGO
    // uses style. The rest, such as STYLE_TRANSFORM, CARTOON_3D, GENDER_CHANGE, AGE_CHANGE,
    // FACE_CARTOON_PIC and AI_AND_SEGMENT, use path. A null name makes the !! at the return throw.
    val resName: String? = if (actionType == ActionType.BARBIE || actionType == ActionType.BIG_HEAD
        || actionType == ActionType.DISNEY || actionType == ActionType.NARUTO
        || actionType == ActionType.FACE_SWAP || actionType == ActionType.SIMPSON
        || actionType == ActionType.BABYBOSS || actionType == ActionType.CARICATURE
        || actionType == ActionType.ARCANE || actionType == ActionType.WHOLE_CARTOON
        || actionType == ActionType.GAN_STYLE || actionType == ActionType.TEC_CARTOON_SMOOTH
        || actionType == ActionType.TEC_CARTOON_3D || actionType == ActionType.SEGMENT
        || actionType == ActionType.ROI_SEGMENT || actionType == ActionType.SEGMENT_SKY
        || actionType == ActionType.SEGMENT_FACE || actionType == ActionType.ROI_SEGMENT_FACE
    ) {
        type
    } else if (actionType == ActionType.CLOUDALGO) {
        style
    } else {
        path
    }
    val isStyleTransform = actionType == ActionType.STYLE_TRANSFORM
    val params = HashMap<String, String>()
    // emotion is sent only for these five types, and only when it is non-empty.
    if (actionType == ActionType.GENDER_CHANGE || actionType == ActionType.AGE_CHANGE || actionType == ActionType.BARBIE
        || actionType == ActionType.DISNEY || actionType == ActionType.NARUTO
    ) {
        if (!emotion.isNullOrEmpty()) {
            params["emotion"] = emotion!!
        }
    }
    when {
        // At most one branch below applies. For example, AGE_CHANGE with emotion "happy", age "30"
        // and ifParse true gives emotion, age and ifParse "true". When none of them is set, the
        // map stays empty and null is returned in its place.
        actionType == ActionType.AGE_CHANGE -> {
            if (!age.isNullOrEmpty()) {
                params["age"] = age!!
            }
            if (ifParse != null) {
                params["ifParse"] = ifParse!!.toString()
            }
        }
        actionType == ActionType.GENDER_CHANGE -> {
            if (!gender.isNullOrEmpty()) {
                params["gender"] = gender!!
            }
        }
        actionType == ActionType.BARBIE -> {
            if (ifFace != null) {
                params["ifFace"] = ifFace!!.toString()
            }
        }
        actionType == ActionType.FACE_SWAP -> {
            if (!modId.isNullOrEmpty()) {
                params["mod_id"] = modId!!.toString()
            }
        }
        actionType == ActionType.GAN_STYLE -> {
            if (!effectType.isNullOrEmpty()) {
                params["effectType"] = effectType!!
            }
        }
        // Every top-level key of the JSON string becomes a param, with its value turned into text,
        // so a nested object arrives as its JSON text. A string that fails to parse is logged and
        // leaves the map empty.
        actionType == ActionType.CLOUDALGO && !TextUtils.isEmpty(cloudalgoParams) -> {
            try {
                val jsonObject = JSONObject(cloudalgoParams)
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next().toString()
                    params[key] = jsonObject.get(key).toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // The third value is true only for STYLE_TRANSFORM.
    return Triple(resName!!, if (params.isEmpty()) null else params, isStyleTransform)
}

// Resolves a resource folder: the local copy first, then a remote download when online, else the cached copy.
fun StaticEditComponent.loadResource(
    tag: String?,
    resType: ResType,
    resName: String,
    finishBlock: (String?, String?) -> Unit
) {
    // With no edit config or an empty name, finishBlock gets null at once.
    if (editConfig == null || TextUtils.isEmpty(resName)) {
        finishBlock(null, tag)
        return
    }
    val config = editConfig ?: return
    val context = editConfig!!.context
    val resComponent = ComponentFactory.instance.resComponent
    // The folder is the template root with "edit_template" replaced by "download/" and the type
    // id. For example, root "/data/edit_template" and name "r1" give "/data/download/<id>/r1/".
    // Every occurrence of the text is replaced, and the match is case-sensitive.
    val path = (config.rootPath + "/" + resName + "/").replace("edit_template", "download/" + resType.id, false)
    val file = File(path)
    // An existing folder is used right away, without any network check.
    if (file.exists() && file.isDirectory) {
        LogUtil.log("edit_param", path + "is exist,return")
        finishBlock(path, tag)
    } else if (NetworkUtil.isNetworkAvailable(context)) {
        // When there is no resource component in this online branch, finishBlock is not called at
        // all.
        if (resComponent != null) {
            val id = resType.id
            // Fonts are always requested at level 1; every other type uses the configured package
            // level.
            val level = if (resType == ResType.FONT) {
                1
            } else {
                editConfig!!.packageLevel
            }
            resComponent.requestRemoteRes(context, resName, id, level, "", object : IDownloadCallback {
                // A download that finishes without a path and a failed download both fall back to
                // the local resource, and then to null.
                override fun onFinish(resPath: String?) {
                    if (resPath != null) {
                        finishBlock(resPath, tag)
                    } else {
                        val localResource = resComponent.getLocalResource(resType.id, resName)
                        if (localResource?.path != null) {
                            finishBlock(localResource.path, tag)
                        } else {
                            finishBlock(null, tag)
                        }
                    }
                }

                override fun onFail(errcode: ResourceDownloadState, msg: String?) {
                    val localResource = resComponent.getLocalResource(resType.id, resName)
                    if (localResource?.path != null) {
                        finishBlock(localResource.path, tag)
                    } else {
                        finishBlock(null, tag)
                    }
                }

                override fun onProgress(progress: Int) {}

                override fun onStart() {}
            })
        }
    } else {
        // Offline, the stored remote copy is tried before the local resource; resComponent!!
        // throws when there is no resource component.
        val remoteResPath = resComponent!!.getRemoteResPath(context, resType.id, resName)
        if (remoteResPath != null) {
            finishBlock(remoteResPath, tag)
        } else {
            val localResource = resComponent.getLocalResource(resType.id, resName)
            if (localResource?.path != null) {
                finishBlock(localResource.path, tag)
            } else {
                finishBlock(null, tag)
            }
        }
    }
}

/**
 * Works on a copy of the list: the first action is removed and handled, and the rest is passed to
 * its handler or to checkAutoActions. An empty list or a missing edit config starts nothing and
 * reports nothing.
 */
fun StaticEditComponent.handleAction(view: IStaticCellView, list: ArrayList<IAction>) {
    LogUtil.log(logTag, "handleAction")
    this.editConfig ?: return
    val actions = ArrayList<IAction>()
    actions.addAll(list)
    val action: IAction
    if (actions.isNotEmpty()){
        action = actions.removeAt(0)
        // An unfilled cell fails the first action at once, and the remaining actions are passed on
        // with that false result.
        if (!view.isViewFilled()) {
            LogUtil.log("edit_param", "CellView is empty,Action will be false")
            this.checkAutoActions(view, actions, ActionResult(false, action))
            return
        }
        // Synchronized style actions run the art filter; others run only when their style is
        // "aiGenerate". An action with no handler fails, as an unfilled cell's does.
        if (isStyleOrAiType(action.type)) {
            if (isSynchronized(action)) {
                this.handleDefaultArtFilter(view, actions, action)
            } else {
                if (action.style == "aiGenerate") {
                    this.handleAIGC(view, actions, action)
                } else {
                    this.checkAutoActions(view, actions, ActionResult(false, action))
                }
            }
        } else if (action.type == ActionType.SEGMENT.type) {
            this.startDefaultSegment(view, actions, action)
        } else if (action.type == ActionType.BOKEH.type) {
            this.handleDefaultBokeh(view, actions, action)
        } else if (action.type == ActionType.BLUR.type) {
            this.handleDefaultBlur(view, actions, action)
        } else if (action.type == ActionType.FILTER.type || action.type == ActionType.FILTER_BUILT_IN.type) {
            handleDefaultFilter(this, view, actions, action)
        } else if (action.type == ActionType.OUTLINE.type) {
            handleDefaultOutline(this, view, actions, action)
        } else if (action.type == ActionType.MULTIEXP.type) {
            // MULTIEXP and SPLITCOLORS load the layer's P2_1 bitmap on a new scope using the
            // Default dispatcher, so handleAction returns before they start, and editConfig!! is
            // read only when that coroutine runs.
            CoroutineScope(Dispatchers.Default).launch {
                val bitmap = getLayerP2_1BmpViaId(view.layerId)
                handleDefaultMultiExp(this@handleAction, bitmap, view, actions, action)
            }
        } else if (action.type == ActionType.SPLITCOLORS.type) {
            CoroutineScope(Dispatchers.Default).launch {
                val bitmap = getLayerP2_1BmpViaId(view.layerId)
                handleDefaultSplitColors(this@handleAction, bitmap, view, editConfig!!.maskColor, actions, action)
            }
        } else if (action.type == ActionType.SKY_FILTER.type) {
            handleDefaultSkyFilter(this, view, actions, action)
        } else if (action.type == ActionType.SEGMENT_SKY.type) {
            handleDefaultSegmentSky(this, view, actions, action)
        } else if (action.type == ActionType.VIDEO_SEGMENT.type) {
            handleDefaultVideoSegment(this, view, actions, action)
        } else if (action.type == ActionType.SEGMENT_FACE.type) {
            this.startDefaultSegmentFace(view, actions, action)
        } else if (action.type == ActionType.ROI_SEGMENT_FACE.type) {
            this.startDefaultRoiSegmentFace(view, actions, action)
        } else if (action.type == ActionType.ROI_SEGMENT.type) {
            handleDefaultROISegment(this, view, actions, action)
        } else if (action.type == ActionType.FACE_EFFECT.type) {
            this.handleDefaultFaceEffect(view, actions, action)
        } else if (action.type == ActionType.HAIR_EFFECT.type) {
            handleDefaultEngineHairEffect(this, view, actions, action)
        } else if (action.type == ActionType.POSE_EFFECT.type) {
            handleDefaultEnginePoseEffect(this, view, actions, action)
        } else if (action.type == ActionType.TENCENT_FACE_DRIVEN.type) {
            handleTencentFaceDriven(this, view, actions, action)
        } else {
            this.checkAutoActions(view, actions, ActionResult(false, action))
        }
    }
}

/**
 * Bokeh of the layer's picture: the picture is segmented, and the body's mask keeps it sharp while
 * the rest is blurred as the action asks; the result goes on to the layer's next action.
 */
private fun StaticEditComponent.handleDefaultBokeh(view: IStaticCellView, actions: ArrayList<IAction>, action: IAction) {
    // The bokeh type is added to actionTypes only once, however many bokeh actions run.
    if (!actionTypes.contains(ActionType.BOKEH)) actionTypes.add(ActionType.BOKEH)
    // These holders are shared by the coroutine and the callback, so the callback reads the source
    // bitmap and mask set here.
    val maskBitmap = kotlin.jvm.internal.Ref.ObjectRef<Bitmap?>()
    val sourceBitmap = kotlin.jvm.internal.Ref.ObjectRef<Bitmap?>()
    scope.launch {
        sourceBitmap.element = handleDefaultEngineFaceEffectJob(view)
        val callback = HandleDefaultBokehCallback(this@handleDefaultBokeh, view, actions, action, maskBitmap, sourceBitmap)
        handleSegment(getTaskUid(view.layerId), sourceBitmap.element, view, config?.maskColor ?: ComponentConstants.DEFAULT_MASK_COLOR, KSizeLevel.NONE) { segment, mask, uid, result ->
            maskBitmap.element = mask
            callback(segment, mask, uid, result)
        }
    }
}

/** Finds the faces on the layer's picture and keeps them on its element for the face effect; it fails without a face. */
private fun StaticEditComponent.handleDefaultFaceEffect(view: IStaticCellView, actions: ArrayList<IAction>, action: IAction) {
    if (!actionTypes.contains(ActionType.FACE_EFFECT)) actionTypes.add(ActionType.FACE_EFFECT)
    scope.launch {
        val image = async(Dispatchers.IO) { handleDefaultEngineFaceEffectJob(view) }.await()
        // Detection runs only when a picture was loaded; no picture, or a picture with no face,
        // fails the action.
        val faces = image?.let { FaceDetectEngine.detectFace(view.getContext(), it) }
        if (image != null && faces != null && faces.faceCount > 0) {
            view.staticElement.rtResultFace = RTResultFace().apply {
                width = image.width
                height = image.height
                faceCount = faces.faceCount
                // The rects are flattened to left, top, right and bottom for each face, so two
                // faces give eight floats.
                faceRect = faces.faceRects.orEmpty().flatMap { listOf(it.left, it.top, it.right, it.bottom) }.map { it.toFloat() }.toFloatArray()
            }
            checkAutoActions(view, actions, ActionResult(true, action, null))
        } else checkAutoActions(view, actions, ActionResult(false, action, null))
    }
}

/** Blurs the layer's bitmap as the action asks; the result goes on to the layer's next action. */
private fun StaticEditComponent.handleDefaultBlur(view: IStaticCellView, actions: ArrayList<IAction>, action: IAction) {
    scope.launch {
        // The layer's current task uid, set by generateTaskUid in processLayer, is passed along
        // with the bitmap to the blur.
        val bitmap = handleDefaultBlurEditParamJob(view)
        handleLayerDefaultBlur(
            getTaskUid(view.layerId), view.layerId, bitmap, view.getContext(), actions, action,
            HandleDefaultBlurCallback(this@handleDefaultBlur, view, actions)
        )
    }
}

private fun StaticEditComponent.handleAIGC(
    view: IStaticCellView,
    list: ArrayList<IAction>,
    action: IAction
) {
    // Only types that toActionType knows are recorded in actionTypes, and each only once.
    val type = action.toActionType()
    if (type != null && !this.actionTypes.contains(type)) {
        this.actionTypes.add(type)
    }
    // The picture job runs on IO and the AIGC call on Main, and the source path comes from the
    // layer's param.
    CoroutineScope(Dispatchers.Main).launch {
        val bitmapResult = async(Dispatchers.IO) {
            handleAigcJob(view)
        }.await()
        handleLayerAIGC(
            this@handleAIGC.getTaskUid(view.layerId),
            bitmapResult,
            paramCenter.getParam(view.layerId).getSourcePath(),
            view, list, action, getListener(), HandleAigcCallback(this@handleAIGC, view, list)
        )
    }
}

private fun StaticEditComponent.handleDefaultArtFilter(
    view: IStaticCellView,
    list: ArrayList<IAction>,
    action: IAction
) {
    val type = action.toActionType()
    if (type != null && !this.actionTypes.contains(type)) {
        this.actionTypes.add(type)
    }
    // handleAction sends synchronized style actions here; the same IO-then-Main pattern as in
    // handleAIGC applies.
    CoroutineScope(Dispatchers.Main).launch {
        val bitmap = async(Dispatchers.IO) {
            handleDefaultArtFilterJob(view)
        }.await()
        handleLayerDefaultArtFilter(
            this@handleDefaultArtFilter.getTaskUid(view.layerId),
            bitmap,
            view,
            list,
            action,
            HandleDefaultArtFilterCallback(this@handleDefaultArtFilter, view, list)
        )
    }
}

/** Tells the screens that listen for param edits that the edit of the current layer failed. */
fun StaticEditComponent.notifyEditError(actionType: ActionType, error: StaticEditError) {
    LogUtil.log("edit_param", "${actionType.name} failed: ${error.message}")
    // Without a current layer no callback is told; otherwise the error is reported under the
    // current layer's id.
    val layerId = getCurrentLayerId() ?: return
    getParamEditCallbacks().forEach { it.onParamEditError(layerId, error) }
}

/**
 * The layer's P2_1 picture: the one its edit param holds, else the file it was saved to, else the
 * picture put into the layer; null when there is none.
 */
internal fun loadLayerP2_1Bitmap(component: StaticEditComponent, context: Context, layerId: String): Bitmap? {
    val param = component.paramCenter.getEditParam(layerId)
    // A recycled bitmap counts as missing, so the lookup moves on to the saved path.
    param.getP2_1Bitmap()?.takeIf { !it.isRecycled }?.let { return it }
    val path = param.getP2_1Path().ifEmpty { component.getCellViewViaLayerId(layerId)?.staticElement?.localImageSrcPath ?: "" }
    return if (path.isEmpty()) null else BitmapLoader.loadBitmap(context, path)
}

package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.lanrovo.component.cloudalgo.filter.CloudAlgoUploader
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.edit.param.SplitEditParams
import com.calnonex.component.base.component.edit.param.TextEditParam
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.bean.StResultParam
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.staticedit.view.StaticModelCellView
import java.util.concurrent.Callable
import java.util.concurrent.CompletionService
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Future

    fun isStyleOrAiType(type: String?): Boolean =
        type == ActionType.STYLE_TRANSFORM.type || isAiCartoonType(type)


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

    fun isSegmentType(type: String?): Boolean =
        type == ActionType.SEGMENT.type || type == ActionType.SEGMENT_FACE.type ||
                type == ActionType.SEGMENT_SKY.type || type == ActionType.ROI_SEGMENT.type ||
                type == ActionType.ROI_SEGMENT_FACE.type


    /**
     * This also covers the face segment types and TENCENT_FACE_DRIVEN. It leaves out
     * STYLE_TRANSFORM, WHOLE_CARTOON and CLOUDALGO.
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
     * A null synchronize flag counts as synchronized.
     */
    fun isSynchronized(action: IAction): Boolean = action.synchronize ?: true

    /**
     * 预先上传图片，先上传好抠图和修图所需的图片。
     */
    fun StaticEditComponent.preUploadImages() {
        val modelCells: List<IStaticCellView>? = this.rootView?.getModelCells()
        if (modelCells.isNullOrEmpty()) {
            return
        }
        // Pre-upload runs only in auto-process mode. A null mConfig throws here.
        if (!mConfig!!.isAutoProcess) {
            return
        }
        val bitmapGroup = CopyOnWriteArrayList<Triple<String, Int, IAction>>()
        for (static_element in modelCells) {
            Log.d(TAG, "preUploadImages LayerId:" + static_element.layerId + "path:" + static_element.staticElement.localImageTargetPath)
            // The AIGC skip and the face check apply only while nothing has been collected yet.
            // Later cells go through the duplicate check below instead.
            if (bitmapGroup.isEmpty()) {
                // Only the first action of each layer counts. A null actions list gives null, but
                // an empty one throws here.
                val action = static_element.layer.actions?.get(0)
                if (action != null && isAIGCAction(action)) {
                    continue
                }
                val triple = if (!TextUtils.isEmpty(static_element.staticElement.localImageTargetPath) &&
                    action?.type != null && (isSegmentType(action.type) || isStyleOrAiType(action.type))) {
                    if ((isFaceRequiredType(action.type!!) || action.needFace == true) &&
                        !(static_element as StaticModelCellView).hasFace) {
                        continue
                    }
                    Triple(static_element.staticElement.localImageTargetPath!!, getUploadType(action.type!!), action)
                } else null
                if (triple != null) {
                    bitmapGroup.add(triple)
                }
            } else {
                val action = static_element.layer.actions?.get(0)
                if (!TextUtils.isEmpty(static_element.staticElement.localImageTargetPath) && action?.type != null) {
                    if (!(isSegmentType(action.type!!) || isStyleOrAiType(action.type!!))) {
                        continue
                    }
                    //相同类型且原图相同的不处理
                    var isDuplicate = false
                    for (triple2 in bitmapGroup) {
                        if (triple2.first == static_element.staticElement.localImageTargetPath) {
                            // The code returned by getUploadType is compared here. Codes 1 to 3
                            // match segment actions and 4 matches style or AI actions, so a
                            // segment and a style action on the same image both stay in the list.
                            if (((triple2.second == 1 || triple2.second == 2 || triple2.second == 3) && isSegmentType(action.type!!)) ||
                                (triple2.second == 4 && isStyleOrAiType(action.type!!))) {
                                if (!(isFaceRequiredType(action.type!!) || action.needFace == true) ||
                                    (static_element as StaticModelCellView).hasFace) {
                                    isDuplicate = true
                                }
                            }
                        }
                    }
                    if (!isDuplicate) {
                        bitmapGroup.add(Triple(static_element.staticElement.localImageTargetPath!!, getUploadType(action.type!!), action))
                    }
                }
            }
        }

        val bitmapList = ArrayList<Bitmap?>()
        try {
            // 并行处理若干个上传请求
            val uploadPool = executorService
            val uploadService: CompletionService<String> = ExecutorCompletionService(uploadPool)
            val tasks = ArrayList<Future<String>>()
            Log.d(TAG, "preUploadImages bitmapGroup size:" + bitmapGroup.size)
            for (triple in bitmapGroup) {
                val task: Future<String> = uploadService.submit(Callable {
                    val bitmap = BitmapLoader.decodeBitmap(context, triple.first)
                    bitmapList.add(bitmap)
                    // 上传图
                    val (url, cloudalgoParams, _) = getCloudAlgoParams(triple.third, toActionType(triple.third)!!)
                    CloudAlgoUploader.uploadImage(context, bitmap, url)
                })
                tasks.add(task)
                Log.d(TAG, "preUploadImages path:" + triple.first + ",type:" + triple.second)
            }
            // One take() per submitted task blocks until every upload has finished, so the finally
            // block never recycles a bitmap still in use. take() does not call get(), so a task's
            // exception stays in its Future and is not rethrown here.
            for (i in 0..tasks.size - 1) {
                uploadService.take()
            }
        } catch (e: Exception) {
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
        if (mConfig == null) {
            LogUtil.logD("edit_param", "mConfig == null , return")
            return
        }
        val bokehEditParams = paramCenter.getLayerEditParam(id)
        val cellView = getCellViewViaLayerId(id)
        // An empty source path falls back to the cell's localImageSrcPath. If that is absent, the
        // path stays empty.
        if (bokehEditParams.getSourcePath().length == 0) {
            var path = ""
            if (cellView != null && cellView.staticElement != null && cellView.staticElement.localImageSrcPath != null) {
                path = cellView.staticElement.localImageSrcPath
            }
            bokehEditParams.setSourcePath(path)
        }

        // The effect is applied first. needUpdate is then cleared before saving, so the stored
        // param is not marked for another update. The cast requires the stored param to be a
        // LayerEditParam.
        takeEffectForEdit(id, bokehEditParams as LayerEditParam, true)
        bokehEditParams.setNeedUpdate(false)
        paramCenter.saveLayerEditParam(id, bokehEditParams)
    }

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
            val path = action.path
            // Visibility is set only when the path parses as an integer. For example, "0" gives
            // true and "5" gives false. A non-numeric path throws NumberFormatException, which is
            // swallowed, so the previous visibility is kept.
            filterParams.applyVisibility(path != null && path.toInt() == 0)
        } catch (e: Exception) {
        }
    }

    /**
     * The IAction fields are reused under other meanings: emotion becomes strokeColor, gender
     * becomes fontFamily, age becomes textColor, and cloudalgoPath becomes text. Null strings
     * become "" and null flags become false.
     */
    fun TextEditParam.copyActionToParam(action: IAction, resultParam: StResultParam?) {
        this.fontName = action.type ?: ""
        this.fontPath = action.path ?: ""
        this.strokeColor = action.emotion ?: ""
        this.fontFamily = action.gender ?: ""
        this.textColor = action.age ?: ""
        this.shadowColor = action.effectType ?: ""
        this.isBold = action.ifParse ?: false
        this.isItalic = action.ifFace ?: false
        this.text = action.cloudalgoPath ?: ""
        this.hint = action.style ?: ""
        this.label = action.ratio ?: ""
        this.isUnderline = action.needFace ?: false
        this.style = action.cloudalgoParams ?: null
        // A missing synchronize value counts as true, matching isSynchronized.
        this.applyOptionalFlag(action.synchronize ?: true)
        // With a null resultParam, enabled, alignment, title and caption keep their current
        // values.
        if (resultParam != null) {
            this.applyEnabled(resultParam.enabled)
            this.alignment = resultParam.alignment
            this.applyTitle(resultParam.title)
            this.applyCaption(resultParam.caption)

        }
        try {
            val path = action.path
            this.applyVisibility(path != null && path.toInt() == 0)
        } catch (e: Exception) {
        }

    }

    /**
     * Absent values become empty strings, not null.
     */
    fun SplitEditParams.fillProjectParam(action: IAction) {
        this.projectId = action.projectId ?: ""
        this.templateId = action.templateId ?: ""
        this.modId = action.modId ?: ""
        this.videoRatio = action.videoRatio ?: ""
    }

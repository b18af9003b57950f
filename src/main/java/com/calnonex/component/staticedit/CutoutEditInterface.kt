/*
 * Turns segmentation and cut-out results into edits on a layer's cached edit parameters. Each
 * set/apply method follows the same order: it fetches the cached param for a layerId, fills in
 * bitmaps, paths and flags, stores it with setEditParam, and then calls commitTransfer with the
 * ActionType for that kind of edit. The save*Result and cut-out entry points first write bitmaps
 * as PNG files under getThumMaskDir() on an IO coroutine. They then call those setters and run the
 * caller's callback on Main. handleSegment, cutoutLayer and cutoutCellView start segmentation
 * themselves, and getSegmentEditParam and getMaskEditParam decode missing or recycled bitmaps from
 * the stored paths.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentApiManager
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.IEditParam
import com.calnonex.component.base.component.edit.param.SizeEditParam
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface CutoutEditInterface : EditComponentBase {

    /**
     * Works like setSkySegment but does not set the sky-segmented flag and commits as SKY_FILTER.
     * saveSkyFilterResult passes its skyPath as skyMaskPath and the newly saved result PNG as
     * applySkyBitPath.
     */
    fun setSkyFilter(
        layerId: String,
        skyBit: Bitmap,
        applySkyBit: Bitmap,
        skyMaskPath: String,
        applySkyBitPath: String,
    ) {
        val skyEditParam = paramCenter.getCacheEditParam(layerId)
        skyEditParam.setSegmentBitmap(skyBit)
        skyEditParam.setSourceBitmap(applySkyBit)
        skyEditParam.setApplyPath(applySkyBitPath)
        skyEditParam.setSkyMaskPath(skyMaskPath)
        // The param is stored back before commitTransfer, so the commit is issued only after the
        // layer holds all four values.
        paramCenter.setEditParam(layerId, skyEditParam)
        paramCenter.commitTransfer(
            layerId,
            ActionType.SKY_FILTER
        )
    }

    /**
     * saveSkySegmentResult passes the md5-named mask thumbnail as skyMaskPath and the segment PNG
     * as applySkyBitPath.
     */
    fun setSkySegment(
        layerId: String,
        skyBit: Bitmap,
        applySkyBit: Bitmap,
        skyMaskPath: String,
        applySkyBitPath: String,
    ) {
        val skyEditParam = paramCenter.getCacheEditParam(layerId)
        skyEditParam.setSegmentBitmap(skyBit)
        skyEditParam.setSourceBitmap(applySkyBit)
        skyEditParam.setApplyPath(applySkyBitPath)
        skyEditParam.setSkyMaskPath(skyMaskPath)
        skyEditParam.setSkySegmented(true)
        paramCenter.setEditParam(layerId, skyEditParam)
        paramCenter.commitTransfer(
            layerId,
            ActionType.SEGMENT_SKY
        )
    }

    /**
     * savePath becomes the face-seg path and applyPath the apply path. saveFaceSegmentResult
     * passes the mask thumbnail path and the segment PNG path, in that order.
     */
    fun setFaceSegment(
        layerId: String,
        segmentBmp: Bitmap,
        roiSegmentBmp: Bitmap,
        savePath: String,
        applyPath: String,
    ) {
        val cacheEditParam = paramCenter.getCacheEditParam(layerId)
        cacheEditParam.setSegmentBitmap(segmentBmp)
        cacheEditParam.setSourceBitmap(roiSegmentBmp)
        cacheEditParam.setApplyPath(applyPath)

        cacheEditParam.setFaceSegPath(savePath)

        cacheEditParam.setFaceSegmented(true)
        paramCenter.setEditParam(layerId, cacheEditParam)
        paramCenter.commitTransfer(
            layerId,
            ActionType.SEGMENT_FACE
        )
    }

    /**
     * Unlike setFaceSegment, there is no separate mask path: savePath is stored only as the apply
     * path, and the ROI-face flag is set.
     */
    fun setRoiFaceSegment(
        layerId: String,
        segmentBmp: Bitmap,
        roiSegmentBmp: Bitmap,
        savePath: String,
    ) {
        val cacheEditParam = paramCenter.getCacheEditParam(layerId)
        cacheEditParam.setSegmentBitmap(segmentBmp)
        cacheEditParam.setSourceBitmap(roiSegmentBmp)
        cacheEditParam.setApplyPath(savePath)
        cacheEditParam.setRoiFaceSegmented(true)
        paramCenter.setEditParam(layerId, cacheEditParam)
        paramCenter.commitTransfer(
            layerId,
            ActionType.ROI_SEGMENT_FACE
        )
    }

    /**
     * Returns null without writing anything when getThumMaskDir() gives null. The dir is joined to
     * the file name directly, so it must end with a separator. For example, dir ".../masks/" at
     * millisecond 12345 gives ".../masks/thumb_cutout_p2_12345.png".
     */
    fun saveSegmentBitmap(segmentBmp: Bitmap, path: String): String? {
        val dir = getThumMaskDir() ?: return null
        LogUtil.debug("edit_param", "save segment isFromMyStory?" + "=${isFromMyStory()}")

        // When isFromMyStory() is true, a fresh timestamped name is always used and path is
        // ignored. Every caller in this interface passes "", so each call here writes a new file.
        val fileName = if (isFromMyStory()) {
            "${dir}thumb_cutout_p2_${System.currentTimeMillis()}.png"
        } else {
            if (path.isNotEmpty()) {
                path
            } else {
                "${dir}thumb_cutout_p2_${System.currentTimeMillis()}.png"
            }
        }
        // The name built above is returned whatever saveBmpPng does; nothing here checks that the
        // file was written.
        saveBmpPng(segmentBmp, fileName)
        return fileName
    }

    /**
     * Names the file after the bitmap's md5, so identical mask content maps to one file that is
     * written only once. Only a null or blank md5 falls back to a timestamped name, which is new
     * on every call.
     */
    fun getThumbMaskPath(bitmap: Bitmap): String? {
        val path = getThumMaskDir() ?: return null
        var fileName: String
        val md5 = BitmapUtils.getMd5(bitmap)
        fileName = if (md5.isNullOrBlank()) {
            "${path}thumb_mask_org${System.currentTimeMillis()}.png"
        } else {
            "${path}thumb_mask_org${md5}.png"
        }
        if (fileName.isEmpty() || !File(fileName).exists()) {
            saveBmpPng(bitmap, fileName)
        }
        return fileName
    }

    /**
     * clearRecord picks between two paths. If true, it saves the segment PNG and the original-mask
     * thumbnail on IO, applies the segment with that path and the original mask, and runs
     * resultBlock on Main. If false, everything runs on the calling thread with no files written,
     * the mask is updated with maskBitmap and an empty path, and resultBlock runs directly.
     */
    fun applyCutoutEdit(
        layerId: String,
        maskBitmap: Bitmap,
        orgMaskBitmap: Bitmap,
        segmentBitmap: Bitmap,
        sourceBitmap: Bitmap,
        inputBmpPath: String,
        kSizeLevel: KSizeLevel,
        clearRecord: Boolean,
        resultBlock: (() -> Unit)?,
    ) {
        if (clearRecord) {
            CoroutineScope(Dispatchers.IO).launch {
                // Both paths fall back to "" when no directory is available. applySegmentBitmap
                // treats "" as leaving the stored segment path unchanged.
                val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
                val orgMaskPath = getThumbMaskPath(orgMaskBitmap) ?: ""
                applySegmentBitmap(
                    layerId,
                    segmentBitmap,
                    sourceBitmap,
                    segmentPath,
                    "",
                    inputBmpPath,
                    "",
                    maskBitmap,
                    kSizeLevel
                )
                // Runs after applySegmentBitmap, so the mask update for orgMaskBitmap and its
                // md5-named path follows the SEGMENT commit.
                paramCenter.updateMaskBitmap(layerId, orgMaskBitmap, orgMaskPath)
                withContext(Dispatchers.Main) {
                    resultBlock?.invoke()
                }
            }
        } else {
            applySegmentBitmap(layerId, segmentBitmap, sourceBitmap, "", "", inputBmpPath, "", maskBitmap, kSizeLevel)
            paramCenter.updateMaskBitmap(layerId, maskBitmap, "")
            resultBlock?.invoke()
        }
    }

    /** A cell's cut-out: bmp is the body cut out of sourceBmp by maskBody; both go to the layer and to disk. */
    fun applyCutoutEdit(
        view: IStaticCellView,
        bmp: Bitmap,
        sourceBmp: Bitmap,
        maskBody: Bitmap,
        sizeLevel: KSizeLevel,
        finishBlock: () -> Unit,
    ) {
        // maskBody serves as both the mask and the original mask, and clearRecord is true. As a
        // result, files are written on IO and finishBlock runs on Main. A null localImageSrcPath
        // becomes "", which leaves the stored input path as it was.
        applyCutoutEdit(view.layerId, maskBody, maskBody, bmp, sourceBmp, view.staticElement.localImageSrcPath ?: "", sizeLevel, true, finishBlock)
    }

    /** A cut-out body with its mask (sampleBmp) on the cell's own picture; without a mask only emptyCallback runs. */
    fun applyCutoutEdit(
        view: IStaticCellView,
        bmp: Bitmap,
        sampleBmp: Bitmap?,
        sizeLevel: KSizeLevel,
        emptyCallback: () -> Unit,
    ) {
        if (sampleBmp == null) {
            emptyCallback()
            return
        }
        // emptyCallback is also passed as the finish block, so it runs in both outcomes: at once
        // when there is no mask, or on Main after saving. When the cell has no p2Bitmap, bmp
        // doubles as the source.
        applyCutoutEdit(view, bmp, view.p2Bitmap ?: bmp, sampleBmp, sizeLevel, emptyCallback)
    }

    fun applyCutoutWithCallback(
        view: IStaticCellView,
        bmp: Bitmap,
        sampleBmp: Bitmap?,
        sizeLevel: KSizeLevel,
        emptyCallback: () -> Unit,
    ) = applyCutoutEdit(view, bmp, sampleBmp, sizeLevel, emptyCallback)

    /** A region (ROI) cut-out: the body and its mask are saved and kept as the layer's ROI segment. */
    fun applyRoiCutoutEdit(
        view: IStaticCellView,
        maskBody: Bitmap,
        fullBody: Bitmap,
        sizeLevel: KSizeLevel,
        finishBlock: () -> Unit,
    ) {
        // Only the PNG write runs on IO; the ROI commit, mask update and size level are applied on
        // Main. fullBody becomes the segment bitmap and maskBody the source bitmap in
        // applyRoiSegment.
        CoroutineScope(Dispatchers.IO).launch {
            val segmentPath = saveSegmentBitmap(fullBody, "") ?: ""
            withContext(Dispatchers.Main) {
                applyRoiSegment(view.layerId, fullBody, maskBody, segmentPath)
                paramCenter.updateMaskBitmap(view.layerId, maskBody, "")
                // applyRoiSegment does not record a size level, so it is set here on the stored
                // param after the ROI commit.
                paramCenter.getEditParam(view.layerId).setSizeLevel(sizeLevel)
                finishBlock()
            }
        }
    }

    /**
     * Bitmaps, the ready flag and the size level are always overwritten. Each path argument,
     * however, is written only when non-empty, so callers pass "" to keep what the layer already
     * has. For example, the clearRecord=false cut-out passes "" for the segment path, so a segment
     * path saved earlier stays in place.
     */
    fun applySegmentBitmap(
        layerId: String,
        segmentBmp: Bitmap,
        roiSegmentBmp: Bitmap,
        segmentPath: String,
        roiSegmentPath: String,
        logoPath: String,
        maskPath: String,
        maskBmp: Bitmap,
        kSizeLevel: KSizeLevel,
    ) {
        val cacheEditParam = paramCenter.getCacheEditParam(layerId)
        cacheEditParam.setSegmentBitmap(segmentBmp)
        cacheEditParam.setSourceBitmap(roiSegmentBmp)
        cacheEditParam.setMaskBitmap(maskBmp)
        cacheEditParam.setSegmentReady(true)
        cacheEditParam.setSizeLevel(kSizeLevel)
        if (logoPath.isNotEmpty()) {
            cacheEditParam.inputBmpPath = logoPath
        }
        if (maskPath.isNotEmpty()) {
            cacheEditParam.maskPath = maskPath
        }

        if (segmentPath.isNotEmpty()) {
            cacheEditParam.setSegmentPath(segmentPath)
        }
        if (roiSegmentPath.isNotEmpty()) {
            cacheEditParam.setRoiSegmentPath(roiSegmentPath)
        }
        paramCenter.setEditParam(layerId, cacheEditParam)
        paramCenter.commitTransfer(
            layerId,
            ActionType.SEGMENT
        )
    }


    /**
     * segmentPath is stored as the apply path, not through setSegmentPath, and the ROI flag is set
     * before the ROI_SEGMENT commit.
     */
    fun applyRoiSegment(
        layerId: String,
        segmentBmp: Bitmap,
        roiSegmentBmp: Bitmap,
        segmentPath: String,
    ) {
        val cacheEditParam = paramCenter.getCacheEditParam(layerId)
        cacheEditParam.setSegmentBitmap(segmentBmp)
        cacheEditParam.setSourceBitmap(roiSegmentBmp)
        cacheEditParam.setApplyPath(segmentPath)
        cacheEditParam.setRoiSegmented(true)
        paramCenter.setEditParam(layerId, cacheEditParam)
        paramCenter.commitTransfer(
            layerId,
            ActionType.ROI_SEGMENT
        )
    }

    /**
     * Returns null when no cell view matches the layerId, or when no source bitmap can be found in
     * memory or decoded from the SEGMENT action path. The mask may still be null after decoding
     * maskPath, and the param is returned anyway. Decoded bitmaps are written back into the cached
     * param, so later calls reuse them instead of decoding again.
     */
    fun getSegmentEditParam(layerId: String): IEditParam? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val editParam = paramCenter.getCacheEditParam(layerId)
        val context = cellView.getContext()
        var sourceBitmap = editParam.getSourceBitmap()
        if (sourceBitmap == null || sourceBitmap.isRecycled) {
            sourceBitmap = BitmapLoader.decodeBitmap(
                context,
                paramCenter.getActionBitmapPath(layerId, ActionType.SEGMENT)
            )
        }
        var maskBitmap = editParam.getMaskBitmap()
        if (maskBitmap == null || maskBitmap.isRecycled) {
            maskBitmap = BitmapLoader.decodeBitmap(context, editParam.maskPath)
        }
        if (sourceBitmap == null) {
            return null
        }
        editParam.setSourceBitmap(sourceBitmap)
        editParam.setMaskBitmap(maskBitmap)
        return editParam
    }

    /**
     * Returns null only when no cell view matches. Otherwise it returns the cached param with a
     * mask that is reloaded from maskPath if missing or recycled, and that mask may end up null.
     */
    fun getMaskEditParam(layerId: String): IEditParam? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val editParam = paramCenter.getCacheEditParam(layerId)
        val context = cellView.getContext()
        val maskBitmap = editParam.getMaskBitmap()
        editParam.setMaskBitmap(
            if (maskBitmap == null || maskBitmap.isRecycled) {
                BitmapLoader.decodeBitmap(context, editParam.maskPath)
            } else {
                maskBitmap
            }
        )
        return editParam
    }

    /**
     * Every outcome reports through finishBlock with the taskUid it was started with. A null
     * source reports INPUT_BITMAP_IS_NULL at once, without starting segmentation.
     */
    fun handleSegment(
        taskUid: String?,
        sourceBitmap: Bitmap?,
        cellView: IStaticCellView,
        maskColor: Int,
        kSizeLevel: KSizeLevel,
        finishBlock: ((Bitmap?, Bitmap?, String?, CloudResult?) -> Unit)?,
    ) {
        LogUtil.debug("edit_param", "start handle Segment")
        val context = cellView.getContext()
        if (sourceBitmap == null) {
            finishBlock?.invoke(null, null, taskUid, CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL))
            return
        }
        // Segmentation works on a mutable ARGB_8888 copy, and the same copy is later cached as the
        // layer's source bitmap.
        val bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        // The !! throws if the factory has no segment component.
        val segmentComponent = ComponentFactory.getInstance().segmentComponent!!
        val segmentHost = FaceSegmentApiManager.getInstance().segmentHost
        val segmentSize = segmentComponent.countSegments(bitmap, kSizeLevel)
        val config = SegmentConfig(context, maskColor, maskColor, maskColor, 31.25f, segmentHost, segmentSize)
        config.route = 1
        // The listener config is set before segmentBitmapLeveled so that this run uses the host
        // and segment count computed above.
        segmentComponent.setListener(config)
        segmentComponent.segmentBitmapLeveled(context, bitmap, maskColor, KSizeLevel.NONE) { maskBitmap, segmentBitmap, roiSegmentBitmap, result ->
            LogUtil.debug("edit_param", "start save Segment result")
            // Results of a task that is no longer current for this layer are dropped
            if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(cellView.layerId)) {
                finishBlock?.invoke(null, null, taskUid, result)
                return@segmentBitmapLeveled
            }
            // All three results must be present. finishBlock receives the bitmaps before
            // saveSegmentCache has written any file, so the caller can show them while the cache
            // is still being saved.
            if (maskBitmap != null && segmentBitmap != null && roiSegmentBitmap != null) {
                finishBlock?.invoke(segmentBitmap, maskBitmap, taskUid, result)
                saveSegmentCache(cellView, segmentBitmap, null, bitmap, maskBitmap, kSizeLevel) {
                    LogUtil.debug("edit_param", "finish handle Segment")
                }
            } else {
                finishBlock?.invoke(null, null, taskUid, result)
            }
        }
    }

    /**
     * The input path, mask color (DEFAULT_MASK_COLOR when null) and size level are written into
     * the cached param before the request is sent. The mask color also travels as the request's
     * level. The callback does not compare task UIDs, and it passes clearRecord=true. So on
     * success finishBlock runs on Main after the files are saved, and on a missing bitmap it runs
     * straight from the processSize callback.
     */
    fun cutoutLayer(
        context: Context,
        layerId: String,
        inputBmpPath: String,
        sourceBmp: Bitmap,
        maskColor: Int?,
        kSizeLevel: KSizeLevel,
        finishBlock: (CloudResult) -> Unit,
    ) {
        val editParam = paramCenter.getCacheEditParam(layerId)
        editParam.inputBmpPath = inputBmpPath
        editParam.maskColor = maskColor ?: ComponentConstants.DEFAULT_MASK_COLOR
        editParam.setSizeLevel(kSizeLevel)
        val taskUid = ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(layerId)
        val segmentRequest = SizeEditParam(sourceBmp, context, taskUid, layerId)
        segmentRequest.level = editParam.maskColor
        segmentRequest.sizeLevel = kSizeLevel
        getEditParamStore().processSize(segmentRequest) { maskBitmap, orgMaskBitmap, segmentBitmap, result ->
            if (maskBitmap == null || orgMaskBitmap == null || segmentBitmap == null) {
                finishBlock(result)
                return@processSize
            }
            applyCutoutEdit(
                layerId,
                maskBitmap,
                orgMaskBitmap,
                segmentBitmap,
                sourceBmp,
                inputBmpPath,
                kSizeLevel,
                true
            ) {
                finishBlock(result)
            }
        }
    }

    /**
     * The !! throws when the cell has no local image path. In the callback, a taskUid that no
     * longer matches the layer's current one is treated like a failed result: the caller hears
     * back, but nothing is applied.
     */
    fun cutoutCellView(
        taskUid: String?,
        cellView: IStaticCellView,
        layId: String,
        sourceBmp: Bitmap,
        maskColor: Int?,
        kSizeLevel: KSizeLevel,
        clearRecord: Boolean,
        finishBlock: (String?, CloudResult) -> Unit,
    ) {
        val editParam = paramCenter.getCacheEditParam(layId)
        val localImageSrcPath = cellView.staticElement.localImageSrcPath!!
        editParam.inputBmpPath = localImageSrcPath
        editParam.maskColor = maskColor ?: ComponentConstants.DEFAULT_MASK_COLOR
        editParam.setSizeLevel(kSizeLevel)
        val segmentRequest = SizeEditParam(sourceBmp, cellView.getContext(), taskUid, layId)
        segmentRequest.level = editParam.maskColor
        segmentRequest.sizeLevel = kSizeLevel
        getEditParamStore().processSize(segmentRequest) { maskBitmap, orgMaskBitmap, segmentBitmap, result ->
            if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(layId) ||
                maskBitmap == null || orgMaskBitmap == null || segmentBitmap == null
            ) {
                finishBlock(taskUid, result)
                return@processSize
            }
            applyCutoutEdit(
                layId,
                maskBitmap,
                orgMaskBitmap,
                segmentBitmap,
                sourceBmp,
                cellView.staticElement.localImageSrcPath ?: "",
                kSizeLevel,
                clearRecord
            ) {
                finishBlock(taskUid, result)
            }
        }
    }

    /**
     * The PNG write and the ROI-face commit both run on the IO coroutine, and only finishBlock
     * moves to Main.
     */
    fun saveRoiFaceSegmentResult(
        cellView: IStaticCellView,
        roiSourceBitmap: Bitmap,
        segmentBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        finishBlock: (() -> Unit)?,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
            setRoiFaceSegment(cellView.layerId, segmentBitmap, roiSourceBitmap, segmentPath)
            withContext(Dispatchers.Main) {
                finishBlock?.invoke()
            }
        }
    }

    /**
     * Same flow as saveRoiFaceSegmentResult but commits ROI_SEGMENT through applyRoiSegment, on
     * the IO coroutine, unlike applyRoiCutoutEdit, which commits on Main.
     */
    fun saveRoiSegmentResult(
        cellView: IStaticCellView,
        sourceBitmap: Bitmap,
        segmentBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        finishBlock: (() -> Unit)?,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
            applyRoiSegment(cellView.layerId, segmentBitmap, sourceBitmap, segmentPath)
            withContext(Dispatchers.Main) {
                finishBlock?.invoke()
            }
        }
    }

    /**
     * The mask thumbnail and the segment PNG are both written before setFaceSegment runs, so the
     * face commit always carries both paths, or "" where no directory was available.
     */
    fun saveFaceSegmentResult(
        cellView: IStaticCellView,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        segmentBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        finishBlock: (() -> Unit)?,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
            val maskPath = getThumbMaskPath(maskBitmap) ?: ""
            setFaceSegment(cellView.layerId, segmentBitmap, sourceBitmap, maskPath, segmentPath)
            withContext(Dispatchers.Main) {
                finishBlock?.invoke()
            }
        }
    }

    /**
     * Runs in getCoroutineScope() rather than a new IO scope. The md5-named mask path is stored as
     * maskPath, which is the path getSegmentEditParam and getMaskEditParam decode from when the
     * mask bitmap is gone.
     */
    private fun saveSegmentCache(
        cellView: IStaticCellView,
        segmentBitmap: Bitmap,
        roiBitmap: Bitmap?,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        finishBlock: (() -> Unit)?,
    ) {
        getCoroutineScope().launch {
            val layerId = cellView.layerId
            val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
            val maskPath = getThumbMaskPath(maskBitmap) ?: ""
            applySegmentBitmap(layerId, segmentBitmap, sourceBitmap, segmentPath, "", "", maskPath, maskBitmap, kSizeLevel)
            withContext(Dispatchers.Main) {
                finishBlock?.invoke()
            }
        }
    }

    /**
     * Matches the clearRecord=true branch of the layer-level applyCutoutEdit, except that no input
     * path is recorded.
     */
    fun saveSegmentResult(
        cellView: IStaticCellView,
        maskBitmap: Bitmap,
        orgMaskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        segmentBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        finishBlock: (() -> Unit)?,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val layerId = cellView.layerId
            val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
            val orgMaskPath = getThumbMaskPath(orgMaskBitmap) ?: ""
            applySegmentBitmap(layerId, segmentBitmap, sourceBitmap, segmentPath, "", "", "", maskBitmap, kSizeLevel)
            paramCenter.updateMaskBitmap(layerId, orgMaskBitmap, orgMaskPath)
            withContext(Dispatchers.Main) {
                finishBlock?.invoke()
            }
        }
    }

    /**
     * The mask goes through getThumbMaskPath, so the same mask content reuses one file, while the
     * segment always gets a new timestamped file.
     */
    fun saveSkySegmentResult(
        cellView: IStaticCellView,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        segmentBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        finishBlock: (() -> Unit)?,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val segmentPath = saveSegmentBitmap(segmentBitmap, "") ?: ""
            val maskPath = getThumbMaskPath(maskBitmap) ?: ""
            setSkySegment(cellView.layerId, segmentBitmap, sourceBitmap, maskPath, segmentPath)
            withContext(Dispatchers.Main) {
                finishBlock?.invoke()
            }
        }
    }

    fun saveSkyFilterResult(
        cellView: IStaticCellView,
        segImg: Bitmap,
        maskImg: Bitmap,
        skyResultImg: Bitmap,
        skyPath: String,
        finishBlock: (() -> Unit)?,
    ) {
        // When the directory is missing or empty, finishBlock runs at once and no sky filter is
        // stored.
        val dir = getThumMaskDir()
        if (dir.isNullOrEmpty()) {
            finishBlock?.invoke()
            return
        }
        // Only the write switches to IO; setSkyFilter and finishBlock both run on Main.
        CoroutineScope(Dispatchers.Main).launch {
            val skyResultPath = withContext(Dispatchers.IO) {
                saveSegmentBitmap(skyResultImg, "") ?: ""
            }
            setSkyFilter(cellView.layerId, segImg, skyResultImg, skyPath, skyResultPath)
            finishBlock?.invoke()
        }
    }
}

/*
 * Cuts a bitmap into a cut mask, a foreground and a background painted with a chosen color, and
 * reports them through callbacks; it also keeps a SpliteView configured from an ISegmentConfig.
 * Each public segment call builds a same-size colored bitmap as the working mask, creates its own
 * FaceSegmentEngine and MainScope, and launches one of the suspend tasks at the end of the file.
 * Those tasks run cut on Dispatchers.Default, then release the engine, recycle the working mask
 * and invoke the callback back on the main thread. setListener has to run before the view exists,
 * and clearSegments frees the held bitmaps and drops the view, callback and config.
 */
package com.calnonex.component.segment

import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoManager
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentApiManager
import com.cydelor.facesegment.FaceSegmentEngine
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SpliteView
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.segment.ISegmentConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SegmentComponent : ISegmentComponent, FaceSegmentView.ActionUpListener {
    /**
     * Set by setListener and nulled by clearSegments. While it is null, initSegmentView returns at
     * once and segmentFaceTask falls back to cover color 0.
     */
    internal var config: ISegmentConfig? = null
    /**
     * Only initSegmentView launches on this scope, so the view is built on the main thread after
     * setListener has returned.
     */
    private val scope: CoroutineScope = MainScope()


    /**
     * Null until initSegmentView's coroutine has run, and again after clearSegments. While it is
     * null, doSegmentTask returns early and onActionUp does nothing.
     */
    internal var splitView: SpliteView? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    internal var effectCallback: SegmentListener? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    internal var cachedBitmap: Bitmap? = null
    internal var pendingTaskCount = 0
    internal var roiBitmap: Bitmap? = null
    internal var tempBitmap: Bitmap? = null
    /**
     * Read by the segment jobs: when false they pass false to setUseCloud without asking
     * ConfigStore or reading config.
     */
    internal var useCloud = true

    private var logTag = "SegmentComponent"

    /**
     * Each bitmap is checked with isRecycled before it is freed. cachedBitmap goes back to
     * bmpPool, while the other two are recycled directly. After this call, setListener must run
     * again to get a new view.
     */
    override fun clearSegments() {
        cachedBitmap?.let {
            if (!it.isRecycled) {
               bmpPool.recycleBitmap(it)
            }
        }

        cachedBitmap = null

        roiBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        roiBitmap = null
        tempBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        tempBitmap = null

        splitView?.clear()
        splitView = null
        effectCallback = null
        config = null
    }

    override fun segmentBitmap(
        context: Context,
        sourceBitmap: Bitmap,
        bgColor: Int,
        returnMaskStr: Boolean,
        resultBlock: ((originBmp: Bitmap?, faceBmp: Bitmap?, maskStr: CloudResult?) -> Unit)
    ) {
        // Narrows the four-argument block that segmentFace calls to the three-argument resultBlock
        // by dropping the background bitmap.
        val blockFaceSegment = simpleFaceSegmentBlock(resultBlock)
        segmentFace(
            context,
            sourceBitmap,
            bgColor,
            returnMaskStr,
            useRoiBlur = false,
            blockFaceSegment
        )
    }


    /**
     * Ownership of the engine and the working mask passes to segmentFaceTask, which releases and
     * recycles them after the cut. The mask has originBmp's size and is filled with bgColor.
     */
    private fun segmentFace(
        context: Context,
        originBmp: Bitmap,
        bgColor: Int,
        returnMaskStr: Boolean,
        useRoiBlur: Boolean,
        block: (originBmp: Bitmap?, faceBmp: Bitmap?, backBmp: Bitmap?, maskStr: CloudResult?) -> Unit
    ) {
        // A fresh MainScope per call, separate from the component's scope, so each call's task
        // runs in its own scope.
        val mainScope: CoroutineScope = MainScope()
        val applicationContext = context.applicationContext
        val faceSegmentEngine = FaceSegmentEngine(applicationContext)
        val tempBmp: Ref.ObjectRef<Bitmap?> = Ref.ObjectRef()
        // createColoredBitmap returns null only when originBmp is already recycled.
        tempBmp.element = this.createColoredBitmap(bgColor, originBmp)

        val mResultBmp: Ref.ObjectRef<Bitmap?> = Ref.ObjectRef()

        // If the mask could not be made, no task is launched. The engine is then released here,
        // and the callback gets all nulls synchronously on the caller's thread.
        if (tempBmp.element != null) {
            mainScope.launch {
                // retRect is passed as null, so the task skips setting the full-image rect.
                segmentFaceTask(
                    block,
                    mResultBmp,
                    tempBmp,
                    null,
                    faceSegmentEngine,
                    applicationContext,
                    this@SegmentComponent,
                    originBmp,
                    returnMaskStr, useRoiBlur
                )
            }
        } else {
            block.invoke(null, null,null, null)
            faceSegmentEngine.release()
            tempBmp.element?.recycle()
            tempBmp.element = null
        }
    }

    /**
     * Makes two working bitmaps from the same source: tempBmp is the mask handed to cut, and
     * mResultBmp is a placeholder that simpleSegmentTask recycles and replaces with the
     * foreground. Both depend only on srcBmp not being recycled, so they are made or fail
     * together.
     */
    private fun simpleSegmentWithoutUI(
        context: Context,
        srcBmp: Bitmap,
        bgColor: Int,
        level: KSizeLevel,
        equalSize: Boolean,
        block: (originBmp: Bitmap?, fgBmp: Bitmap?, bgBmp: Bitmap?, rect: Rect?,cloudResult: CloudResult?) -> Unit
    ) {
        val mainScope = MainScope()
        val applicationContext = context.applicationContext
        val faceSegmentEngine = FaceSegmentEngine(applicationContext)

        val tempBmp = Ref.ObjectRef<Bitmap?>()
        tempBmp.element = this.createColoredBitmap(bgColor, srcBmp)

        val mResultBmp: Ref.ObjectRef<Bitmap?> = Ref.ObjectRef()
        mResultBmp.element = this.createColoredBitmap(bgColor, srcBmp)

        val mMaskStr = Ref.ObjectRef<CloudResult?>()
        // As in segmentFace, a failed allocation means no task runs, so the engine and any bitmap
        // that was made are freed here instead.
        if (tempBmp.element != null && mResultBmp.element != null) {

            val retRect = Ref.ObjectRef<Rect?>()
            mainScope.launch {
                simpleSegmentTask(
                    block,
                    mResultBmp,
                    tempBmp,
                    retRect,
                    mMaskStr,
                    faceSegmentEngine,
                    applicationContext,
                    this@SegmentComponent,
                    srcBmp, level, bgColor, equalSize
                )
            }
        } else {
            block.invoke(null, null, null,null, null)
            faceSegmentEngine.release()
            if (tempBmp.element != null) {
                tempBmp.element!!.recycle()
                tempBmp.element = null
            }
            if (mResultBmp.element != null) {
                mResultBmp.element!!.recycle()
                mResultBmp.element = null
            }
        }
    }





    /**
     * Looks up a size in a table keyed by pixel count and level; NONE returns 0 before the size is
     * checked. Example: 1280x720 is 921600 pixels, above 691200 and at most 1228800, so HIGH gives
     * 25. 1920x1080 is 2073600 pixels, so HIGH gives 35. 640x480 is 307200 pixels, so LOW gives 5.
     */
    override fun countSegments(sourceBitmap: Bitmap, level: KSizeLevel): Int {
        if (level == KSizeLevel.NONE) {
            return 0
        }
        // Larger images get a larger blur kernel
        var value = 0
        // The middle band includes its upper bound, so exactly 1228800 pixels uses the middle
        // table and not the largest one.
        if (sourceBitmap.height * sourceBitmap.width > 691200
            && sourceBitmap.height * sourceBitmap.width <= 1228800
        ) {
            // Any level other than HIGH, MIDDLE or LOW falls into the empty else branch and leaves
            // value at 0.
            when (level) {
                KSizeLevel.HIGH -> {
                    value = 25
                }
                KSizeLevel.MIDDLE -> {
                    value = 15
                }
                KSizeLevel.LOW -> {
                    value = 11
                }
                else -> {}
            }
        } else if (sourceBitmap.height * sourceBitmap.width > 1228800) {
            when (level) {
                KSizeLevel.HIGH -> {
                    value = 35
                }
                KSizeLevel.MIDDLE -> {
                    value = 25
                }
                KSizeLevel.LOW -> {
                    value = 15
                }
                else -> {}
            }
        } else {
            when (level) {
                KSizeLevel.HIGH -> {
                    value = 15
                }
                KSizeLevel.MIDDLE -> {
                    value = 11
                }
                KSizeLevel.LOW -> {
                    value = 5
                }
                else -> {}
            }
        }
        LogUtil.log(
            logTag,
            "countSegments:level:$level, width:${sourceBitmap.width},height:${sourceBitmap.height},ksize:$value"
        )
        return value
    }

    /**
     * Full-size cut that yields a foreground, a background and the mask. simpleSegmentBlock drops
     * the rect the task produces.
     */
    override fun segmentBitmapLeveled(
        context: Context,
        sourceBitmap: Bitmap,
        bgColor: Int,
        level: KSizeLevel,
        resultBlock: (originBmp: Bitmap?, fgBmp: Bitmap?, bgBmp: Bitmap?,cloudResult: CloudResult?) -> Unit
    ) {
        val blockSegment = simpleSegmentBlock(resultBlock)
        simpleSegmentWithoutUI(context, sourceBitmap, bgColor, level, false, blockSegment)
    }

    /**
     * bgColor only colors the working mask. simpleSkySegmentTask cuts with background color 0 and
     * reports only the source, the foreground and the result.
     */
    override fun segmentBitmapBasic(
        context: Context,
        sourceBitmap: Bitmap,
        bgColor: Int,
        resultBlock: (originBmp: Bitmap?, fgBmp: Bitmap?, cloudResult: CloudResult?) -> Unit
    ) {
        val mainScope: CoroutineScope = MainScope()
        val applicationContext = context.applicationContext

        val mRetRect: Ref.ObjectRef<CloudResult?> = Ref.ObjectRef()
        val faceSegmentEngine = FaceSegmentEngine(applicationContext)
        val tempBmp: Ref.ObjectRef<Bitmap?> = Ref.ObjectRef()
        tempBmp.element = this.createColoredBitmap(bgColor, sourceBitmap)

        // When false, the same synchronous all-null path as in segmentFace runs and no task is
        // launched.
        if (tempBmp.element != null) {
            mainScope.launch(block = {
                simpleSkySegmentTask(
                    resultBlock,
                    tempBmp,
                    mRetRect,
                    faceSegmentEngine,
                    applicationContext,
                    this@SegmentComponent,
                    sourceBitmap
                )
            })
        } else {
            resultBlock.invoke(null, null, null)
            faceSegmentEngine.release()
            if (tempBmp.element != null) {
                tempBmp.element!!.recycle()
                tempBmp.element = null
            }
        }
    }

    /**
     * Same path as segmentBitmapLeveled but with equalSize true, and the callback always receives
     * sourceBitmap as the origin.
     */
    override fun segmentBitmapLeveledTriple(
        context: Context,
        sourceBitmap: Bitmap,
        bgColor: Int,
        level: KSizeLevel,
        resultBlock: (originBmp: Bitmap?, fgBmp: Bitmap?, bgBmp: Bitmap?, maskStr: CloudResult?) -> Unit
    ) {
        val blockSegment = simpleRoiSegmentBlock(sourceBitmap, resultBlock)
        simpleSegmentWithoutUI(context, sourceBitmap, bgColor, level, true, blockSegment)
    }


    /**
     * Same as segmentBitmap except that useRoiBlur is true; the wrapper maps the arguments just as
     * simpleFaceSegmentBlock does.
     */
    override fun segmentBitmapFlagged(
        context: Context,
        sourceBitmap: Bitmap,
        bgColor: Int,
        returnMaskStr: Boolean,
        resultBlock: (originBmp: Bitmap?, faceBmp: Bitmap?, maskStr: CloudResult?) -> Unit
    ) {
        val block = simpleRoiFaceSegmentBlock(resultBlock)
        segmentFace(context, sourceBitmap, bgColor, returnMaskStr, true, block)
    }

    /**
     * Config is stored before initSegmentView is called, because that method returns at once when
     * config is null. Both managers get the same host from the config.
     */
    override fun setListener(config: ISegmentConfig) {
        this.config = config
        CloudAlgoManager.getInstance().setSegmentHost(config.getSegmentHost())
        FaceSegmentApiManager.getInstance().setSegmentHost(config.getSegmentHost())
        initSegmentView()
    }

    /**
     * Returns a new ARGB_8888 bitmap of bmp's size filled with color, or null when bmp is
     * recycled; none of bmp's pixels are copied. The caller owns the result and must recycle it.
     */
    private fun createColoredBitmap(color: Int, bmp: Bitmap): Bitmap? {
        if (bmp.isRecycled) {
            return null
        } else {
            val result = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawFilter = PaintFlagsDrawFilter(0, 3)
            canvas.drawColor(color)
            return result
        }
    }

    /**
     * Does nothing once clearSegments has dropped the view. prepare fires only after hasHistory(1) and
     * hasHistory(2).
     */
    override fun onActionUp() {
        splitView?.run {
            hasHistory(1)
            hasHistory(2)
            effectCallback?.prepare()
        }
    }

    private fun initSegmentView() {

        if (this.config == null) {
            return
        }
        val config = this.config!!
        // The view is created inside the coroutine, so splitView stays null until the main thread
        // runs it. conditionReady is sent only if effectCallback is already set by then.
        scope.launch {
            splitView = SpliteView(config.getContext())
            splitView?.run {
                setMagnifyEnabled(false)
                this.setDrawing(false)
                this.setPaintColor(config.getPaintColor())
                this.setCoverColor(config.getCoverColor())
                this.setMaskColor(config.getMaskColor())
                this.setActionUpListener(this@SegmentComponent)
                this.setPaintWidth(config.getPaintSize())
                this.setKsize(config.getKsize())
                effectCallback?.conditionReady()
            }
        }
    }

    // Grows the rect by 10% of its size on each side, then clamps it
    private fun expandRect(imageWidth: Int, imageHeight: Int, rect: Rect) {
        // Example: a rect from (100,100) to (300,200) gains 20 across and 10 down, giving (80,90)
        // to (320,210); toInt then truncates toward zero.
        val addWidth = rect.width() * 0.1
        val addHeight = rect.height() * 0.1
        rect.set(
            (rect.left - addWidth).toInt(),
            (rect.top - addHeight).toInt(),
            (rect.right + addWidth).toInt(),
            (rect.bottom + addHeight).toInt()
        )
        // Clamping then aligns (80,90,320,210) to (80,88,320,208).
        clampRect(imageWidth, imageHeight, rect)
    }

    // Clamps the rect to the image bounds and aligns each edge down to a multiple of 8
    private fun clampRect(imageWidth: Int, imageHeight: Int, rect: Rect) {
        // Negative edges are set to 0 first, so the later rounding never goes below 0.
        val left: Int = if (rect.left < 0) {
            0
        } else {
            rect.left
        }
        rect.left = left
        val top: Int = if (rect.top < 0) {
            0
        } else {
            rect.top
        }
        rect.top = top
        val right: Int = if (rect.right < imageWidth) {
            rect.right
        } else {
            imageWidth
        }
        rect.right = right
        val bottom: Int = if (rect.bottom < imageHeight) {
            rect.bottom
        } else {
            imageHeight
        }
        rect.bottom = bottom
        // Rounding down moves left and top outward and right and bottom inward. Example: right
        // 1100 with imageWidth 1083 clamps to 1083, then aligns to 1080.
        rect.left = left / 8 * 8
        rect.top = top / 8 * 8
        rect.right = right / 8 * 8
        rect.bottom = bottom / 8 * 8
    }


}

/** The face result as segmentBitmap reports it: the picture, the face, and the result. */
internal fun simpleFaceSegmentBlock(
    resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit
): (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit = { origin, face, _, result -> resultBlock(origin, face, result) }

/**
 * Maps the arguments the same way as simpleFaceSegmentBlock, so the ROI face path also drops the
 * background bitmap.
 */
internal fun simpleRoiFaceSegmentBlock(
    resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit
): (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit = simpleFaceSegmentBlock(resultBlock)

/**
 * Drops the rect argument and forwards the other four unchanged.
 */
internal fun simpleSegmentBlock(
    resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit
): (Bitmap?, Bitmap?, Bitmap?, Rect?, CloudResult?) -> Unit = { origin, fg, bg, _, result -> resultBlock(origin, fg, bg, result) }

/** The ROI result is reported against the untouched source picture. */
internal fun simpleRoiSegmentBlock(
    sourceBitmap: Bitmap,
    resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit
): (Bitmap?, Bitmap?, Bitmap?, Rect?, CloudResult?) -> Unit = { _, fg, bg, _, result -> resultBlock(sourceBitmap, fg, bg, result) }

/**
 * Cuts the source with the working mask through the engine: the foreground keeps what the mask
 * covers, the background has bgColor painted over it. Null when the engine refuses the pictures.
 */
private fun cut(engine: FaceSegmentEngine, source: Bitmap, mask: Bitmap, bgColor: Int): Triple<Bitmap, Bitmap, Bitmap>? {
    // cutout must succeed before getBitmap fills cutMask. Either failure returns null, and the
    // caller then reports failed().
    if (!engine.cutout(source, mask)) return null
    val cutMask = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
    if (!engine.getBitmap(cutMask, 1)) return null
    // fg is built from this pixel array after apply(pixels, cutMask) has run on it.
    val pixels = IntArray(source.width * source.height)
    source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
    FaceSegmentEngine.apply(pixels, cutMask)
    val fg = Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    // apply works on this mutable copy, not on source.
    val bg = source.copy(Bitmap.Config.ARGB_8888, true)
    FaceSegmentEngine.apply(bg, cutMask, bgColor)
    return Triple(cutMask, fg, bg)
}

/**
 * The single result used for every cut failure: no mask, success false and the
 * INPUT_BITMAP_IS_NULL code, whatever made the engine refuse.
 */
private fun failed() = CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL)

/**
 * Launched from a MainScope: the cut runs on Dispatchers.Default, and everything after
 * withContext, including the callback, resumes on the main thread. The engine is released and the
 * working mask recycled on both success and failure, so neither can be reused afterwards.
 */
internal suspend fun segmentFaceTask(
    block: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit,
    mResultBmp: Ref.ObjectRef<Bitmap?>,
    tempBmp: Ref.ObjectRef<Bitmap?>,
    retRect: Ref.ObjectRef<Rect?>?,
    engine: FaceSegmentEngine,
    context: Context,
    component: SegmentComponent,
    originBmp: Bitmap,
    returnMaskStr: Boolean,
    useRoiBlur: Boolean,
) {
    // The cover color comes from the config, or 0 when no config is set or clearSegments has
    // dropped it.
    val parts = withContext(Dispatchers.Default) { cut(engine, originBmp, tempBmp.element!!, component.config?.getCoverColor() ?: 0) }
    engine.release()
    tempBmp.element?.recycle()
    tempBmp.element = null
    if (parts == null) {
        block(null, null, null, failed())
        return
    }
    // The foreground becomes the result bitmap; the callback receives all three returned bitmaps.
    mResultBmp.element = parts.second
    retRect?.element = Rect(0, 0, originBmp.width, originBmp.height)
    // The cut mask goes into the result only when returnMaskStr is true; success is reported
    // either way.
    block(originBmp, parts.second, parts.third, CloudResult(if (returnMaskStr) parts.first else null, true, null))
}

/**
 * Unlike segmentFaceTask, this task cuts with the caller's bgColor and always puts the cut mask
 * into the result. level, equalSize, context and component are accepted but not read here.
 */
internal suspend fun simpleSegmentTask(
    block: (Bitmap?, Bitmap?, Bitmap?, Rect?, CloudResult?) -> Unit,
    mResultBmp: Ref.ObjectRef<Bitmap?>,
    tempBmp: Ref.ObjectRef<Bitmap?>,
    retRect: Ref.ObjectRef<Rect?>,
    mMaskStr: Ref.ObjectRef<CloudResult?>,
    engine: FaceSegmentEngine,
    context: Context,
    component: SegmentComponent,
    srcBmp: Bitmap,
    level: KSizeLevel,
    bgColor: Int,
    equalSize: Boolean,
) {
    val parts = withContext(Dispatchers.Default) { cut(engine, srcBmp, tempBmp.element!!, bgColor) }
    engine.release()
    tempBmp.element?.recycle()
    tempBmp.element = null
    // The placeholder is recycled before the check, so the ref is nulled on failure and holds the
    // foreground on success.
    mResultBmp.element?.recycle()
    if (parts == null) {
        mResultBmp.element = null
        block(null, null, null, null, failed())
        return
    }
    mResultBmp.element = parts.second
    // The rect always covers the whole source, from (0,0) to its width and height.
    retRect.element = Rect(0, 0, srcBmp.width, srcBmp.height)
    mMaskStr.element = CloudResult(parts.first, true, null)
    block(srcBmp, parts.second, parts.third, retRect.element, mMaskStr.element)
}

/**
 * Cuts with background color 0 whatever bgColor the caller gave.
 */
internal suspend fun simpleSkySegmentTask(
    resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit,
    tempBmp: Ref.ObjectRef<Bitmap?>,
    mRetRect: Ref.ObjectRef<CloudResult?>,
    engine: FaceSegmentEngine,
    context: Context,
    component: SegmentComponent,
    sourceBitmap: Bitmap,
) {
    val parts = withContext(Dispatchers.Default) { cut(engine, sourceBitmap, tempBmp.element!!, 0) }
    engine.release()
    tempBmp.element?.recycle()
    tempBmp.element = null
    // The result is stored in mRetRect before the callback, so the ref and the callback see the
    // same object.
    mRetRect.element = if (parts == null) failed() else CloudResult(parts.first, true, null)
    // On failure the origin and foreground are null and the result is failed(); on success the
    // origin is sourceBitmap itself.
    resultBlock(if (parts == null) null else sourceBitmap, parts?.second, mRetRect.element)
}

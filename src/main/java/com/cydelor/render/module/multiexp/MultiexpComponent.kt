/*
 * Applies a multi-exposure filter to a still bitmap offscreen, using the largest detected face as
 * a protected region. A caller first passes a host layout through setConfig, and that layout's
 * Context is used by both the face tracker and the ImageRender. processMultiExp runs face
 * detection, which fills faceResult and mParamFace and derives mProtectRect, before it builds the
 * layer parameters. The rendered bitmap goes to finishBlock inside a MainScope coroutine, and the
 * renderer is released right after. release drops the tracker, listener and parameters, and hands
 * the configured source bitmap to BitmapUtils.recycleBitmap.
 */
package com.cydelor.render.module.multiexp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.view.ViewGroup
import com.cydelor.colorspacelib.ColorSpaceConvert
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.param.ParamFace
import com.cydelor.render.param.ParamHair
import com.cydelor.render.param.ParamMultiExp
import com.cydelor.rttracker.FaceTracker
import com.cydelor.rttracker.RTResultFace
import com.cydelor.rttracker.RtFrame
import com.calnonex.component.base.FilterCallback
import com.calnonex.component.base.component.multiexp.IMultiExpCallback
import com.calnonex.component.base.component.multiexp.IMultiExpComponent
import com.calnonex.component.base.edit.EditRenderView
import com.calnonex.component.base.edit.ImageRender
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MultiexpComponent: IMultiExpComponent {
    private var mEditRenderView: EditRenderView? = null
    private var faceTracker: FaceTracker? = null
    private val currentChoose = ArrayList<String>()
    private val mParamHair: ParamHair = ParamHair()
    /**
     * Holds the fields of the latest detection result; findLargestFaceIndex reads count and
     * faceRect from here rather than from faceResult.
     */
    private var mParamFace: ParamFace = ParamFace()
    private var onePixelConfig: FilterCallback? = null
    private var faceResult: RTResultFace? = null

    private val datas: Matrix = Matrix()
    private val datas2: Matrix = Matrix()

    /**
     * MainScope dispatches launched blocks on the main thread, so finishBlock runs there whichever
     * thread delivers the render callback.
     */
    private var mScope: CoroutineScope = MainScope()
    /**
     * Holds the largest face as x, y, width and height divided by the image size, or null when no
     * face was found; processMultiExp sends a zero rect in that case.
     */
    private var mProtectRect: FloatArray? = null
    private var mViewListener: IMultiExpCallback? = null

    private fun initFaceTracker(context: Context) {
        // The earlier tracker is destroyed before a new one is created, so each prepareFaceData
        // call works with a fresh instance and only one tracker is held at a time.
        faceTracker?.destroy()
        faceTracker = FaceTracker(context)
        faceTracker!!.setMode(0)
        faceTracker!!.setMaxFaceCount(2)
        faceTracker!!.setImageMode(true)
    }

    override fun onResume() {
        mEditRenderView?.resumeRender()
    }

    override fun release() {
        mViewListener = null
        faceParam = null
        imageParam = null
        mViewListener = null
        faceTracker?.destroy()
        faceTracker = null
        mProtectRect = null
        mEditRenderView = null
        // The config object itself is kept, and only its view and bitmap references are cleared.
        onePixelConfig?.apply {
            onePixelView?.removeAllViews()
            onePixelView = null

            BitmapUtils.recycleBitmap(sourceBitmap)
            sourceBitmap = null
        }
    }

    override fun onPause() {
        mEditRenderView?.pauseRender()
    }

    override fun setConfig(
        onePixelLayout: ViewGroup,
        needDecrypt: Boolean,
        bmp: Bitmap?
    ) {
        // The previous layout's children are removed before the new config replaces it. setConfig
        // must run before processMultiExp, which takes its Context from this layout.
        val tempConfig = OnePixelConfig(onePixelLayout, needDecrypt, bmp)
        onePixelConfig?.also {
            it.onePixelView?.removeAllViews()
            it.onePixelView = null
        }
        onePixelConfig = tempConfig
    }

    private var layerResourceID: Int = 0
    private var layerResourceID2: Int = 0
    private var imageParam: ParamMultiExp? = null
    private var faceParam: ParamMultiExp? = null
    override fun processMultiExp(
        filter: Filter,
        sourceBitmap: Bitmap,
        intensity:Float,
        bodyTemplate: Pair<String, Any>?,
        headTemplate:Pair<String, Any>?,
        finishBlock: (bmp: Bitmap) -> Unit
    ) {
        // Detection has to come first because the faceRect entry built below is read from
        // mProtectRect.
        prepareFaceData(sourceBitmap)
        val render = ImageRender(onePixelConfig?.onePixelView?.context!!)
        layerResourceID = render.getEngine().createLayer(4096, 0)
        layerResourceID2 = render.getEngine().createLayer(4096, 9)
        // The property map holds the head template's pair, if given, plus faceRect; if the
        // template's key is also "faceRect", the later put overwrites it.
        val map = HashMap<String, Any>()
        if (headTemplate != null) {
            map.put(headTemplate.first, headTemplate.second)
        }
        var rect:FloatArray
        if (mProtectRect!= null) {
            LogUtil.debug("handleMultiExpWithoutUI", "检测到人脸数据")
            rect = mProtectRect!!
            map.put("faceRect", rect)
        } else {
            // With no face, a zero rect is put so that the map carries faceRect in both branches.
            rect = floatArrayOf(
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )
            map.put("faceRect", rect)
        }
        // getParam may yield null; the safe-call apply blocks then skip their setup, and setParam
        // below receives that null.
        imageParam = (render.getEngine().getParam(layerResourceID) as ParamMultiExp?)
        imageParam?.apply {
            this.isResUpdate = true
            this.path = filter.path
            this.intensity = intensity
            this.property = map
            this.isEncrypt = onePixelConfig!!.needDecrypt
        }
        faceParam = (render.getEngine().getParam(layerResourceID2) as ParamMultiExp?)
        faceParam?.apply {
            this.isEncrypt = onePixelConfig!!.needDecrypt
        }
        // Only the first layer's parameters are pushed back with setParam before rendering.
        render.getEngine().setParam(layerResourceID, imageParam)
        // finishBlock is launched rather than called, so it can run after render.release() has
        // already executed in this callback.
        render.renderBitmap(sourceBitmap) {
            mScope.launch { finishBlock(it) }
            render.release()
        }

    }

    /**
     * Order matters: the tracker needs the layout's Context, detectFace fills faceResult and
     * mParamFace, and updateFaceRect reads both of them.
     */
    fun prepareFaceData(bmp: Bitmap) {
        initFaceTracker(onePixelConfig?.onePixelView!!.context)
        detectFace(bmp)
        updateFaceRect()
    }

    // Stores the largest face as a rect normalized to the image size: x, y, width, height
    private fun updateFaceRect() {
        // With zero faces mProtectRect is cleared and this returns.
        if (faceResult!!.faceCount <= 0) {
            mProtectRect = null
            return
        }

        LogUtil.debug("mParamFace", "faceCount:${faceResult!!.faceCount}")
        // faceRect holds four floats per face, which the debug logs label left, bottom, right,
        // top, so the chosen face starts at index maxfaceIndex * 4.
        val maxfaceIndex = findLargestFaceIndex()

        // The listener receives the chosen face's rect in pixel units, before any normalization.
        mViewListener?.apply {
            onFaceRectDetected(floatArrayOf(
                faceResult!!.faceRect[maxfaceIndex * 4],
                faceResult!!.faceRect[maxfaceIndex * 4 + 1],
                faceResult!!.faceRect[maxfaceIndex * 4 + 2],
                faceResult!!.faceRect[maxfaceIndex * 4 + 3]))
        }

        // Example: for a 1000x800 image and a face with left 200, bottom 500, right 400, top 100,
        // the result is x 0.2, y 0.125 (top / height), width 0.2 and height 0.5.
        val protectWidth =
            (faceResult!!.faceRect[maxfaceIndex * 4 + 2] - faceResult!!.faceRect[maxfaceIndex * 4 + 0]) / faceResult!!.width
        val protectHeight =
            (faceResult!!.faceRect[maxfaceIndex * 4 + 1] - faceResult!!.faceRect[maxfaceIndex * 4 + 3]) / faceResult!!.height

        mProtectRect = FloatArray(4)
        mProtectRect!![0] = faceResult!!.faceRect[maxfaceIndex * 4 + 0] / faceResult!!.width
        mProtectRect!![1] = faceResult!!.faceRect[maxfaceIndex * 4 + 3] / faceResult!!.height
        mProtectRect!![2] = protectWidth
        mProtectRect!![3] = protectHeight
        LogUtil.debug("mParamFace",
            "protect width:${faceResult!!.width},protect height:${faceResult!!.height},protect left:${faceResult!!.faceRect[maxfaceIndex * 4 + 0]},protect bottom:${faceResult!!.faceRect[maxfaceIndex * 4 + 1]},protect right:${faceResult!!.faceRect[maxfaceIndex * 4 + 2]},protect top:${faceResult!!.faceRect[maxfaceIndex * 4 + 3]}")

        LogUtil.debug("mParamFace",
            "protect x:${faceResult!!.faceRect[maxfaceIndex * 4 + 0] / faceResult!!.width},protect y:${faceResult!!.faceRect[maxfaceIndex * 4 + 3] / faceResult!!.height}, protect width:${protectWidth},protect height:${protectHeight}")
    }

    private fun detectFace(bmp: Bitmap) {
        var nv21 = Point()
        val param = RtFrame()
        // convertBitmap returns the converted pixel data and writes its dimensions into the Point,
        // and those dimensions become the frame's width and height.
        param.data = ColorSpaceConvert.convertBitmap(bmp, nv21, 1)
        param.width = nv21.x;
        param.height = nv21.y;
        param.format = 0;
        param.rotation = 0;
        faceResult = faceTracker!!.detect(param);
        // The detection result fields are mirrored into mParamFace so that findLargestFaceIndex
        // can read them.
        mParamFace.count = faceResult!!.faceCount
        mParamFace.marks106 = faceResult!!.marks106
        mParamFace.marks66 = faceResult!!.marks66
        mParamFace.marks3D = faceResult!!.marks3D
        mParamFace.marksIris20 = faceResult!!.marksIris20
        mParamFace.transAndScale = faceResult!!.transAndScale
        mParamFace.faceRect = faceResult!!.faceRect
        mParamFace.euler = faceResult!!.euler
    }

    /**
     * Picks the face with the largest (right - left) * (bottom - top). The strict comparison keeps
     * the earlier face on a tie, and the result stays 0 if no area is positive. For example, areas
     * 100 and 300 give index 1.
     */
    private fun findLargestFaceIndex(): Int {
        var index = 0
        if (mParamFace.count <= 0 || mParamFace.count <= 0) {
            return index
        }
        var maxfacerect: Float = 0f
        for (i in 0 until mParamFace.count) {
            var rect =
                (mParamFace.faceRect[4 * i + 2] - mParamFace.faceRect[4 * i + 0]) * (mParamFace.faceRect[4 * i + 1] - mParamFace.faceRect[4 * i + 3])

            if (maxfacerect < rect) {
                index = i
                maxfacerect = rect
            }
            // These per-face normalized values divide by mParamFace.params and feed only the debug
            // logs below.
            var protectWidth =
                (mParamFace.faceRect[4 * i + 2] - mParamFace.faceRect[4 * i + 0]) / mParamFace.params[0]
            var protectHeight =
                (mParamFace.faceRect[4 * i + 1] - mParamFace.faceRect[4 * i + 3]) / mParamFace.params[1]
            LogUtil.debug("mParamFace",
                "image width:${mParamFace!!.params[0]},image height:${mParamFace!!.params[1]},face ${i} left:${mParamFace!!.faceRect[4 * i + 0]},face ${i} bottom:${mParamFace!!.faceRect[4 * i + 1]},face ${i} right:${mParamFace!!.faceRect[4 * i + 2]},face ${i} top:${mParamFace!!.faceRect[4 * i + 3]}")

            LogUtil.debug("mParamFace",
                "x:${mParamFace!!.faceRect[4 * i + 0] / mParamFace!!.params[0]},y:${mParamFace!!.faceRect[4 * i + 3] / mParamFace!!.params[1]},face ${i} width:${protectWidth},face ${i} height:${protectHeight}")
        }
        return index
    }
}

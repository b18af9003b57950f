/*
 * Renders an edited template into one JPG file and reports the result through ExportCallback. A
 * caller first calls init, supplies the container view and optionally an overlay bitmap with its
 * position rect, then calls exportImage. exportAsImage gathers cell, sticker and text views and
 * picks an output size on the calling thread, then draws and saves on a worker thread. Completion
 * is posted to the main looper, where a media scan may also be broadcast. The overlay bitmap is
 * recycled and cleared after each export, so it must be set again before the next one.
 */
package com.cydelor.justshot.template.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.get
import com.cydelor.mediabridgelib.util.ScreenSizeUtil
import com.cydelor.util.FileUtils
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.player.FileType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.staticedit.view.StaticModelCellView
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

/**
 * 导出单图的类
 */
class PlayerManager {
    /**
     * Holds the application context from init; an export with isEdit false reads it to broadcast,
     * and throws if init was never called.
     */
    private lateinit var context: Context
    private var callback: ExportCallback? = null
    private var containerView: ViewGroup? = null
    private var bitmap: Bitmap? = null
    /**
     * Bound to the main looper so export results reach the callback on the main thread, not on the
     * worker thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds fractions of the output size, not pixels: left 0.5 on a 1080-wide output places the
     * overlay at x 540.
     */
    private var rect = RectF()
    private val paint = Paint()
    /**
     * Clears no flags and adds antialiasing and bitmap filtering, so layers scaled onto the export
     * canvas are drawn smoothed.
     */
    private val drawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )

    /**
     * Reused by drawScaledBitmap on every call instead of allocating new rects per layer.
     */
    private val srcRect: Rect = Rect()
    private val dstRect: RectF = RectF()

    fun init(context: Context) {
        this.context = context.applicationContext
        // Must run before an export, since exportAsImage takes its starting size from
        // ScreenSizeUtil.
        ScreenSizeUtil.initScreenSize(context)
    }

    fun clearCallback() {
        callback = null
    }

    fun setCallback(callback: ExportCallback?) {
        this.callback = callback
    }

    fun setContainerView(containerView: ViewGroup) {
        this.containerView = containerView
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun setRect(rect: RectF) {
        this.rect = rect
    }

    /**
     * The extension is whatever follows the last dot, lowercased with Locale.US: "out.JPG" gives
     * ".jpg"; a path with no dot yields the whole path after the added dot. Anything not equal to
     * FileType.JPG.value throws before any callback fires.
     */
    fun exportImage(origPath: String, targetPath: String, isEdit: Boolean) {
        val fileExtension = "." + targetPath.substringAfterLast(".")
        if (fileExtension.lowercase(Locale.US) == FileType.JPG.value) {
            exportAsImage(origPath, targetPath, isEdit)
        } else {
            throw IllegalArgumentException("unsupported extension: $fileExtension")
        }
    }

    @SuppressLint("RestrictedApi")
    private fun exportAsImage(
        origPath: String,
        targetPath: String,
        isEdit: Boolean
    ) {
        callback?.onExportStart()
        var finalWidth = ScreenSizeUtil.getScreenWidth()
        var finalHeight = ScreenSizeUtil.getScreenHeight()
        val staticCellView = mutableListOf<IStaticCellView>()
        val stickerViews = mutableListOf<StickerView>()
        val textViews = mutableListOf<TextElement>()

        // Throws if the static edit component is missing, and this happens after onExportStart has
        // already been sent.
        val staticEditComponent = ComponentFactory.instance.staticEditComponent!!
        val staticEditView = staticEditComponent.getStaticEditView()
        if (staticEditView != null) {
            val staticEditViewGroup = staticEditView as ViewGroup
            for (i in 0 until staticEditViewGroup.childCount) {
                val view = staticEditViewGroup[i]
                if (view is IStaticCellView) {
                    staticCellView.add(view)
                }
            }
        }
        // Switches stickers and text elements out of edit mode before they are drawn.
        containerView?.let {
            it.children.forEach { v ->
                if (v is StickerView) {
                    v.inEdit = false
                    stickerViews.add(v)
                } else if (v is TextElement) {
                    v.setInEdit(false)
                    textViews.add(v)
                }
            }
        }

        // A square ratio uses the shorter screen side for both sides.
        if (ComponentConstants.aspectRatio == 1.0f) {
            val s = Math.min(finalWidth, finalHeight)
            finalWidth = s
            finalHeight = s
        } else {
            // Narrow screens use a fixed 720x1280. Otherwise the longer-than-limit side is
            // trimmed: 1080x2400 gives ratio 2.22, so height becomes (1080*1.7786666).toInt() =
            // 1920. 1080x1800 gives ratio 1.67, so width becomes (1800*0.5622189).toInt() = 1011.
            if (finalWidth < 720) {
                finalWidth = 720
                finalHeight = 1280
            } else {
                val ratio: Float = finalHeight * 1f / finalWidth
                if (ratio > 1.7786666f) {
                    finalHeight = (finalWidth * 1.7786666f).toInt()
                } else {
                    finalWidth = (finalHeight * 0.5622189f).toInt()
                }
            }
        }
        thread {
            val file = File(targetPath)
            if (!file.exists()) {
                if (file.parentFile != null) {
                    file.parentFile?.mkdirs()
                }
            }
            var originBitmap: Bitmap? = null
            // A decodable source image replaces the computed size with its own width and height.
            if (origPath.isNotEmpty() && FileUtils.isFileExist(origPath)) {
                val options = BitmapFactory.Options()
                options.inMutable = true
                originBitmap = BitmapFactory.decodeFile(origPath, options)
                if (originBitmap != null) {
                    finalHeight = originBitmap.height
                    finalWidth = originBitmap.width
                }
            }
            val newBitmap = Bitmap.createBitmap(
                finalWidth,
                finalHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(newBitmap)
            //支持单色背景
            canvas.drawColor(staticEditComponent.getBgColor())
            canvas.drawFilter = drawFilter
            // When the source image was decoded, it alone is drawn and the cell, sticker and text
            // layers are skipped.
            if (originBitmap != null && !originBitmap.isRecycled) {
                drawScaledBitmap(originBitmap, finalWidth, finalHeight, canvas)
                originBitmap.recycle()
            } else {
                //支持多张图片组成一张
                staticCellView.forEach {
                    // Every collected cell is cast to StaticModelCellView. Cells with no parent
                    // are left out, and each layer bitmap is freed right after drawing.
                    val cellView = (it as StaticModelCellView)
                    if (cellView.parent != null) {
                        cellView.getImageLayerBitmap(finalWidth)?.also { bmp ->
                            drawScaledBitmap(bmp, finalWidth, finalHeight, canvas)
                            bmp.recycle()
                        }
                    }
                }
                stickerViews.forEach { stickerView ->
                    createViewBitmap(stickerView)?.also { stickerBitmap ->
                        drawScaledBitmap(stickerBitmap, finalWidth, finalHeight, canvas)
                        stickerBitmap.recycle()
                    }
                }
                textViews.forEach { textElement ->
                    createViewBitmap(textElement as View)?.also { textBitmap ->
                        drawScaledBitmap(textBitmap, finalWidth, finalHeight, canvas)
                        textBitmap.recycle()
                    }
                }
            }
            // The overlay is drawn at its unscaled size, offset by rect fractions of the output
            // size. It is recycled and the field cleared, so a second export without setBitmap
            // draws no overlay.
            if (bitmap != null && !bitmap!!.isRecycled) {
                canvas.drawBitmap(
                    bitmap!!,
                    rect.left * finalWidth,
                    rect.top * finalHeight,
                    paint
                )
                bitmap!!.recycle()
                bitmap = null
            }

            val success = BitmapLoader.saveBitmap(
                newBitmap,
                targetPath
            )
            // The callback is read when the posted block runs, so clearCallback before then drops
            // the result. The second argument is 0 on both paths.
            newBitmap.recycle()
            if (success) {
                handler.post {
                    // Only non-edit exports are announced to the media scanner.
                    if (!isEdit) {
                        broadcastMediaScan(targetPath)
                    }
                    callback?.onExportComplete(true, 0)
                }
            } else {
                handler.post {
                    callback?.onExportComplete(false, 0)
                }
            }
        }
    }

    /**
     * 将目标view绘制到一个bitmap上。
     */
    private fun createViewBitmap(view: View): Bitmap? {
        val w = view.measuredWidth
        val h = view.measuredHeight
        // Views not yet measured produce no bitmap, so their layer is skipped.
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) ?: return null
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        view.draw(canvas)
        return bitmap
    }

    private fun drawScaledBitmap(srcBitmap: Bitmap, destWidth: Int, destHeight: Int, canvas: Canvas) {
        // 清空之前的矩形参数
        srcRect.setEmpty()
        dstRect.setEmpty()


        // 设置源矩形（源bitmap的可用区域）
        srcRect.set(0, 0, srcBitmap.width, srcBitmap.height)

        // 设置目标矩形（目标Canvas中的绘制区域）
        dstRect.set(0f, 0f, destWidth.toFloat(), destHeight + 1f) // 底边多出1像素

        // 执行缩放绘制
        canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint)
    }
    private fun broadcastMediaScan(outputFilePath: String?) {
        // A null path sends nothing.
        if (outputFilePath == null) {
            return
        }
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.setData(Uri.fromFile(File(outputFilePath)))
        context.sendBroadcast(intent)
    }

    companion object
}

package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import com.cydelor.facesegment.FaceSegmentView
import kotlinx.coroutines.CoroutineScope
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.bmppool.BitmapPool
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.param.EditParamManager

/** What each edit feature of the static edit component reads from the component it is part of. */
interface EditComponentBase {
    val paramCenter: EditParamManager

    fun getConfig(): IStaticEditConfig?

    fun getContext(): Context?

    fun getAppContext(): Context = getContext()!!.applicationContext

    fun getCellViewViaLayerId(layerId: String): IStaticCellView?

    fun getTaskUid(layerId: String): String?

    fun isEnabled(): Boolean

    fun setEnabled(v: Boolean)

    fun setEditConfig(editConfig: IStaticEditConfig?)

    fun setContext(context: Context?)

    fun getSavePath(): String

    fun setCurrentLayerId2(layerId: String?)

    fun getEditParamStore(): EditProcessor

    fun getBelowMediaLayerIds(): MutableList<String>

    fun getEditCallback(): IStaticEditCallback?

    fun getDynamicTextConfigs(): List<IDynamicTextConfig>?

    fun getCoroutineScope(): CoroutineScope

    val bmpPool: BitmapPool get() = BitmapPool.getInstance(getAppContext())

    fun isFromMyStory(): Boolean = getConfig()?.isFromMyStory() ?: false

    /** Directory of the layer thumbnails and masks, ending in a slash; null without a context. */
    fun getThumMaskDir(): String? = if (getContext() == null) null else getSaveDirPath()

    fun getThumbSaveDir(): String = getSaveDirPath()

    fun getCacheDir(): String = getSaveDirPath()

    /** Writes the mask into the thumbnail directory; its path, or null without a directory or when it can't be written. */
    fun saveMaskImage(mask: Bitmap): String? {
        val dir = getThumMaskDir() ?: return null
        return saveBitmap(mask, "${dir}thumb_mask_${System.currentTimeMillis()}.png").ifEmpty { null }
    }

    /** The bokeh shape an action names (disk, heart, hexagonal, triangle); DISK when it names none. */
    fun toBokehType(type: String?): FaceSegmentView.BokehType =
        FaceSegmentView.BokehType.values().firstOrNull { it.name.equals(type, true) } ?: FaceSegmentView.BokehType.DISK

    fun saveBmpPng(bitmap: Bitmap?, path: String): String = saveBitmap(bitmap, path)

    /** Writes the bitmap to path; gives the path back, or "" when it could not be written. */
    fun saveBitmap(bitmap: Bitmap?, path: String?): String = if (path != null && BitmapLoader.saveBitmap(bitmap, path)) path else ""

    /** Directory the edit results are written to, ending in a slash. */
    fun getSaveDirPath(): String = File(getAppContext().filesDir, "static_edit").apply { mkdirs() }.path + "/"

    /** Cache file of a layer's result for this source bitmap (and tag); "" when there is no bitmap. */
    fun buildCachePath(templateId: String, layerId: String, bitmap: Bitmap?, tag: String = "aigc"): String {
        if (bitmap == null || bitmap.isRecycled) return ""
        return getSaveDirPath() + "${templateId}_${layerId}_${tag}_${BitmapUtils.getMd5(bitmap)}.png"
    }

    fun save1PPath1(templateId: String, layerId: String, bitmap: Bitmap?, name: String?): String =
        buildCachePath(templateId, layerId, bitmap, "st_p1_$name")

    fun save1PPath8(templateId: String, layerId: String, bitmap: Bitmap?, name: String?): String =
        buildCachePath(templateId, layerId, bitmap, "st_p8_$name")

    fun save1PPath9(templateId: String, layerId: String, bitmap: Bitmap?, name: String?): String =
        buildCachePath(templateId, layerId, bitmap, "st_p9_$name")
}

package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.staticedit.param.EditParamManager

/** What each edit feature of the static edit component reads from the component it is part of. */
interface EditComponentBase {
    val paramCenter: EditParamManager

    fun getConfig(): IStaticEditConfig?

    fun getContext(): Context?

    fun getAppContext(): Context = getContext()!!.applicationContext

    fun getCellViewViaLayerId(layerId: String): IStaticCellView?

    fun getTaskUid(layerId: String): String?

    /** Writes the bitmap to path; gives the path back, or "" when it could not be written. */
    fun saveBitmap(bitmap: Bitmap?, path: String): String = if (BitmapLoader.saveBitmap(bitmap, path)) path else ""
}

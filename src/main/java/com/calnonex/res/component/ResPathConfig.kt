package com.calnonex.res.component

import com.cydelor.justshot.MainApplication
import java.io.File

/** Where downloaded resources are kept: one folder per resource type under the root. */
object ResPathConfig {
    /** The root folder of downloaded resources, ending with "/". */
    @JvmStatic
    fun getRootPath(): String {
        val app = MainApplication.getInstance()
        val base = app.getExternalFilesDir(null) ?: app.filesDir
        return base.absolutePath + File.separator + "res" + File.separator
    }
}

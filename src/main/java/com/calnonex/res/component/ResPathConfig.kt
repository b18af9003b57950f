package com.calnonex.res.component

import com.cydelor.justshot.MainApplication
import java.io.File

/** Where downloaded resources are kept: one folder per resource type under files/download, where the editors look. */
object ResPathConfig {
    /** The root folder of downloaded resources, ending with "/". */
    @JvmStatic
    fun getRootPath(): String {
        return MainApplication.getInstance().filesDir.absolutePath + File.separator + "download" + File.separator
    }
}

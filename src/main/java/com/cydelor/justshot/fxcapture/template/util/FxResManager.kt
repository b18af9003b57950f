/*
 * Keeps one shared, mutable list of effect resources. It maps a list index to that resource's file
 * name or charge type. An empty list or an out-of-range index gives an empty name or FREE.
 */
package com.cydelor.justshot.fxcapture.template.util

import com.cydelor.AppConfig
import com.cydelor.justshot.fxcapture.template.http.model.ResourceRepo

/**
 * 管理特效资源列表及其收费类型
 */
object FxResManager {

    var position: Int = 0
        private set

    var dataList: MutableList<ResourceRepo.ResourceBean> = mutableListOf()

    /**
     * Returns an empty string when the list is empty or the index is outside 0 until size.
     */
    fun getFileName(position: Int): String {
        if (dataList.isEmpty()) {
            return ""
        }
        if (position < 0 || position >= dataList.size) {
            return ""
        }
        val bean = dataList[position]
        return bean.extraObject.fileName
    }

    /**
     * Only chargeLevel 1 maps to FREE; any other level, such as 0 or 2, maps to PRO, and VIP users
     * always get FREE.
     */
    fun getResType(position: Int): RESTYPE {
        // VIP 下全部为 FREE
        if (AppConfig.getInstance().isVip()) {
            return RESTYPE.FREE
        }
        if (dataList.isEmpty()) {
            return RESTYPE.FREE
        }
        if (position < 0 || position >= dataList.size) {
            return RESTYPE.FREE
        }
        val bean = dataList[position]
        return if (bean.chargeLevel == 1) RESTYPE.FREE else RESTYPE.PRO
    }

    enum class RESTYPE {
        FREE,     //Free Use按钮
        PRO,      //广告按钮
    }
}

/*
 * Res describes one resource entry: its name, thumbnail, package file, group folder, type and
 * several 0/1 flags. It derives from these a relative storage path, whether its media needs
 * encryption, and whether its package is an archive.
 */
package com.calnonex.component.base.res

import android.text.TextUtils
import com.google.gson.annotations.Expose
import java.io.Serializable

class Res : Serializable {
    var resId = -1

    var name: String = ""

    var thumb: String = ""

    var pkg: String = ""

    var groupName: String = ""

    /**
     * 本地存储相对文件夹，例如，/cartoon，不设置则默认是在同一个文件夹下
     */
    var groupPath: String = ""

    private var rootPath = ""

    var resType: String = ResType.None.value

    /**
     * 是否为 new 资源
     */

    var isNew = 1

    // res media group
    var resMediaConfigList: List<ResMediaConfig>? = null

    /**
     * 判断是否是 assets 内置资源
     */
    var isAsset = 1

    var isMagicType = 0

    var isNet = 0

    @Expose(deserialize = false, serialize = false)
    @Transient
    var status = 0

    var isBgmType = 0

    /**
     * The path is groupPath, then "/" and name, plus a type subfolder only for asset resources.
     * For example, groupPath "/cartoon", name "cat", isAsset 1 and a GroupScene type give
     * "/cartoon/cat/GroupScene". The same values with isAsset 0 give "/cartoon/cat".
     */
    fun getRootPath(): String {
        val builder = StringBuilder()
        builder.append(groupPath)
        builder.append("/").append(name)
        if (isAsset == 1) {
            when (resType) {
                ResType.GroupScene.value -> {
                    builder.append("/GroupScene")
                }
                ResType.Sticker.value -> {
                    builder.append("/Scene")
                }
            }
        }
        return builder.toString()
    }

    /**
     * This is true for every resType except Sticker, including the None default.
     */
    fun isNeedEncryptMedia() : Boolean {
        return resType != ResType.Sticker.value
    }

    /**
     * 是否包含了zip资源包
     */
    val isZipResource: Boolean
        get() = !TextUtils.isEmpty(pkg) && (pkg.endsWith("zip") || pkg.endsWith("7z"))
}

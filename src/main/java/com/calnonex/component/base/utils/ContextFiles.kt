package com.calnonex.component.base.utils

import android.content.Context
import java.io.File

/** A new cache-folder path for a file with the given suffix, named by stamp. */
fun Context.createFilePath(suffix: String, stamp: Long): String =
    FileUtils.getCacheFilePath(this, suffix, stamp)

/** Copies the asset to path; false when it can't be copied. */
fun Context.copyAssetFile(assetName: String, path: String): Boolean =
    FileUtils.copyFile(this, assetName, path)

/**
 * A path a player can open: a file path or URI as it is; a bare asset name (no "/") copied once
 * into the cache folder.
 */
fun Context.getDataSourcePath(path: String): String {
    if (path.contains("/")) {
        return path
    }
    val copy = File(cacheDir, "asset_$path")
    if (!copy.isFile && !copyAssetFile(path, copy.absolutePath)) {
        return path
    }
    return copy.absolutePath
}

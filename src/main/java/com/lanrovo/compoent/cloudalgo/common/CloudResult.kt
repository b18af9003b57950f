/*
 * Bundles a bitmap that can be swapped later with a success flag and an optional error code.
 */
package com.lanrovo.compoent.cloudalgo.common

import android.graphics.Bitmap

open class CloudResult(
    var bitmap: Bitmap?,
    val isSuccess: Boolean,
    val errorCode: CloudErrorCode?
)

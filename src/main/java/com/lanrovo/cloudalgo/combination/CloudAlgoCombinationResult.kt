package com.lanrovo.cloudalgo.combination

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult

/** A combined cloud result: the result picture (bitmap) and the mask of the part it covers. */
class CloudAlgoCombinationResult(
    bitmap: Bitmap?,
    var maskBitmap: Bitmap?,
    isSuccess: Boolean,
    errorCode: CloudErrorCode?
) : CloudResult(bitmap, isSuccess, errorCode)

/*
 * Describes a float resource and classifies it at construction as BELOW, ABOVE or BOTH, depending
 * on which of its below and above layers are present. LOCAL sources only test whether the path
 * strings are empty. REMOTE and ASSEST sources look on disk under aPath. Any other source type
 * falls back to BELOW, which is also the result when neither layer is found.
 */
package com.calnonex.component.base.component.static_edit

import android.text.TextUtils
import java.io.File

data class FloatSource(val aPath : String, val rPath: String, val group : String, val name : String, val source : SourceType = SourceType.ASSEST,
                       val  belowPath: String, val abovePath: String) {
    /**
     * This is computed once in init, so later changes to the folders or files are not reflected.
     */
    var sourceType = FloatSourceType.BELOW
        private set

    init {
        sourceType = checkSourceType()
    }

    private fun checkSourceType(): FloatSourceType {
        when(source) {
            SourceType.LOCAL -> {
                var hasAbove =  !TextUtils.isEmpty(abovePath)

                var hasBelow = !TextUtils.isEmpty(belowPath)


                if (hasBelow && hasAbove) {
                    return FloatSourceType.BOTH
                }else if (hasAbove){
                    return FloatSourceType.ABOVE
                }else {
                    return FloatSourceType.BELOW
                }
            }
            SourceType.REMOTE , SourceType.ASSEST -> {
                // a layer counts as present when its folder holds at least two entries
                var hasAbove =  File(aPath + abovePath).list()?.size ?:0 >=2

                // A missing folder makes list() return null, which counts as 0 and so reads as
                // absent.
                var hasBelow = (File(aPath + belowPath).list()?.size ?:0)>=2

                if (hasBelow && hasAbove) {
                    return FloatSourceType.BOTH
                }else if (hasAbove){
                    return FloatSourceType.ABOVE
                }else {
                    return FloatSourceType.BELOW
                }
            }
            else -> return FloatSourceType.BELOW
        }
    }
}

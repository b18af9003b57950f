/*
 * Immutable result of one processing run: either an output path or an error tag.
 */
package com.cydelor.justshot.templateedit.process

data class CloudResult(val path: String?, val error: String?) {
    companion object Factory {
        fun success(path: String) = CloudResult(path, null)
        fun failure(error: String) = CloudResult(null, error)
    }
}

/*
 * Callback pair for reporting a tagged progress value, or an error code with an optional message.
 */
package com.calnonex.component.base.listener

/*
message 状态监听
*/
interface StatusListener {
    fun onProgress(tag: String?, progress: Float)

    fun onError(code: Int, errorMsg: String?)
}

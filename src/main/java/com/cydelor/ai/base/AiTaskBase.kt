/*
 * Holds the shared state of an AI task: request params, ids, status, progress, priority, result
 * URLs and one optional callback. Most properties are readable by anyone but assignable only by
 * subclasses, while resultUrls can be changed in place and statusMessage reassigned from outside.
 */
package com.cydelor.ai.base

import com.cydelor.ai.common.AiTaskCallback

abstract class AiTaskBase {
    var params: HashMap<String, String> = hashMapOf()
        protected set

    var taskId: String? = null
        protected set

    var resultUrl: String? = null
        protected set

    var status: String? = null
        protected set

    var templateId: String? = null
        protected set

    var progress = 0f
        protected set

    var priority = 0
        protected set

    val resultUrls: MutableList<String> = mutableListOf()
    var statusMessage = ""
    protected var callback: AiTaskCallback? = null

    /**
     * Replaces any callback attached before; passing null detaches it.
     */
    open fun attachCallback(callback: AiTaskCallback?) {
        this.callback = callback
    }

    fun onFailure2(wait: String?) {
    }
}

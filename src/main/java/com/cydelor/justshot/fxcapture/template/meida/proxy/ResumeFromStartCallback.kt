/*
 * Singleton () -> Unit whose invoke does nothing, reusable wherever a callback is required.
 */
package com.cydelor.justshot.fxcapture.template.meida.proxy

// 空回调
internal object ResumeFromStartCallback : () -> Unit {
    override fun invoke() {

    }
}

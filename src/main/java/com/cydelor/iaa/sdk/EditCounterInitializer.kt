/*
 * Calling this function object builds a new PreferenceCounter from the key
 * iaa_key_edit_resource_pressions and sp.
 */
package com.cydelor.iaa.sdk

import com.cydelor.iaa.sdk.common.PreferenceCounter

internal object EditCounterInitializer: () -> PreferenceCounter {

    override fun invoke(): PreferenceCounter {
        val key = "iaa_key_edit_resource_pressions"
        return PreferenceCounter(key, sp)
    }
}

/*
 * Loads group indices from a JSON path, copies them into a config, and then runs the callback.
 */
package com.calnonex.text.component.widget

import android.content.Context
import com.calnonex.component.base.component.text.IDynamicTextConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class DynamicTextComponent {

    suspend fun updateConfigIdx(
        config: IDynamicTextConfig,
        block: () -> Unit,
        appContext: Context,
        groupJsonPath: String) =
        coroutineScope {
            val groupJob = async {
                loadTextGroups(appContext, groupJsonPath)
            }
            val map = groupJob.await()
            // A missing text key becomes the string "null", a missing image key clears the logo
            // group, and a missing scale defaults to 1.5.
            val textGroup = map["text"].toString()
            config.textGroupIndex = textGroup
            map["image"]?.let {
                config.logoGroupIndex = it
            } ?: kotlin.run {
                config.logoGroupIndex = ""
            }
            config.logoScale = map["scale"]?.toFloat() ?: 1.5f
            // block runs only after all three config fields have been written.
            block.invoke()
        }
}

/*
 * Older scene entry shape that names the slot field adSlotId instead of slotId.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep

@Keep
internal data class AdSceneBeanOld(val sceneId: String, val adSlotId: Int, val status: Int)

/*
 * Holds one scene's id, slot id and status, with a custom toString format.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep

@Keep
data class AdSceneBean(val sceneId: String, val slotId: Int, val status: Int) {
    override fun toString() = "AdSceneBean{sceneId:$sceneId, slotId:$slotId, status:$status}"
}

/*
 * Holds scene, slot and app-id lists that callers fill, plus flags telling whether scenes and
 * slots were loaded.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.plutussdk.config.AdAppIdBean
import com.cydelor.plutussdk.config.AdSceneBean
import com.cydelor.plutussdk.config.AdSlotBean

class AdConfig(
    val sceneLoaded: Boolean,
    val slotLoaded: Boolean
) {
    val scenes = ArrayList<AdSceneBean>()
    val slots = ArrayList<AdSlotBean>()
    val appIds = ArrayList<AdAppIdBean>()
}

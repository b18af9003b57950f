/*
 * Decides whether a scene may be used: VIP status or a fixed free id grants it, otherwise the id
 * must appear in a string set stored under one key, which unlockScene extends and rewrites only
 * when the id is new.
 */
package com.cydelor.justshot.menu.widget

import com.cydelor.AppConfig
import com.cydelor.util.MMKVHelper

object SceneUnlockManager {
    // Scenes that are always available without unlocking
    private val freeSceneIds = setOf(
        -1,
        150
    )

    fun getFreeSceneIds(): Set<Int> {
        return freeSceneIds
    }


    fun isSceneUnlocked(sceneId: String): Boolean {
        // A non-numeric sceneId makes toInt throw before the stored set is read, unless the user
        // is VIP, since || then skips the conversion.
        if (AppConfig.getInstance().isVip() || freeSceneIds.contains(sceneId.toInt())) {
            return true
        }
        val unlockedSceneIds =
            MMKVHelper.decodeValue("key_unlock_scene", mutableSetOf("")) as MutableSet<String>
        return unlockedSceneIds.contains(sceneId)
    }

    fun unlockScene(sceneId: String) {
        val unlockedSceneIds =
            MMKVHelper.decodeValue("key_unlock_scene", mutableSetOf("")) as MutableSet<String>
        if (!unlockedSceneIds.contains(sceneId)) {
            unlockedSceneIds.add(sceneId)
            MMKVHelper.encodeValue("key_unlock_scene", unlockedSceneIds)
        }
    }
}

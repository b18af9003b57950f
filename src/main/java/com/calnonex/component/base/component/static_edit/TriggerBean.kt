package com.calnonex.component.base.component.static_edit

/**
 * Ties template layers to player layers: each synchronizer names a layout layer, the player's
 * layer index and the animation asset it drives.
 */
data class TriggerBean(var synchronizers: List<Synchronizer>? = null) {
    data class Synchronizer(
        var layout_id: String? = null,
        var anim_index: Int = 0,
        var anim_asset_id: String? = null,
    )
}

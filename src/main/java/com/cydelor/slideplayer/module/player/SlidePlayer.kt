/*
 * Declares a player component that also receives slide preview events and slide export callbacks.
 */
package com.cydelor.slideplayer.module.player

import com.cydelor.slideplayersdk.engine.SlideExport
import com.cydelor.slideplayersdk.listener.OnSPSlidePreviewListener
import com.calnonex.component.base.component.player.PlayerComponent

class SlidePlayer : PlayerComponent, OnSPSlidePreviewListener, SlideExport.OnSlideExportListener {
    companion object
}

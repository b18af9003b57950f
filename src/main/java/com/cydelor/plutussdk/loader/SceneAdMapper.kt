/*
 * Maps a scene channel entry to the load parameter that loaders use, tagged with the requesting
 * loader's type.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.scene.AdChlInfo

fun AdChlInfo.convert(loadType: AdLoader.Type): AdLoadParam {
    return AdLoadParam(
        channelType,
        slotAdType,
        chlAdType,
        loadType,
        adUnitId,
        ecpmValue,
        level,
        slotId
    )
}

/*
 * Holds what is needed to load one ad: channel, declared and real ad type, load type, unit id,
 * eCPM, level and slot. It also inherits an open-ended parameter map from AdParams. The floor
 * price lives in that map and falls back to the eCPM when unset. Equality and hashing use only the
 * six identifying fields, so slot, level, floor price and map contents never affect them.
 */
package com.cydelor.plutussdk.channel

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.loader.AdLoader

class AdLoadParam(
    val chlType: AdChannelType,
    val adType: AdType,
    val realAdType: AdType,
    val loadType: AdLoader.Type,
    val adUnitId: String,
    val ecpm: Double,
    val level: Int = 1,
    val slotId: Int = 0
) : AdParams() {
    /**
     * 地板价，未设置时为ecpm
     */
    val floorPrice: Double
        get() = getOrDefault("FloorPrice", ecpm)

    /**
     * Returns the same instance so it can be chained straight after construction.
     */
    fun withFloorPrice(v: Double): AdLoadParam {
        put("FloorPrice", v)
        return this
    }

    /**
     * EMPTY is one shared instance, so a floor price put on it is seen by every holder.
     */
    companion object AdLoadParamCompanion {
        val EMPTY = AdLoadParam(
            AdChannelType.None,
            AdType.NONE,
            AdType.NONE,
            AdLoader.Type.None,
            "",
            0.0
        )
    }

    override fun toString(): String {
        return "AdLoadParam(slotId=$slotId" +
                ", chlType=${chlType.value}" +
                ", adType=${adType.value}" +
                ", realAdType=${realAdType.value}" +
                ", loadType=${loadType.value}" +
                ", unitId='$adUnitId'" +
                ", ecpm=$ecpm" +
                ", floorPrice=$floorPrice" +
                ", level=$level)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdLoadParam

        if (chlType != other.chlType) return false
        if (adType != other.adType) return false
        if (realAdType != other.realAdType) return false
        if (loadType != other.loadType) return false
        if (adUnitId != other.adUnitId) return false
        if (ecpm != other.ecpm) return false

        return true
    }

    override fun hashCode(): Int {
        var result = chlType.hashCode()
        result = 31 * result + adType.hashCode()
        result = 31 * result + realAdType.hashCode()
        result = 31 * result + loadType.hashCode()
        result = 31 * result + adUnitId.hashCode()
        result = 31 * result + ecpm.hashCode()
        return result
    }
}

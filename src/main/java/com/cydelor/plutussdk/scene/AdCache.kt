/*
 * Holds one slot's loaded ad units in three pools. storeAds is sorted by descending revenue and
 * capped at maxInventory. showingAds holds units handed out by popAd until closeAd or
 * invalidation. The optional preStoreAds map, keyed by load param, receives units trimmed from the
 * store. storeAds is guarded by storeLock and showingAds by showingLock, and wherever both are
 * held, storeLock is taken first. clearInvalidAds purges unusable units from both lists and
 * returns the store size that isStoreEmpty and isFull compare.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.loader.AdLoader
import java.util.concurrent.ConcurrentHashMap

class AdCache(
    private val context: AdContext,
    private val preStoreEnabled: Boolean
) {
    /**
     * Defaults to 3 and is changed through setMaxInventory. Reads and writes are not under either
     * lock.
     */
    private var maxInventory = 3
    /**
     * Reads the head of storeAds, which pushAd keeps at the highest revenue, or 0.01 when the
     * store is empty. Every caller here reaches it while holding storeLock.
     */
    private val topPrice: Double get() = storeAds.firstOrNull()?.revenue ?: 0.01

    private val storeAds = ArrayList<AdUnit>()
    private val storeLock = Any()

    /**
     * One unit per load param: a later unit with the same param replaces the earlier one.
     */
    private val preStoreAds = ConcurrentHashMap<AdLoadParam, AdUnit>()

    private val showingAds = ArrayList<AdUnit>()
    private val showingLock = Any()

    //-------------

    fun clearInvalidAndCount() = clearInvalidAds()

    /**
     * Only destroys the unit; it does not remove it from any pool.
     */
    fun destroyAd(ad: AdUnit) {
        ad.destroy()
        LogUtil.info(TAG, ">>>ad is destroyed!, $ad")
    }

    private fun clearInvalidAds(): Int = synchronized(storeLock) {
        val invalidAds = mutableListOf<AdUnit>()
        // Store ads that fail isUsable are taken out of the store.
        for (ad in storeAds) {
            if (ad.isUsable()) continue
            invalidAds.add(ad)
        }
        storeAds.removeAll(invalidAds)

        val destroyedAds = mutableListOf<AdUnit>().apply {
            addAll(invalidAds)
            addAll(removeInvalidShowingAds())
        }

        // Read after the purge, so this is the best remaining store revenue.
        val maxPrice = this.topPrice
        // Each removed unit takes one of three paths. If it is not available, it is destroyed. If
        // it is available but expired, one expiry event is tracked and onEcpmChanged gets the top
        // price. If it is available and not expired, it is only dropped from the lists.
        for (ad in destroyedAds) {
            if (!ad.isAvailable()) {
                LogUtil.warn(TAG, "clearInvalidAd, ad is dead, destroy, $ad")
                ad.destroy()
            } else if (ad.isExpired()) {
                LogUtil.warn(TAG, "clearInvalidAd, ad is exceed lifeTime, destroy, $ad")
                val evt = AnalyticsEvent.Factory.createWithKeyValue(
                    "expired_ad",
                    "unitId",
                    ad.adUnitId
                )
                context.trackEventOnce(evt)
                ad.onEcpmChanged(maxPrice)
            }
        }

        // Counts only store ads; showing ads are not included.
        storeAds.size

    }

    private fun removeInvalidShowingAds(): List<AdUnit> =
        synchronized(showingLock) {
            val destroyedAds = mutableListOf<AdUnit>()
            for (ad in showingAds) {
                if (ad.isUsable()) continue
                destroyedAds.add(ad)
            }
            showingAds.removeAll(destroyedAds)
            destroyedAds
        }

    private fun dropStoreAds() {
        val dropCount = maxOf(0, storeAds.size - maxInventory)
        if (dropCount <= 0) return
        LogUtil.verbose(TAG, "====dropStoreAds, current:${storeAds.size}, dropCount: $dropCount, maxInventory:$maxInventory")
        // After sorting, the first maxInventory entries are the highest earners. With a limit of 3
        // and revenues 5, 4, 3, 2, only the unit earning 2 is dropped.
        val destroyedAds = storeAds.drop(maxInventory)
        storeAds.removeAll(destroyedAds)
        // Taken after trimming, so this is the highest revenue still kept.
        val maxPrice = this.topPrice
        destroyedAds.forEach {
            if (preStoreEnabled) {
                LogUtil.info(TAG, "====ad is dropped from StoreCache, push into preStoreCache, maxPrice:$maxPrice, $it")
                // If a unit already sits under the same param, it gets onEcpmChanged and is then
                // overwritten in the map by the dropped unit.
                preStoreAds[it.param]?.let { pre ->
                    LogUtil.error(TAG, "====warning!, ad has been existing in preStore! $it")
                    pre.onEcpmChanged(maxPrice)
                }
                preStoreAds[it.param] = it
            } else {
                LogUtil.info(TAG, "====destroy dropped ad, maxPrice:$maxPrice, $it")
                it.onEcpmChanged(maxPrice)
            }
        }
    }

    /**
     * With clearInvalid, unusable ads are purged before counting. Otherwise it is a plain size
     * check under the lock.
     */
    fun isStoreEmpty(clearInvalid: Boolean): Boolean = if (clearInvalid) {
        clearInvalidAds() == 0
    } else {
        synchronized(storeLock) { storeAds.isEmpty() }
    }

    fun isFull(clearInvalid: Boolean = false): Boolean = if (clearInvalid) {
        clearInvalidAds() >= maxInventory
    } else {
        synchronized(storeLock) { storeAds.size >= maxInventory }
    }

    /**
     * Checks for a usable ad of the given load type without removing anything.
     */
    fun hasStoreAd(loadType: AdLoader.Type): Boolean = synchronized(storeLock) {
        storeAds.any { it.param.loadType == loadType && it.isUsable() }
    }

    fun findShowingAd(unitId: String) = synchronized(showingLock) {
        showingAds.firstOrNull { it.adUnitId == unitId }
    }

    // Moves the top stored ad, if any, into the showing list
    fun popAd(): AdUnit? = synchronized(storeLock) {
        // Removes the highest-revenue unit. showingLock is nested inside storeLock here, matching
        // the order used in clearInvalidAds.
        storeAds.removeFirstOrNull()?.also {
            synchronized(showingLock) {
                LogUtil.verbose(TAG, ">>>pop ad to show, cache to showingAds, $it")
                showingAds.add(it)
            }
        }
    }

    fun takePreStoreAd(key: AdLoadParam): AdUnit? {
        // Removal means each pre-stored unit is handed out at most once. It always returns null
        // when pre-store is disabled.
        return if (preStoreEnabled) preStoreAds.remove(key) else null
    }

    fun closeAd(ad: AdUnit) {
        synchronized(showingLock) {
            LogUtil.info(TAG, ">>>ad is closed, remove to destroy; current: ${storeAds.size}, maxInventory:$maxInventory, $ad")
            // The closed unit is only dropped from the showing list; nothing here destroys it.
            showingAds.remove(ad)
        }
    }

    fun pushAd(ad: AdUnit): Int = synchronized(storeLock) {
        LogUtil.debug(TAG, "==try pushAd to storeAds,current: ${storeAds.size}, maxInventory:$maxInventory, $ad")
        storeAds.add(ad)
        // Insert, then re-sort by descending revenue: pushing 4 into [5, 3] gives [5, 4, 3] before
        // trimming.
        if (storeAds.size > 1) {
            storeAds.sortWith(compareByDescending { it.revenue })
        }
        dropStoreAds()
        LogUtil.debug(TAG, "==after pushAd to storeAds,current: ${storeAds.size}, maxInventory:$maxInventory, $ad")
        // Returns the size after trimming, which is at most maxInventory.
        storeAds.size
    }

    /**
     * Lists the load params of usable store ads and of showing ads that are both usable and ready.
     * Pre-stored units are not included.
     */
    fun getExistingUnits(): List<AdLoadParam> = mutableListOf<AdLoadParam>().apply {
        synchronized(storeLock) {
            storeAds.forEach {
                if (it.isUsable()) {
                    LogUtil.debug(TAG, "[AdLoad] ad [${it.adUnitId}] is already existed in storeAds")
                    add(it.param)
                }
            }
        }
        synchronized(showingLock) {
            showingAds.forEach {
                if (it.isUsable() && it.isReady()) {
                    LogUtil.debug(TAG, "[AdLoad] ad [${it.adUnitId}] is showing")
                    add(it.param)
                }
            }
        }
    }

    fun getMaxPrice() = synchronized(storeLock) { topPrice }

    /**
     * The tail entry is the lowest revenue, and 0.01 is returned when the store is empty.
     */
    fun getMinPrice(): Double = synchronized(storeLock) {
        storeAds.lastOrNull()?.revenue ?: 0.01
    }

    fun setMaxInventory(maxInventory: Int) {
        this.maxInventory = maxInventory
    }

    /**
     * Store and showing units are notified only when available, while every pre-stored unit is
     * notified without that check.
     */
    fun setAllMuted(mute: Boolean) {
        synchronized(storeLock) {
            for (store in storeAds) {
                if (store.isAvailable()) {
                    store.onVisibilityChanged(mute)
                }
            }
        }
        synchronized(showingLock) {
            for (store in showingAds) {
                if (store.isAvailable()) {
                    store.onVisibilityChanged(mute)
                }
            }
        }
        preStoreAds.forEach { (_, pre) -> pre.onVisibilityChanged(mute) }
    }

    companion object {
        private const val TAG = "[Plutus][AdCache]"
    }
}

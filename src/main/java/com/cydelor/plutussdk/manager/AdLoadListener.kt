package com.cydelor.plutussdk.manager

/** Hears when a round of loading the ad configuration has finished. */
interface AdLoadListener {
    fun onLoadFinished(success: Boolean)
}

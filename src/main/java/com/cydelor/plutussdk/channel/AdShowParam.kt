/*
 * Collects parameters for showing an ad. Each setter stores into the inherited map and returns the
 * same object, so calls chain. The root view goes under "RootView" and the logo flag under
 * "ShowLogoActivity".
 */
package com.cydelor.plutussdk.channel

import android.view.ViewGroup

class AdShowParam : AdParams() {

    fun setRootView(value: ViewGroup): AdShowParam {
        return putValue("RootView", value)
    }

    fun setShowLogo(show: Boolean): AdShowParam {
        return putBoolean("ShowLogoActivity", show)
    }

    fun putBoolean(key: String, v: Boolean): AdShowParam {
        return putValue(key, v)
    }

    fun putValue(key: String, v: Any?): AdShowParam {
        put(key, v)
        return this
    }

    companion object AdShowParamCompanion {
    }
}

/*
 * Logs a start message under the FBDeepLinkTool tag whenever deferred app link data is requested.
 */
package com.cydelor.util

import android.content.Context
import com.cydelor.common.utils.LogUtil

class DeferredDeepLinkTool {

    companion object Fetcher {
        fun fetchDeferredAppLinkData(context: Context) {
            LogUtil.e("FBDeepLinkTool", "fetchDeferredAppLinkData start...")
        }
    }
}
